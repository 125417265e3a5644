package engine.core.gfx.sprite;

import javax.microedition.lcdui.game.Sprite;

/** Direction codes of the level editor. */
public class Direction {

	/**
	 * Codes 0-3 turn the sprite by quarter turns clockwise, 4-7 mirror it first; the values are
	 * the MIDP Sprite TRANS_* constants that MenuCell.setTransform takes.
	 */
	private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
			Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
			Sprite.TRANS_MIRROR_ROT270};

	public static int fromCode(int code) {
		return TRANSFORMS[code];
	}
}
