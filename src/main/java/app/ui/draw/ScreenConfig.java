/*
 * Global display flags and screen dimensions. setScreenSize stores the size and its halves, and
 * records where the size sits in a table of known resolutions.
 */
package app.ui.draw;

public class ScreenConfig {

	public static boolean invertY = false;
	public static boolean useSmoothing = true;
	public static boolean pauseOnHide = true;
	public static boolean keepAspect = false;
	public static boolean useLargeFont = false;
	public static boolean reverseOrder = false;
	public static boolean useDoubleBuffer = false;

	public static int screenWidth;
	public static int screenHeight;
	public static int halfWidth;
	public static int halfHeight;

	private static final short[][] resolutionTable = {
		{128, 128}, 
		{128, 149}, 
		{128, 160},
		
		{176, 204}, 
		{176, 205}, 
		{176, 206},
		{176, 208},
		
		{208, 208},
		
		{176, 220},
		
		{240, 304},
		{240, 320},
		
		{320, 240},
		
		{360, 360}
	};
	public static byte resolutionIndex;
	public static int defaultLayout;

	public static void setScreenSize(int width, int height) {
		ScreenConfig.screenWidth = width;
		ScreenConfig.screenHeight = height;
		// Halves by shift: 240x320 gives 120 and 160.
		ScreenConfig.halfWidth = ScreenConfig.screenWidth >> 1;
		ScreenConfig.halfHeight = ScreenConfig.screenHeight >> 1;

		// One-based table position, or 0 when no entry matches. Order matters, so 240x320 gives 11
		// and 320x240 gives 12.
		ScreenConfig.resolutionIndex = 0;
		for (int i = 0; i < resolutionTable.length; i++) {
			if (width == resolutionTable[i][0] && height == resolutionTable[i][1]) {
				ScreenConfig.resolutionIndex = (byte)(i + 1);
				return;
			}
		}
	}

	static void setDefaultLayout() {
		defaultLayout = 6;
	}

}
