package app.ui.notice;

import app.ui.draw.Painter;
import app.ui.geom.Rect;
import game.GameCanvas;
import game.menu.ButtonPanel;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen notice of state 33, shown by the title's exit entry while in game. The primary
 * key leaves the game, as the exit confirmation does; the secondary key goes back to the title.
 * A hidden box draws and does nothing.
 */
public class NoticeBox {
   private Rect area;
   private String text;
   private int screenWidth;
   private int screenHeight;
   private boolean centered;
   private boolean visible;

   public NoticeBox(Rect area, String text) {
      this.area = area;
      this.text = text;
   }

   /** reverseOrder is honoured by the soft-key buttons themselves. */
   public void setup(int screenWidth, int screenHeight, boolean centered, boolean reverseOrder) {
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
      this.centered = centered;
   }

   public void show() {
      this.visible = true;
   }

   public void hide() {
      this.visible = false;
   }

   public void update() {
      if (!this.visible) {
         return;
      }

      if (GameCanvas.isPrimaryInput()) {
         GameCanvas.getInstance().exitGame();
      } else if (GameCanvas.isSecondaryInput()) {
         GameCanvas.getInstance().goToTitle();
      }
   }

   public void paint(Graphics graphics) {
      if (!this.visible) {
         return;
      }

      Painter.clearBlack(graphics);
      Painter.setClip(graphics, this.area.x, this.area.y, this.area.width, this.area.height);
      int x = this.centered ? this.area.x + this.area.width / 2 : this.area.x;
      int anchor = this.centered ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT;
      Painter.drawStringOutline(graphics, this.text, x, this.area.y + this.area.height / 2, 0xffffff, 0, anchor);
      Painter.setClip(graphics, 0, 0, this.screenWidth, this.screenHeight);
      ButtonPanel.paintButton(graphics, (byte)1);
      ButtonPanel.paintButton(graphics, (byte)2);
   }
}
