package game.logo;

import app.ui.core.io.DataBlock;
import app.ui.core.io.ResourceFile;
import app.ui.core.sprite.SpriteData;
import app.ui.draw.Painter;
import app.ui.draw.ScreenConfig;
import app.ui.sprite.MenuCell;
import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * State 32, the start state: shows the game logo (/r1 gameLogo) on white for a fixed time, then
 * hands on to boot loading (state 4). The logo is released on leaving.
 */
public class LogoScreen {
   /** 25 ticks of 80 ms, two seconds. */
   private static final int SHOW_TICKS = 25;
   private static LogoScreen instance;
   private MenuCell logoCell;
   private int ticks;

   public static LogoScreen getInstance() {
      if (instance == null) {
         instance = new LogoScreen();
      }

      return instance;
   }

   public void init() {
      DataBlock[] blocks = new ResourceFile("/r1").loadBlocks(new String[]{"gameLogo.png", "gameLogo.sprite"});
      this.logoCell = new MenuCell(blocks[0].toSpriteImage(), new SpriteData(blocks[1]));
      this.ticks = 0;
   }

   public void update() {
      this.logoCell.update();
      if (++this.ticks >= SHOW_TICKS) {
         this.logoCell = null;
         GameCanvas.getInstance().setState((byte)4);
      }
   }

   public void paint(Graphics graphics) {
      Painter.clearScreen(graphics, 0xffffff);
      if (this.logoCell != null) {
         this.logoCell.paintAt(graphics, ScreenConfig.halfWidth, ScreenConfig.halfHeight);
      }
   }
}
