/*
 * Runs the game's top-level screen flow as a state machine keyed by a byte state. onRender first
 * advances the play timer and button panel. Unless the timer reports busy or a landscape warning
 * is shown, it then calls updateState, and it paints through drawState, either directly or through
 * a screen-sized back buffer. setState runs a one-time entry action for the new state, while
 * updateState and drawState dispatch per-frame logic and painting for it. Startup enters state 4,
 * which loads resource groups step by step before showing the title state 5; handleMenuAction then
 * moves to the other screens. Hide and pause callbacks set suspended, which replaces the per-state
 * update with a resume check and the drawing with a pause screen.
 */
package game;

import app.ui.draw.BaseCanvas;
import app.ui.draw.Painter;
import app.ui.draw.ScreenConfig;
import app.ui.geom.Rect;
import app.ui.input.DisplayParams;
import app.ui.core.io.DataBlock;
import app.ui.util.Geometry;
import app.ui.core.io.ResourceFile;
import app.ui.sprite.MenuCell;
import engine.core.kit.graphics.Effect;
import app.ui.core.sprite.SpriteData;
import app.ui.image.SpriteImage;
import app.ui.core.text.FontCache;
import app.ui.text.TextLayout;
import app.ui.notice.NoticeBox;
import app.ui.splash.SplashScreen;
import game.data.DataLoader;
import game.logo.LogoScreen;
import game.menu.ButtonPanel;
import game.menu.TextPanel;
import game.menu2.MenuScreen;
import game.menu2.TileViewport;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.playtime.Pausable;
import app.playtime.PlayTimer;
import app.scene.SceneManager;
import script.ScriptDispatcher;
import script.ScriptHost;
import app.tiles.GuideScreen;
import app.tiles.ItemSprite;
import app.tiles.LevelBackground;
import app.tiles.OptionScreen;
import app.tiles.PagedListScreen;
import app.tiles.RecordScreen;
import app.tiles.WorldMenu;

/**
 * The main game canvas. Responsible for initializing the menu, handling touch/key input, managing the game loop,
 * and drawing the various screens during the game.
 */
public final class GameCanvas extends BaseCanvas implements Pausable {
   /**
    * Set by the constructor; the static input helpers call getInstance().checkInputArea, so they
    * need a constructed canvas.
    */
   private static GameCanvas instance;
   /**
    * Written only through setState and read by updateState, drawState and isRunning; values used
    * here include 2, 4, 5, 7 to 11, 13, 16, 20, 21, 23, 25, 27, 32, 33, 40, 41 and 100.
    */
   private byte state;
   TextPanel textPanel = TextPanel.getInstance();
   /**
    * Null until intro step 30 runs initKeyScripts; loadSoundEffect and runEventEntry dereference
    * it.
    */
   private static ScriptHost scriptHost;
   /**
    * Set by markMusicPending during a pause and cleared only by updateMusic once GameMain no
    * longer reports playing.
    */
   private boolean musicPending;
   /**
    * True from pauseGame until resumeGame; while set, updateState only checks for the resume
    * button and drawState only paints the pause screen.
    */
   private boolean suspended;
   private WorldMenu worldMenu;
   /**
    * Lower bound for textY in ending phase 2, set to half the screen height by initLayout.
    */
   private static short minTextY;
   private MenuCell thanksCell;
   private MenuCell soundCell;
   private Rect pauseRect;
   private static boolean introShown = false;
   public static MenuCell frameCell;
   public static MenuCell barCell;
   public static MenuCell rowCell;
   /**
    * The four loaded/started flags make their init methods one-shot, so replaying state 4 skips
    * work already done.
    */
   private boolean assetsLoaded = false;
   public static TileViewport hudViewport;
   /**
    * Progress counter for states 4 and 40, advanced by 5 up to 100, so it always fits in a byte.
    */
   private byte introStep;
   private boolean scriptsLoaded = false;
   private boolean textsLoaded = false;
   private boolean stageStarted = false;
   private MenuCell logoCell;
   public MenuCell bg1Cell;
   public MenuCell bg3Cell;
   public Effect numsAnim;
   /**
    * Sub-state of the ending state 20: 1 scrolls the layout text, 2 slides a single line up.
    */
   private byte phase;
   /**
    * Y of the ending line in phase 2; starts at the screen height and moves toward minTextY.
    */
   private short textY;
   /**
    * Built at field initialisation from ScreenConfig sizes, and used as the layout area for the
    * ending text.
    */
   private Rect screenRect = new Rect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
   private TextLayout thanksLayout;
   public static Rect primaryTouch;
   public static Rect secondaryTouch;
   public static Rect fullRect;
   /**
    * Created only when GameInfo.useBackBuffer is set; drawBackBuffer paints into backGraphics and
    * copies this image to the screen.
    */
   private Image backBuffer;
   private Graphics backGraphics;
   public NoticeBox notice;
   public static Rect gameRect;
   /**
    * The six game-area fields are computed by initScreenSize and stay 0 until it runs; initBounds
    * and initResources read them.
    */
   public static int gameHeight = 0;
   public static int gameWidth = 0;
   public static int offsetY = 0;
   public static int offsetX = 0;
   public static int gameBottom = 0;
   public static int gameRight = 0;
   public boolean guidePageSet;
   public int guidePage;
   public static MenuCell topCell;
   /**
    * Null until intro step 10; onRender, pauseGame and onAppDestroy check for null, but render and
    * setPaused use it directly.
    */
   public PlayTimer playTimer;
   private TileViewport viewport;
   private MenuCell startCell;
   private MenuCell optionCell;
   private SpriteImage labelImage;
   private Effect labelAnim;
   /**
    * Set by setPaused; render draws the label and digit strip only when it is above 0.
    */
   private int hintCount;
   public Rect helpRect = new Rect();
   private TextLayout helpLayout;
   private static MenuCell overlayCell;
   public static Rect startTouchRect;
   public static Rect selectTouchRect;

   /**
    * The construction order matters: initLayout may create the back buffer, initScreenSize must
    * run before initBounds because initBounds reads offsetX, gameBottom and gameRight, and frame
    * 5003001 is loaded before initButtons reads it.
    */
   public GameCanvas() {
      instance = this;
      ResourceFile.setCache(true);
      Painter.setFont(Painter.smallFont);
      GameInfo.startGame();
      this.initLayout();
      SaveManager.loadOption();
      initScreenSize();
      this.initBounds();
      this.initTouchRects();
      FrameLoader.load("/r1", 5003001, null, (byte)1, true);
      FrameLoader.load("/r1", 5003001, null, (byte)2, true);
      ButtonPanel.initButtons(FrameLoader.get(5003001));
      // Modes 0, 5 and 6 start in state 16, which has no entry action here and counts as busy for
      // shouldPlayBgm; modes 1, 7 and 8 start at the sound prompt; mode 2 and all unlisted modes
      // start at the logo state 32.
      switch (GameInfo.mode) {
         case 0:
            this.setState((byte)16);
            break;
         case 1:
         case 7:
         case 8:
            this.setState((byte)2);
            break;
         case 2:
            this.setState((byte)32);
            break;
         case 5:
         case 6:
            this.setState((byte)16);
            break;
         default:
            this.setState((byte)32);
      }

      FontCache.setNameLength(2);
   }

   /** Runs the script stored as "<id>.sse" in /r29 once, then unloads it. */
   public static int loadSoundEffect(int scriptId) {
      // Non-positive ids and missing files both give -1. On success the requested script id is
      // returned, not the script handle. scriptHost exists only after intro step 30 has run
      // initKeyScripts.
      if (scriptId <= 0) {
         return -1;
      } else {
         // The entry name is the id followed by ".sse", so id 12 looks up "12.sse".
         DataBlock block = new ResourceFile("/r29").getBlock("" + scriptId + ".sse");
         if (block == null) {
            return -1;
         } else {
            int handle = scriptHost.loadScript(block);
            runEventEntry(handle);
            // The host's script id is reset and the handle unloaded even when runEventEntry
            // skipped a negative handle, so nothing from the run stays loaded.
            scriptHost.setScriptId(-1);
            scriptHost.unloadScript(handle);
            return scriptId;
         }
      }
   }

   /**
    * Only non-negative handles are run, always at entry point 5.
    */
   private static void runEventEntry(int handle) {
      if (handle >= 0) {
         scriptHost.runScript(handle, 5);
      }
   }

   /**
    * Layout 31 forces useBackBuffer, which switches rendering to the back buffer. minTextY is
    * where the ending text stops sliding.
    */
   private void initLayout() {
      if (ScreenConfig.defaultLayout == 31) {
         GameInfo.useBackBuffer = true;
      }

      if (GameInfo.useBackBuffer) {
         this.initBackBuffer();
      }

      minTextY = (short)ScreenConfig.halfHeight;
   }

   public static GameCanvas getInstance() {
      return instance;
   }

   /**
    * With pauseOnHide, pausing happens on hide and the screen update on show. Otherwise, onAppPause
    * pauses and startLoop updates.
    */
   @Override
   protected void hideNotify() {
      if (ScreenConfig.pauseOnHide) {
         this.pauseGame();
      }
   }

   /**
    * With hasSound set, all audio is stopped and musicPending records whether background music
    * should come back. The canvas is then marked suspended unless it is in the splash state, and
    * the play time is stored.
    */
   private void pauseGame() {
      // Key state is cleared first on both pause paths, before audio is stopped and the play time
      // saved.
      BaseCanvas.screens.clearKeys();
      if (GameInfo.hasSound) {
         GameMain.stopAll();
         this.markMusicPending();
      }

      this.pauseIfNotBusy();
      // playTimer exists only after intro step 10, so a pause during the logo, the sound prompt or
      // early loading saves nothing.
      if (this.playTimer != null) {
         this.playTimer.save();
      }
   }

   public void markMusicPending() {
      if (this.shouldPlayBgm()) {
         this.musicPending = true;
      }
   }

   /**
    * Only splash state 100 is excluded; the states isBusyState treats as busy are still marked
    * suspended.
    */
   private void pauseIfNotBusy() {
      if (this.getState() == 100) {
         return;
      }

      this.suspended = true;
   }

   /**
    * While suspended this is the whole per-frame update, so the down button is the only way out of
    * the pause screen here.
    */
   private void checkResumeInput() {
      if (ButtonPanel.downButton.isPressed()) {
         this.resumeGame();
      }
   }

   /**
    * Paints a black screen with a centred outlined message on the screen centre's baseline, plus
    * button 2.
    */
   private void drawPaused(Graphics graphics) {
      Painter.clearBlack(graphics);
      Painter.drawStringOutline(graphics, "\u6682\u505c", ScreenConfig.halfWidth, ScreenConfig.halfHeight, 15790136, 8402984, Graphics.HCENTER | Graphics.BASELINE);
      ButtonPanel.paintButton(graphics, (byte)2);
   }

   /**
    * Clears suspended before updateMusic, so the music check runs against the state the game
    * returns to.
    */
   public void resumeGame() {
      this.suspended = false;
      if (GameInfo.hasSound) {
         this.updateMusic();
      }
   }

   /**
    * Only clears key state; it runs on showNotify with pauseOnHide, or from startLoop without it.
    */
   private void updateScreens() {
      BaseCanvas.screens.clearKeys();
   }

   @Override
   protected void showNotify() {
      if (ScreenConfig.pauseOnHide) {
         this.updateScreens();
      }
   }

   @Override
   public void startLoop() {
      // The base loop is started before key state is cleared.
      super.startLoop();
      if (!ScreenConfig.pauseOnHide) {
         this.updateScreens();
      }
   }

   @Override
   public void onAppPause() {
      if (!ScreenConfig.pauseOnHide) {
         this.pauseGame();
      }

      this.loopThread = null;
   }

   @Override
   public void onAppDestroy() {
      // Saves play time like pauseGame but does not stop audio or change suspended.
      this.loopThread = null;
      if (this.playTimer != null) {
         this.playTimer.save();
      }
   }

   /**
    * Runs every unsuspended update when hasSound is set, and on resume; the splash state is
    * skipped.
    */
   public void updateMusic() {
      if (this.getState() == 100) {
         return;
      }

      // While the flag is set and GameMain still plays, the volume is set to -1 on each call where
      // bgm is allowed; if bgm is not allowed the flag stays set and is checked again next time.
      if (this.musicPending) {
         if (GameMain.isPlaying()) {
            if (this.shouldPlayBgm()) {
               GameMain.setMusicVolume(-1);
            }
         } else {
            this.musicPending = false;
         }
      }
   }

   /**
    * False when there is no track, when the track is "die.mid", in a busy state (1, 2, 4, 16), or
    * when GameMain is loading a level (its state 1).
    */
   private boolean shouldPlayBgm() {
      String music = GameMain.getMusicName();
      if (music != null && !music.equals("die.mid") && !this.isBusyState() && !GameMain.getInstance().isLoading()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * For example the title state 5 is not busy, so menu music may play there, while the loading
    * state 4 is busy.
    */
   private boolean isBusyState() {
      boolean busy = false;
      switch (this.getState()) {
         case 1:
         case 2:
         case 4:
         case 16:
            busy = true;
      }

      return busy;
   }

   /**
    * The state byte is stored before the entry action runs, so entry code that calls getState sees
    * the new value; states without a case only change the byte, so callers set up those screens
    * first, as handleMenuAction does before state 10.
    */
   public void setState(byte newState) {
      this.state = newState;
      switch (this.state) {
         case 2:
            this.loadSoundScreen();
            break;
         case 4:
            this.resetIntroStep();
            break;
         case 7:
            this.goToHelpLayout();
            break;
         case 9:
            OptionScreen.getInstance().init();
            break;
         case 11:
            RecordScreen.getInstance().open();
            break;
         case 13:
            this.showExitConfirm();
            break;
         case 20:
            // Entering the ending state 20 resets GameMain, deletes player data and starts phase
            // 1.
            GameMain.getInstance().reset();
            SaveManager.deletePlayerData();
            this.enterPhase();
            break;
         case 21:
            this.idleA();
            break;
         case 25:
            this.idleC();
            break;
         case 32:
            LogoScreen.getInstance().init();
            break;
         case 33:
            this.initExitNotice();
            break;
         // State 40 is a second loading pass: it restarts introStep and the menu music like intro
         // step 5, and it ends in the guide state 41.
         case 40:
            this.introStep = 0;
            GameMain.resumeAll();
            if (GameInfo.hasSound) {
               GameMain.playPair("/r4", "menu.mid", 1);
               GameMain.setVolume(SaveManager.volume);
            }
            break;
         case 41:
            GuideScreen.getInstance().initLayout();
            if (this.guidePageSet) {
               GuideScreen.getInstance().goToPage(this.guidePage);
            }
            break;
         case 100:
            SplashScreen.getInstance().start();
      }
   }

   public byte getState() {
      return this.state;
   }

   /**
    * The resume check replaces all other updates while suspended, including updateMusic.
    */
   protected void updateState() {
      if (this.suspended) {
         this.checkResumeInput();
      } else {
         if (GameInfo.hasSound) {
            this.updateMusic();
         }

         switch (this.state) {
            case 2:
               this.updateSoundPrompt();
               break;
            case 4:
               this.updateIntro();
               break;
            case 5:
               this.activateMenu();
               break;
            case 7:
               this.handleHelpInput();
               break;
            case 8:
               GameMain.getInstance().update();
               break;
            case 9:
               OptionScreen.getInstance().update();
               // In states 9, 10 and 11 the secondary soft key or a held touch in secondaryTouch
               // returns to the title.
               if (isSecondaryInput()) {
                  this.returnToTitle();
               }
               break;
            case 10:
               PagedListScreen.getInstance().update();
               if (isSecondaryInput()) {
                  this.goToTitle();
               }
               break;
            case 11:
               RecordScreen.getInstance().update();
               if (isSecondaryInput()) {
                  this.goToTitle();
               }
               break;
            case 13:
               this.updateExitConfirm();
               break;
            case 20:
               this.updatePhase();
               break;
            case 21:
               this.idleB();
               break;
            case 23:
               this.checkStartInput();
               break;
            case 25:
               this.checkClearDataInput();
               break;
            case 27:
               this.checkBackInput();
               break;
            case 32:
               LogoScreen.getInstance().update();
               break;
            case 33:
               this.updateExitNotice();
               break;
            case 40:
               // Here the step advances before it is tested, unlike updateIntro: the loads run
               // when introStep reaches 30, 60 and 90, and state 41 starts on the 20th update,
               // when it reaches 100.
               this.introStep = (byte)(this.introStep + 5);
               switch (this.introStep) {
                  case 30:
                     GuideScreen.getInstance().loadImages();
                     break;
                  case 60:
                     LevelBackground.loadResources();
                     break;
                  case 90:
                     ItemSprite.loadImages();
               }

               if (this.introStep >= 100) {
                  this.introStep = 0;
                  // setState(41) must run before guidePageSet is cleared, because the entry action
                  // for state 41 reads guidePageSet to open the page requested through
                  // requestGuidePage.
                  this.setState((byte)41);
                  GameMain.playMusic("menu.mid", -1);
                  this.guidePageSet = false;
               }
               break;
            case 41:
               GuideScreen.getInstance().update();
               break;
            case 100:
               SplashScreen.getInstance().update();
               break;
            default:
               break;
         }
      }
   }

   /**
    * Public entry point that behaves exactly like goToTitle.
    */
   public void returnToTitle() {
      this.goToTitle();
   }

   /**
    * State 27's update; only the up button reacts, returning to the title.
    */
   private void checkBackInput() {
      if (ButtonPanel.upButton.isPressed()) {
         this.goToTitle();
      }
   }

   @Override
   protected void onRender(Graphics graphics) {
      // The Painter font is reapplied to the Graphics on every render.
      Font font = Painter.getFont();
      if (font != null) {
         graphics.setFont(font);
      }

      // The warning case needs layout 9 and a width greater than the height; in that case neither
      // the buttons nor the state update, so the screen flow is frozen while the warning shows.
      int landscape = 0;
      if (ScreenConfig.defaultLayout == 9 && this.getWidth() > this.getHeight()) {
         landscape = 1;
      }

      boolean busy = false;
      if (this.playTimer != null) {
         // When the play timer reports busy, state logic is skipped for this frame but drawing
         // still happens.
         busy = this.playTimer.update();
      }

      if (landscape == 0) {
         ButtonPanel.updateButtons();
         if (!busy) {
            this.updateState();
         }
      }

      if (landscape != 0) {
         this.drawLandscapeWarning(graphics);
      } else if (GameInfo.useBackBuffer) {
         this.drawBackBuffer(graphics);
      } else {
         this.drawState(graphics);
      }

      // In mode 5 the brand line is drawn over whatever the state painted, and the play timer
      // frame is drawn last, on top of both.
      if (GameInfo.mode == 5) {
         this.drawBrandText(graphics);
      }

      if (this.playTimer != null) {
         this.playTimer.renderFrame(graphics);
      }
   }

   private void drawLandscapeWarning(Graphics graphics) {
      int width = this.getWidth();
      int height = this.getHeight();
      // The clip is saved and restored around the full-screen fill, so the clip used by other
      // drawing is kept.
      Painter.pushClip(graphics);
      Painter.setClip(graphics, 0, 0, width, height);
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      String title = "\u6e38\u620f\u4e0d\u652f\u6301\u6a2a\u5c4f";
      String text = "\u8bf7\u5173\u95ed\u952e\u76d8\u7ad6\u5c4f\u6e38\u620f";
      int halfW = width >> 1;
      int halfH = height >> 1;
      int textColor = 15790136;
      int shadowColor = 8402984;
      // The title's bottom and the text's top sit 2px either side of the centre.
      Painter.drawStringOutline(graphics, title, halfW, halfH - 2, textColor, shadowColor, Graphics.HCENTER | Graphics.BOTTOM);
      Painter.drawStringOutline(graphics, text, halfW, halfH + 2, textColor, shadowColor, Graphics.HCENTER | Graphics.TOP);
      Painter.popClip(graphics);
   }

   /**
    * Also used for the back buffer, in which case graphics is backGraphics rather than the screen.
    */
   private void drawState(Graphics graphics) {
      if (this.suspended) {
         this.drawPaused(graphics);
      } else {
         switch (this.state) {
            case 2:
               this.drawSoundPrompt(graphics);
               break;
            case 4:
               this.drawLoadingBar(graphics);
               break;
            case 5:
               this.drawTitle(graphics, 0, 0);
               break;
            case 7:
               this.drawMapHelp(graphics);
               break;
            case 8:
               GameMain.getInstance().render(graphics);
               break;
            case 9:
               this.drawHud(graphics);
               OptionScreen.getInstance().paint(graphics);
               break;
            case 10:
               this.drawHud(graphics);
               PagedListScreen.getInstance().paint(graphics);
               break;
            case 11:
               this.drawHud(graphics);
               RecordScreen.getInstance().paint(graphics);
               break;
            case 13:
               this.drawTextPanelNotice(graphics);
               break;
            case 20:
               this.drawPhase(graphics);
               break;
            case 21:
               this.drawNothing(graphics);
               break;
            case 23:
               this.drawTrialNotice(graphics);
               break;
            case 25:
               this.drawTextPanel(graphics);
               break;
            case 27:
               this.drawTextPanelState(graphics);
               break;
            case 32:
               LogoScreen.getInstance().paint(graphics);
               break;
            case 33:
               this.drawExitNotice(graphics);
               break;
            case 40:
               Painter.clearBlack(graphics);
               this.drawProgress(graphics, this.introStep);
               break;
            case 41:
               GuideScreen.getInstance().paint(graphics);
               break;
            case 100:
               SplashScreen.getInstance().paint(graphics);
               break;
            default:
               break;
         }

         // The overlay cell goes over every state except loading 4, logo 32, exit notice 33 and
         // splash 100; it stays invisible until initResources has loaded it.
         if (this.state != 4 && this.state != 32 && this.state != 33 && this.state != 100) {
            drawSecondary(graphics);
         }
      }
   }

   /**
    * Draws state 27: the menu background, the text panel and button 1 only, matching
    * checkBackInput, which reacts to one button.
    */
   private void drawTextPanelState(Graphics graphics) {
      this.drawHud(graphics);
      this.textPanel.draw(graphics);
      ButtonPanel.paintButton(graphics, (byte)1);
   }

   private void idleC() {
   }

   /**
    * The up button deletes player data but leaves the state at 25; only the down button leaves,
    * for the title.
    */
   private void checkClearDataInput() {
      if (ButtonPanel.upButton.isPressed()) {
         this.clearSaveData();
      } else if (ButtonPanel.downButton.isPressed()) {
         this.goToTitle();
      }
   }

   public void clearSaveData() {
      SaveManager.deletePlayerData();
   }

   private void drawTextPanel(Graphics graphics) {
      this.drawHud(graphics);
      TextPanel.getInstance().draw(graphics);
      ButtonPanel.paintButton(graphics, (byte)1);
      ButtonPanel.paintButton(graphics, (byte)2);
   }

   private void loadMainMenuAssets() {
      this.loadMainMenuLayout();
   }

   /**
    * Entries 1, 7, 3, 4 and 5 are always present. Entry 6 is added only when in game, and entry 2
    * only when keepAspect or hasSound is set.
    */
   private void loadMainMenuLayout() {
      byte[] ids;
      if (!ScreenConfig.keepAspect && !GameInfo.hasSound) {
         if (!GameInfo.isInGame()) {
            ids = new byte[]{1, 7, 3, 4, 5};
         } else {
            ids = new byte[]{1, 6, 7, 3, 4, 5};
         }
      } else if (!GameInfo.isInGame()) {
         ids = new byte[]{1, 2, 7, 3, 4, 5};
      } else {
         ids = new byte[]{1, 6, 2, 7, 3, 4, 5};
      }

      // The png and sprite blocks are loaded in one call and come back in the order of names, so
      // index 0 is the image and 1 its sprite data.
      ResourceFile res = new ResourceFile("/r1");
      String[] names = new String[]{"mainMenu.png", "mainMenu.sprite"};
      DataBlock[] blocks = res.loadBlocks(names);
      MenuCell menuCell = new MenuCell(blocks[0].toSpriteImage(), new SpriteData(blocks[1]));
      // The menu is given this canvas, the lazily built pause rectangle and the value 3.
      this.worldMenu = new WorldMenu(this, menuCell, ids, this.getPauseRect(), 3);
   }

   /**
    * Entry action of state 2; drawSoundPrompt relies on soundCell until finishStart clears it.
    */
   private void loadSoundScreen() {
      DataBlock[] blocks = new ResourceFile("/r1").loadBlocks(new String[]{"sound.png", "sound.sprite"});
      SpriteImage image = blocks[0].toSpriteImage();
      SpriteData data = new SpriteData(blocks[1]);
      this.soundCell = new MenuCell(image, data);
      this.soundCell.setFrame(0);
   }

   /**
    * The up button turns sound on and the down button turns it off; both paths end by entering the
    * loading state 4.
    */
   private void updateSoundPrompt() {
      if (ButtonPanel.upButton.isPressed()) {
         this.confirmSound();
         this.finishStart();
      } else if (ButtonPanel.downButton.isPressed()) {
         this.declineSound();
         this.finishStart();
      }
   }

   /**
    * A saved volume of 0 becomes 60 and any other saved volume is kept, so 30 stays 30.
    */
   public void confirmSound() {
      if (SaveManager.volume == 0) {
         SaveManager.volume = 60;
      }

      GameMain.setVolume(SaveManager.volume);
      this.finishStart();
   }

   public void declineSound() {
      // The 0 is only in SaveManager's field here; exitGame is where saveOption writes options.
      SaveManager.volume = 0;
      GameMain.setVolume(SaveManager.volume);
      this.finishStart();
   }

   /**
    * Entering state 4 runs resetIntroStep, so loading always starts at step 0.
    */
   public void finishStart() {
      this.clearSoundCell();
      this.setState((byte)4);
   }

   private void clearSoundCell() {
      this.soundCell = null;
   }

   private void drawSoundPrompt(Graphics graphics) {
      Painter.clearBlack(graphics);
      // The sprite and the first line share the screen centre, with the text top-anchored there;
      // the second line starts one font height plus 2 px lower.
      int y = ScreenConfig.halfHeight;
      this.soundCell.paintAt(graphics, ScreenConfig.halfWidth, y);
      Painter.drawStringOutline(graphics, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", ScreenConfig.halfWidth, y, 16768644, 4528909, Graphics.HCENTER | Graphics.TOP);
      Painter.drawStringOutline(graphics, "\u5f00\u542f\u58f0\u97f3\uff0c\u589e\u5f3a\u6e38\u620f\u4f53\u9a8c\u3002", ScreenConfig.halfWidth, y + Painter.fontHeight + 2, 5030088, 1451067, Graphics.HCENTER | Graphics.TOP);
      ButtonPanel.paintButton(graphics, (byte)1);
      ButtonPanel.paintButton(graphics, (byte)2);
   }

   /**
    * Built once: a 140 by 140 square centred horizontally, with its top 34 px below where a
    * 204-px-tall box would be centred; on a 240 by 320 screen it sits at (50, 92).
    */
   private Rect getPauseRect() {
      if (this.pauseRect == null) {
         int x = (ScreenConfig.screenWidth - 140) / 2;
         int y = (ScreenConfig.screenHeight - 204) / 2 + 34;
         this.pauseRect = new Rect(x, y, 140, 140);
      }

      return this.pauseRect;
   }

   /**
    * Intro step 20 sets the static flag once; it stays set across later loading passes.
    */
   private void markIntroShown() {
      if (introShown) {
         return;
      }

      introShown = true;
   }

   /**
    * Runs once at intro step 70 and fills the static cells used by drawTopCell, drawHudBar,
    * drawCellRow and drawSecondary.
    */
   private void initResources() {
      if (this.assetsLoaded) {
         return;
      }

      FrameLoader.load("/r1", new int[]{5003002, 5003004, 5010010, 5010011, 5010012, 5010013, 5004001, 5002003, 5010014, 5010015, 5010016}, null, true);
      topCell = FrameLoader.get(5010014);
      rowCell = FrameLoader.get(5010015);
      ButtonPanel.initSoftKeys(FrameLoader.get(5003004));
      frameCell = FrameLoader.get(5010010);
      // The 176 by 204 HUD viewport is centred in the game area, so it needs initScreenSize to
      // have run; a 240 by 320 area at offset 0 puts it at (32, 58).
      hudViewport = TileViewport.create(FrameLoader.get(5010010), 176, 204, 37, 10, 10, 10);
      hudViewport.setPosition(offsetX + (gameWidth - 176) / 2, offsetY + (gameHeight - 204) / 2);
      overlayCell = FrameLoader.get(5003002);
      barCell = FrameLoader.get(5010012);
      FrameLoader.load("/r16", new int[]{1600001, 1600002}, null, true);
      MenuScreen.setup(FrameLoader.get(1600001), FrameLoader.get(1600002));
      this.assetsLoaded = true;
   }

   /**
    * Drops the menu objects and enters state 8, where GameMain updates and renders each frame.
    */
   public void resetToMenuState() {
      this.clearMenuAssets();
      this.setState((byte)8);
   }

   /**
    * Level-triggered: true on every frame the soft-left key or a touch inside primaryTouch is
    * held; reverseOrder decides which bottom corner primaryTouch is.
    */
   public static boolean isPrimaryInput() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_SOFT_LEFT) || getInstance().checkInputArea(primaryTouch, 0);
   }

   public static boolean isSecondaryInput() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_SOFT_RIGHT) || getInstance().checkInputArea(secondaryTouch, 0);
   }

   /**
    * These held helpers use isKeyDown, so they stay true for as long as the key is down.
    */
   public static boolean isFireHeld() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_FIRE);
   }

   public static boolean isUpHeld() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_UP);
   }

   public static boolean isDownHeld() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_DOWN);
   }

   public static boolean isLeftHeld() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_LEFT);
   }

   /** The is…Pressed helpers are edge-triggered: true only in the frame the key goes down. */
   public static boolean isUpPressed() {
      return BaseCanvas.screens.isKeyPressed(DisplayParams.KEY_UP);
   }

   public static boolean isDownPressed() {
      return BaseCanvas.screens.isKeyPressed(DisplayParams.KEY_DOWN);
   }

   public static boolean isLeftPressed() {
      return BaseCanvas.screens.isKeyPressed(DisplayParams.KEY_LEFT);
   }

   public static boolean isRightPressed() {
      return BaseCanvas.screens.isKeyPressed(DisplayParams.KEY_RIGHT);
   }

   public static boolean isFirePressed() {
      return BaseCanvas.screens.isKeyPressed(DisplayParams.KEY_FIRE);
   }

   public static boolean isMenuKeyPressed() {
      return BaseCanvas.screens.isKeyPressed(DisplayParams.KEY_MENU);
   }

   /** The puzzle's rotate key: fire or 5 (the help text in GameInfo.helpTexts). */
   public static boolean isRefreshPressed() {
      return BaseCanvas.screens.isKeyPressed(DisplayParams.KEY_FIRE | DisplayParams.key5);
   }

   /**
    * The star, pound and select keys are OR'd into one mask for isKeyDown; a held touch in
    * secondaryTouch also counts.
    */
   public static boolean isCombinedInput() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_STAR | DisplayParams.KEY_POUND | DisplayParams.KEY_SELECT) || getInstance().checkInputArea(secondaryTouch, 0);
   }

   /**
    * The back and game-A keys share one mask; a held touch in primaryTouch also counts.
    */
   public static boolean isStartInput() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_BACK | DisplayParams.KEY_GAME_A) || getInstance().checkInputArea(primaryTouch, 0);
   }

   /**
    * Entry action of state 4, so the loading bar and the step sequence begin from empty.
    */
   private void resetIntroStep() {
      this.introStep = 0;
   }

   /**
    * Creates the script host, links a dispatcher to this canvas through its display field and
    * loads game data; it runs once, at intro step 30.
    */
   private void initKeyScripts() {
      if (!this.scriptsLoaded) {
         GameCanvas.scriptHost = new ScriptHost();
         GameCanvas.scriptHost.init();
         ScriptDispatcher dispatcher = new ScriptDispatcher(GameCanvas.scriptHost);
         dispatcher.display = this;
         DataLoader.loadAll();
         this.scriptsLoaded = true;
      }
   }

   private void initTexts() {
      if (!this.textsLoaded) {
         this.initTextColors();
         this.textsLoaded = true;
      }
   }

   /**
    * Five names are passed with five colour values in the same order, then a single name-and-text
    * pair.
    */
   private void initTextColors() {
      this.textPanel.init();
      String[] names = new String[]{"y1", "y2", "y3", "y4", "y5"};
      TextPanel.addAll(new int[]{16514561, 16646651, 16581460, 16777215, 10944767}, names);
      TextPanel.addPair("yy", "hahahahahahah");
   }

   /**
    * Runs once: GameMain is created before player data is loaded, and re-running the intro does
    * not repeat either.
    */
   private void startStageOnce() {
      if (!this.stageStarted) {
         GameMain.getInstance();
         this.stageStarted = true;
         SaveManager.loadPlayerData();
      }
   }

   // Loads one resource group per step of 5 while the progress bar fills.
   private void updateIntro() {
      // The switch runs before the increment, so the action for a value runs on the update where
      // introStep equals it; unlisted values such as 0, 15 or 25 only advance. Values 0 to 95 take
      // 20 updates, and the update that sees 100 calls finishIntro.
      if (this.introStep != 100) {
         switch (this.introStep) {
            case 5:
               GameMain.resumeAll();
               if (GameInfo.hasSound) {
                  GameMain.playPair("/r4", "menu.mid", 1);
                  GameMain.setVolume(SaveManager.volume);
               }
               break;
            case 10:
               this.initPlayTimer();
               break;
            case 20:
               this.markIntroShown();
               break;
            case 30:
               this.initKeyScripts();
               break;
            case 40:
               this.initTexts();
               break;
            // Steps 50 and 55 must both have run before title state 5, since drawHud needs bg1Cell
            // and bg3Cell from step 50 and worldMenu from step 55.
            case 50:
               this.initMainMenuAssets();
               break;
            case 55:
               this.loadMainMenuAssets();
               break;
            case 60:
               this.startStageOnce();
               break;
            case 70:
               this.initResources();
               break;
            case 90:
               LevelLoader.loadIdsFromResource();
         }

         this.introStep = (byte)(this.introStep + 5);
      } else {
         this.finishIntro();
      }
   }

   /**
    * State 5 has no entry action, so the menu music is started here.
    */
   private void finishIntro() {
      this.setState((byte)5);
      GameMain.playMusic("menu.mid", -1);
   }

   public void drawLoadingBar(Graphics graphics) {
      Painter.clearBlack(graphics);
      this.drawProgress(graphics, this.introStep);
   }

   /**
    * The bar is 120 px wide and 2 px high, centred horizontally 52 px above the screen bottom;
    * multiplying before dividing keeps small values, so progress 55 fills 120 * 55 / 100 = 66 px
    * and 100 fills all of it.
    */
   private void drawProgress(Graphics graphics, int progress) {
      int barWidth = 120;
      int barHeight = 2;
      int filled = barWidth * progress / 100;
      int fillHeight = 2;
      int bgColor = 11305563;
      int fillColor = 14996656;
      int x = (ScreenConfig.screenWidth - barWidth) / 2;
      int y = ScreenConfig.screenHeight - 52;
      graphics.setColor(bgColor);
      graphics.fillRect(x, y, barWidth, barHeight);
      graphics.setColor(fillColor);
      graphics.fillRect(x, y, filled, fillHeight);
   }

   /**
    * State 5's update; worldMenu must exist, which intro step 55 ensures and clearMenuAssets
    * undoes.
    */
   public void activateMenu() {
      this.worldMenu.update();
   }

   /**
    * The title screen is the shared menu background plus button 1.
    */
   private void drawTitle(Graphics graphics, int x, int y) {
      this.drawHud(graphics);
      ButtonPanel.paintButton(graphics, (byte)1);
   }

   /**
    * Needs bg1Cell, bg3Cell and worldMenu, and is drawn by states 5, 9, 10, 11, 13, 25 and 27; bg1
    * goes at the game-area origin, and bg3 animates 10 px left of centre and 82 px below the
    * area's top.
    */
   private void drawHud(Graphics graphics) {
      this.bg1Cell.paintAt(graphics, offsetX, offsetY);
      this.bg3Cell.paintAt(graphics, ScreenConfig.halfWidth - 10, offsetY + 82);
      this.bg3Cell.update();
      // Modes 1 and 8 skip the overlay, matching initMainMenuAssets, which builds logoCell only
      // outside those modes.
      if (GameInfo.mode != 1 && GameInfo.mode != 8) {
         this.drawOverlay(graphics);
      }

      this.worldMenu.paint(graphics);
   }

   /**
    * The handled codes are 1 to 7, the same values used as entry ids in loadMainMenuLayout; any
    * other code does nothing.
    */
   public void handleMenuAction(int action) {
      switch (action) {
         case 1:
            // The menu objects are dropped before leaving; flag 99 is 0 only on the first start,
            // which shows the help text of state 7 once, and later starts go straight to loading
            // state 40.
            this.clearMenuAssets();
            if (SaveManager.isFlagSet(99) == 0) {
               SaveManager.setFlag(99);
               this.setState((byte)7);
            } else {
               this.setState((byte)40);
            }
            break;
         case 2:
            this.setState((byte)9);
            break;
         case 3:
            // State 10 has no entry action, so the list is opened first; code 3 passes true and
            // code 7 passes false.
            PagedListScreen.getInstance().open(true);
            this.setState((byte)10);
            break;
         case 4:
            this.setState((byte)11);
            break;
         case 5:
            if (!GameInfo.isInGame()) {
               this.goToExitConfirm();
            } else {
               // setState(33) runs initExitNotice, which creates notice when it is null, so it must
               // come before notice.show().
               this.setState((byte)33);
               this.notice.show();
            }
            break;
         case 6:
            // initExitNotice creates notice if it is missing, so hide() never sees null here.
            this.initExitNotice();
            this.notice.hide();
            break;
         case 7:
            PagedListScreen.getInstance().open(false);
            this.setState((byte)10);
      }
   }

   private void goToExitConfirm() {
      this.setState((byte)13);
   }

   /**
    * Options are saved before audio is resumed and the application is asked to exit.
    */
   public void exitGame() {
      SaveManager.saveOption();
      GameMain.resumeAll();
      GameApp.getInstance().exit();
   }

   public void goToTitle() {
      this.setState((byte)5);
   }

   /**
    * Phase 1 lays out the last entry of GameInfo.endText in the full screen rectangle, so endText
    * needs at least one entry; phase 2 starts the line at the screen bottom; the phase byte is
    * stored after this setup.
    */
   private void setPhase(byte newPhase) {
      switch (newPhase) {
         case 1:
            this.thanksLayout = TextPanel.createRenderFromText(GameInfo.endText[GameInfo.endText.length - 1], this.screenRect, false);
            TextPanel.getRender(this.thanksLayout).setState((byte)3);
            break;
         case 2:
            this.textY = (short)ScreenConfig.screenHeight;
      }

      this.phase = newPhase;
   }

   /**
    * Starts the ending at phase 1 in every mode.
    */
   private void enterPhase() {
      if (GameInfo.mode != 1) {
         ;
      }

      this.setPhase((byte)1);
   }

   private void updatePhase() {
      switch (this.phase) {
         case 1:
            this.updateFade();
            break;
         case 2:
            this.updateSlide();
      }
   }

   /**
    * The -2 offset is applied even on the frame that switches to phase 2.
    */
   private void updateFade() {
      if (TextPanel.getRender(this.thanksLayout).hasRolledPast()) {
         this.setPhase((byte)2);
      }

      TextPanel.applyOffset(this.thanksLayout, -2);
   }

   /**
    * By default the line rises 2 px per update; holding left makes it 4 px, and holding down gives
    * +2, moving it back down. On a 320-px screen with minTextY 160 the default takes 80 updates;
    * the line is clamped at minTextY, and after that any press restarts GameMain.
    */
   private void updateSlide() {
      if (this.textY > minTextY) {
         int step = -2;
         if (BaseCanvas.screens.wasKeyDown(DisplayParams.KEY_LEFT)) {
            step -= 2;
         } else if (BaseCanvas.screens.wasKeyDown(DisplayParams.KEY_DOWN)) {
            step += 4;
         }

         this.textY += step;
         if (this.textY <= minTextY) {
            this.textY = minTextY;
         }
      } else if (BaseCanvas.screens.anyPressed()) {
         this.clearTouchText();
         GameMain.getInstance().restart();
      }
   }

   /**
    * With thanksCell null, phase 2 draws the text branch of drawPhase.
    */
   private void clearTouchText() {
      this.thanksCell = null;
   }

   /**
    * Phase 2 draws the outlined line bottom-anchored at textY on a cleared screen when thanksCell
    * is null; otherwise it clears to white and paints the cell at textY.
    */
   private void drawPhase(Graphics graphics) {
      switch (this.phase) {
         case 1:
            Painter.clearBlack(graphics);
            TextPanel.drawAt(graphics, this.thanksLayout, 0, 0);
            break;
         case 2:
            if (this.thanksCell == null) {
               Painter.clearScreen(graphics, 0);
               Painter.drawStringOutline(graphics, "\u795d\u60a8\u6e38\u620f\u6109\u5feb!", ScreenConfig.halfWidth, this.textY, 16766720, 0, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
               Painter.clearScreen(graphics, 16777215);
               this.thanksCell.paintAt(graphics, ScreenConfig.halfWidth, this.textY);
            }
      }
   }

   /**
    * Entry action of state 13; the text is drawn by drawTextPanelNotice and answered in
    * updateExitConfirm.
    */
   private void showExitConfirm() {
      this.textPanel.setText("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f");
   }

   /**
    * The primary input exits the application; the secondary input returns to the title.
    */
   private void updateExitConfirm() {
      if (isPrimaryInput()) {
         this.exitGame();
      } else if (isSecondaryInput()) {
         this.goToTitle();
      }
   }

   private void drawTextPanelNotice(Graphics graphics) {
      this.drawHud(graphics);
      this.textPanel.draw(graphics);
      ButtonPanel.paintButton(graphics, (byte)1);
      ButtonPanel.paintButton(graphics, (byte)2);
   }

   public void drawOverlay(Graphics graphics) {
      if (this.logoCell == null) {
         return;
      }

   }

   /**
    * Places 50 by 50 squares in the bottom corners of the game area, swapped by reverseOrder; a
    * 480 by 800 screen puts the left one at (120, 750) and the right one at (310, 750).
    */
   private void initBounds() {
      Rect left = new Rect(offsetX, gameBottom - 50, 50, 50);
      Rect right = new Rect(gameRight - 50, gameBottom - 50, 50, 50);
      if (ScreenConfig.reverseOrder) {
         primaryTouch = right;
         secondaryTouch = left;
      } else {
         primaryTouch = left;
         secondaryTouch = right;
      }

      fullRect = new Rect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
   }

   /**
    * Mode selects which touch event must be present: 0 held, 1 pressed, 2 released, 3 wasKeyDown,
    * 4 tapped. Any other mode skips the event check and tests position only. Touch is read from
    * BaseCanvas.scene, while the key helpers read BaseCanvas.screens.
    */
   public boolean checkInputArea(Rect area, int mode) {
      switch (mode) {
         case 0:
            if (!BaseCanvas.scene.isHeld(DisplayParams.KEY_ANY)) {
               return false;
            }
            break;
         case 1:
            if (!BaseCanvas.scene.isPressed(DisplayParams.KEY_ANY)) {
               return false;
            }
            break;
         case 2:
            if (!BaseCanvas.scene.isReleased(DisplayParams.KEY_ANY)) {
               return false;
            }
            break;
         case 3:
            if (!BaseCanvas.scene.wasKeyDown(DisplayParams.KEY_ANY)) {
               return false;
            }
            break;
         case 4:
            if (!BaseCanvas.scene.isTapped(DisplayParams.KEY_ANY)) {
               return false;
            }
      }

      // Once the event check passes, only the position decides; a mode-1 press outside area
      // returns false.
      return BaseCanvas.scene.isInside(area);
   }

   /**
    * Block indexes follow the name list: 0 and 1 are bg1, 2 is the digit strip, 3 and 4 are bg3.
    */
   public void initMainMenuAssets() {
      ResourceFile res = new ResourceFile("/r1");
      DataBlock[] blocks = res.loadBlocks(new String[]{"mainMenuBg1.png", "mainMenuBg1.sprite", "nums.png", "mainMenuBg3.png", "mainMenuBg3.sprite"});
      this.bg1Cell = new MenuCell(blocks[0].toSpriteImage(), new SpriteData(blocks[1]));
      this.bg3Cell = new MenuCell(blocks[3].toSpriteImage(), new SpriteData(blocks[4]));
      // numsAnim is built on the first call only, and clearMenuAssets does not clear it, so it
      // survives later loading passes.
      if (this.numsAnim == null) {
         this.numsAnim = Effect.create(blocks[2].toSpriteImage(), 1, 11);
      }

      if (GameInfo.mode != 1 && GameInfo.mode != 8) {
         DataBlock[] logoBlocks = res.loadBlocks(new String[]{"gameLogo.png", "gameLogo.sprite"});
         SpriteImage logoImage = logoBlocks[0].toSpriteImage();
         SpriteData logoData = new SpriteData(logoBlocks[1]);
         this.logoCell = new MenuCell(logoImage, logoData);
      }
   }

   /**
    * After this, drawHud, activateMenu and the exit notice need their objects rebuilt.
    * initExitNotice recreates notice only because it is null again.
    */
   public void clearMenuAssets() {
      this.logoCell = null;
      this.bg1Cell = null;
      this.bg3Cell = null;
      this.worldMenu = null;
      this.notice = null;
   }

   /**
    * A screen-sized image created once, when GameInfo.useBackBuffer is set.
    */
   private void initBackBuffer() {
      if (this.backBuffer == null) {
         this.backBuffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
         this.backGraphics = this.backBuffer.getGraphics();
      }
   }

   /**
    * The whole state is drawn off-screen first, then copied to the screen at the top-left corner.
    */
   private void drawBackBuffer(Graphics graphics) {
      this.drawState(this.backGraphics);
      graphics.drawImage(this.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
   }

   /**
    * The notice covers the full width and all but the bottom 20 px; it is created only when null,
    * so a notice that already exists keeps its text and setup.
    */
   private void initExitNotice() {
      if (this.notice == null) {
         boolean centered = true;
         String text = "   ";
         Rect rect = new Rect();
         rect.x = 0;
         rect.width = ScreenConfig.screenWidth;
         rect.y = 0;
         rect.height = ScreenConfig.screenHeight - 20;
         this.notice = new NoticeBox(rect, text);
         this.notice.setup(ScreenConfig.screenWidth, ScreenConfig.screenHeight, centered, ScreenConfig.reverseOrder);
      }
   }

   /**
    * Needs notice, which the entry action of state 33 guarantees.
    */
   private void updateExitNotice() {
      this.notice.update();
   }

   private void drawExitNotice(Graphics graphics) {
      this.notice.paint(graphics);
   }

   /**
    * Drawn from onRender only in mode 5, as a shadowed line centred 2 px above the screen bottom.
    */
   public void drawBrandText(Graphics graphics) {
      Painter.drawStringShadow(graphics, "\u661f\u6cb3\u51fa\u54c1", ScreenConfig.halfWidth, ScreenConfig.screenHeight - 2, 16766720, 0, Graphics.HCENTER | Graphics.BOTTOM);
   }

   /**
    * State 23's update: the primary input starts loading state 4.
    */
   private void checkStartInput() {
      if (isPrimaryInput()) {
         this.setState((byte)4);
      }
   }

   /**
    * Four bottom-anchored lines at multiples of the font height plus 2 above and below centre, and
    * none at the centre itself; with a 14-px font the bottoms sit at y-32, y-16, y+16 and y+32.
    */
   private void drawTrialNotice(Graphics graphics) {
      Painter.clearBlack(graphics);
      int x = ScreenConfig.halfWidth;
      int y = ScreenConfig.halfHeight;
      int lineH = Painter.fontHeight + 2;
      int anchor = Graphics.HCENTER | Graphics.BOTTOM;
      graphics.setColor(16766720);
      graphics.drawString("\u6b64\u4e3a\u661f\u6cb3\u6d4b\u8bd5\u7248\u672c", x, y - 2 * lineH, anchor);
      graphics.drawString("\u53ea\u9650\u4e8e\u661f\u6cb3\u516c\u53f8\u4f7f\u7528", x, y - lineH, anchor);
      graphics.setColor(16711680);
      graphics.drawString("\u5982\u60a8\u4ece\u5176\u5b83\u6e20\u9053\u83b7\u5f97", x, y + lineH, anchor);
      graphics.drawString("\u8bf7\u52ff\u8f6c\u53d1\uff0c\u8c22\u8c22\u5408\u4f5c\uff01", x, y + 2 * lineH, anchor);
      ButtonPanel.paintButton(graphics, (byte)1);
   }

   /**
    * The game area is at most 240 by 320, centred horizontally and aligned to the screen bottom; a
    * 480 by 800 screen gives offset (120, 480), gameRight 360 and gameBottom 800, and a 176 by 208
    * screen gives a full-screen area at (0, 0).
    */
   public static void initScreenSize() {
      gameWidth = 240;
      gameHeight = 320;
      if (ScreenConfig.screenWidth < gameWidth) {
         gameWidth = ScreenConfig.screenWidth;
      }

      if (ScreenConfig.screenHeight < gameHeight) {
         gameHeight = ScreenConfig.screenHeight;
      }

      offsetX = (ScreenConfig.screenWidth - gameWidth) / 2;
      offsetY = ScreenConfig.screenHeight - gameHeight;
      gameRect = new Rect(offsetX, offsetY, gameWidth, gameHeight);
      gameBottom = offsetY + gameHeight;
      gameRight = offsetX + gameWidth;
   }

   /**
    * barCell comes from initResources, so this works only after intro step 70.
    */
   public void drawHudBar(Graphics graphics, int frame, int x, int y) {
      barCell.draw(graphics, frame, 0, x, y);
   }

   /** Concatenates the arrays in reverse order: third, then second, then first. */
   public static int[] concatArrays(int[] first, int[] second, int[] third) {
      // A null array counts as empty; first {1, 2}, second {10} and third {0, 0} give {0, 0, 10,
      // 1, 2}.
      int len1 = first == null ? 0 : first.length;
      int len2 = second == null ? 0 : second.length;
      int len3 = third == null ? 0 : third.length;
      int[] result = new int[len1 + len2 + len3];
      if (third != null) {
         System.arraycopy(third, 0, result, 0, len3);
      }

      if (second != null) {
         System.arraycopy(second, 0, result, len3, len2);
      }

      if (first != null) {
         System.arraycopy(first, 0, result, len3 + len2, len1);
      }

      return result;
   }

   /**
    * State 21's entry, update and draw are all empty, so only the overlay cell from drawSecondary
    * appears.
    */
   private void idleA() {
   }

   private void idleB() {
   }

   private void drawNothing(Graphics graphics) {
   }

   /**
    * guidePageSet and guidePage are set before entering state 40, so that when loading reaches
    * state 41 the guide opens at guidePage.
    */
   public void requestGuidePage(int page) {
      this.guidePageSet = true;
      this.guidePage = page;
      // GameMain is reset before the loading pass in state 40 begins.
      GameMain.getInstance().reset();
      this.setState((byte)40);
   }

   /**
    * Runs once at intro step 10 and passes this canvas as the Pausable; the 176 by 114 viewport is
    * centred on the screen, so a 240 by 320 screen puts it at (32, 103), with the start cell at
    * (74, 179) and the option cell at (198, 115).
    */
   private void initPlayTimer() {
      if (this.playTimer == null) {
         this.playTimer = new PlayTimer(this);
         this.playTimer.setBounds(120, 360);
         this.playTimer.setSchedule(5, 1, 4);
         this.playTimer.load();
         FrameLoader.load("/r14", new int[]{1400001, 1400002, 1400003}, null, true);
         FrameLoader.load("/r14", new int[]{1400004, 1400005}, null, (byte)1, true);
         this.viewport = TileViewport.create(FrameLoader.get(1400001), 176, 114, 10, 10, 10, 10);
         int x = ScreenConfig.halfWidth - 88;
         int y = ScreenConfig.halfHeight - 57;
         this.viewport.setPosition(x, y);
         this.startCell = FrameLoader.get(1400002);
         this.startCell.setPosition(x + 42, y + 76);
         this.optionCell = FrameLoader.get(1400003);
         this.optionCell.setPosition(x + 166, y + 12);
         this.labelImage = FrameLoader.loadImage(1400004);
         this.labelAnim = Effect.create(FrameLoader.loadImage(1400005), 1, 11);
      }

   }

   /**
    * Requires initPlayTimer to have run. The digit strip passed to labelAnim is {0, 0, 10} followed
    * by the digits of hintCount.
    */
   public void render(Graphics graphics) {
      this.viewport.paint(graphics, true, 16711147);
      this.startCell.update();
      this.startCell.paint(graphics);
      this.optionCell.paint(graphics);
      if (this.hintCount > 0) {
         // The label is anchored by its bottom-right corner at 36, 102 inside the viewport, and
         // the digit strip starts at 38, 87 to its right; if toDigits gives {1, 0} for hintCount
         // 10, labelAnim draws {0, 0, 10, 1, 0}.
         Painter.drawSprite(graphics, this.labelImage, this.viewport.getX() + 36, this.viewport.getY() + 102, Graphics.RIGHT | Graphics.BOTTOM);
         int[] digits = concatArrays(Geometry.toDigits(this.hintCount), new int[]{10}, new int[]{0, 0});
         this.labelAnim.draw(graphics, digits, this.viewport.getX() + 38, this.viewport.getY() + 87, 0, Graphics.LEFT | Graphics.TOP);
      }

   }

   /**
    * True only when the canvas is in state 8, not suspended, and GameMain reports state 2.
    */
   public boolean isRunning() {
      return this.state == 8 && !this.suspended && GameMain.getInstance().getState() == 2;
   }

   /**
    * Draws count cells 15 px apart, centred on x: count 4 at x 120 starts at 90 and places cells
    * at 90, 105, 120 and 135; selected is 1-based, only that cell uses frame selected, and
    * selected 0 highlights none.
    */
   public void drawCellRow(Graphics graphics, int x, int y, int count, int selected) {
      int cellWidth = 15;
      int cx = x - cellWidth * count / 2;
      for (int i = 0; i < count; i++) {
         int frame = i + 1 == selected ? selected : 0;
         rowCell.draw(graphics, frame, 0, cx, y);
         cx += cellWidth;
      }

   }

   /**
    * The reminder count is capped at 4, giving option frames 0 to 3. When paused, frame 3 is forced
    * and the hint is hidden. Otherwise counts 1, 2 and 3 give hints of 10, 6 and 3, and anything
    * else gives 0.
    */
   public void setPaused(boolean paused) {
      this.startCell.setFrame(Geometry.randomInt(2));
      // A count of 6 is capped to 4, giving option frame 3 and a hint of 0.
      int count = this.playTimer.getReminderCount();
      if (count > 4) {
         count = 4;
      }

      this.optionCell.setFrame(count - 1);
      if (paused) {
         this.optionCell.setFrame(3);
         this.hintCount = 0;
      } else if (count == 1) {
         this.hintCount = 10;
      } else if (count == 2) {
         this.hintCount = 6;
      } else if (count == 3) {
         this.hintCount = 3;
      } else {
         this.hintCount = 0;
      }

   }

   /**
    * On the title screen the timeout is ignored; in any other state GameMain restarts.
    */
   public void onTimeout() {
      if (this.state != 5) {
         GameMain.getInstance().restart();
      }

   }

   /**
    * Entry action of state 7: the help area is inset 10 px at the sides, starts 70 px below the
    * game-area top and ends 30 px above its bottom, so a 240 by 320 area at offset 0 gives (10,
    * 70, 220, 220).
    */
   public void goToHelpLayout() {
      this.helpRect = new Rect(offsetX + 10, offsetY + 70, gameWidth - 20, gameHeight - 100);
      this.helpLayout = TextPanel.createRender(GameInfo.courseInfo[0], this.helpRect, false);
      TextPanel.getLayout(this.helpLayout).nextFrame();
   }

   /**
    * The layout is advanced every update, and the primary input leaves for loading state 40, which
    * ends in the guide.
    */
   public void handleHelpInput() {
      TextPanel.applyCentered(this.helpLayout);
      if (isPrimaryInput()) {
         this.setState((byte)40);
      }

   }

   /**
    * Bar frame 6 sits 15 px above the help area; the extra button 1 appears at the top centre when
    * the text is done, and button 2 at the bottom centre while it is paused.
    */
   public void drawMapHelp(Graphics graphics) {
      Painter.clearBlack(graphics);
      this.drawHudBar(graphics, 6, ScreenConfig.halfWidth, this.helpRect.y - 15);
      TextPanel.drawAt(graphics, this.helpLayout, this.helpRect.x, this.helpRect.y);
      ButtonPanel.paintButton(graphics, (byte)1);
      if (TextPanel.isDone(this.helpLayout)) {
         ButtonPanel.paintButtonAt(graphics, (byte)1, this.helpRect.x + this.helpRect.width / 2, this.helpRect.y);
      }

      if (TextPanel.isPaused(this.helpLayout)) {
         ButtonPanel.paintButtonAt(graphics, (byte)2, this.helpRect.x + this.helpRect.width / 2, this.helpRect.y + this.helpRect.height);
      }

   }

   /**
    * topCell is assigned in initResources; the cell is painted before it advances, so the next
    * call shows the following frame.
    */
   public static void drawTopCell(Graphics graphics, int x, int y) {
      topCell.paintAt(graphics, x, y);
      topCell.update();
   }

   /**
    * Does nothing until initResources has assigned overlayCell.
    */
   public static void drawSecondary(Graphics graphics) {
      if (overlayCell != null) {
         overlayCell.paint(graphics);
      }

   }

   /**
    * Only modes 3 and 8 react: the current scene records a win and the canvas switches to state 8.
    */
   public void onFrameTick() {
      switch (GameInfo.mode) {
         case 3:
         case 8:
            SceneManager.getInstance().current.recordWin();
            this.resetToMenuState();
      }

   }

   /**
    * Only modes 3 and 8 react, by restarting GameMain.
    */
   public void onTickIdle() {
      switch (GameInfo.mode) {
         case 3:
         case 8:
            GameMain.getInstance().restart();
      }

   }

   /**
    * Same 50 by 50 corner squares as initBounds, but placed in the corners of the whole screen
    * instead of the game area; reverseOrder swaps them in the same way.
    */
   private void initTouchRects() {
      Rect left = new Rect(0, ScreenConfig.screenHeight - 50, 50, 50);
      Rect right = new Rect(ScreenConfig.screenWidth - 50, ScreenConfig.screenHeight - 50, 50, 50);
      if (ScreenConfig.reverseOrder) {
         startTouchRect = right;
         selectTouchRect = left;
      } else {
         startTouchRect = left;
         selectTouchRect = right;
      }

   }

   /**
    * Like isPrimaryInput, but the touch test uses the screen-corner startTouchRect;
    * isSelectPressed pairs the soft-right key with selectTouchRect in the same way.
    */
   public static boolean isStartPressed() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_SOFT_LEFT) || getInstance().checkInputArea(startTouchRect, 0);
   }

   public static boolean isSelectPressed() {
      return BaseCanvas.screens.isKeyDown(DisplayParams.KEY_SOFT_RIGHT) || getInstance().checkInputArea(selectTouchRect, 0);
   }
}
