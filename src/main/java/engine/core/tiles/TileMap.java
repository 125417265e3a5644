package engine.core.tiles;

import javax.microedition.lcdui.Graphics;

import app.ui.geom.Rect;
import app.ui.sprite.MenuCell;
import engine.kit.map.TileLayer;

/**
 * A small block of tiles drawn through a TileLayer (Platform's tiled block). The map is indexed
 * [column][row]; a cell holds 0 for nothing or n for image n-1.
 */
public class TileMap {
	private int tileWidth;
	private int tileHeight;
	private MenuCell[] images;
	private short[][] map;
	private TileLayer layer;
	private int stepX;
	private int stepY;

	public void setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
	}

	public void setTileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
	}

	public void setTiles(MenuCell[] images, short[][] map) {
		this.images = images;
		this.map = map;
	}

	public void setLayer(TileLayer layer) {
		this.layer = layer;
	}

	/** Takes the layer's spacing, which may have changed since the last draw. */
	public void prepare() {
		stepX = tileWidth + layer.spacing;
		stepY = tileHeight + layer.spacing;
	}

	/** Draws the block with the layer's window bottom-left at x, y. */
	public void draw(Graphics g, int x, int y) {
		int top = y - layer.height;
		for (int c = 0; c < map.length; c++) {
			for (int r = 0; r < map[c].length; r++) {
				if (map[c][r] <= 0) {
					continue;
				}
				int px = layer.padding + c * stepX;
				int py = layer.padding + r * stepY;
				// A flipped plane maps a tile's far edge to its left or top side.
				int sx = layer.toPixelX(layer.flipX ? px + tileWidth : px);
				int sy = layer.toPixelY(layer.flipY ? py + tileHeight : py);
				MenuCell image = images[map[c][r] - 1];
				Rect frame = image.getFrame(0);
				image.paintAt(g, x + sx - frame.x, top + sy - frame.y);
			}
		}
	}
}
