/*
 * Runs a static highlight overlay driven by script records. createData packs a type 81 record with
 * the highlight rect, key index, touch flag, board position and text id. loadData copies that
 * record into static state, and paint draws the fill around the highlight, four corner cells, the
 * board sprite and a scrolling title. isDismissed ends the overlay on the mapped key or on a
 * touch. Type 82 records from createCommand replay actions on the current screen through
 * executeCommand and processCommand. setup must run before createDataFor, loadData or paint,
 * because all three use board and cells.
 */
package game.menu2;

import app.scene.BaseScreen;
import app.scene.SceneManager;
import app.ui.draw.BaseCanvas;
import app.ui.draw.ScreenConfig;
import game.GameCanvas;
import game.GameMain;
import game.menu.ButtonPanel;
import game.menu.TextPanel;
import app.ui.input.DisplayParams;
import app.ui.geom.Rect;
import app.ui.sprite.MenuCell;
import javax.microedition.lcdui.Graphics;
import script.CommandBatch;

public class MenuScreen {
   private static String[] labels;
   private static int boardX;
   private static int boardY;
   /**
    * Sprite whose frame is chosen from the key index by indexToSlot.
    */
   private static MenuCell board;
   /**
    * Four copies of the frame cell, one for each corner of bounds, showing frames 0 to 3.
    */
   private static MenuCell[] cells;
   /**
    * Gates paint; loadData sets it, and isDismissed or reset clears it.
    */
   private static boolean active;
   /**
    * The highlighted rect, which is also the touch area that isDismissed checks.
    */
   public static Rect bounds = new Rect();
   private static ScrollingText titleText;
   /**
    * Tick countdown for mode 13: executeCommand sets it to 30 and processCommand lowers it.
    */
   private static int timer;

   public static void setup(MenuCell b, MenuCell frameCell) {
      board = b;
      // Four cells, one for each corner that loadData positions.
      cells = new MenuCell[4];

      for (int i = 0; i < cells.length; ++i) {
         cells[i] = new MenuCell(frameCell);
         cells[i].setFrame(i);
      }
   }

   // values: key index, x, y, width, height, touch dismisses, board x, board y, menu id
   public static CommandData createData(int keyIndex, int x, int y, int w, int h, boolean touchDismisses, int boardX, int boardY, int menuId) {
      // Type 81 marks this record for loadData and isDismissed. values is an int array, so
      // touchDismisses is stored as 1 or 0.
      CommandData d = new CommandData(81);
      d.values = new int[9];
      d.values[0] = keyIndex;
      d.values[1] = x;
      d.values[2] = y;
      d.values[3] = w;
      d.values[4] = h;
      d.values[5] = touchDismisses ? 1 : 0;
      d.values[6] = boardX;
      d.values[7] = boardY;
      d.values[8] = menuId;
      return d;
   }

   public static CommandData createDataFor(int keyIndex, Rect target, boolean touchDismisses, int menuId) {
      // A null target is replaced by a new Rect instead of failing.
      if (target == null) {
         target = new Rect();
      }

      Rect boardFrame = board.getFrame(0);
      // The board goes at the screen centre shifted down by half of board frame 0's height. For
      // example, halfHeight 160 with a frame 40 high gives board y 180.
      return createData(keyIndex, target.x, target.y, target.width, target.height, touchDismisses, ScreenConfig.halfWidth, ScreenConfig.halfHeight + boardFrame.height / 2, menuId);
   }

   public static void loadData(CommandData d) {
      // Reads the slots in createData's order, so d.values needs at least 9 entries.
      boardX = d.values[6];
      boardY = d.values[7];
      bounds.set(d.values[1], d.values[2], d.values[3], d.values[4]);
      board.setFrame(indexToSlot(d.values[0]));
      active = true;
      // Corners run clockwise from top-left: x 10, y 20, w 30 and h 40 give 10,20, then 40,20,
      // then 40,60, then 10,60.
      cells[0].setPosition(d.values[1], d.values[2]);
      cells[1].setPosition(d.values[1] + d.values[3], d.values[2]);
      cells[2].setPosition(d.values[1] + d.values[3], d.values[2] + d.values[4]);
      cells[3].setPosition(d.values[1], d.values[2] + d.values[4]);

      // Frames are set back to 0 to 3 on each load, one per corner.
      for (int i = 0; i < cells.length; ++i) {
         cells[i].setFrame(i);
      }

      // The text id picks a set of lines, which are joined into one title box 40 narrower than the
      // game width and 60 high.
      labels = GameMain.getInstance().dialogBox.getTextBank().getLines(d.values[8]);
      titleText = new ScrollingText(GameCanvas.gameWidth - 40, 60);
      titleText.setText(TextPanel.joinLines(labels));
   }

   /**
    * Returns true once the mapped key is in the screens set, or once bounds is touched when
    * touchDismisses is set. Either one also hides the overlay. This also advances the title
    * scroll, so it is meant to be called once per tick.
    */
   public static boolean isDismissed(CommandData d) {
      boolean dismissed = false;
      // An index outside 0 to 9 maps to key code 0.
      long keyCode = keyCodeFor(d.values[0]);
      if (BaseCanvas.screens.isKeyPressed(keyCode)) {
         dismissed = true;
      }

      // Only a stored 1 lets a touch dismiss.
      if (d.values[5] == 1 && GameCanvas.getInstance().checkInputArea(bounds, 0)) {
         dismissed = true;
      }

      titleText.update();
      active = !dismissed;
      return dismissed;
   }

   /**
    * Maps indexes 0 to 9 to the DisplayParams keys; any other value gives 0.
    */
   private static long keyCodeFor(int k) {
      long keyCode = 0L;
      switch (k) {
         case 0:
            keyCode = DisplayParams.key0;
            break;
         case 1:
            keyCode = DisplayParams.key1;
            break;
         case 2:
            keyCode = DisplayParams.key2;
            break;
         case 3:
            keyCode = DisplayParams.key3;
            break;
         case 4:
            keyCode = DisplayParams.key4;
            break;
         case 5:
            keyCode = DisplayParams.key5;
            break;
         case 6:
            keyCode = DisplayParams.key6;
            break;
         case 7:
            keyCode = DisplayParams.key7;
            break;
         case 8:
            keyCode = DisplayParams.key8;
            break;
         case 9:
            keyCode = DisplayParams.key9;
      }

      return keyCode;
   }

   // Maps a key index to the frame index of the board sprite.
   private static int indexToSlot(int index) {
      switch (index) {
         case 0:
            return 5;
         case 2:
            return 0;
         case 4:
            return 1;
         case 5:
            return 4;
         case 6:
            return 2;
         case 8:
            return 3;
         // Index 2 and every unlisted index, such as 1, 3, 7 and 9, share frame 0.
         default:
            return 0;
      }
   }

   /**
    * A type 82 record whose single value is the mode read by executeCommand and processCommand.
    */
   public static CommandData createCommand(int mode) {
      CommandData d = new CommandData(82);
      d.values = new int[1];
      d.values[0] = mode;
      return d;
   }

   public static void executeCommand(CommandData d) {
      BaseScreen screen = SceneManager.getInstance().current;
      // Modes 14 to 20 and any unlisted mode do nothing. Mode 13 also starts the 30-tick countdown
      // that processCommand runs.
      switch (d.values[0]) {
         case 1:
            screen.onKey((byte)1);
            return;
         case 2:
            screen.refresh();
            return;
         case 3:
            screen.onKey((byte)0);
            return;
         case 4:
            screen.onDirection((byte)1);
            return;
         case 5:
            screen.onConfirm();
            return;
         case 11:
            screen.onCancel();
            return;
         case 12:
            screen.onReset();
            return;
         case 13:
            screen.onBack();
            timer = 30;
            return;
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         default:
            return;
         case 21:
            screen.onCode(10);
            return;
         case 22:
            screen.onCode(-1);
            return;
         case 23:
            screen.onTick();
      }
   }

   /**
    * Returns whether the command has finished. Only mode 13 lasts for more than one call: each
    * call lowers the timer and repeats the clear, layout, stage update and onEnter steps. Starting
    * from 30, the timer first goes below 0 on the 31st call. Mode 13 therefore depends on
    * executeCommand having set timer first.
    */
   public static boolean processCommand(CommandData d) {
      boolean done = false;
      switch (d.values[0]) {
         case 13:
            --timer;
            BaseCanvas.screens.clearKeys();
            ButtonPanel.layoutButtons();
            SceneManager.getInstance().updateStage();
            SceneManager.getInstance().current.onEnter();
            if (timer < 0) {
               done = true;
            }
            break;
         default:
               done = true;
      }

      return done;
   }

   public static void paint(Graphics g) {
      if (!active) {
         return;
      }

      // The strips tile the screen outside bounds without overlap. The left and right strips span
      // the full height, and the top and bottom strips span only the width of bounds. With a 240
      // by 320 screen and bounds at 40,100 sized 80 by 60, the top strip covers x 40 to 120 and y
      // 0 to 100.
      TextPanel.drawRect(g, 0, 0, bounds.x, ScreenConfig.screenHeight, 0, 60, true);
      TextPanel.drawRect(g, bounds.x + bounds.width, 0, ScreenConfig.screenWidth - (bounds.x + bounds.width), ScreenConfig.screenHeight, 0, 60, true);
      TextPanel.drawRect(g, bounds.x, 0, bounds.width, bounds.y, 0, 60, true);
      TextPanel.drawRect(g, bounds.x, bounds.y + bounds.height, bounds.width, ScreenConfig.screenHeight - (bounds.y + bounds.height), 0, 60, true);
      // Corner cells are painted and updated only while bounds is wider than 10.
      if (bounds.width > 10) {
         for (int i = 0; i < cells.length; ++i) {
            cells[i].paint(g);
            cells[i].update();
         }
      }

      // The board is painted after the strips and cells, so it ends up on top of them.
      board.paintAt(g, boardX, boardY);
      board.update();
      Rect boardFrame = board.getFrame(0);
      // The title sits above the board frame, with 60 being the title box height. With HCENTER,
      // ScrollingText centres it. For example, boardY 200 with a frame 40 high gives y 97.
      titleText.paint(g, GameCanvas.offsetX + 20, boardY - boardFrame.height - 60 - 3, Graphics.TOP | Graphics.HCENTER);
   }

   public static void reset() {
      active = false;
   }

   /**
    * Each build method opens a script on the CommandBatch singleton with begin and closes it with
    * commit. The calls in between set its steps in the order written, and every overlay step
    * passes false for the touch flag.
    */
   public static void buildMainScript() {
      CommandBatch b = CommandBatch.getInstance();
      b.begin(40);
      b.addWait(40);
      b.addTalk(2);
      b.addCreateDataFor(2, null, false, 3);
      b.addJiaoCheng(21);
      b.addWait(5);
      b.addCreateDataFor(4, null, false, 4);
      b.addJiaoCheng(22);
      b.addWait(5);
      b.addTalk(5);
      b.addWait(35);
      b.addCreateDataFor(5, null, false, 6);
      b.addJiaoCheng(23);
      b.addWait(10);
      b.addTalk(7);
      b.commit();
   }

   /**
    * The given target is used only by the first overlay step; the later ones pass null.
    */
   public static void buildSelectScript(Rect target) {
      CommandBatch b = CommandBatch.getInstance();
      b.begin(40);
      b.addWait(45);
      b.addTalk(1);
      b.addCreateDataFor(5, target, false, 2);
      b.addTalk(3);
      b.addCreateDataFor(6, null, false, 4);
      b.addJiaoCheng(1);
      b.addCreateDataFor(5, null, false, 5);
      b.addJiaoCheng(2);
      b.addWait(10);
      b.addTalk(6);
      b.addCreateDataFor(2, null, false, 7);
      b.addJiaoCheng(3);
      b.addTalk(8);
      b.addCreateDataFor(6, null, false, 9);
      b.addJiaoCheng(4);
      b.addCreateDataFor(5, null, false, 10);
      b.addJiaoCheng(5);
      b.addTalk(11);
      b.commit();
   }

   /**
    * As in buildSelectScript, only the first overlay step uses the given rect.
    */
   public static void buildConfirmScript(Rect button) {
      CommandBatch b = CommandBatch.getInstance();
      b.begin(40);
      b.addWait(45);
      b.addTalk(1);
      b.addCreateDataFor(5, button, false, 2);
      b.addWait(20);
      b.addTalk(3);
      b.addWait(30);
      b.addCreateDataFor(2, null, false, 4);
      b.addJiaoCheng(11);
      b.addWait(10);
      b.addCreateDataFor(2, null, false, 5);
      b.addJiaoCheng(12);
      b.addWait(25);
      b.addCreateDataFor(8, null, false, 6);
      b.addJiaoCheng(13);
      b.addCreateDataFor(5, null, false, 7);
      b.addTalk(8);
      b.commit();
   }
}
