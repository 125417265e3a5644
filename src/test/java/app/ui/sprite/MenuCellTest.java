package app.ui.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.core.io.ResourceFile;
import app.ui.core.sprite.SpriteData;
import app.ui.image.SpriteImage;
import harness.Phone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuCellTest {

	private static final int[] COLOURS = {0xff0000, 0x00ff00, 0x0000ff};
	private MenuCell cell;

	/** Three 2x1 frames of one red, green and blue image (test data rtest/cell.sprite). */
	@Before
	public void setUp() {
		Phone.boot();
		int[] rgb = new int[6];
		for (int i = 0; i < 6; i++) {
			rgb[i] = COLOURS[i / 2];
		}
		SpriteImage image = new SpriteImage(Image.createRGBImage(rgb, 6, 1, false));
		cell = new MenuCell(image, new SpriteData(new ResourceFile("/rtest").getBlock("cell.sprite")));
	}

	/** Animation 0 finishes: frame 0 for 2 ticks, frame 1 for 1, then it holds frame 1. */
	@Test
	public void aFinishingAnimationHoldsItsLastFrame() {
		cell.update();
		assertEquals(0, cell.getFrame());
		cell.update();
		assertFalse(cell.isFinished());
		cell.update();
		cell.update();
		assertTrue(cell.isFinished());
		assertEquals(1, cell.getFrame());
	}

	/** Animation 1 loops frames 2, 0: finished on the tick it starts over, then playing again. */
	@Test
	public void aLoopingAnimationStartsOver() {
		cell.setFrame(1);
		cell.update();
		assertFalse(cell.isFinished());
		cell.update();
		assertTrue(cell.isFinished());
		assertEquals(2, cell.getFrame());
		cell.update();
		assertFalse(cell.isFinished());
		assertEquals(0, cell.getFrame());
	}

	/** LevelBackground's "got/total" strings: index 0 is drawn rightmost. */
	@Test
	public void drawFramesPutsTheFirstFrameRightmost() {
		Image screen = Image.createImage(6, 1);
		cell.drawFrames(screen.getGraphics(), new int[] {0, 2, 1}, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] px = new int[6];
		screen.getRGB(px, 0, 6, 0, 0, 6, 1);
		assertEquals(COLOURS[1], px[0] & 0xffffff);
		assertEquals(COLOURS[2], px[2] & 0xffffff);
		assertEquals(COLOURS[0], px[5] & 0xffffff);
	}
}
