package app.ui.draw.gfx;

public final class ColorUtil {

	private ColorUtil() {
	}

	/**
	 * The alpha byte, in place, of an opacity in percent: 100 is opaque (CutscenePlayer fades
	 * with 0..100), 60 gives 0x99000000.
	 */
	public static int toAlpha(int percent) {
		return (percent * 255 / 100) << 24;
	}

	public static int withAlpha(int alpha, int rgb) {
		return alpha | (rgb & 0xFFFFFF);
	}
}
