package app.ui.input;

/**
 * Key bit masks, and the soft key codes of one canvas. A key press sets the bits of its key:
 * a soft key, a Canvas game action, a digit (2, 4, 6, 8 and 5 also set UP, LEFT, RIGHT, DOWN and
 * FIRE, as on phones whose game actions do not map them), * or #. Callers keep masks in longs.
 */
public class DisplayParams {

	public static final long KEY_UP = 1L;
	public static final long KEY_DOWN = 1L << 1;
	public static final long KEY_LEFT = 1L << 2;
	public static final long KEY_RIGHT = 1L << 3;
	public static final long KEY_FIRE = 1L << 4;
	public static final long KEY_GAME_A = 1L << 5;
	public static final long KEY_SOFT_LEFT = 1L << 6;
	public static final long KEY_SOFT_RIGHT = 1L << 7;
	/** The select soft key, when the canvas names one (of's third code). */
	public static final long KEY_SELECT = 1L << 8;
	public static final long KEY_STAR = 1L << 9;
	public static final long KEY_POUND = 1L << 10;
	public static final long key0 = 1L << 11;
	public static final long key1 = key0 << 1;
	public static final long key2 = key0 << 2;
	public static final long key3 = key0 << 3;
	public static final long key4 = key0 << 4;
	public static final long key5 = key0 << 5;
	public static final long key6 = key0 << 6;
	public static final long key7 = key0 << 7;
	public static final long key8 = key0 << 8;
	public static final long key9 = key0 << 9;
	public static final long KEY_ANY = -1L;

	// The keys by their use (help texts in GameInfo: 5 or the centre key confirms and raises the
	// fruit, the left soft key confirms or opens the menu, the right soft key goes back).
	public static final long KEY_START = key5;
	public static final long keyStartAlt = KEY_FIRE;
	public static final long KEY_BACK = KEY_SOFT_RIGHT;
	public static final long keyConfirm = KEY_SOFT_LEFT;
	public static final long keyCancel = KEY_SOFT_RIGHT;
	public static final long keyPause = KEY_SOFT_LEFT;
	public static final long keyExtra = KEY_GAME_A;
	/** Opens the debug menu in a level (OptionMenu.handleInput). */
	public static final long KEY_MENU = KEY_POUND;
	public static final long KEY_INFO = KEY_STAR;

	// The keys of ButtonPanel's buttons, stored with Button.setKeyMask and tested by
	// Button.isActivated: the buttons on the left soft key's side confirm (and open the menu in a
	// level), those on the right go back; the four text-box arrows answer the arrow keys.
	public static final int upLeftButtonKeys = (int) (KEY_SOFT_LEFT | KEY_FIRE);
	public static final int fireButtonKey = (int) KEY_SOFT_LEFT;
	public static final int downRightButtonKeys = (int) KEY_SOFT_RIGHT;
	public static final int jumpButtonKey = (int) KEY_SOFT_RIGHT;
	public static final int menuButtonKey = (int) KEY_UP;
	public static final int selectButtonKey = (int) KEY_DOWN;
	public static final int backButtonKey = (int) KEY_LEFT;
	public static final int helpButtonKey = (int) KEY_RIGHT;

	final int leftSoftKey;
	final int rightSoftKey;
	final int selectKey;

	private DisplayParams(int leftSoftKey, int rightSoftKey, int selectKey) {
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		this.selectKey = selectKey;
	}

	/** Key codes of the left, right and select soft keys; 0 means the key is absent. */
	public static DisplayParams of(int leftSoftKey, int rightSoftKey, int selectKey) {
		return new DisplayParams(leftSoftKey, rightSoftKey, selectKey);
	}

	/** No soft keys: for the touch screen's handler. */
	public static DisplayParams defaultParams() {
		return of(0, 0, 0);
	}
}
