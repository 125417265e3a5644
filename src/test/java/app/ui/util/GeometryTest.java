package app.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import harness.Phone;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GeometryTest {

	/** The glyph fonts draw index 0 rightmost, so a screen shows the array from its end. */
	private static String asDrawn(int[] glyphs) {
		StringBuffer shown = new StringBuffer();
		for (int i = glyphs.length - 1; i >= 0; i--) {
			shown.append(glyphs[i]);
		}
		return shown.toString();
	}

	@Test
	public void digitsReadRightAsTheScreensDrawThem() {
		assertArrayEquals(new int[] {5, 0, 3}, Geometry.toDigits(305));
		assertEquals("0", asDrawn(Geometry.toDigits(0)));
		// LevelMenuScreen's best time: minutes and seconds padded to two digits
		assertEquals("05", asDrawn(Geometry.toDigits(125 % 60, 2)));
		// FloatingText appends its own sign glyph
		assertEquals("42", asDrawn(Geometry.toDigits(-42)));
		assertEquals("200", asDrawn(Geometry.byteGlyphs((byte) 200)));
	}

	@Test
	public void aRecordIsSavedAndReadBackAndAbsentIsNull() throws Exception {
		Phone.boot();
		try {
			RecordStore.deleteRecordStore("i3test");
		} catch (Exception absent) {
		}
		assertNull(Geometry.loadRecord("i3test"));
		Geometry.saveRecord("i3test", new byte[] {1, 2, 3});
		Geometry.saveRecord("i3test", new byte[] {7, 8});
		assertArrayEquals("overwritten, not added", new byte[] {7, 8}, Geometry.loadRecord("i3test"));
		RecordStore.deleteRecordStore("i3test");
	}
}
