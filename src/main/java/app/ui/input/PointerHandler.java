package app.ui.input;

/**
 * First receiver of pointer events, for on-screen controls that act on the keys. The game
 * registers none, so it accepts no event and BaseCanvas hands each one on.
 */
public class PointerHandler {

	public PointerHandler(ScreenManager screens) {
	}

	public boolean acceptsPress(int x, int y, int group) {
		return false;
	}

	public boolean acceptsRelease(int x, int y, int group) {
		return false;
	}

	public boolean acceptsDrag(int x, int y, int group) {
		return false;
	}

	public void pointerPressed(int x, int y, int group) {
	}

	public void pointerReleased(int x, int y, int group) {
	}

	public void pointerDragged(int x, int y, int group) {
	}
}
