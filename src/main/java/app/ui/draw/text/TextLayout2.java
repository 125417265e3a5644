package app.ui.draw.text;

import app.ui.core.text.FontCache;
import app.ui.geom.Rect;
import app.ui.text.TextLayout;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Paints one TextLayout, line under line from y, each line placed at x by the anchor's LEFT,
 * HCENTER or RIGHT bit, in the colours its tags set. A layout given delimiters (the dialog
 * boxes) types its text out, one more character on each paint; any other shows its whole text.
 */
public class TextLayout2 {

	private TextLayout body;
	private byte[] delimiters;
	/** Colour of text before its first tag. */
	private int color = 0xFFFFFF;
	/** Colour this layout's text starts in. */
	private int startColor;
	/** Colour reached by the last walk. */
	private int ink;
	private int shown;
	private int length;

	/**
	 * Makes the layout type its text out. The two bytes the callers pass ({-1,-2}) are kept but
	 * not read: nothing shows what they select.
	 */
	public void setDelimiters(byte[] delimiters) {
		this.delimiters = delimiters;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLayout(TextLayout layout) {
		body = layout;
		startColor = color;
		shown = 0;
		length = walk(null, 0, 0, 0, null, Integer.MAX_VALUE);
	}

	public TextLayout getBody() {
		return body;
	}

	/** Types one more character. */
	public void nextFrame() {
		if (shown < length) {
			shown++;
		}
	}

	/** Ends the typing: the whole text shows. */
	public void showAll() {
		shown = length;
	}

	public boolean isDone() {
		return delimiters == null || shown >= length;
	}

	/** Lets the text start in the colour another line ended in. */
	public void setStartColor(int color) {
		startColor = color;
	}

	/** The colour the text ends in. */
	public int getEndColor() {
		walk(null, 0, 0, 0, null, Integer.MAX_VALUE);
		return ink;
	}

	/** clip, when given, skips the lines that fall outside it. */
	public void paintAt(Graphics g, int x, int y, int anchor, Rect clip) {
		if (body == null) {
			return;
		}
		walk(g, x, y, anchor, clip, isDone() ? length : shown);
		nextFrame();
	}

	/** Walks the first limit characters, painting them when g is given; returns how many it walked. */
	private int walk(Graphics g, int x, int y, int anchor, Rect clip, int limit) {
		FontRenderer r = body.renderer;
		Font font = r.font;
		int h = font.getHeight();
		int count = 0;
		ink = startColor;
		for (int i = 0; i < body.lines.length && count < limit; i++) {
			String line = body.lines[i];
			boolean visible = g != null && (clip == null || (y < clip.y + clip.height && y + h > clip.y));
			int cx = x;
			if ((anchor & Graphics.HCENTER) != 0) {
				cx -= r.lineWidth(line) / 2;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				cx -= r.lineWidth(line);
			}
			for (int j = 0; j < line.length() && count < limit; j++) {
				Object tag = r.cache.get(line, j);
				if (tag != null) {
					if (tag instanceof Integer) {
						ink = ((Integer) tag).intValue();
					}
					j += FontCache.tagLength() - 1;
					continue;
				}
				char c = line.charAt(j);
				if (visible) {
					g.setColor(ink);
					g.drawChar(c, cx, y, Graphics.TOP | Graphics.LEFT);
				}
				cx += font.charWidth(c) + r.spacing;
				count++;
			}
			y += h + r.lineGap();
		}
		return count;
	}
}
