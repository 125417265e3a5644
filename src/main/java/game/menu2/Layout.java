/*
 * Shared fields for item layouts: a subclass sets the item size, gap, origin and WindowCursor, and
 * the stride is size plus gap.
 */
package game.menu2;

abstract class Layout {
   protected WindowCursor window;
   protected int itemSize;
   protected int gap;
   protected int origin;

   public int getStride() {
      return itemSize + gap;
   }

   public WindowCursor getWindow() {
      return window;
   }

   public int getItemSize() {
      return itemSize;
   }

   public int getOrigin() {
      return origin;
   }
}
