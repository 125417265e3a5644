/*
 * Base class for level screens: subclasses drive update and paint, and use shared helpers for a
 * start overlay, an end outro and the save step. finishLevel turns score against target into a
 * percent and writes score, grade, stars and seconds into the save cell for the current world and
 * sceneArg. It then either records the win or starts the losing outro. Once playEnd sets ended,
 * isOutroDone advances the outro each tick; when it finishes, it switches SceneManager stage and
 * GameMain state to 3 and clears ended. overlayActive is static, so showOverlay on one screen is
 * seen by overlayRunning on another.
 */
package app.scene;

import app.ui.draw.data.IntObjectMap;
import app.ui.sprite.MenuCell;
import app.ui.draw.BaseCanvas;
import app.ui.draw.ScreenConfig;
import engine.core.sys.Platform;
import game.FrameLoader;
import game.GameCanvas;
import game.GameInfo;
import game.GameMain;
import game.SaveManager;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
    // Score-percent steps per world.
    private static final int[][] thresholds = new int[][]{new int[0], new int[]{60, 80, 100, 120, 140, 160}, new int[]{60, 80, 100, 120, 140, 160}, new int[]{60, 80, 100, 120, 140, 160}};
    /**
     * Static, so one overlay flag is shared by every screen. Thresholds row 0 is empty, so
     * world 0 always reaches index 6 and tier 3. world must be 0..3 to index that table.
     */
    private static boolean overlayActive;
    public byte world;
    /**
     * Counted in ticks by subclasses; finishLevel divides it by BaseCanvas.ticksPerSecond, so 600
     * ticks at 20 per second would store 30.
     */
    protected int elapsed;
    public int score;
    /**
     * Divisor in finishLevel, so it must be non-zero before a level finishes; a zero target throws
     * ArithmeticException.
     */
    public int target;
    public boolean penaltyShown;
    protected byte state;
    protected MenuCell overlay;
    public boolean ended = false;
    public MenuCell outro;
    protected IntObjectMap stats = new IntObjectMap();

    protected void setState(byte newState) {
        this.state = newState;
    }

    public abstract void enter();

    public void loadResources() {
    }

    public abstract void onShow();

    public abstract boolean update();

    public abstract void paint(Graphics graphics);

    public void onHide() {
    }

    public void onPause() {
    }

    public void paintHud(Graphics g) {
    }

    /**
     * Caps the threshold index at 3: with the 60..160 row, 75 gives index 1 and tier 1, while 130
     * gives index 4 and tier 3.
     */
    public int tierOf(int percent) {
        int idx = indexFor(percent);
        if (idx > 3) {
            return 3;
        }
        return idx;
    }

    /**
     * Uses fixed cut-offs at 4, 6 and 8 whatever the world, so any percent of 8 or more, such as
     * 75, lands in bucket 3.
     */
    public int bucketOf(int percent) {
        if (percent < 4) {
            return 0;
        }
        if (percent < 6) {
            return 1;
        }
        if (percent < 8) {
            return 2;
        }
        return 3;
    }

    /**
     * Returns the first step the percent is below, or 6 once it passes the whole row; with the
     * 60..160 row, 159 gives 5 and 160 gives 6.
     */
    private int indexFor(int percent) {
        int i = 0;
        while (i < thresholds[this.world].length) {
            if (percent < thresholds[this.world][i]) {
                return i;
            }
            i++;
        }
        return 6;
    }

    /**
     * percent is taken before score is raised to 1, so a zero score gives percent 0 but stores 1
     * on a win. For example, score 450 against target 600 gives 75, tier 1 and bucket 3. A loss
     * stores 0 for score, grade and stars, but the time is always stored.
     */
    public void finishLevel(boolean won) {
        // The save cell is chosen by world and scene argument, and its fields are written before
        // the mode check below, so they are stored even when that check returns early.
        SaveData cell = SaveManager.getCell(this.world, SceneManager.getInstance().sceneArg);
        int percent = (this.score * 100) / this.target;
        if (this.score < 1) {
            this.score = 1;
        }
        cell.runScore = won ? this.score : 0;
        cell.grade = won ? (byte) bucketOf(percent) : 0;
        cell.stars = won ? (byte) tierOf(percent) : 0;
        cell.timer = this.elapsed / BaseCanvas.ticksPerSecond;
        if (won) {
            // In modes 3 and 8 the win is only recorded while the platform setting is enabled.
            switch (GameInfo.mode) {
                case (byte) 3:
                case (byte) 8:
                    if (!Platform.getInstance().getSettings().isEnabled()) {
                        // Returning here skips recordWin, so the next cell is not unlocked, no
                        // outro starts and ended stays false.
                        GameCanvas.getInstance().setState((byte) 100);
                        return;
                    }
                    break;
            }
            recordWin();
            return;
        }
        playEnd(false);
    }

    /**
     * Unlocks the following cell before the win outro starts.
     */
    public void recordWin() {
        SaveManager.unlockNextCell(this.world, SceneManager.getInstance().sceneArg);
        playEnd(true);
    }

    public void onBack() {
    }

    public void onEnter() {
    }

    protected void showOverlay() {
        if (this.overlay == null) {
            this.overlay = FrameLoader.loadCell(5002003);
        }
        this.overlay.setFrame(0);
        overlayActive = true;
    }

    /**
     * Returns true while the overlay plays, including the tick on which it finishes; that tick
     * clears the flag and sets frame 1, so the next call returns false. A screen with no overlay
     * of its own just reports the shared flag.
     */
    protected boolean overlayRunning() {
        if (this.overlay == null || !overlayActive) {
            return overlayActive;
        }
        if (this.overlay.isFinished()) {
            overlayActive = false;
            this.overlay.setFrame(1);
        }
        if (this.overlay.getFrame() == 14) {
            GameMain.playSfx("begin.wav", 1);
        }
        this.overlay.update();
        return true;
    }

    protected void paintOverlay(Graphics g) {
        if (this.overlay != null && overlayActive) {
            this.overlay.paintAt(g, ScreenConfig.halfWidth, ScreenConfig.halfHeight);
        }
    }

    private void playEnd(boolean won) {
        // The outro is loaded once and reused; a win sets frame 0 and a loss frame 1.
        if (this.outro == null) {
            this.outro = FrameLoader.loadCell(120205);
        }
        this.ended = true;
        if (won) {
            GameMain.playSfx("win.wav", 1);
            this.outro.setFrame(0);
            return;
        }
        GameMain.playSfx("lose.wav", 1);
        this.outro.setFrame(1);
    }

    protected boolean isOutroDone() {
        // Runs only while ended is set, and playEnd always loads the outro before setting it; when
        // not ended this returns true at once.
        if (this.ended) {
            this.outro.update();
            if (this.outro.isFinished()) {
                SceneManager.getInstance().setStage((byte) 3);
                GameMain.getInstance().setState((byte) 3);
                this.ended = false;
            }
        }
        return !this.ended;
    }

    protected void paintOutro(Graphics g) {
        if (this.ended) {
            this.outro.paintAt(g, ScreenConfig.halfWidth, ScreenConfig.halfHeight);
        }
    }

    public void onReset() {
    }

    public void onKey(byte dir) {
    }

    public void refresh() {
    }

    public void onDirection(byte dir) {
    }

    public void onConfirm() {
    }

    public void onCode(int code) {
    }

    public void onTick() {
    }

    public void onCancel() {
    }
}
