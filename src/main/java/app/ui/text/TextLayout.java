package app.ui.text;

import app.ui.draw.geom.FontMetrics;
import app.ui.draw.text.FontRenderer;

/** A text wrapped to a width by FontRenderer.render, one string a line. */
public class TextLayout {

	public final FontRenderer renderer;
	/** The lines, colour tags kept; none until the renderer fills them. */
	public String[] lines = new String[0];

	public TextLayout(FontRenderer renderer) {
		this.renderer = renderer;
	}

	public int lineCount() {
		return lines.length;
	}

	public int lineHeight(int line) {
		return renderer.font.getHeight();
	}

	/** The lines and the gaps between them. */
	public int totalHeight() {
		int h = 0;
		for (int i = 0; i < lines.length; i++) {
			h += lineHeight(i);
		}
		if (lines.length > 1) {
			h += (lines.length - 1) * renderer.lineGap();
		}
		return h;
	}

	public FontMetrics metrics() {
		FontMetrics m = new FontMetrics();
		m.height = totalHeight();
		return m;
	}
}
