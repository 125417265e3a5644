package app.ui.input;

/**
 * Second receiver of pointer events, for touch areas over the keys. The game registers none, so
 * it contains no point and BaseCanvas hands each event on to the scene's touch state.
 */
public class TouchHandler {

	public TouchHandler(ScreenManager screens) {
	}

	public boolean contains(int x, int y) {
		return false;
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}
}
