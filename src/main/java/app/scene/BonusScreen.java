/*
 * Runs a bonus stage on a GameStage. onShow loads the FruitData table into stats, takes the entry
 * keyed by sceneArg and loads its stage. enter then builds the GameStage from that entry, so
 * onShow has to run first. update waits for the overlay, then for the outro, and otherwise ticks
 * the stage, copying its score and finishing the level once the stage reports finished.
 */
package app.scene;

import game.FrameLoader;
import game.GameMain;
import game.SaveManager;
import game.actor.Enemy;
import game.data.DataLoader;
import game.data.LevelData;
import app.level.GameStage;

import javax.microedition.lcdui.Graphics;

public class BonusScreen extends BaseScreen {
    private GameStage engine;
    private LevelData fruitData;

    public void enter() {
        GameMain.gameData.fireTrigger(1);
        this.engine = new GameStage();
        this.engine.levelData = this.fruitData;
        this.engine.startLevel();
        int ecount = GameMain.gameData.groups.size();
        // Every element of groups is cast to Enemy, so the list must hold only enemies; only those
        // of category 104 add to target.
        for (int i = 0; i < ecount; i++) {
            Enemy m = (Enemy) GameMain.gameData.groups.elementAt(i);
            if (m.def.category == 104) {
                this.target += m.def.points;
            }
        }
        // Target is 500 plus a third of the points of all items with code 104, e.g. 900 points
        // gives 800.
        this.target = 500 + (this.target / 3);
        showOverlay();
        // The dialog shows once, on scene 1; flag 301 is set so later entries skip it.
        if (SceneManager.getInstance().sceneArg == 1 && SaveManager.isFlagSet(301) == 0) {
            GameMain.getInstance().startDialog(1, (byte) 3);
            SaveManager.setFlag(301);
        }
    }

    public void onShow() {
        DataLoader.loadTable("/r15", "FruitData.std", this.stats, new LevelData());
        // The table must hold an entry for sceneArg, as its name is read on the next line.
        this.fruitData = (LevelData) this.stats.get(SceneManager.getInstance().sceneArg);
        GameMain.getInstance().loadStage(this.fruitData.name);
        GameMain.getInstance().dialogName = "dlg3_1.std";
    }

    public void loadResources() {
        FrameLoader.load("/r6", new int[]{2100001, 2100002, 2100004, 2100006, 2100007, 2100008, 2100009, 2100010, 2100011, 2100012, 2100013, 2100014, 2100015, 2100017, 2100018, 2100019, 2100020, 2100021, 2100022, 2100023, 2100024}, null, false);
    }

    public boolean update() {
        if (overlayRunning()) {
            return false;
        }
        // After finishLevel sets ended, the stage stops updating and only the outro advances.
        if (this.ended) {
            isOutroDone();
            return false;
        }
        this.elapsed++;
        this.engine.updatePhase();
        if (this.engine.finished) {
            // The score is copied from GameStage's static field before the level is finished.
            this.score = GameStage.score;
            finishLevel(this.engine.won);
        }
        return false;
    }

    public void onCode(int c) {
        this.engine.panel.adjustValue(c);
    }

    public void onTick() {
        this.engine.shooter.head.setSpeedY(-20);
    }

    public void paint(Graphics g) {
        this.engine.render(g);
    }

    public void paintHud(Graphics g) {
        if (this.ended) {
            paintOutro(g);
        }
        paintOverlay(g);
        this.engine.renderHud(g);
    }
}
