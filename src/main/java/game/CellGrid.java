package game;

import javax.microedition.lcdui.Graphics;

import app.ui.geom.Rect;
import engine.core.map.Viewport;
import engine.kit.base.gfx.TileSet;
import engine.kit.map.TileLayer;

/**
 * The level's tile map, seen through its Viewport. Cells are indexed [column][row]; each short is
 * flags << 8 | image, image 0 being empty and n the TileSet's tile n-1. Flags: 1 air, 2/4/64
 * solid, 8 hurt, 16 kill, 32 one-way (holds only from above). Cells outside the map have no flags.
 */
public class CellGrid {
    private int tileWidth;
    private int tileHeight;
    private Viewport view;
    private TileSet tileSet;
    private short[][] cells;
    private TileLayer layer;
    private int minX, minY, maxX, maxY;
    // Visible cell range, recomputed by refresh.
    private int col0, row0, col1, row1;

    public CellGrid(int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public void setViewport(Viewport view) {
        this.view = view;
    }

    public Viewport getView() {
        return view;
    }

    public void setTiles(TileSet tileSet, short[][] cells) {
        this.tileSet = tileSet;
        this.cells = cells;
        clearViewLimit();
    }

    public void setLayer(TileLayer layer) {
        this.layer = layer;
    }

    public TileLayer getLayer() {
        return layer;
    }

    public void clear() {
        tileSet = null;
        cells = null;
        clearViewLimit();
    }

    public boolean isReady() {
        return cells != null && view != null;
    }

    /** Tile size. */
    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getColumnCount() {
        return cells == null ? 0 : cells.length;
    }

    public int getRowCount() {
        return cells == null || cells.length == 0 ? 0 : cells[0].length;
    }

    /** Level size in pixels. */
    public int getPixelWidth() {
        return getColumnCount() * tileWidth;
    }

    public int getPixelHeight() {
        return getRowCount() * tileHeight;
    }

    /** World pixel x to column; pixels left of the map give negative columns. */
    public int columnAt(int px) {
        return (px < 0 ? px - tileWidth + 1 : px) / tileWidth;
    }

    public int rowAt(int py) {
        return (py < 0 ? py - tileHeight + 1 : py) / tileHeight;
    }

    /** Column or row to world pixels. */
    public int toPixelX(int col) {
        return col * tileWidth;
    }

    public int toPixelY(int row) {
        return row * tileHeight;
    }

    /** Column or row to screen pixels. */
    public int columnX(int col) {
        return view.toScreenX(toPixelX(col));
    }

    public int rowY(int row) {
        return view.toScreenY(toPixelY(row));
    }

    public int cellValue(int col, int row) {
        if (col < 0 || row < 0 || col >= getColumnCount() || row >= getRowCount()) {
            return 0;
        }
        return cells[col][row];
    }

    public int getTileFlags(int col, int row, int mask) {
        return (cellValue(col, row) >> 8) & mask;
    }

    /** The whole cell, in world pixels. */
    public void cellRectInto(int col, int row, Rect out) {
        out.set(toPixelX(col), toPixelY(row), tileWidth, tileHeight);
    }

    /** The part of the cell that blocks: a one-way tile's top line, any other tile's whole cell. */
    public void cellRectEdgeInto(int col, int row, Rect out) {
        cellRectInto(col, row, out);
        if (getTileFlags(col, row, 70) == 0 && getTileFlags(col, row, 32) != 0) {
            out.height = 1;
        }
    }

    public void cellColRectInto(int col, int row, Rect out) {
        cellRectInto(col, row, out);
    }

    public void cellColRectEdgeInto(int col, int row, Rect out) {
        cellRectEdgeInto(col, row, out);
    }

    /** Limits the view (and the player's x) to a pixel rect; clearViewLimit gives back the map. */
    public void limitView(int left, int top, int right, int bottom) {
        minX = left;
        minY = top;
        maxX = right;
        maxY = bottom;
    }

    public void clearViewLimit() {
        limitView(0, 0, getPixelWidth(), getPixelHeight());
    }

    public int getLeftBound() {
        return minX;
    }

    public int getRightBound() {
        return maxX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    /**
     * Keeps the view inside the bounds (at the left or top one when the map is smaller than the
     * view) and finds the cells it shows.
     */
    public void refresh() {
        if (!isReady()) {
            return;
        }
        int x = Math.max(minX, Math.min(view.getX(), maxX - view.getWidth()));
        int y = Math.max(minY, Math.min(view.getY(), maxY - view.getHeight()));
        view.setPosition(x, y);
        col0 = Math.max(0, columnAt(x));
        row0 = Math.max(0, rowAt(y));
        col1 = Math.min(getColumnCount() - 1, columnAt(x + view.getWidth() - 1));
        row1 = Math.min(getRowCount() - 1, rowAt(y + view.getHeight() - 1));
    }

    public void paint(Graphics g) {
        if (!isReady() || tileSet == null) {
            return;
        }
        for (int col = col0; col <= col1; col++) {
            for (int row = row0; row <= row1; row++) {
                int image = cells[col][row] & 0xFF;
                if (image > 0) {
                    tileSet.paint(g, image - 1, columnX(col), rowY(row));
                }
            }
        }
    }
}
