/*
 * Tests a movable rect against a CellGrid whose cells yield flags under a mask. firstCellValue
 * returns the first nonzero flags among all cells a rect covers. The clip methods take a proposed
 * move and sweep the rect along it with scanAlongX or scanAlongY to find the nearest flagged cell
 * in travel order. clipAlongX or clipAlongY then turn that cell into the distance the move may
 * actually cover. Instance methods work on the rect from getCurrentRect, so the anchor, transform
 * and box are set before asking for probes or clips.
 */
package game.menu2;

import game.CellGrid;
import app.ui.geom.Rect;

/**
 * Keeps a sprite's collision box, kept relative to its anchor, mirrored by the sprite's transform
 * and moved to the anchor at (anchorX, anchorY). It is rebuilt lazily when getCurrentRect is
 * called after a change. The returned rects are fields reused on every call. The static scratch
 * rects are shared by all instances.
 */
public final class FocusNavigator {
   /**
    * The box as given to setBounds, relative to the anchor and unmirrored; refresh always starts
    * from it.
    */
   private Rect cursorRect = new Rect();
   /**
    * Holds the last rebuilt rect that getCurrentRect hands out, so callers share this object
    * rather than getting a copy.
    */
   private Rect bounds = new Rect();
   /**
    * Set by every change, and cleared only after getCurrentRect has rebuilt bounds.
    */
   private boolean dirty;
   private int anchorX;
   private int anchorY;
   private int transform;
   private Rect spareRect = new Rect();
   private Rect spareRect2 = new Rect();
   private Rect shiftRect = new Rect();
   private Rect shiftRect2 = new Rect();
   /**
    * Each probe getter overwrites its own rect on every call, so a probe kept by a caller changes
    * the next time that getter runs.
    */
   private Rect rightProbe = new Rect();
   private Rect leftProbe = new Rect();
   private Rect downProbe = new Rect();
   private Rect upProbe = new Rect();
   private Rect searchRect = new Rect();
   /**
    * Scratch for the static scan and clip methods: scanRect holds the swept area, scanBounds its
    * overlap with the hit cell and hitRect the hit cell. Every scan overwrites them, and
    * clipAlongX and clipAlongY set scanRect again before using it.
    */
   private static Rect scanRect = new Rect();
   private static Rect scanBounds = new Rect();
   private static Rect hitRect = new Rect();

   public void setAnchorX(int x) {
      // The anchor x and y mark the rect dirty only when they change. setTransform and setBounds
      // always mark it dirty.
      if (anchorX != x) {
         anchorX = x;
         markDirty();
      }
   }

   public void setAnchorY(int y) {
      if (anchorY != y) {
         anchorY = y;
         markDirty();
      }
   }

   public void setTransform(int t) {
      transform = t;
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
      // bounds is rebuilt from cursorRect on each refresh, so transform and position never pile up.
      bounds.set(cursorRect);
      bounds.mirror(transform);
      bounds.translate(anchorX, anchorY);
   }

   public int getCenterY() {
      Rect r = getCurrentRect();
      // The shift halves the height rounding down: y 10 and height 21 give 20.
      return r.y + (r.height >> 1);
   }

   public Rect getCurrentRect() {
      if (dirty) {
         refresh();
         // Cleared after the rebuild, so repeated calls return the same bounds without recomputing
         // until a setter runs again.
         dirty = false;
      }

      return bounds;
   }

   public Rect getRightProbe() {
      getCurrentRect().copyWithoutBottomTo(rightProbe);
      return rightProbe;
   }

   public Rect getLeftProbe() {
      getCurrentRect().copyWithoutBottomRightTo(leftProbe);
      return leftProbe;
   }

   public Rect getDownProbe() {
      getCurrentRect().copyWithoutRightTo(downProbe);
      return downProbe;
   }

   public Rect getUpProbe() {
      getCurrentRect().copyWithoutBottomRightTo(upProbe);
      return upProbe;
   }

   /**
    * Scans a new copy of area. firstCellValue only reads its rect, so this gives the same value as
    * passing area directly, as searchFromCurrent does.
    */
   public static int findTarget(Rect area, CellGrid grid, int mask) {
      Rect probe = new Rect();
      area.copyTo(probe);
      return firstCellValue(probe, grid, mask);
   }

   public int clipRight(int delta, CellGrid grid, int mask) {
      // Right and down pass wholeCell false, so a blocking cell is clipped through the grid's edge
      // rect methods. Left and up pass true and use the cell's full rect.
      return scanAlongX(getRightProbe(), delta, grid, mask, false);
   }

   public int clipLeft(int delta, CellGrid grid, int mask) {
      return scanAlongX(getLeftProbe(), delta, grid, mask, true);
   }

   public int clipDown(int delta, CellGrid grid, int mask) {
      return scanAlongY(getDownProbe(), delta, grid, mask, false);
   }

   public int clipUp(int delta, CellGrid grid, int mask) {
      return scanAlongY(getUpProbe(), delta, grid, mask, true);
   }

   public int findFromCurrent(CellGrid grid, int mask) {
      return findTarget(getCurrentRect(), grid, mask);
   }

   public int searchFromCurrent(CellGrid grid, int mask) {
      return firstCellValue(getCurrentRect(), grid, mask);
   }

   /**
    * Both rects are rebuilt first if dirty, so a pending change on either side is taken into
    * account.
    */
   public boolean intersects(FocusNavigator other) {
      return getCurrentRect().intersects(other.getCurrentRect());
   }

   /**
    * Cells are taken for the near edge and for x plus width and y plus height, with both ends
    * included, so a rect ending exactly on a cell boundary also checks the cell beyond it. Returns
    * 0 when no covered cell has flags under mask.
    */
   public static int firstCellValue(Rect area, CellGrid grid, int mask) {
      int col0 = grid.columnAt(area.x);
      int row0 = grid.rowAt(area.y);
      int col1 = grid.columnAt(area.x + area.width);
      int row1 = grid.rowAt(area.y + area.height);

      int i;
      int j;
      int value;
      // Columns form the outer loop, so with several flagged cells the leftmost column wins, then
      // the topmost cell in it.
      for (i = col0; i <= col1; ++i) {
         for (j = row0; j <= row1; ++j) {
            value = grid.getTileFlags(i, j, mask);
            if (value != 0) {
               return value;
            }
         }
      }

      return 0;
   }

   // Returns how far the area may move by delta before touching the first occupied cell.
   private static int scanAlongX(Rect area, int delta, CellGrid grid, int mask, boolean wholeCell) {
      int col0;
      int row0;
      int value;
      int col1;
      int row1;
      // Moving right, the area is stretched by delta towards the right and columns are visited
      // left to right, so the first hit is the nearest blocking column.
      if (delta > 0) {
         scanRect.set(area.x, area.y, area.width + delta, area.height);
         col0 = grid.columnAt(scanRect.x);
         row0 = grid.rowAt(scanRect.y);
         col1 = grid.columnAt(scanRect.x + scanRect.width);

         for (row1 = grid.rowAt(scanRect.y + scanRect.height); col0 <= col1; ++col0) {
            for (int j = row0; j <= row1; ++j) {
               value = grid.getTileFlags(col0, j, mask);
               if (value != 0) {
                  // wholeCell picks which rect of the hit cell the move is clipped against.
                  if (wholeCell) {
                     grid.cellRectInto(col0, j, hitRect);
                  } else {
                     grid.cellRectEdgeInto(col0, j, hitRect);
                  }

                  return clipAlongX(area, delta, hitRect);
               }
            }
         }
      } else if (delta < 0) {
         // Moving left, x shifts by delta and width grows by the same amount, so the swept rect
         // still ends where the area ends. Columns run right to left so the nearest cell is met
         // first.
         scanRect.set(area.x + delta, area.y, area.width - delta, area.height);
         col0 = grid.columnAt(scanRect.x);
         row0 = grid.rowAt(scanRect.y);
         col1 = grid.columnAt(scanRect.x + scanRect.width);

         for (row1 = grid.rowAt(scanRect.y + scanRect.height); col1 >= col0; --col1) {
            for (int j = row0; j <= row1; ++j) {
               value = grid.getTileFlags(col1, j, mask);
               if (value != 0) {
                  if (wholeCell) {
                     grid.cellRectInto(col1, j, hitRect);
                  } else {
                     grid.cellRectEdgeInto(col1, j, hitRect);
                  }

                  return clipAlongX(area, delta, hitRect);
               }
            }
         }
      }

      // A zero delta, or no flagged cell in the swept rect, allows the full move.
      return delta;
   }

   /**
    * Same search as scanAlongX with rows and columns swapped: rows are visited in travel order,
    * columns inside each row, and the hit cell's rect comes from the cellColRect methods.
    */
   private static int scanAlongY(Rect area, int delta, CellGrid grid, int mask, boolean wholeCell) {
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
               value = grid.getTileFlags(j, row0, mask);
               if (value != 0) {
                  if (wholeCell) {
                     grid.cellColRectInto(j, row0, hitRect);
                  } else {
                     grid.cellColRectEdgeInto(j, row0, hitRect);
                  }

                  return clipAlongY(area, delta, hitRect);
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
               value = grid.getTileFlags(j, row1, mask);
               if (value != 0) {
                  if (wholeCell) {
                     grid.cellColRectInto(j, row1, hitRect);
                  } else {
                     grid.cellColRectEdgeInto(j, row1, hitRect);
                  }

                  return clipAlongY(area, delta, hitRect);
               }
            }
         }
      }

      return delta;
   }

   /**
    * Sweeps the area along delta again, overlaps it with the hit cell and returns the gap between
    * the area's leading edge and that overlap. Moving right with x 10, width 20, delta 15 and an
    * overlap starting at 35 gives 35 minus 30, which is 5.
    */
   private static int clipAlongX(Rect area, int delta, Rect cell) {
      int result = delta;
      if (delta > 0) {
         scanRect.set(area.x, area.y, area.width + delta, area.height);
         scanRect.intersectInto(cell, scanBounds);
         if (!scanBounds.isEmpty()) {
            result = scanBounds.x - (scanRect.x + area.width);
         }
      } else if (delta < 0) {
         // Moving left with x 50, delta -15 and an overlap ending at 40 gives 40 minus 50, which
         // is -10. If the cell already overlaps the area itself the result changes sign. With no
         // overlap the full delta is kept.
         scanRect.set(area.x + delta, area.y, area.width - delta, area.height);
         scanRect.intersectInto(cell, scanBounds);
         if (!scanBounds.isEmpty()) {
            result = scanBounds.x + scanBounds.width - area.x;
         }
      }

      return result;
   }

   /**
    * Same rule as clipAlongX, along y. For example, y 10, height 20, delta 15 with a hit at y 35
    * gives 5.
    */
   private static int clipAlongY(Rect area, int delta, Rect cell) {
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
            // Moving up, the result is the overlap's bottom minus the area's top, which is zero or
            // below when the cell lies above the area.
            result = scanBounds.y + scanBounds.height - area.y;
         }
      }

      return result;
   }
}
