package app.ui.splash;

import app.ui.draw.Painter;
import engine.core.sys.Platform;
import game.GameCanvas;
import game.menu.ButtonPanel;
import javax.microedition.lcdui.Graphics;

/**
 * State 100, reached when a level is won in modes 3 and 8 while the platform's purchase setting is
 * not enabled. It waits on that setting: once it is enabled the win is recorded (onFrameTick);
 * the primary key gives up and restarts (onTickIdle).
 */
public class SplashScreen {
   private static SplashScreen instance;

   public static SplashScreen getInstance() {
      if (instance == null) {
         instance = new SplashScreen();
      }

      return instance;
   }

   public void start() {
   }

   public void update() {
      if (Platform.getInstance().getSettings().isEnabled()) {
         GameCanvas.getInstance().onFrameTick();
      } else if (GameCanvas.isPrimaryInput()) {
         GameCanvas.getInstance().onTickIdle();
      }
   }

   public void paint(Graphics graphics) {
      Painter.clearBlack(graphics);
      ButtonPanel.paintButton(graphics, (byte)1);
   }
}
