package app.ui.geom;

import javax.microedition.lcdui.game.Sprite;

/**
 * A mutable int rectangle: top-left x, y and a width and height. Sprite boxes are kept relative
 * to the sprite's anchor and moved into place with mirror and translate.
 */
public class Rect {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public Rect(Rect r) {
		set(r);
	}

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void set(Rect r) {
		set(r.x, r.y, r.width, r.height);
	}

	public void copyTo(Rect dst) {
		dst.set(this);
	}

	/*
	 * Probe areas for a move, which FocusNavigator scans cell by cell with the right and bottom
	 * edges included. Each drops the edge that the scan would otherwise count although the box
	 * only touches it there (the floor under a box that moves along x or up, the wall right of a
	 * box that moves left, up or down), and keeps the edge the move goes towards.
	 */

	/** The box less its bottom line: the probe of a move to the right. */
	public void copyWithoutBottomTo(Rect dst) {
		dst.set(x, y, width, height - 1);
	}

	/** The box less its bottom line and its right column: the probe of a move to the left or up. */
	public void copyWithoutBottomRightTo(Rect dst) {
		dst.set(x, y, width - 1, height - 1);
	}

	/** The box less its right column: the probe of a move down. */
	public void copyWithoutRightTo(Rect dst) {
		dst.set(x, y, width - 1, height);
	}

	/**
	 * Applies a sprite transform to a box kept relative to the anchor: TRANS_MIRROR mirrors it
	 * about the anchor's vertical line, 0 leaves it. FocusNavigator passes the sprite's
	 * transform here.
	 */
	public void mirror(int transform) {
		if (transform == Sprite.TRANS_MIRROR) {
			x = -x - width;
		}
	}

	/** Moves a box kept relative to its anchor to the anchor at (ax, ay). */
	public void translate(int ax, int ay) {
		x += ax;
		y += ay;
	}

	public int centerX() {
		return x + width / 2;
	}

	public int getRight() {
		return x + width;
	}

	public int getBottom() {
		return y + height;
	}

	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	public boolean intersects(Rect r) {
		return x < r.x + r.width && r.x < x + width && y < r.y + r.height && r.y < y + height;
	}

	/** Writes the overlap of this and r into out; out is empty when they do not overlap. */
	public void intersectInto(Rect r, Rect out) {
		int left = Math.max(x, r.x);
		int top = Math.max(y, r.y);
		out.set(left, top, Math.min(x + width, r.x + r.width) - left, Math.min(y + height, r.y + r.height) - top);
	}
}
