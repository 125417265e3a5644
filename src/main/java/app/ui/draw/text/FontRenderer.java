package app.ui.draw.text;

import app.ui.core.text.FontCache;
import app.ui.text.TextLayout;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Wraps strings with one font and tag table. spacing is added after every character, gap
 * between lines.
 */
public class FontRenderer {

	public final Font font;
	final FontCache cache;
	final int spacing;
	private int gap;

	public FontRenderer(FontCache cache, Font font, int spacing, int gap) {
		this.cache = cache;
		this.font = font;
		this.spacing = spacing;
		this.gap = gap;
	}

	public int lineGap() {
		return gap;
	}

	public TextLayout render(String text, int width) {
		TextLayout layout = new TextLayout(this);
		layout.lines = wrap(text, width, font, spacing, cache);
		return layout;
	}

	/**
	 * Replaces the replacement tags, then breaks the text at each "\n" and before any character
	 * that would pass width (Chinese text has no spaces to break at). Colour tags stay in the
	 * lines and take no width. A line holds at least one character, and a "\n" ends a line, so a
	 * last "\n" adds no empty line.
	 */
	public static String[] wrap(String text, int width, Font font, int spacing, FontCache cache) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			Object tag = cache.get(text, i);
			if (tag instanceof String) {
				sb.append((String) tag);
				i += FontCache.tagLength() - 1;
			} else {
				sb.append(text.charAt(i));
			}
		}
		text = sb.toString();
		Vector lines = new Vector();
		int start = 0;
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				w = 0;
			} else if (cache.get(text, i) != null) {
				i += FontCache.tagLength() - 1;
			} else {
				int cw = font.charWidth(c) + spacing;
				if (w > 0 && w + cw > width) {
					lines.addElement(text.substring(start, i));
					start = i;
					w = 0;
				}
				w += cw;
			}
		}
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Width of a wrapped line, its colour tags left out. */
	int lineWidth(String line) {
		int w = 0;
		for (int i = 0; i < line.length(); i++) {
			if (cache.get(line, i) != null) {
				i += FontCache.tagLength() - 1;
			} else {
				w += font.charWidth(line.charAt(i)) + spacing;
			}
		}
		return w;
	}
}
