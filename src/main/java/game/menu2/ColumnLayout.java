/*
 * Lays out a vertical column of equal items centred in a rect, fitting as many as the height
 * allows and handing scrolling to a WindowCursor; itemPosition measures y from the cursor's first
 * visible item.
 */
package game.menu2;

import app.ui.util.Geometry;
import app.ui.geom.Rect;

public class ColumnLayout extends Layout {
   private int centerX;

   public ColumnLayout(Rect area, int count, int itemSize, int gap) {
      this.itemSize = itemSize;
      this.gap = gap;
      // One gap is added to the height because the last item needs none: height 100, size 20 and
      // gap 5 give 105 / 25, so 4 items.
      int capacity = (area.height + this.gap) / (this.itemSize + this.gap);
      capacity = Math.min(capacity, count);
      int groupHeight = Geometry.totalSize(this.itemSize, this.gap, capacity);
      centerX = area.x + area.width / 2;
      origin = area.y + (area.height - groupHeight) / 2;
      window = new WindowCursor(count, capacity);
   }

   public int getCenterX() {
      return centerX;
   }

   public int itemPosition(int visibleIndex) {
      int firstVisible = window.getWindowStart();
      return origin + (visibleIndex - firstVisible) * (itemSize + gap);
   }
}
