package app.ui.core.sprite;

import app.ui.core.io.DataBlock;
import app.ui.geom.Point;
import app.ui.geom.Rect;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frames and animations of one sprite, parsed from a ".sprite" entry. The entry is ASCII
 * text: records, each a letter followed by integers, separated by any other characters.
 * <pre>
 * f X Y W H OX OY     a frame: region X,Y,W,H of the image, its top-left drawn at anchor+OX,OY
 * r X Y W H           a rect of the last frame, relative to the anchor
 * p X Y               a point of the last frame, relative to the anchor
 * a L F D F D ...     an animation: L 1 loops, 0 finishes; frame F shown for D ticks, ...
 * </pre>
 * Frames, rects, points and animations are numbered from 0 in the order they appear.
 */
public class SpriteData {

	private final Vector frames = new Vector();
	private final Vector rects = new Vector();
	private final Vector points = new Vector();
	private final Vector animations = new Vector();

	public SpriteData(DataBlock block) {
		byte[] b = block.getBytes();
		int[] v = new int[256];
		int n = 0;
		int tag = 0;
		for (int i = 0; i <= b.length; i++) {
			int c = i < b.length ? b[i] : 'z';
			if (c >= 'a' && c <= 'z') {
				add(tag, v, n);
				tag = c;
				n = 0;
			} else if (c == '-' || c >= '0' && c <= '9') {
				int value = c == '-' ? 0 : c - '0';
				while (i + 1 < b.length && b[i + 1] >= '0' && b[i + 1] <= '9') {
					value = value * 10 + b[++i] - '0';
				}
				v[n++] = c == '-' ? -value : value;
			}
		}
	}

	private void add(int tag, int[] v, int n) {
		int[] values = new int[n];
		System.arraycopy(v, 0, values, 0, n);
		if (tag == 'f') {
			frames.addElement(values);
			rects.addElement(new Vector());
			points.addElement(new Vector());
		} else if (tag == 'r') {
			((Vector) rects.lastElement()).addElement(values);
		} else if (tag == 'p') {
			((Vector) points.lastElement()).addElement(values);
		} else if (tag == 'a') {
			animations.addElement(values);
		}
	}

	private static int[] item(Vector list, int frame, int index) {
		Vector v = (Vector) list.elementAt(frame);
		return index < v.size() ? (int[]) v.elementAt(index) : null;
	}

	/** The frame's box relative to the anchor, as a new Rect. */
	public Rect getFrameBounds(int frame) {
		int[] f = (int[]) frames.elementAt(frame);
		return new Rect(f[4], f[5], f[2], f[3]);
	}

	/** Rect `rect` of the frame relative to the anchor, as a new Rect; null when there is none. */
	public Rect getFrameRect(int frame, int rect) {
		int[] r = item(rects, frame, rect);
		return r == null ? null : new Rect(r[0], r[1], r[2], r[3]);
	}

	/** Point `point` of the frame relative to the anchor, as a new Point; null when there is none. */
	public Point getFramePoint(int frame, int point) {
		int[] p = item(points, frame, point);
		return p == null ? null : new Point(p[0], p[1]);
	}

	/** The animation as {loop, frame, ticks, frame, ticks, ...}. */
	public int[] getAnimation(int animation) {
		return (int[]) animations.elementAt(animation);
	}

	/**
	 * Draws the frame with a MIDP transform (Sprite.TRANS_*) applied around the anchor x,y: the
	 * box OX,OY,W,H is mirrored and rotated with the image.
	 */
	public void drawFrame(Graphics g, Image image, int frame, int transform, int x, int y) {
		int[] f = (int[]) frames.elementAt(frame);
		int left = f[4];
		int top = f[5];
		int s;
		// TRANS_* bits: 2 mirrors x, 1 mirrors y, then 4 swaps the axes.
		if ((transform & 2) != 0) {
			left = -left - f[2];
		}
		if ((transform & 1) != 0) {
			top = -top - f[3];
		}
		if ((transform & 4) != 0) {
			s = left;
			left = top;
			top = s;
		}
		g.drawRegion(image, f[0], f[1], f[2], f[3], transform, x + left, y + top, Graphics.TOP | Graphics.LEFT);
	}
}
