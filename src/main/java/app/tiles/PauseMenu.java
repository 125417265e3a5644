/*
 * Pause overlay drawn over the running game. It is a singleton with three states: 22 for its own
 * item list, 21 for a PagedListScreen and 20 for an OptionScreen, and both update and paint branch
 * on that state. Items are indexed by id (0 and 2 ask for confirmation, 1 and 4 open the paged
 * list with true and false, and 3 opens the options), while itemOrder gives their order on screen.
 * selectedIndex is a position in itemOrder, not an id. A confirmation sets a pending flag and
 * shows a text, the up soft key then acts on it, and the down soft key cancels it.
 */
package app.tiles;

import app.ui.sprite.MenuCell;
import game.FrameLoader;
import game.GameCanvas;
import game.GameInfo;
import game.menu.Button;
import game.menu.ButtonListener;
import game.menu.ButtonPanel;
import game.menu2.TileViewport;
import javax.microedition.lcdui.Graphics;

public class PauseMenu implements ButtonListener
{
  private static PauseMenu instance = null;

  public static PauseMenu getInstance()
  {
    if (instance == null)
    {
      instance = new PauseMenu();
    }

    return instance;
  }

  private Button[] menuItems;

  private final int[][] itemFrames =
  {
    { 18, 19}, 
    { 20, 21}, 
    { 22, 23}, 
    { 24, 25}, 
    { 26, 27}  
  };

  private final int[] itemOffset =
  { 27, 31};
  private final int itemSpacing = 30;

  private int selectedIndex;

  /**
   * Static and rebuilt by the constructor. It holds item ids in display order, so its length, 4 or
   * 5, sets the number of items shown and the panel height.
   */
  public static byte[] itemOrder;


  private MenuCell fontSheet;

  /**
   * Maps an item id to the fontSheet frame of its label. Every id maps to itself.
   */
  private int[] itemIndexMap = new int[]
  { 0, 1, 2, 3, 4};

  private int[] titleFrames; 

  public byte state;
  private boolean quitPending;
  private boolean restartPending;

  public static int menuX;
  public static int menuY;
  public static TileViewport panel;

  private PauseMenu()
  {
    this.quitPending = false;
    this.restartPending = false;

    // The options item (id 3) appears only when keepAspect or hasSound is set.
    if (app.ui.draw.ScreenConfig.keepAspect || GameInfo.hasSound)
    {
      PauseMenu.itemOrder = new byte[]
      { 2, 3, 4, 1, 0};
    }
    else
    {
      PauseMenu.itemOrder = new byte[]
      { 2, 4, 1, 0};
    }

    int padding = 10;
    // With 5 items the panel is 5 * 30 + 2 * 10 = 170 pixels high, and with 4 items it is 140. The
    // panel is centered in the game area at a fixed width of 141.
    int panelHeight = itemOrder.length * this.itemSpacing + padding * 2;
    PauseMenu.menuX = GameCanvas.offsetX + ((GameCanvas.gameWidth - 141) / 2);
    PauseMenu.menuY = GameCanvas.offsetY + ((GameCanvas.gameHeight - panelHeight) / 2);

    // There is one slot for each of the five ids, but a slot is filled only for ids in itemOrder,
    // so id 3's slot is empty when options are hidden. For this reason every loop goes through
    // itemOrder.
    this.menuItems = new Button[this.itemIndexMap.length];

    MenuCell buttonSheet = FrameLoader.get(5010011);

    for (int i = 0; i < PauseMenu.itemOrder.length; ++i)
    {
      this.menuItems[PauseMenu.itemOrder[i]] = new Button(
          buttonSheet,
          this.itemFrames[PauseMenu.itemOrder[i]][0],
          this.itemFrames[PauseMenu.itemOrder[i]][1],
          false);

      // The vertical step uses the display position i, not the item id.
      this.menuItems[PauseMenu.itemOrder[i]].setPosition(
          PauseMenu.menuX + this.itemOffset[0],
          PauseMenu.menuY + this.itemOffset[1] + this.itemSpacing * i);

      this.menuItems[PauseMenu.itemOrder[i]].setListener(this);
    }

    PauseMenu.panel = TileViewport.create(FrameLoader.get(5010010),
        141, panelHeight, 43, 6, 6, 6);

    this.fontSheet = FrameLoader.get(5010016);
  }

  public void open()
  {
    // Going through setState(22) also clears any pending confirmation left from an earlier pause.
    game.GameMain.getInstance().setState((byte) 21);
    this.setState((byte) 22);
    // The title frames are sceneType - 1, then frame 20, then sceneArg - 1.
    this.titleFrames = game.GameCanvas.concatArrays(
        new int[]
        { app.scene.SceneManager.getInstance().sceneType - 1},
        new int[]
        { 20},
        new int[]
        { app.scene.SceneManager.getInstance().sceneArg - 1});

    this.selectedIndex = 0;
  }

  /**
   * This sets state directly and skips setState, so the pending flags are left as they are.
   */
  public void showMenu()
  {
    this.state = 22;
  }

  private void setState(byte state)
  {
    switch (state)
    {
    case 20:
      app.tiles.OptionScreen.getInstance().init();
      break;

    case 22:
      this.clearPending();
      break;
    }

    this.state = state;
  }

  public void update()
  {
    switch (this.state)
    {
    case 20:
      OptionScreen.getInstance().update();
      // In both sub-screens the down soft key returns to the item list.
      if (ButtonPanel.downButton.isPressed())
      {
        this.showMenu();

        return;
      }
      break;

    case 21:
      PagedListScreen.getInstance().update();
      if (ButtonPanel.downButton.isPressed())
      {
        this.showMenu();

        return;
      }
      break;

    case 22:
      this.updateMain();
      break;
    }
  }

  public void paint(Graphics g)
  {
    // The game frame is redrawn underneath on each paint, then covered by fillScreen before the
    // menu is drawn.
    game.GameMain.getInstance().renderGame(g);

    game.menu.TextPanel.fillScreen(g, 0, 60);

    switch (this.state)
    {
    case 20:
      OptionScreen.getInstance().paint(g);
      break;

    case 21:
      PagedListScreen.getInstance().paint(g);
      break;

    case 22:
      this.paintMenu(g);
      break;
    }
  }

  private void clearPending()
  {
    this.quitPending = false;
    this.restartPending = false;
  }

  private void updateMain()
  {
    // While a confirmation is pending, only the soft keys are read. Confirming a restart resets
    // GameMain and reloads the same sceneType and sceneArg.
    if (this.restartPending)
    {
      if (ButtonPanel.upButton.isPressed())
      {
        this.restartPending = false;
        game.GameMain.getInstance().reset();
        app.scene.SceneManager.getInstance().changeScene(
            app.scene.SceneManager.getInstance().sceneType,
            app.scene.SceneManager.getInstance().sceneArg);
      }
      else if (ButtonPanel.downButton.isPressed())
      {
        this.restartPending = false;
      }

      return;
    }

    if (this.quitPending)
    {
      // Confirming item 0 asks the canvas for the guide page of the current sceneType.
      if (ButtonPanel.upButton.isPressed())
      {
        GameCanvas.getInstance().requestGuidePage(
            app.scene.SceneManager.getInstance().sceneType);
        this.quitPending = false;
      }
      else if (ButtonPanel.downButton.isPressed())
      {
        this.quitPending = false;
      }

      return;
    }

    // Items are updated only when no confirmation is pending, because both pending branches return
    // before this point.
    for (int i = 0; i < PauseMenu.itemOrder.length; ++i)
    {
      this.menuItems[PauseMenu.itemOrder[i]].update();
    }

    if (game.GameCanvas.isUpPressed())
    {
      this.moveSelection(-1);
    }
    else if (game.GameCanvas.isDownPressed())
    {
      this.moveSelection(1);
    }
    else if (ButtonPanel.upButton.isPressed())
    {
      this.activateSelected();
    }
    else if (ButtonPanel.downButton.isPressed())
    {
      // Outside a confirmation, the down soft key resumes play directly.
      game.GameMain.getInstance().resumePlay();
    }
  }

  /**
   * Selection is clamped, not wrapped: moving down on the last item keeps it selected and focused.
   */
  private void moveSelection(int dir)
  {
    this.menuItems[PauseMenu.itemOrder[this.selectedIndex]]
        .setFocused(false);

    this.selectedIndex += dir;

    if (this.selectedIndex < 0)
    {
      this.selectedIndex = 0;
    }
    else if (this.selectedIndex >= PauseMenu.itemOrder.length)
    {
      this.selectedIndex = PauseMenu.itemOrder.length - 1;
    }

    this.highlightSelected();
  }

  private void highlightSelected()
  {
    this.menuItems[PauseMenu.itemOrder[this.selectedIndex]]
        .setFocused(true);
  }

  private void activateSelected()
  {
    // The switch uses the item id at the selected position, so the same action runs wherever that
    // item sits in the list.
    switch (PauseMenu.itemOrder[this.selectedIndex])
    {
    case 0:
      this.quitPending = true;
      game.menu.TextPanel.getInstance().setText("确定要退出游戏吗？");
      break;

    case 1:
      PagedListScreen.getInstance().open(true);
      this.setState((byte) 21);
      break;

    case 2:
      this.restartPending = true;
      game.menu.TextPanel.getInstance().setText("确定要重新开始游戏吗？");
      break;

    case 3:
      this.setState((byte) 20);
      break;

    case 4:
      PagedListScreen.getInstance().open(false);
      this.setState((byte) 21);
      break;
    }
  }

  private void paintMenu(Graphics g)
  {
    this.paintContents(g);

    // The confirmation text is drawn over the items while either flag is set.
    if (this.quitPending || this.restartPending)
    {
      game.menu.TextPanel.getInstance().draw(g);
    }

    ButtonPanel.paintButton(g, (byte) (1) );
    ButtonPanel.paintButton(g, (byte) (2) );
  }

  private void paintContents(Graphics g)
  {
    GameCanvas.frameCell.draw(g, 11, 0,
        PauseMenu.menuX, PauseMenu.menuY);

    PauseMenu.panel.setPosition(PauseMenu.menuX, PauseMenu.menuY);
    PauseMenu.panel.paint(g, true, 0x35C5EC);

    ItemSprite.titleGlyphs.drawFrames(
        g,
        this.titleFrames,
        PauseMenu.menuX + this.titleOffset[0],
        PauseMenu.menuY + this.titleOffset[1],
        0, Graphics.HCENTER | Graphics.BOTTOM);

    for (int i = 0; i < PauseMenu.itemOrder.length; ++i)
    {
      this.menuItems[PauseMenu.itemOrder[i]].paint(g);
      this.fontSheet.draw(g,
          this.itemIndexMap[PauseMenu.itemOrder[i]],
          0,
          this.menuItems[PauseMenu.itemOrder[i]].getX() + 16,
          this.menuItems[PauseMenu.itemOrder[i]].getY());
    }

    // The cursor marker sits 17 pixels above the selected item.
    GameCanvas.drawTopCell(g,
        this.menuItems[PauseMenu.itemOrder[this.selectedIndex]].getX(),
        this.menuItems[PauseMenu.itemOrder[this.selectedIndex]].getY() - 17);
  }

  public void onPress(Button btn)
  {
    // open() puts selectedIndex back on the first item while another may keep its focus, so the
    // pressed item is selected, as onSelect does for a touched one, before it acts.
    this.onSelect(btn);
    this.activateSelected();
  }

  /**
   * Every item loses focus except the touched one, and selectedIndex takes its display position so
   * that keys continue from there.
   */
  public void onSelect(Button btn)
  {
    for (int i = 0; i < PauseMenu.itemOrder.length; ++i)
    {
      this.menuItems[PauseMenu.itemOrder[i]].setFocused(false);

      if (this.menuItems[PauseMenu.itemOrder[i]] == btn)
      {
        this.menuItems[PauseMenu.itemOrder[i]].setFocused(true);
        this.selectedIndex = i;
      }
    }
  }
  /**
   * This offset is applied to menuX and menuY for the title digits in paintContents.
   */
  private final int[] titleOffset =
  { 40, -3};
}
