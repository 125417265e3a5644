/*
 * Tracks a selected index among count items, along with a window of at most capacity visible items
 * that follows it. advance and retreat move the index and slide the window only when the index
 * leaves it. Going past either end wraps the index around, and the window jumps to that end.
 * moveNext and movePrevious step to the nearest selectable item using those two methods.
 */
package game.menu2;

public class WindowCursor {
   private int windowStart;
   private int windowEnd;
   public int index;
   private int windowSize;
   private int count;
   private boolean[] selectable;

   public WindowCursor(int total, int capacity) {
      count = total;
      windowSize = Math.min(total, capacity);
      // Every item starts selectable, so moveNext and movePrevious can land on any item until
      // that changes.
      selectable = new boolean[count];

      for (int i = 0; i < selectable.length; ++i) {
         selectable[i] = true;
      }

      reset();
   }

   public void reset() {
      setWindowStart(0);
      index = 0;
   }

   public boolean isSelectable(int i) {
      return i >= 0 && i < count ? selectable[i] : false;
   }

   public void moveNext() {
      // Skips items that are not selectable and wraps around. If no other item is selectable,
      // index stays put.
      for (int i = 1; i < count; ++i) {
         int next = (index + i) % count;
         if (isSelectable(next)) {
            advance(i);
            return;
         }
      }
   }

   public void movePrevious() {
      for (int i = 1; i < count; ++i) {
         // Java's remainder keeps the dividend's sign, so negative results are moved back into
         // range.
         int prev = (index - i) % count;
         if (prev < 0) {
            prev += count;
         }

         if (isSelectable(prev)) {
            retreat(i);
            return;
         }
      }
   }

   public void advance(int delta) {
      if (delta < 0) {
         throw new IllegalArgumentException();
      }

      // A single item never moves.
      if (count == 1) {
         return;
      }

      index += delta;
      // Wrapping past the end: count 5, window 3, index 4 and advance 2 give index 1 and a window
      // of 1 to 3.
      if (index >= count) {
         index %= count;
         setWindowStart(index);
      } else if (index > windowEnd) {
         setWindowEnd(index);
      }
   }

   public void retreat(int delta) {
      if (delta < 0) {
         throw new IllegalArgumentException();
      }

      if (count == 1) {
         return;
      }

      index -= delta;
      if (index < 0) {
         // Wrapping below zero: index 0 and retreat 1 with count 5 give -1, then 4, with the
         // window ending at 4.
         index %= count;
         index += count;
         setWindowEnd(index);
      } else if (index < windowStart) {
         setWindowStart(index);
      }
   }

   /**
    * Clamps so the window never runs past the last item: count 5, size 3 and start 4 give end 4
    * and start 2.
    */
   private void setWindowStart(int start) {
      windowStart = start;
      windowEnd = windowStart + windowSize - 1;
      if (windowEnd > count - 1) {
         windowEnd = count - 1;
         windowStart = windowEnd - windowSize + 1;
      }
   }

   public int getWindowStart() {
      return windowStart;
   }

   /**
    * Clamps at 0 the same way, so the window always keeps windowSize items.
    */
   private void setWindowEnd(int end) {
      windowEnd = end;
      windowStart = windowEnd - windowSize + 1;
      if (windowStart < 0) {
         windowStart = 0;
         windowEnd = windowStart + windowSize - 1;
      }
   }

   public int getWindowEnd() {
      return windowEnd;
   }

   /**
    * Selects the item at index: restarts from 0 and steps one at a time, selectable or not.
    */
   public void selectIndex(int index) {
      reset();

      // An index at or beyond count wraps through advance.
      for (int i = 0; i < index; ++i) {
         advance(1);
      }
   }

   public int getIndex() {
      return index;
   }

   public int getCount() {
      return count;
   }
}
