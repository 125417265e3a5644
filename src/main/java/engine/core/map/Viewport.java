package engine.core.map;

import javax.microedition.lcdui.Graphics;

import app.ui.geom.Rect;

/**
 * The map camera: a window of the world (top-left x, y) shown in a screen rect (screenX, screenY,
 * width, height). A shake offset, set by ScreenShake, moves what is drawn but not the window.
 */
public class Viewport {
	private int x;
	private int y;
	private int screenX;
	private int screenY;
	private int width;
	private int height;
	private int shakeX;
	private int shakeY;
	private Rect bounds = new Rect();

	public Viewport(int screenX, int screenY, int width, int height) {
		this.screenX = screenX;
		this.screenY = screenY;
		this.width = width;
		this.height = height;
	}

	public void reset() {
		setShake(0, 0);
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

	public void setOrigin(int screenX, int screenY) {
		this.screenX = screenX;
		this.screenY = screenY;
	}

	public void setShake(int dx, int dy) {
		shakeX = dx;
		shakeY = dy;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getScreenX() {
		return screenX;
	}

	public int getScreenY() {
		return screenY;
	}

	/** The world rect in view; the same Rect is returned each time. */
	public Rect bounds() {
		bounds.set(x, y, width, height);
		return bounds;
	}

	public int toScreenX(int worldX) {
		return worldX - x + screenX + shakeX;
	}

	public int toScreenY(int worldY) {
		return worldY - y + screenY + shakeY;
	}

	public int screenToWorldX(int sx) {
		return sx - screenX + x;
	}

	public int screenToWorldY(int sy) {
		return sy - screenY + y;
	}

	/** Outlines a world rect in the current colour. */
	public void drawRect(Graphics g, Rect r) {
		g.drawRect(toScreenX(r.x), toScreenY(r.y), r.width, r.height);
	}
}
