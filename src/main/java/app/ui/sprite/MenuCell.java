package app.ui.sprite;

import app.ui.core.sprite.SpriteData;
import app.ui.geom.Point;
import app.ui.geom.Rect;
import app.ui.image.SpriteImage;

import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite: an image and its frame data, with its own current animation, transform,
 * position and visibility. Copies share the image and the data.
 */
public class MenuCell {

	public SpriteData frameSet;
	private final SpriteImage image;
	/** The animation playing: {loop, frame, ticks, frame, ticks, ...}. */
	private int[] animation;
	/** The index in animation of the frame shown, and the ticks it has been shown. */
	private int step;
	private int ticks;
	private boolean finished;
	private int transform;
	private int x;
	private int y;
	private boolean visible = true;

	public MenuCell(SpriteImage image, SpriteData data) {
		this.image = image;
		this.frameSet = data;
		setFrame(0);
	}

	/** A new cell over the same image and data, with its own animation, position and transform. */
	public MenuCell(MenuCell cell) {
		this(cell.image, cell.frameSet);
	}

	/** Selects animation anim and restarts it. */
	public void setFrame(int anim) {
		animation = frameSet.getAnimation(anim);
		rewind();
	}

	public void rewind() {
		step = 1;
		ticks = 0;
		finished = false;
	}

	/** A MIDP transform (Sprite.TRANS_*): 0 none, 2 mirror, 5/3/6 rotations. */
	public void setTransform(int transform) {
		this.transform = transform;
	}

	/**
	 * Advances one tick. At the end of its last frame an animation is finished: a finishing one
	 * holds its last frame, a looping one starts over and is finished until the next tick.
	 */
	public void update() {
		if (finished && animation[0] == 0) {
			return;
		}
		finished = false;
		if (++ticks < animation[step + 1]) {
			return;
		}
		ticks = 0;
		if (step + 2 < animation.length) {
			step += 2;
		} else {
			finished = true;
			if (animation[0] == 1) {
				step = 1;
			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	/** The frame shown now. */
	public int getFrame() {
		return animation[step];
	}

	/** The frame's box relative to the anchor. */
	public Rect getFrame(int frame) {
		return frameSet.getFrameBounds(frame);
	}

	/** The box of the index-th frame of animation anim. */
	public Rect getFrame(int anim, int index) {
		return getFrame(frameSet.getAnimation(anim)[1 + 2 * index]);
	}

	/** The box of the frame shown now. */
	public Rect getSize() {
		return getFrame(getFrame());
	}

	/** Rect `rect` of the frame shown now, moved to the cell's position; null when there is none. */
	public Rect getRect(int rect) {
		return getRect(getFrame(), rect);
	}

	public Rect getRect(int frame, int rect) {
		Rect r = frameSet.getFrameRect(frame, rect);
		if (r != null) {
			r.x += x;
			r.y += y;
		}
		return r;
	}

	/** Point `point` of the frame shown now, moved to the cell's position. */
	public Point getPoint(int point) {
		return getPoint(getFrame(), point);
	}

	public Point getPoint(int frame, int point) {
		Point p = frameSet.getFramePoint(frame, point);
		if (p != null) {
			p.x += x;
			p.y += y;
		}
		return p;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/** The cell's x position. */
	public int getX() {
		return x;
	}

	/** The cell's y position. */
	public int getY() {
		return y;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Draws the frame shown now at the cell's position. */
	public void paint(Graphics g) {
		paintAt(g, x, y);
	}

	/** Draws the frame shown now at x,y, with the cell's transform, unless hidden. */
	public void paintAt(Graphics g, int x, int y) {
		if (visible) {
			draw(g, getFrame(), transform, x, y);
		}
	}

	public void draw(Graphics g, int frame, int transform, int x, int y) {
		frameSet.drawFrame(g, image.getImage(), frame, transform, x, y);
	}

	/**
	 * Draws a row of frames placed side by side, gap pixels apart, as a glyph string: frames[0]
	 * is the rightmost (the order Geometry.toDigits gives, least significant digit first). The
	 * anchor (Graphics.LEFT/HCENTER/RIGHT with TOP/VCENTER/BOTTOM) places the whole row.
	 */
	public void drawFrames(Graphics g, int[] frames, int x, int y, int gap, int anchor) {
		int width = -gap;
		int height = 0;
		for (int i = 0; i < frames.length; i++) {
			Rect r = getFrame(frames[i]);
			width += r.width + gap;
			height = Math.max(height, r.height);
		}
		x -= (anchor & Graphics.HCENTER) != 0 ? width / 2 : (anchor & Graphics.RIGHT) != 0 ? width : 0;
		y -= (anchor & Graphics.VCENTER) != 0 ? height / 2 : (anchor & Graphics.BOTTOM) != 0 ? height : 0;
		for (int i = frames.length - 1; i >= 0; i--) {
			Rect r = getFrame(frames[i]);
			draw(g, frames[i], 0, x - r.x, y - r.y);
			x += r.width + gap;
		}
	}
}
