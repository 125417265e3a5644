package engine.kit.base.gfx;

import javax.microedition.lcdui.Graphics;

/**
 * A band size pixels thick whose colour runs from the first colour at one edge to the second at
 * the other (flip swaps the edges). Unblended bands are the first colour throughout.
 */
public class BorderEffect {
	private int size;
	private boolean blend;
	private int from;
	private int to;

	public BorderEffect(int size, boolean blend) {
		this.size = size;
		this.blend = blend;
	}

	public void setColors(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public int size() {
		return size;
	}

	/** A band len long running right from x, y; its colour changes downwards. */
	public void paintHorizontal(Graphics g, int x, int y, int len, boolean flip) {
		for (int i = 0; i < size; i++) {
			g.setColor(colorAt(flip ? size - 1 - i : i));
			g.drawLine(x, y + i, x + len - 1, y + i);
		}
	}

	/** A band len long running down from x, y; its colour changes rightwards. */
	public void paintVertical(Graphics g, int x, int y, int len, boolean flip) {
		for (int i = 0; i < size; i++) {
			g.setColor(colorAt(flip ? size - 1 - i : i));
			g.drawLine(x + i, y, x + i, y + len - 1);
		}
	}

	private int colorAt(int i) {
		if (!blend || size < 2) {
			return from;
		}
		int color = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			int a = (from >> shift) & 0xFF;
			int b = (to >> shift) & 0xFF;
			color |= (a + (b - a) * i / (size - 1)) << shift;
		}
		return color;
	}
}
