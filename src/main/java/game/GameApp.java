package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the canvas once, shows it, and hands the lifecycle to the canvas's own
 * hooks: startLoop on start, onAppPause on pause and onAppDestroy on destroy.
 */
public class GameApp extends MIDlet {
   private static GameApp instance;
   private GameCanvas canvas;

   public static GameApp getInstance() {
      return instance;
   }

   protected void startApp() {
      if (this.canvas == null) {
         instance = this;
         this.canvas = new GameCanvas();
         Display.getDisplay(this).setCurrent(this.canvas);
      }

      this.canvas.startLoop();
   }

   protected void pauseApp() {
      this.canvas.onAppPause();
   }

   protected void destroyApp(boolean unconditional) {
      this.canvas.onAppDestroy();
   }

   public void exit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
