/*
 * Runs a timed puzzle level on a Board grid with three code slots. onShow reads the level file,
 * which creates the board, so it must come before enter; loadResources creates the sprites that
 * update and paint use. update drives a state machine: 1 moves the cursor on the grid, up from row
 * 0 enters 2 to pick a slot, and confirming enters 3. Once the slot animation ends, the board
 * starts a path in state 4. checkPickup applies gate rewards and onHit judges bulbs; a wrong code
 * starts a penalty that ends in a loss.
 */
package app.scene;

import app.ui.util.Meter;
import app.ui.util.Geometry;
import app.ui.core.io.ResourceFile;
import app.ui.geom.Point;
import app.ui.geom.Rect;
import engine.core.kit.graphics.Effect;
import app.ui.sprite.MenuCell;
import app.ui.image.SpriteImage;
import app.ui.input.DisplayParams;
import app.ui.draw.BaseCanvas;
import app.ui.draw.Painter;
import app.ui.draw.ScreenConfig;
import game.FrameLoader;
import game.GameCanvas;
import game.GameMain;
import game.SaveManager;
import game.actor.Sprite2;
import game.menu.TextPanel;
import game.menu2.MenuScreen;
import puzzle.Board;
import puzzle.Bulb;
import puzzle.Gate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelScreen extends BaseScreen {
    /**
     * Gates read from the level file; updateItems places them and Sprite2.updateAllAndRemove ticks
     * them each update.
     */
    private Vector items = new Vector();
    public MenuCell backSprite;
    public MenuCell ballSprite;
    /**
     * Shared y line for the ball, with the slots 30 pixels above it; loadResources sets it to
     * offsetY plus 48.
     */
    public static int baseY;
    public MenuCell[] slots;
    public MenuCell slotCursor;
    public MenuCell cursorSprite;
    public MenuCell reactionSprite;
    public MenuCell timeBar;
    public Effect scoreFont;
    /**
     * Static, so the last loadResources call sets it for every LevelScreen; it draws the slot
     * codes.
     */
    public static Effect font;
    public SpriteImage scoreIcon;
    public Meter timer = new Meter();
    private Board board;
    private int cursorRow;
    private int cursorColumn;
    private byte mode = 1;
    private Inventory gridPad = new Inventory();
    private int lives = 4;
    private int maxTurns = 5;
    private int[] speeds = new int[]{1, 2};
    private MenuCell resultSprite;
    /** Board adds 500 per bulb still unsolved after a reset; nothing reads it. */
    public int bonus;
    /**
     * Defaults that loadLevel replaces; paint reads codes[0..2] and onHit reads codes[selected],
     * so the file must supply at least three.
     */
    public byte[] codes = new byte[]{81, 81, 77};
    /**
     * Index of the chosen slot, kept within 0..2 by onDirection.
     */
    private int selected;
    /**
     * Frames left in the penalty display, set by startPenalty and counted down in paintPenalty.
     */
    private int penaltyTimer;

    public void enter() {
        timer.fill();
        board.build();
        // Needs the board, since each gate is placed at board.cellCenter of its row and column.
        updateItems();
        setState((byte) 1);
        board.computePaths();
        showOverlay();
        // Sixty percent of twice the total time, e.g. a total of 1000 gives 600.
        target = ((timer.getTotal() * 2) * 3) / 10;
        if (SceneManager.getInstance().sceneArg == 1 && SaveManager.isFlagSet(1) == 0) {
            MenuScreen.buildSelectScript(new Rect(GameCanvas.offsetX + 48, GameCanvas.offsetY + 155, 153, 66));
            SaveManager.setFlag(1);
        }
    }

    private void updateItems() {
        for (int i = 0; i < items.size(); i++) {
            Gate p = (Gate) items.elementAt(i);
            p.onReset();
            Point pos = board.cellCenter(p.row, p.column);
            p.setPosition(pos.x, pos.y);
        }
    }

    private void initBoard(int rows, int cols) {
        board = new Board(rows, cols);
        board.setCellSize(24, 24);
        // Centres the grid horizontally by half its layout width and places it 73 pixels below the
        // game area top.
        board.offsetX = ScreenConfig.halfWidth - (board.layout.width() / 2);
        board.offsetY = GameCanvas.offsetY + 73;
        // Gives the board a reference back to this screen.
        board.controller = this;
    }

    public void onShow() {
        loadLevel();
        GameMain.getInstance().dialogName = "dlg1_1.std";
    }

    private void loadLevel() {
        DataInputStream dis = null;
        byte[] data = null;
        // The block name is built from sceneArg, e.g. scene 3 reads p3.plu from /r18.
        String resName = new StringBuffer().append("p").append(SceneManager.getInstance().sceneArg).append(".plu").toString();
        try {
            data = new ResourceFile("/r18").getBlock(resName).getBytes();
            dis = new DataInputStream(new ByteArrayInputStream(data));
            // Reads in order: time limit, code count and codes, rows and columns, the board's own
            // data, then a gate count and each gate.
            timer.setMax(dis.readShort());
            codes = new byte[dis.readShort()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = dis.readByte();
            }
            int rows = dis.readShort();
            int cols = dis.readShort();
            initBoard(rows, cols);
            this.board.read(dis);
            int count = dis.readShort();
            for (int j = 0; j < count; j++) {
                Gate pp = new Gate();
                pp.readState(dis);
                items.addElement(pp);
            }
            data = null;
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadResources() {
        FrameLoader.load("/r24", new int[]{2400001, 2400002, 2400003, 2400004, 2400005, 2400006, 2400007, 2400008, 2400009, 2400010, 2400011, 2402001}, null, false);
        FrameLoader.load("/r24", new int[]{2401001, 2401002, 2401003}, null, (byte) 1, false);
        font = Effect.create(FrameLoader.loadImage(2401001), 1, 14);
        this.backSprite = FrameLoader.loadCell(2400006);
        this.backSprite.setPosition(ScreenConfig.halfWidth, GameCanvas.gameBottom);
        this.ballSprite = FrameLoader.loadCell(2400004);
        baseY = GameCanvas.offsetY + 48;
        this.ballSprite.setPosition(ScreenConfig.halfWidth, baseY);
        this.cursorSprite = FrameLoader.loadCell(2400010);
        this.slots = new MenuCell[3];
        // The three slots sit at -80, 0 and +80 from screen centre, 30 pixels above baseY.
        int offsetX = -80;
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = FrameLoader.loadCell(2400005);
            this.slots[i].setPosition(ScreenConfig.halfWidth + offsetX, baseY - 30);
            offsetX += 80;
        }
        this.reactionSprite = FrameLoader.loadCell(2400008);
        this.reactionSprite.setPosition(GameCanvas.offsetX + 50, GameCanvas.gameBottom - 21);
        this.timeBar = FrameLoader.loadCell(2400011);
        this.timeBar.setPosition(GameCanvas.offsetX + 92, GameCanvas.gameBottom - 46);
        this.scoreFont = Effect.create(FrameLoader.loadImage(2401002), 1, 10);
        this.scoreIcon = FrameLoader.loadImage(2401003);
        this.slotCursor = FrameLoader.loadCell(2400009);
        this.resultSprite = FrameLoader.loadCell(1100008);
    }

    /**
     * While the penalty runs (penaltyShown), nothing updates here; paintPenalty counts it down. The
     * back, slot-cursor and reaction sprites keep animating even while the overlay or outro runs.
     */
    public boolean update() {
        if (this.penaltyShown) {
            return false;
        }
        // The board also updates before the overlay check, so it animates under the overlay and
        // during the outro.
        this.backSprite.update();
        this.board.update();
        if (this.slotCursor.isFinished()) {
            this.slotCursor.setFrame(0);
        }
        this.slotCursor.update();
        if (this.reactionSprite.isFinished()) {
            this.reactionSprite.setFrame(0);
        }
        this.reactionSprite.update();
        if (overlayRunning()) {
            return false;
        }
        // Once finishLevel sets ended, later ticks stop here, so timer and input are not handled
        // again and a timeout is reported only once.
        if (this.ended) {
            isOutroDone();
            return false;
        }
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i].isFinished()) {
                this.slots[i].setFrame(0);
            }
            this.slots[i].update();
        }
        Sprite2.updateAllAndRemove(this.items);
        // State 4 has no case, so while a path runs the timer pauses until onHit sets state 1;
        // only states 1 and 2 count down.
        switch (this.state) {
            case 1:
                advanceTimer();
                handleCursorKeys();
                break;
            case 2:
                // Down returns to the grid; the keys are exclusive, with down checked first.
                if (GameCanvas.isDownPressed()) {
                    setState((byte) 1);
                } else if (GameCanvas.isLeftPressed()) {
                    onDirection((byte) 3);
                } else if (GameCanvas.isRightPressed()) {
                    onDirection((byte) 1);
                } else if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_FIRE | DisplayParams.KEY_START)) {
                    onConfirm();
                }
                advanceTimer();
                break;
            case 3:
                // Waits for the slot's press animation, started in onConfirm, before starting the
                // path.
                if (this.slots[this.selected].isFinished()) {
                    this.board.startPath();
                    setState((byte) 4);
                    break;
                }
                break;
        }
        return false;
    }

    private void advanceTimer() {
        // The timer counts in the same units that addTime(100) adds and that the finishing bonus
        // doubles.
        this.timer.decrease(1);
        this.elapsed++;
        if (this.timer.getValue() <= 0) {
            finishLevel(false);
        }
    }

    private void handleCursorKeys() {
        // Only one direction is handled per tick, in the order up, down, left, right; refresh is
        // checked on its own and can run in the same tick.
        if (GameCanvas.isUpPressed()) {
            onKey((byte) 0);
        } else if (GameCanvas.isDownPressed()) {
            onKey((byte) 2);
        } else if (GameCanvas.isLeftPressed()) {
            onKey((byte) 3);
        } else if (GameCanvas.isRightPressed()) {
            onKey((byte) 1);
        }
        if (GameCanvas.isRefreshPressed()) {
            refresh();
        }
    }

    public void onDirection(byte dir) {
        switch (dir) {
            case 1:
                // Direction 1 moves right and 3 moves left, clamped to the three slots; other
                // directions are ignored.
                if (this.selected < 2) {
                    this.selected++;
                    return;
                }
                return;
            case 3:
                if (this.selected > 0) {
                    this.selected--;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onConfirm() {
        // Both animations switch to frame 1; state 3 in update waits for the slot's to finish.
        this.slotCursor.setFrame(1);
        this.slots[this.selected].setFrame(1);
        setState((byte) 3);
    }

    public void refresh() {
        // The cell under the cursor changes first, then all paths are computed again from the
        // changed grid.
        this.board.updateCell(this.cursorRow, this.cursorColumn);
        this.board.computePaths();
    }

    /**
     * cursorRow is bounded by rows and cursorColumn by cols. Pressing up on row 0 leaves the grid
     * for slot selection.
     */
    public void onKey(byte dir) {
        switch (dir) {
            case 0:
                if (this.cursorRow > 0) {
                    this.cursorRow--;
                    return;
                } else {
                    setState((byte) 2);
                    return;
                }
            case 1:
                if (this.cursorColumn < this.board.cols - 1) {
                    this.cursorColumn++;
                    return;
                }
                return;
            case 2:
                if (this.cursorRow < this.board.rows - 1) {
                    this.cursorRow++;
                    return;
                }
                return;
            case 3:
                if (this.cursorColumn > 0) {
                    this.cursorColumn--;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void paint(Graphics g) {
        Painter.clearScreen(g, 8742);
        this.backSprite.paint(g);
        this.board.paint(g);
        this.ballSprite.paint(g);
        Sprite2.paintAll(g, this.items);
        // The ball marker x is the board offset, plus the x of layout point (0, startColumn), plus
        // half a cell, as Board.cellCenter centres a column.
        int ballX = this.board.offsetX + this.board.layout.cellAt(0, this.board.startColumn).x + (this.board.layout.cellWidth() / 2);
        // The ball is drawn again with frame 1 over the start column, on the same baseY line.
        this.ballSprite.draw(g, 1, 0, ballX, baseY);
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i].paint(g);
            Point pp = this.slots[i].getPoint(0);
            // Each slot shows its code centred on the slot's first point.
            font.draw(g, Geometry.byteGlyphs(this.codes[i]), pp.x, pp.y, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void paintHud(Graphics g) {
        // The grid cursor shows only in state 1, and its animation advances here while painting;
        // in other states the slot cursor marks the chosen slot.
        if (this.state == 1) {
            Point loc = this.board.cellCenter(this.cursorRow, this.cursorColumn);
            this.cursorSprite.paintAt(g, loc.x, loc.y);
            this.cursorSprite.update();
        } else {
            Point pp = this.slots[this.selected].getPoint(0);
            this.slotCursor.paintAt(g, pp.x, pp.y);
        }
        this.reactionSprite.paint(g);
        this.timeBar.paint(g);
        // The bar is clipped to the share of time that is left.
        Rect r = this.timeBar.getRect(0);
        // For example, 250 of 1000 left on a 120-wide bar gives 30; the total must be non-zero.
        r.width = (this.timer.getValue() * r.width) / this.timer.getTotal();
        if (r.width > 0) {
            Painter.pushClip(g);
            Painter.setClipRect(g, r);
            this.timeBar.draw(g, 1, 0, this.timeBar.getX(), this.timeBar.getY());
            Painter.popClip(g);
        }
        Painter.drawSprite(g, this.scoreIcon, ScreenConfig.halfWidth, GameCanvas.gameBottom - 35, Graphics.RIGHT | Graphics.TOP);
        this.scoreFont.draw(g, Geometry.toDigits(this.score), ScreenConfig.halfWidth, GameCanvas.gameBottom - 35, 0, Graphics.LEFT | Graphics.TOP);
        // Overlay, outro and penalty panel are drawn last, so they cover the board HUD.
        paintOverlay(g);
        paintOutro(g);
        paintPenalty(g);
    }

    /**
     * Only the first gate on the given cell is opened. Any other reward opens the gate with no
     * reward but still spawns the effect.
     */
    public void checkPickup(int row, int column) {
        int i = 0;
        while (i < this.items.size()) {
            Gate p = (Gate) this.items.elementAt(i);
            if (!(p.row == row && p.column == column)) {
                i++;
            } else {
                p.setRemoved(true);
                // 1 adds time, 2 adds score, 3 lights every cell.
                switch (p.reward) {
                    case 1:
                        GameMain.playSfx("eat1.wav", 1);
                        // Adds 100 time units, the same units the timer loses one per tick.
                        this.timer.addTime(100);
                        break;
                    case 2:
                        GameMain.playSfx("eat1.wav", 1);
                        this.score += 150;
                        break;
                    case 3:
                        GameMain.playSfx("eat1.wav", 1);
                        for (int ii = 0; ii < this.board.cells.length; ii++) {
                            for (int j = 0; j < this.board.cells[ii].length; j++) {
                                this.board.cells[ii][j].setHighlight(true);
                            }
                        }
                        break;
                }
                Point loc = this.board.cellCenter(row, column);
                // The effect is spawned at the cell centre, made relative to the game area by
                // subtracting its offsets.
                GameMain.gameData.spawn(2400007, 0, (byte) 3, loc.x - GameCanvas.offsetX, loc.y - GameCanvas.offsetY);
                return;
            }
        }
    }

    /**
     * A null bulb ends the level as lost. A matching code scores 500; a mismatch starts the
     * penalty.
     */
    public void onHit(Bulb bulb) {
        if (bulb == null) {
            this.reactionSprite.setFrame(2);
            finishLevel(false);
            return;
        } else if (this.codes[this.selected] == bulb.value) {
            // Each correct bulb scores 500; when the board is complete, twice the time left is
            // added too, e.g. 300 left adds 600.
            this.score += 500;
            bulb.setState((byte) 81);
            if (this.board.isComplete()) {
                this.score += this.timer.getValue() * 2;
                if (SceneManager.getInstance().sceneArg == 1) {
                    // On scene 1 the recorded time is forced to 40, since finishLevel divides
                    // elapsed by ticksPerSecond.
                    this.elapsed = 40 * BaseCanvas.ticksPerSecond;
                }
                finishLevel(true);
            } else {
                // Back to grid control, which also restarts the timer countdown.
                setState((byte) 1);
            }
            // Set after finishLevel on a win, so the success reaction shows during the outro.
            this.reactionSprite.setFrame(1);
        } else {
            GameMain.playSfx("boo.wav", 1);
            bulb.setState((byte) 25);
            GameMain.vibrate(500);
            this.reactionSprite.setFrame(2);
            startPenalty();
        }
        // Records the code fired at this bulb, which paintPenalty does not read. This line is only
        // reached with a non-null bulb.
        bulb.firedCode = this.codes[this.selected];
    }

    /**
     * Setting penaltyShown freezes update, and paintPenalty then counts 40 down to -1 before the
     * level is lost.
     */
    public void startPenalty() {
        this.penaltyShown = true;
        this.penaltyTimer = 40;
    }

    // Shows the codes of the three bulbs while the penalty runs.
    public void paintPenalty(Graphics g) {
        // The countdown runs per painted frame, because paintHud calls this. The board must hold
        // at least three pieces. The glyphs read code 1, separator 16 or 17 (by sign), code 2,
        // separator 10, code 3, on a 167x98 panel centred on screen.
        if (this.penaltyShown) {
            this.penaltyTimer--;
            // The panel is still drawn on the frame that calls finishLevel.
            if (this.penaltyTimer < 0) {
                this.penaltyShown = false;
                finishLevel(false);
            }
            Bulb p = (Bulb) this.board.pieces.elementAt(0);
            byte value1 = p.value;
            int signGlyph = p.sign == 1 ? 16 : 17;
            p = (Bulb) this.board.pieces.elementAt(1);
            byte value2 = p.value;
            int equalsGlyph = 10;
            p = (Bulb) this.board.pieces.elementAt(2);
            byte value3 = p.value;
            int tw = 167;
            int th = 98;
            // For example, a 240-wide screen puts the panel at x 36.
            int tx = (ScreenConfig.screenWidth - tw) / 2;
            int ty = (ScreenConfig.screenHeight - th) / 2;
            TextPanel.drawRect(g, tx, ty, tw, th, 0, 60, true);
            this.resultSprite.draw(g, 18, 0, ScreenConfig.halfWidth, ty + 44);
            int[] glyphs1 = Geometry.byteGlyphs(value1);
            int[] signGlyphs = new int[]{signGlyph};
            int[] glyphs2 = Geometry.byteGlyphs(value2);
            int[] equalsGlyphs = new int[]{equalsGlyph};
            int[] glyphs3 = Geometry.byteGlyphs(value3);
            // The five glyph groups are joined into one sequence and drawn bottom-centred 80
            // pixels below the panel top.
            this.resultSprite.drawFrames(g, GameCanvas.concatArrays(GameCanvas.concatArrays(glyphs1, signGlyphs, glyphs2), equalsGlyphs, glyphs3), ScreenConfig.halfWidth, ty + 80, 3, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
