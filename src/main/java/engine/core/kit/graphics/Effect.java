package engine.core.kit.graphics;

import app.ui.image.SpriteImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A glyph-strip font: one image cut into rows x columns equal glyphs, numbered row by row from
 * the top left.
 */
public class Effect {

	private final Image image;
	private final int columns;
	private final int glyphWidth;
	private final int glyphHeight;

	private Effect(Image image, int rows, int columns) {
		this.image = image;
		this.columns = columns;
		this.glyphWidth = image.getWidth() / columns;
		this.glyphHeight = image.getHeight() / rows;
	}

	public static Effect create(SpriteImage image, int rows, int columns) {
		return new Effect(image.getImage(), rows, columns);
	}

	/** Draws one glyph with a MIDP transform, placed by anchor as an image is. */
	public void draw(Graphics g, int glyph, int transform, int x, int y, int anchor) {
		g.drawRegion(image, glyph % columns * glyphWidth, glyph / columns * glyphHeight, glyphWidth, glyphHeight, transform, x, y, anchor);
	}

	/**
	 * Draws a glyph string, gap pixels between glyphs: glyphs[0] is the rightmost (the order
	 * Geometry.toDigits gives, least significant digit first). The anchor places the whole string.
	 */
	public void draw(Graphics g, int[] glyphs, int x, int y, int gap, int anchor) {
		int step = glyphWidth + gap;
		int width = glyphs.length * step - gap;
		x -= (anchor & Graphics.HCENTER) != 0 ? width / 2 : (anchor & Graphics.RIGHT) != 0 ? width : 0;
		y -= (anchor & Graphics.VCENTER) != 0 ? glyphHeight / 2 : (anchor & Graphics.BOTTOM) != 0 ? glyphHeight : 0;
		for (int i = glyphs.length - 1; i >= 0; i--, x += step) {
			draw(g, glyphs[i], 0, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
