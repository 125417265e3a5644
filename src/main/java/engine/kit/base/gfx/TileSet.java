package engine.kit.base.gfx;

import app.ui.image.SpriteImage;
import engine.core.kit.graphics.Effect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A map's tile image cut into equal tiles, numbered row by row from the top left. */
public class TileSet {

	private final Effect tiles;

	private TileSet(Effect tiles) {
		this.tiles = tiles;
	}

	public static TileSet create(SpriteImage image, int tileWidth, int tileHeight) {
		Image i = image.getImage();
		return new TileSet(Effect.create(image, i.getHeight() / tileHeight, i.getWidth() / tileWidth));
	}

	/** Draws tile `tile` with its top left at x,y. */
	public void paint(Graphics g, int tile, int x, int y) {
		tiles.draw(g, tile, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
