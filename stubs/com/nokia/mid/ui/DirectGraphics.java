/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * only the members this game uses. fillPolygon fills with the ARGB colour's alpha,
 * one scan line at a time as an RGB image (MicroEmulator's drawRGB does not blend), inside the
 * clip as a phone draws.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/** Fills the polygon, its edges included, blending argb by its alpha byte. */
	public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
		int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			top = Math.min(top, ys[yOff + i]);
			bottom = Math.max(bottom, ys[yOff + i]);
		}
		top = Math.max(top, g.getClipY());
		bottom = Math.min(bottom, g.getClipY() + g.getClipHeight() - 1);
		int[] row = new int[0];
		for (int y = top; y <= bottom; y++) {
			int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
			for (int i = 0; i < n; i++) {
				int x0 = xs[xOff + i], y0 = ys[yOff + i];
				int x1 = xs[xOff + (i + 1) % n], y1 = ys[yOff + (i + 1) % n];
				if (y < Math.min(y0, y1) || y > Math.max(y0, y1))
					continue;
				if (y0 == y1) {
					left = Math.min(left, Math.min(x0, x1));
					right = Math.max(right, Math.max(x0, x1));
				} else {
					int x = x0 + (x1 - x0) * (y - y0) / (y1 - y0);
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
			left = Math.max(left, g.getClipX());
			right = Math.min(right, g.getClipX() + g.getClipWidth() - 1);
			int width = right - left + 1;
			if (width <= 0)
				continue;
			if (row.length < width) {
				row = new int[width];
				for (int i = 0; i < width; i++)
					row[i] = argb;
			}
			g.drawImage(Image.createRGBImage(row, width, 1, true), left, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
