package engine.core.gfx.sprite;

/** Direction codes of the level editor. */
public class Direction {

	/**
	 * Codes 0-3 turn the sprite by quarter turns clockwise, 4-7 mirror it first; the values are
	 * the MIDP Sprite TRANS_* constants that MenuCell.setTransform takes.
	 */
	private static final int[] TRANSFORMS = {0, 5, 3, 6, 2, 7, 1, 4};

	public static int fromCode(int code) {
		return TRANSFORMS[code];
	}
}
