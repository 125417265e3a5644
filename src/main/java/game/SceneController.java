/*
 * Loads dialog scripts for lessons and plays one as a panel that slides onto the screen, shows
 * lines with a portrait, and slides off again. loadLevel fills the DialogBank with each lesson's
 * lines and stores the parallel per-line arrays in a map keyed by lesson id. selectUnit looks up a
 * lesson and starts it. phase drives update and paint: 0 is idle, 1 sliding in, 2 showing a line,
 * 3 a short pause and 4 sliding out. mode decides how a shown line ends: 1 waits for side buttons
 * that fire triggers, 2 moves on once the text is fully shown, and any other value waits for the
 * left or down button.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.ui.geom.Rect;
import app.ui.input.DisplayParams;
import app.ui.core.io.DataBlock;
import app.ui.draw.data.IntObjectMap;
import app.ui.core.io.ResourceFile;
import app.ui.draw.BaseCanvas;
import app.ui.draw.ScreenConfig;
import app.ui.sprite.MenuCell;
import app.ui.core.sprite.SpriteData;
import app.ui.image.SpriteImage;
import engine.core.util.text.DialogBank;
import app.ui.draw.text.FontRenderer;
import app.ui.draw.text.TextLayout2;
import game.menu.ButtonPanel;
import game.menu.TextPanel;
import game.menu2.TileViewport;
import app.play.MoveTracker;

public class SceneController {
    private IntObjectMap portraitsByLesson;
    private DialogBank dialogBank;
    private RecordData currentRecord;
    private byte phase = 0;
    private byte mode;
    private boolean hasLeft;
    private short leftTarget;
    private byte leftSlot;
    private boolean hasRight;
    private short rightTarget;
    private byte rightSlot;
    private TextLayout2 panel;
    private FontRenderer fontRenderer;
    private TileViewport screen;
    private int anchorY;
    private byte countdown;
    private MoveTracker slide;
    private int lastId;
    private MenuCell spriteView;
    /**
     * Only ids in this list have portrait images. loadPortrait leaves spriteView null for any
     * other id.
     */
    private static final int[] portraitIds = {
        5006001, 5006002, 5006003, 5006004, 5006005, 5006006
    };

    /**
     * Builds the panel frame used by selectUnit and paintScreen, at full game width and 100 pixels
     * high.
     */
    public void buildScreen() {
        SpriteData frames = FrameLoader.getFrames(5004001);
        SpriteImage image = FrameLoader.loadImage(5004001);
        MenuCell renderer = new MenuCell(image, frames);
        screen = TileViewport.create(renderer, GameCanvas.gameWidth, 100, 5, 5, 5, 5);
    }

    /**
     * After this call, buildScreen must run again before the next selectUnit, because the panel is
     * gone.
     */
    public void releaseResources() {
        dialogBank = null;
        portraitsByLesson = null;
        screen = null;
        spriteView = null;
    }

    public SceneController() {
        slide = new MoveTracker();
        dialogBank = new DialogBank();
        portraitsByLesson = new IntObjectMap();
        panel = TextPanel.getInstance().layout;
    }

    /**
     * Block layout: a short entry count, then per lesson a short id, a UTF string and a short line
     * count. Each line then holds UTF text, an int portrait id, a UTF side, a boolean and a byte
     * frame. Any read error is printed and stops the loop, and lessons stored before it stay
     * loaded.
     */
    public void loadLevel(String path, String name) {
        try {
            ResourceFile resource = new ResourceFile(path);
            DataBlock block = resource.getBlock(name);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(block.getBytes()));
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                short lessonId = in.readShort();
                String record = in.readUTF();
                int n = in.readShort();
                int[] unitIds = new int[n];
                byte[] sides = new byte[n];
                boolean[] flags = new boolean[n];
                String[] lines = new String[n];
                byte[] portraits = new byte[n];
                for (int j = 0; j < n; j++) {
                    lines[j] = in.readUTF();
                    unitIds[j] = in.readInt();
                    sides[j] = (byte) parseSide(in.readUTF());
                    flags[j] = in.readBoolean();
                    portraits[j] = in.readByte();
                }
                dialogBank.storeTexts(lessonId, lines);
                storeRecord(lessonId, unitIds, sides, flags, portraits, record);
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * "left" maps to 1 and every other string maps to 3. applyCurrentRecord turns that value into
     * the portrait's horizontal position.
     */
    private int parseSide(String raw) {
        if (raw.equals("left")) {
            return 1;
        }
        return 3;
    }

    private void loadPortrait(int id) {
        // Skipped when the id equals lastId, so the current spriteView is kept.
        if (lastId == id) {
            return;
        }
        // Cleared first so that an id outside portraitIds leaves no stale portrait.
        spriteView = null;
        for (int i = 0; i < portraitIds.length; i++) {
            if (id == portraitIds[i]) {
                // On a match it opens the archive and loads the image and sprite blocks named
                // after the id. Id 5006003, for example, reads "5006003.png" and "5006003.sprite".
                ResourceFile resource = new ResourceFile("/r20");
                DataBlock[] blocks = resource.loadBlocks(new String[]{
                            id + ".png",
                            id + ".sprite"
                        });
                spriteView = new MenuCell(blocks[0].toSpriteImage(), new SpriteData(blocks[1]));
                break;
            }
        }
    }

    public void setTextLayout(TextLayout2 target) {
        this.panel = target;
    }

    public void setFontRenderer(FontRenderer target) {
        this.fontRenderer = target;
    }

    public boolean isSelectMode() {
        return mode == 1 || mode == 3;
    }

    /**
     * Resets phase to 0 before the lookup, so an unknown lesson returns false with nothing
     * running. Otherwise it places the panel, lays the dialog out to the panel's inner size and
     * starts the slide-in. setFontRenderer and buildScreen must have run first.
     */
    public boolean selectUnit(int lessonId, byte mode) {
        RecordData record = (RecordData) portraitsByLesson.get(lessonId);
        phase = 0;
        if (record == null) {
            return false;
        }
        currentRecord = record;
        this.mode = mode;
        // A gameBottom of 320 gives a start of 220 and a panel top of 197.
        int startY = GameCanvas.gameBottom - 100;
        screen.setPosition(GameCanvas.offsetX, startY - 23);
        slide.setSpeed(20, 20);
        Rect bounds = screen.getBorderBounds();
        dialogBank.layoutAt(fontRenderer, bounds.width, bounds.height);
        dialogBank.selectDialog(lessonId);
        beginEnter();
        return true;
    }

    public DialogBank getTextBank() {
        return dialogBank;
    }

    /**
     * Reads the record entries at the dialog's current line index. The record arrays and the
     * dialog lines must therefore have the same length and order.
     */
    private void applyCurrentRecord() {
        int index = dialogBank.currentIndex();
        loadPortrait(currentRecord.ids[index]);
        if (spriteView != null) {
            spriteView.setFrame(currentRecord.frames[index]);
            // A set flag overrides the stored frame with frame 0.
            if (currentRecord.flipped[index]) {
                spriteView.setFrame(0);
            }
            // Side 1 or 2 puts the portrait 50 pixels from the left, and side 3 or 4 at gameWidth
            // minus 50 (190 for a width of 240). Any other value keeps the previous position.
            switch (currentRecord.positions[index]) {
                case 1:
                case 2:
                    anchorY = 50;
                    break;
                case 3:
                case 4:
                    anchorY = GameCanvas.gameWidth - 50;
                    break;
                default:
                    break;
            }
        }
        panel.setLayout(dialogBank.getLayout());
    }

    public boolean isRunning() {
        return phase != 0;
    }

    private void beginEnter() {
        // The panel enters from the right edge and stops at offsetX, keeping its vertical
        // position.
        slide.start(GameCanvas.gameWidth, screen.getY(), GameCanvas.offsetX, screen.getY());
        phase = 1;
    }

    private void beginExit() {
        // The exit slides to minus one screen width, fully off the left edge, and close runs when
        // it finishes.
        slide.start(GameCanvas.offsetX, screen.getY(), -ScreenConfig.screenWidth, screen.getY());
        phase = 4;
    }

    /**
     * Does nothing when idle or already exiting, so repeated calls do not restart the slide.
     */
    public void ensureExit() {
        if (!isRunning()) {
            return;
        }
        if (phase != 4) {
            beginExit();
        }
    }

    /**
     * Ends the scene at once without the exit slide and resets the dialog to its start.
     */
    public void close() {
        panel.showAll();
        dialogBank.reset();
        phase = 0;
        spriteView = null;
    }

    public void update() {
        if (!isRunning()) {
            return;
        }
        switch (phase) {
            case 1:
                updateEnter();
                break;
            case 2:
                updateSelection();
                break;
            case 3:
                tickCountdown();
                break;
            case 4:
                waitThenClose();
                break;
            default:
                break;
        }
    }

    private void waitThenClose() {
        if (slide.step()) {
            close();
        }
    }

    /**
     * Used by mode 2. After ten frames it shows the next line and ends the pause, or begins the
     * exit if that was the last line.
     */
    private void tickCountdown() {
        countdown--;
        if (countdown <= 0) {
            if (dialogBank.hasNext()) {
                dialogBank.advance();
                applyCurrentRecord();
                phase = 2;
            } else {
                beginExit();
            }
        }
    }

    /**
     * The first line and its portrait appear only once the slide-in finishes.
     */
    private void updateEnter() {
        if (slide.step()) {
            applyCurrentRecord();
            phase = 2;
        }
    }

    private void updateSelection() {
        if (mode == 1) {
            handleSideInput();
        } else if (mode == 2) {
            confirmSelection();
        } else {
            handleMenuInput();
        }
    }

    public void paint(Graphics g) {
        if (!isRunning()) {
            return;
        }
        paintScreen(g);
        // Mode 1 draws only the slots flagged present, while mode 3 always draws buttons 3 and 2.
        if (mode == 1) {
            if (hasLeft) {
                ButtonPanel.paintButton(g, leftSlot);
            }
            if (hasRight) {
                ButtonPanel.paintButton(g, rightSlot);
            }
        } else if (mode == 3) {
            ButtonPanel.paintButton(g, (byte) 3);
            ButtonPanel.paintButton(g, (byte) 2);
        }
    }

    private void handleSideInput() {
        // Both sides are checked in the same frame. Each match closes the scene and fires that
        // side's trigger.
        if (hasLeft && ButtonPanel.getButton(leftSlot).isPressed()) {
            BaseCanvas.screens.consume(DisplayParams.KEY_LEFT);
            ButtonPanel.layoutButtons();
            enterLeftLevel();
        }
        if (hasRight && ButtonPanel.getButton(rightSlot).isPressed()) {
            BaseCanvas.screens.consume(DisplayParams.KEY_RIGHT);
            ButtonPanel.layoutButtons();
            enterRightLevel();
        }
    }

    public void enterLeftLevel() {
        close();
        GameMain.gameData.fireTrigger(leftTarget);
    }

    public void enterRightLevel() {
        close();
        GameMain.gameData.fireTrigger(rightTarget);
    }

    /**
     * Once the text is fully shown, phase 3 waits ten frames before moving on.
     */
    private void confirmSelection() {
        if (panel.isDone()) {
            countdown = 10;
            phase = 3;
        }
    }

    private void handleMenuInput() {
        if (ButtonPanel.leftButton.isPressed()) {
            ButtonPanel.layoutButtons();
            handleAction();
        } else if (ButtonPanel.downButton.isPressed()) {
            ButtonPanel.layoutButtons();
            // Closing here skips the exit slide.
            close();
        }
        BaseCanvas.screens.clearKeys();
    }

    public void handleAction() {
        // The left key is consumed whichever branch runs.
        BaseCanvas.screens.consume(DisplayParams.KEY_LEFT);
        // While the text is still typing, a press only shows the whole line. A later press advances
        // or starts the exit.
        if (panel.isDone()) {
            if (dialogBank.hasNext()) {
                dialogBank.advance();
                applyCurrentRecord();
            } else {
                ensureExit();
            }
        } else {
            panel.showAll();
        }
    }

    private void paintScreen(Graphics g) {
        // The panel follows the slide on every paint, so entering and exiting move it with no
        // further calls.
        screen.setPosition(slide.getCurX(), slide.getCurY());
        // Portrait and text are drawn only in phases 2 and 3, so during a slide only the panel
        // frame shows. The portrait is painted before the panel, which covers it where they
        // overlap, and update then advances its animation once per paint.
        if (phase == 2 || phase == 3) {
            if (spriteView != null) {
                spriteView.paintAt(g, anchorY, screen.getY() + 2);
                spriteView.update();
            }
        }
        screen.paintShaded(g, 0, 60);
        if (phase == 2 || phase == 3) {
            Rect bounds = screen.getBorderBounds();
            panel.paintAt(g, bounds.x, bounds.y, Graphics.LEFT | Graphics.TOP, null);
        }
    }

    /**
     * The arrays are stored as given, with one entry per dialog line, and the dialog index selects
     * the entry for each line.
     */
    private void storeRecord(int lessonId, int[] unitIds, byte[] sides, boolean[] flags,
            byte[] portraits, String record) {
        RecordData data = new RecordData();
        data.ids = unitIds;
        data.positions = sides;
        data.flipped = flags;
        data.frames = portraits;
        portraitsByLesson.put(lessonId, data);
    }
}
