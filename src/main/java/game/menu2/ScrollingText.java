/*
 * Shows wrapped text in a fixed box, and scrolls it upward a line at a time when it is taller than
 * the box. setText lays the text out and records where each line begins. update then alternates
 * between a pause and a scroll to the next line boundary. paint draws the text clipped to the box,
 * shifted up by offset. Once the text has moved past its end, it restarts from just below the box.
 */
package game.menu2;

import app.ui.draw.Painter;
import game.menu.TextPanel;
import app.ui.geom.Rect;
import app.ui.text.TextLayout;
import app.ui.draw.text.TextLayout2;
import javax.microedition.lcdui.Graphics;

public class ScrollingText {
   private byte state;
   private Rect area;
   private TextLayout layout;
   private int offset;
   private short speed = 3;
   private short pauseTicks = 20;
   /**
    * The top of each line in text coordinates, counting the gap after every earlier line.
    */
   private int[] lineStarts;
   private int pauseCounter;
   private TextLayout2 renderer;
   private int scrollLimit;

   public ScrollingText(int width, int height) {
      area = new Rect(0, 0, width, height);
      renderer = new TextLayout2();
   }

   public void setText(String text) {
      layout = TextPanel.fontRenderer.render(text, area.width);
      lineStarts = new int[layout.lineCount()];
      int y = 0;

      // Line heights of 12 with a gap of 2 give starts of 0, 14 and 28.
      for (int i = 0; i < lineStarts.length; ++i) {
         lineStarts[i] = y;
         y += layout.lineHeight(i);
         y += TextPanel.fontRenderer.lineGap();
      }

      offset = 0;
      renderer.setLayout(layout);
      renderer.nextFrame();
      setState((byte)1);
   }

   // State 1 pauses on a line, state 2 scrolls towards the next line start.
   private void setState(byte value) {
      state = value;
      switch (state) {
         case 1:
            pauseCounter = pauseTicks;
            break;
         case 2:
            computeScrollLimit();
      }
   }

   public void update() {
      if (layout == null) {
         return;
      }

      // Text that fits in the box never moves.
      if (area.height >= layout.totalHeight()) {
         return;
      }

      switch (state) {
         case 1:
            --pauseCounter;
            if (pauseCounter < 0) {
               setState((byte)2);
            }
            break;
         case 2:
            // Past the end, the offset moves below the box and the limit becomes 0, so the text
            // scrolls back in from the bottom.
            if (offset > layout.totalHeight()) {
               offset = -area.height;
               scrollLimit = 0;
            }

            offset += speed;
            if (offset >= scrollLimit) {
               offset = scrollLimit;
               setState((byte)1);
            }
      }
   }

   private void computeScrollLimit() {
      // When the box already reaches past the end, the limit is unbounded, so scrolling runs until
      // the wrap at update. Otherwise the limit is the last line start within offset plus height:
      // starts 0, 14, 28 and 42 with offset 0 and height 30 give 28.
      if (offset + area.height > layout.totalHeight()) {
         scrollLimit = Integer.MAX_VALUE;
      } else {
         scrollLimit = 0;

         for (int i = 0; i < lineStarts.length && offset + area.height >= lineStarts[i]; ++i) {
            scrollLimit = lineStarts[i];
         }
      }
   }

   public void paint(Graphics g, int x, int y, int anchor) {
      if (renderer == null) {
         return;
      }

      // The box follows the latest paint position, so the clip matches where the text is drawn.
      area.x = x;
      area.y = y;
      Painter.pushClip(g);
      Painter.setClipRect(g, area);
      int drawX = x;
      // The horizontal anchor bit picks the matching x of the box.
      if ((anchor & Graphics.LEFT) != 0) {
         drawX = x;
      } else if ((anchor & Graphics.HCENTER) != 0) {
         drawX = area.centerX();
      } else if ((anchor & Graphics.RIGHT) != 0) {
         drawX = x + area.width;
      }

      int drawY = y - offset;
      renderer.paintAt(g, drawX, drawY, anchor, null);
      Painter.popClip(g);
   }
}
