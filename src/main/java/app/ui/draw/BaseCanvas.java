/*
 * Full-screen canvas base that sets up a fixed 240x320 configuration, builds the screen manager,
 * scene, pointer and touch handlers, and runs a frame loop on its own thread. Each frame calls
 * update, then repaint and serviceRepaints, which drive paint: screens first, then the scene, then
 * the subclass's onRender. Key events go to the screen manager. Pointer events are offered to the
 * pointer handler, then the touch handler, then the scene. The handler fields are static, so the
 * most recently constructed canvas replaces them for all code.
 */
package app.ui.draw;

import com.nokia.mid.ui.FullCanvas;

import app.ui.input.DisplayParams;
import app.ui.input.PointerHandler;
import app.ui.input.ScreenManager;
import app.ui.input.SceneHandler;
import app.ui.input.TouchHandler;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas
		extends FullCanvas
		implements Runnable {

	public static int frameDelay = 80;
	/**
	 * Computed once at class load from the initial 80 ms: 1000 / 80 = 12, plus 1 gives 13. Later
	 * changes to frameDelay leave it unchanged.
	 */
	public static final byte ticksPerSecond = (byte)(1000 / frameDelay + 1);
	/**
	 * The running loop checks this on each pass and stops once the field no longer names that
	 * thread.
	 */
	protected volatile Thread loopThread;
	protected long lastFrameTime;

	public static ScreenManager screens;
	public static SceneHandler scene;

	public static PointerHandler pointerHandler;
	public static TouchHandler touchHandler;

	public static Graphics currentGraphics;
	public static int leftSoftKey;

	/**
	 * The screen size is set before any handler is built, and screens must exist before the
	 * pointer and touch handlers, which receive it.
	 */
	public BaseCanvas() {
		ScreenConfig.setScreenSize(240, 320);
		ScreenConfig.setDefaultLayout();

		initCanvas();

		screens = createScreens();
		scene = createScene();
		pointerHandler = createPointerHandler(screens);
		touchHandler = createTouchHandler(screens);

		Painter.initFonts();
	}

	protected ScreenManager createScreens() {
		// When reverseOrder is set, the left soft key ends up as -7.
		leftSoftKey = -6;
		int rightKey = -7;
		// swap the two soft key codes
		if (ScreenConfig.reverseOrder) {
			int leftKey = leftSoftKey;
			leftSoftKey = rightKey;
			rightKey = leftKey;
		}
		return ScreenManager.create(this, DisplayParams.of(leftSoftKey, rightKey, 0));
	}

	protected SceneHandler createScene() {
		return ScreenManager.createSceneHandler(this, DisplayParams.defaultParams());
	}

	protected PointerHandler createPointerHandler(ScreenManager screens) {
		return new PointerHandler(screens);
	}

	protected TouchHandler createTouchHandler(ScreenManager screens) {
		return new TouchHandler(screens);
	}
	// loop

	public void startLoop() {
		// Replacing the field makes any earlier loop thread leave its while at its next check,
		// though it may first finish the frame in progress.
		loopThread = null;
		loopThread = new Thread(this);
		loopThread.start();
	}

	public void run() {
		Thread thread = Thread.currentThread();

		while (thread == loopThread) {
			try {
				long startTime = System.currentTimeMillis();

				update();
				repaint();
				serviceRepaints();

				lastFrameTime = System.currentTimeMillis() - startTime;

				// For example, a 30 ms frame waits 50 ms, while a frame of 80 ms or more only
				// yields.
				if (lastFrameTime < frameDelay) {
					synchronized (this) {
						wait(frameDelay - lastFrameTime);
					}
				} else
					Thread.yield();
			} catch (Exception e) {
				// An exception ends only the current frame; the loop goes on to the next.
				e.printStackTrace();
			}
		}
	}

	// callback

	protected void paint(Graphics g) {
		// Stored before the handlers paint so they can reach this frame's Graphics through the
		// static field.
		currentGraphics = g;
		screens.onPaint();
		scene.onPaint();
		// Subclass rendering runs last, so it draws over the screens and the scene.
		onRender(g);
	}

	protected void keyPressed(int keyCode) {
		screens.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		screens.keyReleased(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		// Platform pointer callbacks always pass group 0.
		handlePointerPress(x, y, 0);
	}

	protected void pointerReleased(int x, int y) {
		handlePointerRelease(x, y, 0);
	}

	protected void pointerDragged(int x, int y) {
		handlePointerDrag(x, y, 0);
	}

	/**
	 * The pointer handler's accept check has priority; touch gets only points inside its area; the
	 * scene takes whatever remains.
	 */
	protected void handlePointerPress(int x, int y, int groupId) {
		if (pointerHandler.acceptsPress(x, y, groupId))
			pointerHandler.pointerPressed(x, y, groupId);
		else if (touchHandler.contains(x, y))
			touchHandler.pointerPressed(x, y);
		else
			scene.pointerPressed(x, y);
	}

	protected void handlePointerRelease(int x, int y, int groupId) {
		if (pointerHandler.acceptsRelease(x, y, groupId))
			pointerHandler.pointerReleased(x, y, groupId);
		else if (touchHandler.contains(x, y))
			touchHandler.pointerReleased(x, y);
		else
			scene.pointerReleased(x, y);
	}

	protected void handlePointerDrag(int x, int y, int groupId) {
		if (pointerHandler.acceptsDrag(x, y, groupId))
			pointerHandler.pointerDragged(x, y, groupId);
		else if (touchHandler.contains(x, y))
			touchHandler.pointerDragged(x, y);
		else
			scene.pointerDragged(x, y);
	}

	// modify
	protected void update() {
	}

	public abstract void onAppPause();

	public abstract void onAppDestroy();

	protected abstract void onRender(Graphics g);

	private void initCanvas() {
	}

	/**
	 * Resolves the name through Object's class rather than through the calling subclass.
	 */
	public static InputStream openResource(String resourceName) {
		return new Object().getClass().getResourceAsStream(resourceName);
	}

}
