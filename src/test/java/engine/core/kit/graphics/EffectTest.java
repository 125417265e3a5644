/*
 * Checks that Effect draws a number the way the score display does. Geometry.toDigits turns 120
 * into glyph indices stored least significant first, and the glyph font then lays them out with
 * the most significant digit on the left, centred on the anchor x.
 */
package engine.core.kit.graphics;

import static org.junit.Assert.assertEquals;

import app.ui.image.SpriteImage;
import app.ui.util.Geometry;
import harness.Phone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EffectTest {

	/** A number drawn as PlayScreen draws its score: toDigits, then the glyph font. */
	@Test
	public void drawsANumberMostSignificantDigitLeft() {
		Phone.boot();
		int[] colours = {0xff0000, 0x00ff00, 0x0000ff};
		int[] strip = new int[6];
		for (int i = 0; i < 6; i++) {
			strip[i] = colours[i / 2];
		}
		Effect digits = Effect.create(new SpriteImage(Image.createRGBImage(strip, 6, 1, false)), 1, 3);
		Image screen = Image.createImage(8, 1);
		// 120 centred on x 4: glyphs "1", "2", "0" fill columns 1 to 6.
		digits.draw(screen.getGraphics(), Geometry.toDigits(120), 4, 0, 0, Graphics.TOP | Graphics.HCENTER);
		int[] px = new int[8];
		screen.getRGB(px, 0, 8, 0, 0, 8, 1);
		// A new mutable image starts white, so column 0, left of the six drawn columns, stays
		// white; each other check samples one pixel inside a two-pixel-wide glyph.
		assertEquals(0xffffff, px[0] & 0xffffff);
		assertEquals(colours[1], px[1] & 0xffffff);
		assertEquals(colours[2], px[3] & 0xffffff);
		assertEquals(colours[0], px[6] & 0xffffff);
	}
}
