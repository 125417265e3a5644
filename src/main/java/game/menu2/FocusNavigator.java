package game.menu2;

import game.CellGrid;
import app.ui.geom.Rect;

/**
 * Keeps a cursor rect that is grown by offset and positioned by row and column. It is rebuilt
 * lazily when getCurrentRect is called after a change. The returned rects are fields reused on
 * every call. The static scratch rects are shared by all instances.
 */
public final class FocusNavigator {
   private Rect cursorRect = new Rect();
   private Rect bounds = new Rect();
   private boolean dirty;
   private int row;
   private int column;
   private int offset;
   private Rect spareRect = new Rect();
   private Rect spareRect2 = new Rect();
   private Rect shiftRect = new Rect();
   private Rect shiftRect2 = new Rect();
   private Rect upRect = new Rect();
   private Rect downRect = new Rect();
   private Rect leftRect = new Rect();
   private Rect rightRect = new Rect();
   private Rect searchRect = new Rect();
   private static Rect scanRect = new Rect();
   private static Rect scanBounds = new Rect();
   private static Rect hitRect = new Rect();

   public void setRow(int r) {
      // Row and column mark the rect dirty only when they change. setOffset and setBounds always
      // mark it dirty.
      if (row != r) {
         row = r;
         markDirty();
      }
   }

   public void setColumn(int c) {
      if (column != c) {
         column = c;
         markDirty();
      }
   }

   public void setOffset(int o) {
      offset = o;
      markDirty();
   }

   public void setBounds(int x, int y, int w, int h) {
      cursorRect.set(x, y, w, h);
      markDirty();
   }

   public void setBounds(Rect r) {
      setBounds(r.x, r.y, r.width, r.height);
   }

   private void markDirty() {
      dirty = true;
   }

   private void refresh() {
      // bounds is rebuilt from cursorRect on each refresh, so offset and position never pile up.
      bounds.set(cursorRect);
      bounds.mirror(offset);
      bounds.translate(row, column);
   }

   public int getCursorCenterY() {
      Rect r = getCurrentRect();
      // For example, y 10 with height 7 gives 13, because >> 1 rounds down.
      return r.y + (r.height >> 1);
   }

   public Rect getCurrentRect() {
      if (dirty) {
         refresh();
         dirty = false;
      }

      return bounds;
   }

   public Rect getUpRect() {
      getCurrentRect().copyWithoutBottomTo(upRect);
      return upRect;
   }

   public Rect getDownRect() {
      getCurrentRect().copyWithoutBottomRightTo(downRect);
      return downRect;
   }

   public Rect getLeftRect() {
      getCurrentRect().copyWithoutRightTo(leftRect);
      return leftRect;
   }

   public Rect getRightRect() {
      getCurrentRect().copyWithoutBottomRightTo(rightRect);
      return rightRect;
   }

   public static int findTarget(Rect area, CellGrid grid, int stride) {
      // Scans a copy, so area is not passed to firstCellValue.
      Rect probe = new Rect();
      area.copyTo(probe);
      return firstCellValue(probe, grid, stride);
   }

   public int searchUp(int delta, CellGrid grid, int stride) {
      return scanVertically(getUpRect(), delta, grid, stride, false);
   }

   public int searchDown(int delta, CellGrid grid, int stride) {
      return scanVertically(getDownRect(), delta, grid, stride, true);
   }

   public int searchLeft(int delta, CellGrid grid, int stride) {
      return scanHorizontally(getLeftRect(), delta, grid, stride, false);
   }

   public int searchRight(int delta, CellGrid grid, int stride) {
      return scanHorizontally(getRightRect(), delta, grid, stride, true);
   }

   public int findFromCurrent(CellGrid grid, int stride) {
      return findTarget(getCurrentRect(), grid, stride);
   }

   public int searchFromCurrent(CellGrid grid, int stride) {
      return firstCellValue(getCurrentRect(), grid, stride);
   }

   public boolean intersects(FocusNavigator other) {
      return getCurrentRect().intersects(other.getCurrentRect());
   }

   /**
    * Scans the inclusive cell range under area, column by column, and returns the first non-zero
    * value. It returns 0 if every cell is empty. The cell under the right and bottom edge is
    * included.
    */
   public static int firstCellValue(Rect area, CellGrid grid, int stride) {
      int col0 = grid.columnAt(area.x);
      int row0 = grid.rowAt(area.y);
      int col1 = grid.columnAt(area.x + area.width);
      int row1 = grid.rowAt(area.y + area.height);

      int i;
      int j;
      int value;
      for (i = col0; i <= col1; ++i) {
         for (j = row0; j <= row1; ++j) {
            value = grid.getTileFlags(i, j, stride);
            if (value != 0) {
               return value;
            }
         }
      }

      return 0;
   }

   // Returns how far the area may move by delta before touching the first occupied cell.
   private static int scanVertically(Rect area, int delta, CellGrid grid, int stride, boolean flag) {
      int result = delta;
      int col0;
      int row0;
      int value;
      int col1;
      int row1;
      if (delta > 0) {
         // A positive delta widens the scan area to the right. Columns are scanned from low to
         // high so the nearest hit is found first.
         scanRect.set(area.x, area.y, area.width + delta, area.height);
         col0 = grid.columnAt(scanRect.x);
         row0 = grid.rowAt(scanRect.y);
         col1 = grid.columnAt(scanRect.x + scanRect.width);

         for (row1 = grid.rowAt(scanRect.y + scanRect.height); col0 <= col1; ++col0) {
            for (int j = row0; j <= row1; ++j) {
               value = grid.getTileFlags(col0, j, stride);
               if (value != 0) {
                  // flag picks which rect of the hit cell the move is clipped against.
                  if (flag) {
                     grid.cellRectInto(col0, j, hitRect);
                  } else {
                     grid.cellRectEdgeInto(col0, j, hitRect);
                  }

                  return clipVertical(area, delta, hitRect);
               }
            }
         }
      } else if (delta < 0) {
         // A negative delta starts the scan area delta to the left. Columns are scanned from high
         // to low so the hit nearest area is found first.
         scanRect.set(area.x + delta, area.y, area.width - delta, area.height);
         col0 = grid.columnAt(scanRect.x);
         row0 = grid.rowAt(scanRect.y);
         col1 = grid.columnAt(scanRect.x + scanRect.width);

         for (row1 = grid.rowAt(scanRect.y + scanRect.height); col1 >= col0; --col1) {
            for (int j = row0; j <= row1; ++j) {
               value = grid.getTileFlags(col1, j, stride);
               if (value != 0) {
                  if (flag) {
                     grid.cellRectInto(col1, j, hitRect);
                  } else {
                     grid.cellRectEdgeInto(col1, j, hitRect);
                  }

                  return clipVertical(area, delta, hitRect);
               }
            }
         }
      }

      // With no occupied cell in range, the full delta is allowed.
      return result;
   }

   private static int scanHorizontally(Rect area, int delta, CellGrid grid, int stride, boolean flag) {
      int result = delta;
      int col0;
      int row0;
      int value;
      int col1;
      int row1;
      if (delta > 0) {
         scanRect.set(area.x, area.y, area.width, area.height + delta);
         col0 = grid.columnAt(scanRect.x);
         row0 = grid.rowAt(scanRect.y);
         col1 = grid.columnAt(scanRect.x + scanRect.width);

         for (row1 = grid.rowAt(scanRect.y + scanRect.height); row0 <= row1; ++row0) {
            for (int j = col0; j <= col1; ++j) {
               value = grid.getTileFlags(j, row0, stride);
               if (value != 0) {
                  if (flag) {
                     grid.cellColRectInto(j, row0, hitRect);
                  } else {
                     grid.cellColRectEdgeInto(j, row0, hitRect);
                  }

                  return clipHorizontal(area, delta, hitRect);
               }
            }
         }
      } else if (delta < 0) {
         scanRect.set(area.x, area.y + delta, area.width, area.height - delta);
         col0 = grid.columnAt(scanRect.x);
         row0 = grid.rowAt(scanRect.y);
         col1 = grid.columnAt(scanRect.x + scanRect.width);

         for (row1 = grid.rowAt(scanRect.y + scanRect.height); row1 >= row0; --row1) {
            for (int j = col0; j <= col1; ++j) {
               value = grid.getTileFlags(j, row1, stride);
               if (value != 0) {
                  if (flag) {
                     grid.cellColRectInto(j, row1, hitRect);
                  } else {
                     grid.cellColRectEdgeInto(j, row1, hitRect);
                  }

                  return clipHorizontal(area, delta, hitRect);
               }
            }
         }
      }

      return result;
   }

   /**
    * For example, area x 10, width 20, delta 15 scans 10..45. A hit starting at x 35 gives 35 - 30
    * = 5. If the hit does not intersect, delta is returned unchanged. This overwrites scanRect,
    * which is fine only because the scans return right after calling it.
    */
   private static int clipVertical(Rect area, int delta, Rect cell) {
      int result = delta;
      if (delta > 0) {
         scanRect.set(area.x, area.y, area.width + delta, area.height);
         scanRect.intersectInto(cell, scanBounds);
         if (!scanBounds.isEmpty()) {
            result = scanBounds.x - (scanRect.x + area.width);
         }
      } else if (delta < 0) {
         scanRect.set(area.x + delta, area.y, area.width - delta, area.height);
         scanRect.intersectInto(cell, scanBounds);
         if (!scanBounds.isEmpty()) {
            // For example, area x 50 with a hit spanning 30..40 gives 40 - 50 = -10.
            result = scanBounds.x + scanBounds.width - area.x;
         }
      }

      return result;
   }

   /**
    * Same rule as clipVertical, along y. For example, y 10, height 20, delta 15 with a hit at y 35
    * gives 5.
    */
   private static int clipHorizontal(Rect area, int delta, Rect cell) {
      int result = delta;
      if (delta > 0) {
         scanRect.set(area.x, area.y, area.width, area.height + delta);
         scanRect.intersectInto(cell, scanBounds);
         if (!scanBounds.isEmpty()) {
            result = scanBounds.y - (scanRect.y + area.height);
         }
      } else if (delta < 0) {
         scanRect.set(area.x, area.y + delta, area.width, area.height - delta);
         scanRect.intersectInto(cell, scanBounds);
         if (!scanBounds.isEmpty()) {
            result = scanBounds.y + scanBounds.height - area.y;
         }
      }

      return result;
   }
}
