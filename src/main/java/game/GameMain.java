/*
 * Runs the in-play screen as a singleton state machine. setState runs an entry action for a state
 * code and then stores the code. update and render switch on that code every frame and hand off to
 * loading, play, menus, transitions, cutscenes and the pause menu. A level is prepared by
 * loadStage, which parses a .gdf block. updateLoading then builds the level in 5 percent steps,
 * and startLevel fades into play. The music and sound-effect players are static and created when
 * the class loads. Script commands start through runCommand, and checkCommand reports when each
 * one is done, using shared fields such as fade, progress, countdown and camera.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.kit.base.audio.AudioPlayer;
import app.ui.draw.Painter;
import app.ui.draw.BaseCanvas;
import app.ui.draw.ScreenConfig;
import app.ui.geom.Rect;
import app.ui.sprite.MenuCell;
import engine.kit.base.gfx.BorderEffect;
import app.ui.core.sprite.SpriteData;
import engine.kit.base.gfx.TileSet;
import app.ui.core.io.DataBlock;
import app.ui.core.io.ResourceFile;
import app.ui.util.Geometry;
import app.ui.text.TextLayout;
import engine.kit.map.MapReader;
import engine.kit.map.ScreenShake;
import engine.kit.map.TileLayer;
import engine.core.map.Viewport;
import engine.kit.ui.label.Caption;
import engine.kit.ui.label.Label;
import engine.kit.ui.transition.Transition;
import script.PacketQueue;
import app.scene.LevelScreen;
import app.scene.PlayScreen;
import app.scene.SceneManager;
import game.effects.EffectManager;
import game.menu2.CommandData;
import game.menu2.MenuScreen;
import game.actor.Follower;
import game.actor.Sprite2;
import app.play.CutscenePlayer;
import game.menu.ButtonPanel;
import app.tiles.LevelMenuScreen;
import app.tiles.LevelSelect;
import app.tiles.PauseMenu;
import game.menu.TextPanel;

public class GameMain {

    /**
     * Created lazily by getInstance. reset clears the level data but keeps this object.
     */
    private static GameMain instance;
    /**
     * Written only in setState, so every change of state runs that state's entry action first.
     */
    private byte state;

    /**
     * Both players stay null when GameInfo.hasSound is false, which is why every audio method
     * checks for null.
     */
    private static AudioPlayer musicPlayer;
    private static AudioPlayer sfxPlayer;
    /**
     * Stays false without sound hardware, because setSoundEnabled returns before assigning it.
     * playSfx checks this flag, and playMusic stops the player at once when it is false.
     */
    private static boolean soundEnabled;
    /**
     * Phase 1 lets handleInput advance the stage. Phase 2 waits until PacketQueue.process returns
     * true and then switches back to 1.
     */
    private byte phase;
    private byte previousPhase;

    /**
     * Loading percentage from 0 to 100 in steps of 5. At 100, updateLoading waits for input
     * instead of doing more work.
     */
    private byte loadStep;
    private TextLayout sprite;
    private static Rect tipRect;

    private MenuCell loadingScreen;
    private String levelBlockName;
    public String dialogName;
    public SceneController dialogBox;
    public String tileImageName;
    public String mapFileName;

    private short mapWidth;
    private short mapHeight;

    private TileSet mapImage;
    private short[][] mapTiles;

    public CellGrid mapView;
    private TileLayer selectedTile;

    public boolean hasMap;
    public Viewport mapViewport;

    private ScreenShake screenShake;

    public MapCamera camera;

    /**
     * While positive, updateGame skips the dialog, the level objects and the camera. startLevel
     * sets it back to 0.
     */
    private int delay;
    /**
     * Height in pixels of the black bars that paintFadeBars draws at the top and bottom of the map
     * area. Fade commands of types 1 and 2 move it toward a target.
     */
    private byte fade;
    /**
     * Screen Y passed to TextPanel.fillScreen. It is taken from the first value of a type 3
     * command.
     */
    private int progressY;
    /**
     * Grows from 0 to 100 as a type 3 command is checked. Because the field is a byte, the sum is
     * cast back to a byte.
     */
    private byte progress;
    private boolean showProgress;
    private boolean reverseProgress;

    private boolean flashing;
    private int flashColorA;
    private int flashColorB;
    private int blinkCounter;
    public int countdown;
    private BorderEffect waveEffect;
    /**
     * Zero means no wave. While positive, paintWave draws the border and moves it out by one pixel
     * each painted frame.
     */
    private short waveOffset;

    /**
     * Chooses what the transition does: 2 fades in, and 3 to 7 fade out. It must be set before
     * setState(13), because startTransition reads it on entry.
     */
    private byte subState;
    private Transition transition;
    private Caption textBox;

    private Label dialogRender;

    public static LevelLoader gameData;

    /**
     * Both counters are set to 0 by resetCounters when a level starts.
     */
    public static int pendingA;
    public static int pendingB;

    static {
        // Runs once when the class is first used, so the audio players exist before any instance
        // does.
        initSound();
    }

    public static GameMain getInstance() {
        if (instance == null) {
            instance = new GameMain();
        }
        return instance;
    }

    /**
     * initView has to run before anything uses mapView or mapViewport: updateGame, renderGame and
     * startLevel all use them without null checks. The constructor also replaces the static
     * gameData.
     */
    private GameMain() {
        dialogBox = new SceneController();
        screenShake = new ScreenShake();
        flashing = false;
        // paintBlink fills with flashColorA when blinkCounter is even and with flashColorB when it
        // is odd.
        flashColorA = 16711680;
        flashColorB = 16777215;

        initView();

        gameData = new LevelLoader();
    }

    public byte getState() {
        return state;
    }

    /**
     * The entry action runs while state still holds the old code, so getState inside it returns
     * the previous state. Codes with no case here, such as 2, 14, 19, 20 and 21, are stored with
     * no entry action.
     */
    public void setState(byte state) {
        switch (state) {
            case 1:
                initLoading();
                break;
            case 3:
                LevelMenuScreen.getInstance().loadLevel(SceneManager.getInstance().sceneType, SceneManager.getInstance().sceneArg);
                break;
            case 5:
                onSaveIdle();
                break;
            case 6:
                onPause();
                break;
            case 12:
                OptionMenu.getInstance().buildMenus();
                break;
            case 13:
                startTransition();
                break;
            case 17:
                CutscenePlayer.getInstance().setState((byte) 1);
                break;
        }
        this.state = state;
    }

    /**
     * Codes without a branch here, such as 19, do nothing each frame. State 20 calls resetAll,
     * which leaves through state 13, so state 20 lasts a single update.
     */
    public void update() {
        switch (state) {
            case 1:
                updateLoading();
                break;
            case 2:
                updateInGame();
                break;
            case 3:
                LevelMenuScreen.getInstance().update();
                break;
            case 5:
                tryRestart();
                break;
            case 6:
                updateMenuCheck();
                break;
            case 12:
                OptionMenu.getInstance().updateState();
                break;
            case 13:
                checkTransitionDone();
                break;
            case 14:
                updateGame();
                break;
            case 17:
                CutscenePlayer.getInstance().update();
                break;
            case 20:
                resetAll();
                break;
            case 21:
                PauseMenu.getInstance().update();
                break;
        }
    }

    /**
     * State 14 draws only gameData's front and back layers, the effects and the HUD. It draws no
     * tile map and no sprite lists, unlike renderGame. The HUD and progress bar are drawn after
     * popClip.
     */
    public void render(Graphics g) {
        switch (state) {
            case 1:
                renderLoading(g, 0, 0);
                break;
            case 2:
                renderGame(g);
                break;
            case 3:
                renderGame(g);
                LevelMenuScreen.getInstance().paint(g);
                break;
            case 5:
                paintSaveNotice(g);
                break;
            case 6:
                renderPrompt(g);
                break;
            case 12:
                OptionMenu.getInstance().paintMenus(g);
                break;
            case 13:
                renderTransition(g);
                break;
            case 14:
                Painter.pushClip(g);
                Painter.clearBlack(g);
                gameData.paintFront(g);
                gameData.paintBack(g);
                EffectManager.getInstance().drawAll(g);
                Painter.popClip(g);
                renderHud(g);
                paintProgress(g);
                break;
            case 17:
                CutscenePlayer.getInstance().paint(g);
                break;
            case 20:
                Painter.clearBlack(g);
                break;
            case 21:
                renderGame(g);
                PauseMenu.getInstance().paint(g);
                break;
        }
    }

    /**
     * When GameInfo.hasSound is false the players stay null, and the later audio calls do nothing.
     */
    private static void initSound() {
        if (!GameInfo.hasSound) {
            return;
        }
        musicPlayer = new AudioPlayer(true);
        sfxPlayer = new AudioPlayer(false);
        setSoundEnabled(true);
    }

    public static void setSoundEnabled(boolean enabled) {
        if (!GameInfo.hasSound) {
            return;
        }
        if (enabled) {
            // Turning sound on only marks music as pending on the canvas; it does not start
            // playback here. Turning it off stops both players.
            GameCanvas.getInstance().markMusicPending();
        } else {
            stopAll();
        }
        soundEnabled = enabled;
    }

    private void loadAudio() {
        loadMusicSet(getMusicNames());

        loadSfxSet(getSfxNames());

        setVolume(SaveManager.volume);
    }

    public void loadSfxSet(String[] resources) {
        if (sfxPlayer == null) {
            return;
        }

        // Every resource gets volume 1 and is read from the /r4 archive. resources must not be
        // null, and the name lists exist only for scene types 1 to 3.
        int[] volumes = new int[resources.length];
        Geometry.fill(volumes, 1);
        sfxPlayer.load("/r4", resources, volumes);
    }

    public void loadMusicSet(String[] resources) {
        if (musicPlayer == null) {
            return;
        }

        int[] volumes = new int[resources.length];
        Geometry.fill(volumes, 1);
        musicPlayer.load("/r4", resources, volumes);
    }

    public static void setVolume(int level) {
        // Sound effects play 20 louder than music whenever the level is positive. For example,
        // level 50 gives music 50 and effects 70, while level 0 stays 0 for both.
        int sfxVol = level > 0 ? level + 20 : level;
        if (musicPlayer != null) {
            musicPlayer.setVolume(level);
        }
        if (sfxPlayer != null) {
            sfxPlayer.setVolume(sfxVol);
        }
        // A level of 0 or less turns sound off, which stops both players through setSoundEnabled.
        setSoundEnabled(level > 0);
    }

    public static void stopAll() {
        stopMusic();
        stopSfx();
    }

    public static void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    public static void stopSfx() {
        if (sfxPlayer != null) {
            sfxPlayer.stop();
        }
    }

    public static void resumeAll() {
        if (musicPlayer != null) {
            musicPlayer.resume();
        }
        if (sfxPlayer != null) {
            sfxPlayer.resume();
        }
    }

    /**
     * Returns null for any scene type other than 1, 2 or 3. startLevel indexes element 0 of the
     * result, so it relies on those three types.
     */
    private static String[] getMusicNames() {
        int scene = SceneManager.getInstance().sceneType;
        switch (scene) {
            case 1:
                return new String[]{"s1.mid"};
            case 2:
                return new String[]{"s2.mid"};
            case 3:
                return new String[]{"s3.mid"};
        }
        return null;
    }

    private static String[] getSfxNames() {
        int scene = SceneManager.getInstance().sceneType;
        switch (scene) {
            case 1:
                return new String[]{"win.wav", "lose.wav", "begin.wav", "eat1.wav", "boo.wav"};
            case 2:
                return new String[]{"win.wav", "lose.wav", "begin.wav", "eat1.wav", "eat2.wav", "eat3.wav"};
            case 3:
                return new String[]{"win.wav", "lose.wav", "begin.wav", "eat1.wav"};
        }
        return null;
    }

    /**
     * Does nothing while sound is off. times is passed on to the player unchanged.
     */
    public static void playSfx(String name, int times) {
        if (!soundEnabled) {
            return;
        }
        if (sfxPlayer != null) {
            sfxPlayer.play(name, times);
        }
    }

    /**
     * Music is handed to the player even when sound is off and is then stopped straight away.
     */
    public static void playMusic(String name, int times) {
        if (musicPlayer != null) {
            musicPlayer.play(name, times);
        }
        if (!soundEnabled && musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Reports true when there is no music player.
     */
    public static boolean isPlaying() {
        if (musicPlayer != null) {
            return musicPlayer.isPlaying();
        }
        return true;
    }

    public static void setMusicVolume(int volume) {
        if (musicPlayer != null) {
            musicPlayer.setGain(volume);
        }
    }

    public static String getMusicName() {
        if (musicPlayer != null) {
            return musicPlayer.currentName();
        }
        return null;
    }

    public static void playPair(String first, String second, int times) {
        if (musicPlayer != null) {
            musicPlayer.playPair(first, second, times);
        }
    }

    /**
     * Must run before state 1 is rendered, because renderLoading uses loadingScreen with no null
     * check. startLoading keeps this order.
     */
    public void loadLoadingScreen() {
        ResourceFile resources = new ResourceFile("/r12");
        DataBlock[] arr = resources.loadBlocks(new String[]{"loading.png", "loading.sprite"});
        this.loadingScreen = new MenuCell(arr[0].toSpriteImage(), new SpriteData(arr[1]));
    }

    /**
     * Called by resetAll after startLevel, once the loading screen is no longer drawn.
     */
    private void clearLoadingScreen() {
        this.loadingScreen = null;
    }

    /**
     * Runs the frame's game logic, then the pause-button check, which happens only while play is
     * live, and then the option menu's input.
     */
    private void updateInGame() {
        updateGame();
        if (isWaiting()) {
            updateSubScene();
        }
        OptionMenu.getInstance().handleInput();
    }

    private void updateSubScene() {
        // Opens the pause menu. State 21 then draws the game with that menu on top.
        if (ButtonPanel.fireButton.isPressed()) {
            PauseMenu.getInstance().open();
        }
    }

    private void renderOverlay(Graphics g) {
        ButtonPanel.jumpButton.paint(g);
        ButtonPanel.fireButton.paint(g);
    }

    /**
     * Input, followers, group sprites, label release and effect ticks run every frame, even while
     * delayed. The dialog, the level objects and the camera wait until delay is 0.
     */
    private void updateGame() {
        handleInput();
        gameData.updateFollowers();
        Sprite2.updateAllAndRemove(gameData.groups);
        gameData.releaseLabels();
        EffectManager.getInstance().tickAll();
        if (isDelayed()) {
            return;
        }
        // The level objects update unless an active dialog is blocking.
        boolean updateLevel = true;
        if (dialogBox != null && dialogBox.isRunning()) {
            dialogBox.update();
            // A dialog in select mode freezes the level objects, but the dialog itself keeps
            // updating.
            if (dialogBox.isSelectMode()) {
                updateLevel = false;
            }
        }
        if (updateLevel) {
            gameData.updateObjectsInView();
        }
        updateDialog();
        if (camera != null) {
            camera.update();
        }
        // Comes after camera.update, so it uses the viewport bounds for this frame.
        Sprite2.expandBox(mapViewport.bounds());
    }

    /**
     * The order of calls sets the layering. Bonuses and enemies sit under the tile map. Bullets,
     * traps, the scene frame, front layer, groups, labels, player and scene HUD come above it, and
     * the back layer comes last inside the clip.
     */
    public void renderGame(Graphics g) {
        Painter.pushClip(g);
        // Scene type 2 clears to a fixed colour; every other scene clears to black.
        if (SceneManager.getInstance().sceneType == 2) {
            Painter.clearScreen(g, 16297270);
        } else {
            Painter.clearBlack(g);
        }

        Sprite2.paintVisible(g, gameData.bonuses);
        Sprite2.paintVisible(g, gameData.enemies);
        if (hasMap) {
            mapView.paint(g);
        }
        Sprite2.paintVisible(g, gameData.bullets);
        Sprite2.paintVisible(g, gameData.traps);
        SceneManager.getInstance().paintFrame(g);
        gameData.paintFront(g);
        Sprite2.paintVisible(g, gameData.groups);
        gameData.paintLabels(g);
        if (gameData.player != null) {
            gameData.player.paint(g);
        }
        SceneManager.getInstance().paintCurrentHud(g);
        gameData.paintBack(g);
        Painter.popClip(g);
        renderHud(g);
        paintProgress(g);
        // The jump and fire buttons are drawn only while play is live, matching the state in which
        // updateSubScene reads the fire button.
        if (isWaiting()) {
            renderOverlay(g);
        }
        OptionMenu.getInstance().paint(g);

    }

    /**
     * A dialog in select mode takes all input, so the stage and packets are left alone on those
     * frames.
     */
    private void handleInput() {
        if ((dialogBox != null) && dialogBox.isRunning() && dialogBox.isSelectMode()) {
            return;
        }
        byte mode = getPhase();
        if (mode == 1) {
            SceneManager.getInstance().updateStage();
        } else if (mode == 2 && PacketQueue.getInstance().process()) {
            setPhase((byte) 1);
        }
    }

    /**
     * True only in state 2 with phase 1, when no select-mode dialog is running and the current
     * scene has not ended.
     */
    public boolean isWaiting() {
        if (this.state == 21) {
            return false;
        }
        if ((dialogBox != null) && dialogBox.isRunning() && dialogBox.isSelectMode()) {
            return false;
        }
        if (SceneManager.getInstance().current.ended) {
            return false;
        }
        return (this.state == 2) && (this.phase == 1);
    }

    private void onPause() {
    }

    /**
     * In state 6 only the up button is read. It returns to play through resumePlay.
     */
    private void updateMenuCheck() {
        if (ButtonPanel.upButton.isPressed()) {
            resumePlay();
        }
    }


    /**
     * Draws the prompt centred on the screen and paints buttons 1 and 2 below it.
     */
    private void renderPrompt(Graphics g) {
        Painter.clearBlack(g);
        g.setColor(16776960);
        g.drawString("是否使用复活道具？", ScreenConfig.halfWidth, ScreenConfig.halfHeight, Graphics.HCENTER | Graphics.TOP);
        ButtonPanel.paintButton(g, (byte) 1);
        ButtonPanel.paintButton(g, (byte) 2);
    }

    private void updateDialog() {
        updateTextBox();
    }

    /**
     * Draw order: the text box, effects, fade bars, dialog controller, damage wave and blink fill,
     * with MenuScreen last and on top.
     */
    private void renderHud(Graphics g) {
        paintDialogBox(g);
        EffectManager.getInstance().drawAll(g);
        paintFadeBars(g);
        dialogBox.paint(g);
        paintWave(g);
        paintBlink(g);
        MenuScreen.paint(g);
    }

    /**
     * Stores the old phase in previousPhase before switching.
     */
    public void setPhase(byte mode) {
        this.previousPhase = this.phase;
        this.phase = mode;
    }

    public byte getPhase() {
        return this.phase;
    }

    /**
     * Entry action of state 1. It empties the packet queue, restarts the load at 0 and picks one
     * random tip from the current scene's list. The tip is laid out in tipRect, and renderLoading
     * draws it at the same 5 and 3 offset.
     */
    public void initLoading() {
        PacketQueue.getInstance().clear();
        this.loadStep = 0;
        tipRect = new Rect(5, 3, GameCanvas.gameWidth - 10, 90);
        int tip = Geometry.randomInt(0, (GameInfo.tips[SceneManager.getInstance().sceneType]).length);
        sprite = TextPanel.createStyledRender(GameInfo.tips[SceneManager.getInstance().sceneType][tip], tipRect, (byte) 5);
    }

    // Each call performs one loading step and advances the percentage by 5.
    private void updateLoading() {
        // Once loading is complete, any key or a touch anywhere in the full rect moves to state
        // 20, where resetAll starts the level.
        if (this.loadStep == 100) {
            if ((BaseCanvas.screens.anyPressed())
                    || GameCanvas.getInstance().checkInputArea(GameCanvas.fullRect, 0)) {
                setState((byte) 20);
            }
            return;
        }
        // Steps run by value: 5 audio, 10 show scene, 15 load map, 20 apply map, 30 level block,
        // 40 hide scene, 55 sprites, 60 objects, 70 load scene, 75 groups, 80 labels, 90 menu
        // resources and 95 dialog. Steps 0, 25, 35, 45, 50, 65 and 85 do no work but still take
        // one update each.
        switch (this.loadStep) {
            case 40:
                SceneManager.getInstance().hideCurrent();
                break;
            case 55:
                gameData.loadLevelSprites();
                break;
            case 60:
                gameData.updateObjects();
                break;
            case 70:
                SceneManager.getInstance().loadCurrent();
                break;
            case 75:
                gameData.updateGroups();
                break;
            case 80:
                gameData.updateLabels();
                onBattleEnd();
                break;
            case 90:
                LevelMenuScreen.getInstance().loadResources();
                break;
            case 30:
                if (this.levelBlockName != null) {
                    gameData.load(this.levelBlockName);
                }
                break;
            case 20:
                applyMap();
                break;
            // Needs tileImageName and mapFileName, which readHeader sets in loadStage, and
            // must run before step 20 so applyMap finds the tiles.
            case 15:
                loadMap();
                EffectManager.getInstance().flush();
                break;
            case 10:
                SceneManager.getInstance().showCurrent();
                break;
            case 5:
                resumeAll();
                if (GameInfo.hasSound) {
                    loadAudio();
                    setVolume(SaveManager.volume);
                }
                break;
            // Needs dialogName from loadStage; with no dialog name the dialog is left unloaded.
            case 95:
                loadDialog();
                break;
        }
        // The byte cast is safe because loadStep never goes above 100.
        this.loadStep = (byte) (this.loadStep + 5);
    }

    /**
     * Advances the loading animation once per painted frame and shows loadStep as the percentage
     * text.
     */
    public void renderLoading(Graphics g, int textX, int textY) {
        Painter.clearScreen(g, 0);
        this.loadingScreen.paintAt(g, ScreenConfig.halfWidth, ScreenConfig.halfHeight + 20);
        this.loadingScreen.update();
        // The continue prompt appears only after loading has finished, and only on frames where
        // TextPanel.isActive is true after nextFrame.
        if (loadStep >= 100) {
            TextPanel tip = TextPanel.getInstance();
            tip.nextFrame();
            if (tip.isActive()) {
                g.setColor(0x5CF9FF);
                g.drawString("按任意键继续", ScreenConfig.halfWidth, ScreenConfig.screenHeight - 30, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        g.setColor(0x5CF9FF);
        g.drawString(loadStep + "%", ScreenConfig.halfWidth, ScreenConfig.screenHeight - 60, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(16776960);
        TextPanel.drawAt(g, sprite, 5 + GameCanvas.offsetX, 3 + GameCanvas.offsetY);
    }

    /**
     * startLevel ends by entering state 13, so this runs once. The loading screen is dropped
     * afterwards.
     */
    private void resetAll() {
        startLevel();
        clearLoadingScreen();
    }

    private void onBattleEnd() {
    }

    public void onReset() {
    }

    /**
     * A null name returns without changing any fields. For example, name "a" reads block "a.gdf"
     * from /r5. This must run before loading reaches step 15, and the fields it sets are used by
     * steps 15, 30 and 95.
     */
    public void loadStage(String name) {
        if (name == null) {
            return;
        }
        String fileName = name + ".gdf";
        try {
            ResourceFile resources = new ResourceFile("/r5");
            DataBlock resId = resources.getBlock(fileName);
            byte[] data = resId.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bais);
            // The .gdf layout must be read in this order: header, camera data, dialog name, level
            // block name, groups, labels. On any exception the trace is printed and fields read so
            // far stay set.
            readHeader(input);
            MapCamera.loadOffsets(input);
            readDialogName(input);
            readLevelBlockName(input);
            gameData.readGroups(input);
            gameData.readLabels(input);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readLevelBlockName(DataInputStream input) throws Exception {
        // A short is read first. If it is positive, a UTF string follows. If it is zero or
        // negative, no string bytes are read and the name becomes null.
        this.levelBlockName = (input.readShort() > 0) ? input.readUTF() : null;
    }

    private void readDialogName(DataInputStream input) throws Exception {
        this.dialogName = (input.readShort() > 0) ? input.readUTF() : null;
    }

    /**
     * Loads the named dialog from /r13, builds its screen and gives it the shared font renderer
     * and text layout. With no name, the previous controller is left as it is.
     */
    private void loadDialog() {
        if (dialogName == null) {
            return;
        }
        dialogBox.loadLevel("/r13", dialogName);
        dialogBox.buildScreen();
        dialogBox.setFontRenderer(TextPanel.fontRenderer);
        dialogBox.setTextLayout(TextPanel.getInstance().layout);
    }

    /**
     * Always replaces the controller with a new one and forgets the dialog name. The old
     * controller is closed only when close is true.
     */
    private void resetDialog(boolean close) {
        if (close && dialogBox != null) {
            dialogBox.close();
        }
        dialogBox = new SceneController();
        dialogName = null;
    }

    /**
     * Sets the font renderer again before each selection. The result is whatever selectUnit
     * returns.
     */
    public boolean startDialog(int dialogId, byte mode) {
        dialogBox.setFontRenderer(TextPanel.fontRenderer);
        return dialogBox.selectUnit(dialogId, mode);
    }

    /**
     * Clears the map, fonts, level data, frames, dialog, audio, effects and scene. Camera becomes
     * null, so the camera-based commands of types 14, 15 and 16 need startLevel to run before they
     * are used.
     */
    public void reset() {
        resetView(true);
        PlayScreen.digits = null;
        LevelScreen.font = null;
        gameData.clearQueues();
        // clearQueues runs on the old loader before the static field is replaced with a fresh one.
        gameData = new LevelLoader();
        FrameLoader.releaseAll();
        onReset();
        resetDialog(true);
        stopAll();
        EffectManager.getInstance().reset();
        LevelMenuScreen.getInstance().releaseResources();
        camera = null;
        SceneManager.getInstance().clearCurrent();

        levelBlockName = null;
        dialogName = null;

        System.gc();
    }

    /**
     * The viewport covers the game area at the canvas offset, and the grid uses 16 by 16 cells.
     * Sprite2.level is a static link to this grid, so sprites share the single grid held here.
     */
    private void initView() {
        this.mapViewport = new Viewport(GameCanvas.offsetX, GameCanvas.offsetY,
                GameCanvas.gameWidth, GameCanvas.gameHeight);
        this.mapView = new CellGrid(16, 16);
        this.mapView.setViewport(this.mapViewport);
        Sprite2.level = this.mapView;
    }

    /**
     * The names are cleared first, so a stage without a map leaves them null, and loadMap then
     * drops any earlier tiles. With a map, the image name, map file name, width and height follow
     * in that order.
     */
    private void readHeader(DataInputStream input) throws Exception {
        this.tileImageName = null;
        this.mapFileName = null;
        this.hasMap = input.readBoolean();
        if (this.hasMap) {
            this.tileImageName = input.readUTF();
            this.mapFileName = input.readUTF();
            this.mapWidth = input.readShort();
            this.mapHeight = input.readShort();
        }
    }

    /**
     * Clears the tile data when either name is missing, so applyMap at step 20 then leaves the
     * grid unchanged.
     */
    public void loadMap() {
        if ((this.tileImageName == null) || (this.mapFileName == null)) {
            this.mapImage = null;
            this.mapTiles = null;
            return;
        }
        ResourceFile resources = new ResourceFile("/r5");
        DataBlock[] arr = resources.loadBlocks(new String[]{this.tileImageName, this.mapFileName});
        // The 16 by 16 tile size matches the CellGrid cells built in initView. Only the first
        // layer of the map file is used.
        mapImage = TileSet.create(arr[0].toSpriteImage(), 16, 16);
        mapTiles = MapReader.readLayers(arr[1])[0];
    }

    /**
     * Does nothing without loaded tiles. Otherwise it hands the tile set and the first layer to
     * the grid and clears the grid's layer.
     */
    public void applyMap() {
        if ((this.mapImage == null) || (this.mapTiles == null)) {
            return;
        }

        mapView.setTiles(this.mapImage, this.mapTiles);
        mapView.setLayer(null);
    }

    /**
     * Map data is dropped only when resetMap is true. The viewport is always returned to position
     * 0,0 with its origin at the canvas offset.
     */
    private void resetView(boolean resetMap) {
        if (resetMap) {
            this.mapImage = null;
            this.mapTiles = null;
            this.mapView.clear();
            this.selectedTile = null;
            this.tileImageName = null;
            this.mapFileName = null;
            this.hasMap = false;
        }
        mapViewport.reset();
        mapViewport.setPosition(0, 0);
        mapViewport.setOrigin(GameCanvas.offsetX, GameCanvas.offsetY);
    }

    /**
     * Resets the per-level effects, then creates the camera from the shared viewport, grid and
     * shake. The camera is updated before the first updateInGame, so objects see the correct view
     * bounds on that first frame.
     */
    private void startLevel() {
        BaseCanvas.screens.clearKeys();
        resetFade();
        hideProgress();
        stopWave();
        stopShake();
        flashing = false;
        resetCounters();
        delay = 0;
        phase = 1;
        previousPhase = 1;
        camera = new MapCamera(mapViewport, mapView, screenShake);
        SceneManager.getInstance().enterCurrent();
        camera.update();
        Sprite2.expandBox(mapViewport.bounds());
        updateInGame();
        mapView.refresh();
        // Plays the first music name of the current scene, passing -1 as the repeat count.
        playMusic(getMusicNames()[0], -1);
        // Leaves through state 13 with subState 2: the screen fades in, then checkTransitionDone
        // moves to state 2.
        fadeInToPlay();
    }

    public boolean isLoading() {
        return getState() == 1;
    }

    /**
     * Shakes the viewport this object owns, using the shared ScreenShake.
     */
    public void startShake(int strength, boolean vibrate) {
        startShakeOn(screenShake, mapViewport, strength, vibrate);
    }

    public static void startShakeOn(ScreenShake shake, Viewport view, int strength, boolean vibrate) {
        shake.attach(view);
        shake.setStrength(strength);
        shake.start();
        if (vibrate) {
            // The vibration length is the shake duration times the frame delay, and it is applied
            // only when SaveManager.vibrationOn is set.
            vibrate(ScreenShake.duration() * BaseCanvas.frameDelay);
        }
    }

    public void stopShake() {
        screenShake.stop();
    }

    /**
     * Has no effect while vibration is off in the saved settings.
     */
    public static void vibrate(int ms) {
        if (SaveManager.vibrationOn) {
            Haptics.getInstance().vibrate(ms);
        }
    }

    /**
     * True while delay is positive; updateGame uses this to skip most level work.
     */
    public boolean isDelayed() {
        return delay > 0;
    }

    /**
     * Sets the canvas state to 8 and then returns this screen to state 2.
     */
    public void resumePlay() {
        GameCanvas.getInstance().setState((byte) 8);
        setState((byte) 2);
    }

    /**
     * Saves player data, clears the level, sets the canvas state to 4 and resets MenuScreen.
     */
    public void restart() {
        setInputEnabled(true);
        reset();
        GameCanvas.getInstance().setState((byte) 4);
        MenuScreen.reset();
    }

    /**
     * Loads the loading screen first, because state 1 renders it at once.
     */
    public void startLoading() {
        loadLoadingScreen();
        setState((byte) 1);
    }

    public void enableInput() {
        setInputEnabled(true);
    }

    public void disableInput() {
        setInputEnabled(false);
    }

    /**
     * Both values of the flag do the same thing: the player data is saved through SaveManager.
     */
    private void setInputEnabled(boolean enable) {
        SaveManager.savePlayerData();
    }

    // Starts the command of the given script type.
    public void runCommand(CommandData cmd) {
        // Types without a case start nothing here. Types 1 and 2 have no start step because the
        // fade moves during checkCommand. Types 12, 20 and 35 have no check case, so they count as
        // done on the first check.
        switch (cmd.type) {
            case 3:
                startProgress(cmd);
                break;
            case 5:
                runDialogCommand(cmd);
                break;
            case 6:
                setCountdownValue(cmd);
                break;
            case 7:
                runStateCommand(cmd);
                break;
            case 10:
                runLevelDataCommand(cmd);
                break;
            case 12:
                runSpawnCommand(cmd);
                break;
            case 13:
                runFollowerCommand(cmd);
                break;
            case 14:
                runEntityMoveCommand(cmd);
                break;
            case 15:
                runLocationCommand(cmd);
                break;
            case 16:
                runMoveCommand(cmd);
                break;
            case 20:
                runEntityFlag(cmd);
                break;
            case 23:
                runEntityVisible(cmd);
                break;
            case 34:
                startBlink(cmd);
                break;
            case 35:
                startShake(1, false);
                break;
            case 81:
                MenuScreen.loadData(cmd);
                break;
            case 82:
                MenuScreen.executeCommand(cmd);
                break;
        }
    }

    // Returns true once the running command has finished.
    public boolean checkCommand(CommandData cmd) {
        // Any type without a case reports done straight away.
        boolean completed = true;
        switch (cmd.type) {
            case 1:
                completed = isAddDone(cmd);
                break;
            case 2:
                completed = isSubDone(cmd);
                break;
            case 3:
                completed = advanceProgress(cmd);
                break;
            case 5:
                completed = isDialogClosed(cmd);
                break;
            case 6:
                completed = tickCountdown(cmd);
                break;
            case 10:
                completed = isCommandDone(cmd);
                break;
            case 13:
                completed = runFollowerCheck(cmd);
                break;
            case 14:
                completed = isEntityMoveDone(cmd);
                break;
            case 23:
                completed = isFlagDone(cmd);
                break;
            case 15:
                completed = isLocationDone(cmd);
                break;
            case 16:
                completed = isMoveDone(cmd);
                break;
            case 34:
                completed = isBlinkDone(cmd);
                break;
            case 7:
                completed = isAlwaysDone(cmd);
                break;
            case 82:
                completed = MenuScreen.processCommand(cmd);
                break;
            case 81:
                completed = MenuScreen.isDismissed(cmd);
                break;
        }
        return completed;
    }

    public CommandData createAddCommand(int target, int step) {
        CommandData cmd = new CommandData();
        cmd.type = 1;
        cmd.values = new int[2];
        cmd.values[0] = target;
        cmd.values[1] = step;
        return cmd;
    }

    /**
     * Example: fade 0, target 20, step 8 gives 8, then 16, then 24. The third check clamps it to
     * 20 and returns true.
     */
    private boolean isAddDone(CommandData cmd) {
        int target = cmd.values[0];
        int step = cmd.values[1];
        this.fade = (byte) (this.fade + step);
        if (this.fade >= target) {
            this.fade = (byte) target;
            return true;
        }
        return false;
    }

    public CommandData createSubCommand(int target, int step) {
        CommandData cmd = new CommandData();
        cmd.type = 2;
        cmd.values = new int[2];
        cmd.values[0] = target;
        cmd.values[1] = step;
        return cmd;
    }

    /**
     * Example: fade 20, target 0, step 8 gives 12, then 4, then -4. The third check clamps it to 0
     * and returns true.
     */
    private boolean isSubDone(CommandData cmd) {
        int target = cmd.values[0];
        int step = cmd.values[1];
        this.fade = (byte) (this.fade - step);
        if (this.fade <= target) {
            this.fade = (byte) target;
            return true;
        }
        return false;
    }

    private void resetFade() {
        this.fade = 0;
    }

    /**
     * Example: map top 20, map height 280 and fade 30 give a top bar 50 high and a bottom bar
     * starting at 270, which runs to the bottom of the screen. With fade at 0 or below, nothing is
     * drawn.
     */
    private void paintFadeBars(Graphics g) {
        if (this.fade <= 0) {
            return;
        }
        int mapTop = mapViewport.getScreenY();
        int mapBottom = mapTop + mapViewport.getHeight();
        g.setColor(0);
        g.fillRect(0, 0, ScreenConfig.screenWidth, mapTop + this.fade);
        g.fillRect(0, mapBottom - this.fade, ScreenConfig.screenWidth, ScreenConfig.screenHeight
                + this.fade - mapBottom);
    }

    /**
     * Value 0 is the Y position and value 2 is the reverse flag. Value 1, the increment, is read
     * later by advanceProgress.
     */
    private void startProgress(CommandData cmd) {
        this.progressY = cmd.values[0];
        this.reverseProgress = CommandData.toBoolean(cmd.values[2]);
        this.progress = 0;
        this.showProgress = true;
    }

    /**
     * Example: an increment of 25 gives 25, 50, 75 and then 100. The fourth check hides the bar
     * and returns true.
     */
    private boolean advanceProgress(CommandData cmd) {
        int inc = cmd.values[1];
        this.progress = (byte) (this.progress + inc);
        if (this.progress >= 100) {
            this.progress = 100;
            this.showProgress = false;
            return true;
        }
        return false;
    }

    private void hideProgress() {
        this.showProgress = false;
    }

    private void paintProgress(Graphics g) {
        if (!showProgress) {
            return;
        }
        // Without reverse, the drawn amount shrinks as progress grows. For example, progress 25
        // draws 75.
        int percent = reverseProgress ? progress : 100 - progress;
        TextPanel.fillScreen(g, percent, progressY);
    }

    /**
     * The counter rises once per painted frame, not per update, so the blink length depends on
     * paint calls.
     */
    private void paintBlink(Graphics g) {
        if (!flashing) {
            return;
        }
        blinkCounter++;
        Painter.clearScreen(g,
                (blinkCounter % 2 == 0) ? flashColorA : flashColorB);
    }

    public CommandData createBlinkCommand(int duration) {
        CommandData cmd = new CommandData(34);
        cmd.values = new int[1];
        cmd.values[0] = duration;
        return cmd;
    }

    /**
     * The command's duration is not read here; isBlinkDone compares it with the counter.
     */
    private void startBlink(CommandData cmd) {
        this.blinkCounter = 0;
        this.flashing = true;
    }

    private boolean isBlinkDone(CommandData cmd) {
        // Example: duration 10 finishes once the counter reaches 11, and the flashing stops at
        // that point.
        boolean done = blinkCounter > cmd.values[0];
        if (done) {
            flashing = false;
        }
        return done;
    }

    public CommandData createDialogCommand(int dialogId) {
        CommandData cmd = new CommandData();
        cmd.type = 5;
        cmd.values = new int[1];
        cmd.values[0] = dialogId;
        return cmd;
    }

    private void runDialogCommand(CommandData cmd) {
        startDialog(cmd.values[0], (byte) 3);
    }

    /**
     * Each check also advances the dialog itself, and the command finishes when the dialog stops
     * running.
     */
    private boolean isDialogClosed(CommandData cmd) {
        dialogBox.update();
        return !dialogBox.isRunning();
    }

    public CommandData createCountdownCommand(int seconds) {
        CommandData cmd = new CommandData();
        cmd.type = 6;
        cmd.values = new int[1];
        cmd.values[0] = seconds;
        return cmd;
    }

    private void setCountdownValue(CommandData cmd) {
        countdown = cmd.values[0];
    }

    /**
     * Counts checks, not time. Example: countdown 3 gives 2, then 1, then 0, so it is done on the
     * third check. While waiting, keys are cleared, buttons are laid out and the stage updates.
     */
    private boolean tickCountdown(CommandData cmd) {
        boolean done = false;
        countdown--;
        if (countdown <= 0) {
            done = true;
        } else {
            BaseCanvas.screens.clearKeys();
            ButtonPanel.layoutButtons();
            SceneManager.getInstance().updateStage();
        }
        return done;
    }

    public CommandData createStateCommand(int stateCode) {
        CommandData cmd = new CommandData();
        cmd.type = 7;
        cmd.values = new int[1];
        cmd.values[0] = stateCode;
        return cmd;
    }

    /**
     * Codes 1 to 5 each pick a different target, and any other code does nothing. Code 2 sets
     * state 19, which has no update or render branch in this class.
     */
    private void runStateCommand(CommandData cmd) {
        short code = (short) cmd.values[0];
        if (code == 1) {
            GameCanvas.getInstance().setState((byte) 20);
        } else if (code == 2) {
            setState((byte) 19);
        } else if (code == 3) {
            GameCanvas.getInstance().requestGuidePage(LevelSelect.getInstance().worldIndex + 1);
        } else if (code == 4) {
            setState((byte) 17);
        } else if (code == 5) {
            SceneManager.getInstance().current.finishLevel(true);
        }
    }

    private boolean isAlwaysDone(CommandData cmd) {
        return true;
    }

    private void runLevelDataCommand(CommandData cmd) {
        gameData.fireTrigger(cmd.values[0]);
    }

    private boolean isCommandDone(CommandData cmd) {
        return true;
    }

    public CommandData createSpawnCommand(int typeId, int posType,
                                          int xOffset, int yOffset, int delay, int count) {
        CommandData cmd = new CommandData();
        cmd.type = 12;
        cmd.values = new int[6];
        cmd.values[0] = typeId;
        cmd.values[1] = posType;
        cmd.values[2] = xOffset;
        cmd.values[3] = yOffset;
        cmd.values[4] = delay;
        cmd.values[5] = count;
        return cmd;
    }

    /**
     * Values are read in the order createSpawnCommand writes them. A count of 0 becomes 1, and
     * spawn must return an object because its result is used directly.
     */
    private void runSpawnCommand(CommandData cmd) {
        int type = cmd.values[0];
        int frame = cmd.values[1];
        int x = cmd.values[2];
        int y = cmd.values[3];
        int direction = cmd.values[4];
        int count = cmd.values[5];
        if (count == 0) {
            count = 1;
        }
        gameData.spawn(type, frame, (byte) direction, x, y).setCountdown(count);
    }

    /**
     * A value of -1 or 0 at index 5 finishes at once. Otherwise the command waits until find with
     * values 0 and 1 returns null.
     */
    private boolean checkSpawnFree(CommandData cmd) {
        int flag = cmd.values[5];
        if ((flag == -1) || (flag == 0)) {
            return true;
        }
        int posA = cmd.values[0];
        int posB = cmd.values[1];
        if (gameData.find(posA, posB) == null) {
            return true;
        }
        return false;
    }

    /**
     * Reads seven values, and a last value of 0 becomes 1. The follower's Y is set to posB after
     * spawning.
     */
    private void runFollowerCommand(CommandData cmd) {
        int posA = cmd.values[0];
        int posB = cmd.values[1];
        int typeId = cmd.values[2];
        int typeCode = cmd.values[3];
        int spawnFlag = cmd.values[4];
        int repeatMode = cmd.values[5];
        int value = cmd.values[6];
        if (value == 0) {
            value = 1;
        }
        Sprite2 follow = gameData.findByType(typeId, typeCode, spawnFlag);
        Follower follower = gameData.spawnAt(posA, posB, (byte) repeatMode, follow);
        follower.setY(posB);
        follower.setCountdown(value);
    }

    private boolean runFollowerCheck(CommandData cmd) {
        return checkSpawnFree(cmd);
    }

    public CommandData createEntityCommand(int type, int id1, int id2) {
        CommandData cmd = new CommandData();
        cmd.type = 14;
        cmd.values = new int[3];
        cmd.values[0] = type;
        cmd.values[1] = id1;
        cmd.values[2] = id2;
        return cmd;
    }

    /**
     * The camera focuses on the entity named by values 0 to 2. Because isEntityMoveDone always
     * returns true, the command ends on its first check.
     */
    private void runEntityMoveCommand(CommandData cmd) {
        Sprite2 target = entityAt(cmd.values, 0);
        camera.focusOn(target, true);
    }

    private boolean isEntityMoveDone(CommandData cmd) {
        return true;
    }

    public CommandData createLocationCommand(int targetX, int targetY, int speed) {
        CommandData cmd = new CommandData();
        cmd.type = 15;
        cmd.values = new int[3];
        cmd.values[0] = targetX;
        cmd.values[1] = targetY;
        cmd.values[2] = speed;
        return cmd;
    }

    /**
     * The camera moves toward a fixed point at the given speed. The command waits in
     * isLocationDone until the camera reports the move finished.
     */
    private void runLocationCommand(CommandData cmd) {
        int targetX = cmd.values[0];
        int targetY = cmd.values[1];
        int speed = cmd.values[2];
        camera.beginMove(targetX, targetY, speed, false);
    }

    private boolean isLocationDone(CommandData cmd) {
        return camera.isMoveDone();
    }

    public CommandData createMoveCommand(int type, int id1, int id2, int speed) {
        CommandData cmd = new CommandData();
        cmd.type = 16;
        cmd.values = new int[4];
        cmd.values[0] = type;
        cmd.values[1] = id1;
        cmd.values[2] = id2;
        cmd.values[3] = speed;
        return cmd;
    }

    /**
     * The camera moves to the entity's centre. When the move finishes, isMoveDone also focuses the
     * camera on that entity.
     */
    private void runMoveCommand(CommandData cmd) {
        int speed = cmd.values[3];
        Sprite2 entity = entityAt(cmd.values, 0);
        int x = camera.getCenterX(entity);
        int y = camera.getCenterY(entity);
        camera.beginMove(x, y, speed, false);
    }

    private boolean isMoveDone(CommandData cmd) {
        boolean done = camera.isMoveDone();
        if (done) {
            Sprite2 entity = entityAt(cmd.values, 0);
            camera.focusOn(entity, true);
        }
        return done;
    }

    /**
     * Reads three consecutive values from idx: the findByType type and its two ids.
     */
    public Sprite2 entityAt(int[] data, int idx) {
        int type = data[(idx++)];
        int id1 = data[(idx++)];
        int id2 = data[(idx++)];
        return gameData.findByType(type, id1, id2);
    }

    private void runEntityFlag(CommandData cmd) {
        int type = cmd.values[0];
        int id1 = cmd.values[1];
        int id2 = cmd.values[2];
        Sprite2 entity = gameData.findByType(type, id1, id2);
        // a value of 2 toggles the current flag
        boolean extended = (cmd.values[3] == 2) ? (entity != null && !entity.isDrawn())
                : CommandData.toBoolean(cmd.values[3]);
        if (entity != null) {
            entity.setDrawn(extended);
        }
    }

    /**
     * Sets visibility on the entity's drawable. A missing entity is skipped.
     */
    private void runEntityVisible(CommandData cmd) {
        int type = cmd.values[0];
        int id1 = cmd.values[1];
        int id2 = cmd.values[2];
        boolean visible = CommandData.toBoolean(cmd.values[3]);
        Sprite2 entity = gameData.findByType(type, id1, id2);
        if (entity != null) {
            entity.drawable.setVisible(visible);
        }
    }

    private boolean isFlagDone(CommandData cmd) {
        return true;
    }

    /**
     * waveEffect must already exist. onPlayerHit makes sure of this before calling here.
     */
    public void startWave() {
        waveOffset = 1;
    }

    /** Hurt feedback (BattleScene): one pass of the red border wave. */
    public void onPlayerHit() {
        if (waveEffect == null) {
            initWaveEffect();
        }
        startWave();
    }

    public void stopWave() {
        waveOffset = 0;
    }

    public void initWaveEffect() {
        int darkColor = 5111808;
        int lightColor = 15728640;
        waveEffect = new BorderEffect(6, true);
        waveEffect.setColors(darkColor, lightColor);
    }

    /**
     * waveOffset grows by one per painted frame and the border slides outward, stopping at the
     * effect size. Example: size 6 shows offsets 1 to 5, then resets to 0. initWaveEffect must run
     * before startWave.
     */
    private void paintWave(Graphics g) {
        if (waveOffset <= 0) {
            return;
        }
        int waveHeight = waveEffect.size();
        int topOffset = -waveOffset;
        // Example: screen height 320, effect size 6 and offset 1 put the top strip at -1 and the
        // bottom strip at 315. Each later frame pushes both strips one pixel further out.
        int bottomOffset = ScreenConfig.screenHeight - waveHeight + waveOffset;
        int leftOffset = -waveOffset;
        int rightOffset = ScreenConfig.screenWidth - waveHeight + waveOffset;
        waveEffect.paintHorizontal(g, 0, topOffset, ScreenConfig.screenWidth, false);
        waveEffect.paintHorizontal(g, 0, bottomOffset, ScreenConfig.screenWidth, true);
        waveEffect.paintVertical(g, leftOffset, 0, ScreenConfig.screenHeight, false);
        waveEffect.paintVertical(g, rightOffset, 0, ScreenConfig.screenHeight, true);
        waveOffset = (short) (waveOffset + 1);
        if (waveOffset >= waveHeight) {
            waveOffset = 0;
        }
    }

    private void onSaveIdle() {

    }

    /**
     * Entry from state 5 goes to state 13 with subState 3. checkTransitionDone has no case for 3,
     * so the state stays 13 after the fade ends.
     */
    private void tryRestart() {
        fadeOut();
    }

    /**
     * Example: a text width of 100 and a line height of 16 give a panel 132 wide and 36 high. The
     * text starts 10 pixels below the top of the panel.
     */
    private void paintSaveNotice(Graphics g) {
        renderGame(g);
        String notice = "数据已存储";
        Font font = g.getFont();
        int centerX = ScreenConfig.halfWidth;
        int panelWidth = font.stringWidth(notice) + 32;
        int panelX = centerX - (panelWidth / 2);
        int lineHeight = font.getHeight();
        int panelHeight = lineHeight + 20;
        int panelY = TextPanel.getInstance().rowY(panelHeight);
        int textY = panelY + (panelHeight - lineHeight) / 2;
        TextPanel.drawBevel(g, panelX, panelY, panelWidth, panelHeight);
        Painter.drawStringOutline(g, notice, centerX, textY,
                16766038, 5913891, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * subState is set before setState, because state 13's entry reads it.
     */
    public void fadeInToPlay() {
        subState = 2;
        setState((byte) 13);
    }

    public void fadeOut() {
        subState = 3;
        setState((byte) 13);
    }

    private void createTransition() {
        transition = new Transition(0, 0, ScreenConfig.screenWidth,
                ScreenConfig.screenHeight);
        transition.setCellSize(24, 24);
    }

    /**
     * A new transition with 24 by 24 cells is made on every entry. A subState other than 2 to 7
     * creates it without starting a fade.
     */
    private void startTransition() {
        createTransition();
        switch (subState) {
            case 2:
                transition.fadeIn(10);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                transition.fadeOut(10);
                break;
        }
    }

    /**
     * Waits until the fade has finished. subState 2 dismisses any text box and returns to play, 4
     * goes to state 6, 5 goes to state 3, and 6 or 7 save player data. Any other value stays in
     * state 13.
     */
    private void checkTransitionDone() {
        if (!transition.isFinished()) {
            return;
        }
        switch (subState) {
            case 2:
                advanceTextBox();
                setState((byte) 2);
                break;
            case 4:
                setState((byte) 6);
                break;
            case 5:
                setState((byte) 3);
                break;
            case 6:
                enableInput();
                break;
            case 7:
                enableInput();
                break;
        }
    }

    /**
     * The game is drawn beneath the transition only while fading in.
     */
    private void renderTransition(Graphics g) {
        switch (subState) {
            case 2:
                renderGame(g);
                break;
        }
        paintTransition(g);
    }

    private void paintTransition(Graphics g) {
        g.setColor(0);
        Painter.setFillColor(Integer.MIN_VALUE);
        transition.update();
        transition.paint(g);
    }

    /**
     * Does nothing when there is no text box.
     */
    private void advanceTextBox() {
        if (textBox == null) {
            return;
        }
        textBox.dismiss();
    }

    private void updateTextBox() {
        if (textBox == null) {
            return;
        }
        textBox.update();
    }

    /**
     * Draws the text with a shadow just above the screen centre, then sets the draw mode back to
     * 0.
     */
    private void paintDialogBox(Graphics g) {
        if (textBox == null) {
            return;
        }
        if (!textBox.isVisible()) {
            return;
        }
        Painter.setDrawMode(2);
        Painter.setColor(16766038);
        Painter.setShadowColor(5913891);
        int centerX = ScreenConfig.halfWidth;
        int centerY = ScreenConfig.halfHeight - 4;
        dialogRender.paint(g, centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
        Painter.setDrawMode(0);
    }

    public static void resetCounters() {
        pendingA = 0;
        pendingB = 0;
    }

    /**
     * Entering state 17 starts the cutscene before reset clears the level data. The sound effect
     * for the index is loaded last.
     */
    public void restartWithLevel(int index) {
        setState((byte) 17);
        resumeAll();
        GameCanvas.getInstance().setState((byte) 8);
        reset();
        GameCanvas.loadSoundEffect(index);
    }

}
