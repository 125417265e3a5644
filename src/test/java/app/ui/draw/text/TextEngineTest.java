/*
 * Tests the text engine as the game sets it up: a font cache of colour and replacement tags, and a
 * renderer that wraps text to a width. The help page is wrapped to the help box without losing
 * characters, tags take no width, and a replacement tag is expanded before wrapping. RenderState
 * scrolls a long layout to its clamped end and rolls ending text until it has passed; TextLayout2
 * types dialog out one character per paint.
 */
package app.ui.draw.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.core.text.FontCache;
import app.ui.geom.Rect;
import app.ui.text.TextLayout;
import game.GameInfo;
import harness.Phone;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

public class TextEngineTest {

	private static final int YELLOW = 16514561;
	private static final int MAGENTA = 16646651;
	/** GameCanvas.goToHelpLayout's box on a 176x208 screen: gameWidth - 20 by gameHeight - 100. */
	private static final int BOX_W = 156;
	private static final int BOX_H = 108;
	private FontRenderer renderer;
	private Font font;

	/** The text engine as GameCanvas and TextPanel.init set it up. */
	@Before
	public void setUp() {
		Phone.boot();
		// Tag names are two characters after the backslash, as in y1, y2 and yy.
		FontCache.setNameLength(2);
		FontCache cache = new FontCache();
		cache.putColor("y1", YELLOW);
		cache.putColor("y2", MAGENTA);
		// yy is a replacement tag whose text is put in its place before wrapping.
		cache.put("yy", "hahahahahahah");
		font = Font.getFont(0, 0, 8);
		renderer = new FontRenderer(cache, font, 0, 2);
	}

	/** The course-info help page, joined as TextPanel.joinLines does and wrapped to the help box. */
	private TextLayout helpPage() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < GameInfo.courseInfo[0].length; i++) {
			sb.append(GameInfo.courseInfo[0][i] + "\n");
		}
		return renderer.render(sb.toString(), BOX_W);
	}

	@Test
	public void helpPageWrapsToTheBoxKeepingEveryCharacter() {
		TextLayout layout = helpPage();
		StringBuffer all = new StringBuffer();
		StringBuffer expected = new StringBuffer();
		for (int i = 0; i < layout.lineCount(); i++) {
			String line = layout.lines[i];
			assertTrue(line, renderer.lineWidth(line) <= BOX_W);
			all.append(line);
			// The tagged long line breaks only where its next character would pass the box.
			if (line.startsWith("\\y1本游戏")) {
				// The next line's first character would have fit if the break had come later than
				// needed.
				assertTrue(renderer.lineWidth(line) + font.charWidth(layout.lines[i + 1].charAt(0)) > BOX_W);
			}
		}
		for (int i = 0; i < GameInfo.courseInfo[0].length; i++) {
			expected.append(GameInfo.courseInfo[0][i]);
		}
		assertEquals(expected.toString(), all.toString());
		assertTrue(layout.lineCount() > GameInfo.courseInfo[0].length);
		// A colour tag takes no width.
		assertEquals(font.stringWidth("数学"), renderer.lineWidth("\\y1数学"));
	}

	@Test
	public void replacementTagIsExpandedBeforeWrapping() {
		// One pixel short of the expanded text's width forces exactly one break.
		String[] lines = FontRenderer.wrap("\\yy", font.stringWidth("hahahahahahah") - 1, font, 0, renderer.cache);
		assertEquals(2, lines.length);
		assertEquals("hahahahahahah", lines[0] + lines[1]);
	}

	@Test
	public void longTextScrollsToItsEndAndStops() {
		TextLayout layout = helpPage();
		RenderState state = new RenderState();
		state.setRender(layout);
		state.setBounds(new Rect(0, 0, BOX_W, BOX_H));
		assertTrue(layout.totalHeight() > BOX_H);
		assertFalse(state.hasTextAbove());
		assertTrue(state.hasTextBelow());
		// 200 steps of 4 scroll far more than the text's height, so the offset must stop at its
		// end.
		for (int i = 0; i < 200; i++) {
			state.setOffset(-4, true);
		}
		// The clamped end puts the text's bottom on the box's bottom: 108 minus the total height.
		assertEquals(BOX_H - layout.totalHeight(), state.getBaseY());
		assertTrue(state.hasTextAbove());
		assertFalse(state.hasTextBelow());
		state.setOffset(4, true);
		assertEquals(BOX_H + 4 - layout.totalHeight(), state.getBaseY());
	}

	@Test
	public void endingTextRollsThroughTheBoxThenReportsDone() {
		TextLayout layout = renderer.render(GameInfo.endText[0], 240);
		RenderState state = new RenderState();
		state.setRender(layout);
		state.setBounds(new Rect(0, 0, 240, 320));
		state.setState((byte) 3);
		int ticks = 0;
		// Unclamped rolling in state 3 moves 2 pixels a tick.
		while (!state.hasRolledPast()) {
			state.setOffset(-2, false);
			ticks++;
		}
		// The tick count is (320 + height)/2 rounded up, as if the text starts at the box's bottom
		// and stops once its last line passes the top.
		assertEquals((320 + layout.totalHeight() + 1) / 2, ticks);
		state.setOffset(-2, false);
		assertEquals(-layout.totalHeight(), state.getBaseY());
	}

	@Test
	public void dialogTextTypesOutAndCarriesItsColour() {
		TextLayout2 typed = new TextLayout2();
		// With delimiters set, the layout types out: each paint shows one more of the three
		// visible characters a, b, c.
		typed.setDelimiters(new byte[] {-1, -2});
		typed.setLayout(renderer.render("\\y1ab\\y2c", 200));
		// The end colour is the last tag's colour, y2, not the first.
		assertEquals(MAGENTA, typed.getEndColor());
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(200, 40);
		for (int i = 0; i < 3; i++) {
			assertFalse(typed.isDone());
			typed.paintAt(image.getGraphics(), 0, 0, 20, null);
		}
		assertTrue(typed.isDone());
		TextLayout2 plain = new TextLayout2();
		plain.setLayout(renderer.render("\\y1ab", 200));
		// Without delimiters set, the layout counts as done at once.
		assertTrue(plain.isDone());
	}
}
