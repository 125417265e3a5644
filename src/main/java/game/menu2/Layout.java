package game.menu2;

abstract class Layout {
   protected WindowCursor window;
   protected int itemWidth;
   protected int gap;
   protected int origin;

   /**
    * Distance between the starts of neighbouring items. For example, size 20 and gap 5 give 25.
    */
   public int getStride() {
      return itemWidth + gap;
   }

   public WindowCursor getWindow() {
      return window;
   }

   public int getItemWidth() {
      return itemWidth;
   }

   public int getOrigin() {
      return origin;
   }
}
