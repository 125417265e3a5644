package engine.core.view;

import app.ui.draw.ScreenConfig;
import app.ui.geom.Rect;

/** The cutscene camera: a screen rect showing a world window, the view, of the same size. */
public class Camera {
	private Rect screen;
	private Rect view;
	private int shakeX;
	private int shakeY;

	/** The whole screen, showing the world from 0, 0. */
	public Camera() {
		this(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
	}

	public Camera(int x, int y, int width, int height) {
		screen = new Rect(x, y, width, height);
		view = new Rect(0, 0, width, height);
	}

	public Rect getScreen() {
		return screen;
	}

	public Rect getView() {
		return view;
	}

	public void setViewPosition(int x, int y) {
		view.x = x;
		view.y = y;
	}

	public int getViewX() {
		return view.x;
	}

	public int getViewY() {
		return view.y;
	}

	public void setScreenPosition(int x, int y) {
		screen.x = x;
		screen.y = y;
	}

	public int getScreenX() {
		return screen.x;
	}

	public int getScreenY() {
		return screen.y;
	}

	/** Resizes both rects. */
	public void setSize(int width, int height) {
		screen.width = view.width = width;
		screen.height = view.height = height;
	}

	public void setViewX(int x) {
		view.x = x;
	}

	public void setViewY(int y) {
		view.y = y;
	}

	public void setScreenX(int x) {
		screen.x = x;
	}

	public void setScreenY(int y) {
		screen.y = y;
	}

	/** A world origin kept inside the world, which starts at 0. */
	public int clampX(int x) {
		return Math.max(0, x);
	}

	public int clampY(int y) {
		return Math.max(0, y);
	}

	public void setShake(int dx, int dy) {
		shakeX = dx;
		shakeY = dy;
	}

	public int worldToScreenX(int wx) {
		return wx - view.x + screen.x + shakeX;
	}

	public int worldToScreenY(int wy) {
		return wy - view.y + screen.y + shakeY;
	}
}
