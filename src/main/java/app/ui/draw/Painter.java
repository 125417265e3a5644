/*
 * Static drawing helpers that share one global state: text color, shadow color, draw mode, fill
 * color, current font and a clip stack. Text and char calls pick plain, drop-shadow or eight-way
 * outline rendering from the draw mode. Rectangle fills go through the Nokia DirectGraphics
 * polygon fill. setFont must run before getFont, charWidth or fontHeight hold values. Clip pushes
 * and pops pair in last-in, first-out order.
 */
package app.ui.draw;

import com.nokia.mid.ui.DirectUtils;

import app.ui.geom.Rect;
import app.ui.image.SpriteImage;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {

	/**
	 * Text color used by drawText and drawChar; shadowColor is the second color for modes 1 and 2.
	 */
	private static int color;
	private static int shadowColor;
	/**
	 * 0 is plain, 1 is shadow and 2 is outline; any other value makes drawText and drawChar draw
	 * nothing.
	 */
	private static int drawMode;
	private static int fillColor;

	static {
		// Fonts are ready at class load; a later initFonts call simply rebuilds the same three
		// fonts.
		initFonts();
	}

	private Painter() {
	}

	// color & drawMode

	public static void setColor(int c) {
		color = c;
	}

	public static void setShadowColor(int c) {
		shadowColor = c;
	}

	public static void setDrawMode(int mode) {
		drawMode = mode;
	}

	public static void drawText(Graphics g, String text, int x, int y, int anchor) {
		switch (drawMode) {
		case 0:
			// Unlike the effect modes, plain mode leaves this color set on g afterwards.
			g.setColor(color);
			g.drawString(text, x, y, anchor);
			break;
		case 1:
			drawStringShadow(g, text, x, y, color, shadowColor, anchor);
			break;
		case 2:
			drawStringOutline(g, text, x, y, color, shadowColor, anchor);
			break;
		}
	}

	public static void drawChar(Graphics g, char ch, int x, int y, int anchor) {
		switch (drawMode) {
		case 0:
			g.setColor(color);
			g.drawChar(ch, x, y, anchor);
			break;
		case 1:
			drawCharShadow(g, ch, x, y, color, shadowColor, anchor);
			break;
		case 2:
			drawCharOutline(g, ch, x, y, color, shadowColor, anchor);
			break;
		}
	}

	public static void drawSprite(Graphics g, SpriteImage sprite, int x, int y, int anchor) {
		g.drawImage(sprite.getImage(), x, y, anchor);
	}

	// region / fill

	public static void drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
		fillQuad(g, x, y, width, height, color);
	}

	public static void setFillColor(int color) {
		fillColor = color;
	}

	public static void fillRectDefault(Graphics g, int x, int y, int width, int height) {
		fillRect(g, x, y, width, height, fillColor);
	}

	/**
	 * Corners run top-left, top-right, bottom-right, bottom-left; for example x=10, y=20,
	 * width=30, height=5 gives (10,20), (40,20), (40,25), (10,25).
	 */
	private static void fillQuad(Graphics g, int x, int y, int width, int height, int color) {
		int x1 = x + width;
		int y1 = y + height;

		int[] xp = { x, x1, x1, x };
		int[] yp = { y, y, y1, y1 };

		// The color goes straight to the DirectGraphics fill as an ARGB value, so its top byte is
		// alpha, unlike Graphics.setColor.
		DirectUtils.getDirectGraphics(g).fillPolygon(xp, 0, yp, 0, 4, color);
	}

	public static void drawHLine(Graphics g, int x1, int x2, int y, int color) {
		// Built as a zero-height rectangle spanning x1 to x2 on row y; drawVLine does the same
		// with zero width.
		fillRect(g, x1, y, x2 - x1, 0, color);
	}

	public static void drawVLine(Graphics g, int x, int y1, int y2, int color) {
		fillRect(g, x, y1, 0, y2 - y1, color);
	}

	public static void clearScreen(Graphics g, int color) {
		// The clip is widened to the full screen first so that an earlier narrower clip cannot
		// leave part of the screen uncleared; it stays full screen afterwards.
		g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
	}

	public static void clearBlack(Graphics g) {
		clearScreen(g, 0);
	}

	// dang ve chu co effect

	public static void drawCharShadow(Graphics g, char ch, int x, int y, int color, int shadowColor, int anchor) {
		int oldColor = g.getColor();
		g.setColor(shadowColor);
		// The shadow is drawn first, one pixel down and right, so the main glyph covers it where
		// they overlap.
		g.drawChar(ch, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawChar(ch, x, y, anchor);
		g.setColor(oldColor);
	}

	public static void drawCharOutline(Graphics g, char ch, int x, int y, int color, int shadowColor, int anchor) {
		int oldColor = g.getColor();
		g.setColor(shadowColor);
		// The eight neighbours at distance one are drawn in the shadow color before the centre,
		// which gives a one-pixel border at the cost of nine draw calls per glyph.
		g.drawChar(ch, x - 1, y - 1, anchor);
		g.drawChar(ch, x, y - 1, anchor);
		g.drawChar(ch, x + 1, y - 1, anchor);
		g.drawChar(ch, x - 1, y, anchor);
		g.drawChar(ch, x + 1, y, anchor);
		g.drawChar(ch, x - 1, y + 1, anchor);
		g.drawChar(ch, x, y + 1, anchor);
		g.drawChar(ch, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawChar(ch, x, y, anchor);
		g.setColor(oldColor);
	}

	public static void drawStringShadow(Graphics g, String text, int x, int y, int color, int shadowColor, int anchor) {
		int oldColor = g.getColor();
		g.setColor(shadowColor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
		g.setColor(oldColor);
	}

	public static void drawStringOutline(Graphics g, String text, int x, int y, int color, int shadowColor, int anchor) {
		int oldColor = g.getColor();
		g.setColor(shadowColor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
		g.setColor(oldColor);
	}

	// font

	public static Font smallFont;
	public static Font mediumFont;
	public static Font largeFont;
	/**
	 * Null until setFont is called, so getFont returns null before then.
	 */
	private static Font currentFont;
	public static int charWidth;
	public static int fontHeight;

	public static void initFonts() {
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	public static void setFont(Font font) {
		currentFont = font;
		// The width of one fixed character serves as the single char width; a null font throws
		// here.
		charWidth = currentFont.charWidth('\u8def');
		fontHeight = currentFont.getHeight();
	}

	public static Font getFont() {
		return currentFont;
	}

	// clip

	public static void setClipRect(Graphics g, Rect rect) {
		g.setClip(rect.x, rect.y, rect.width, rect.height);
	}

	public static void setClip(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	/**
	 * There is one stack for all Graphics objects, so pushes and pops from different contexts must
	 * not interleave.
	 */
	private static Vector clipStack = new Vector();

	public static void pushClip(Graphics g) {
		clipStack.addElement(new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()));
	}

	public static void popClip(Graphics g) {
		int size = clipStack.size();
		// Popping an empty stack leaves the clip unchanged.
		if (size > 0) {
			int last = size - 1;
			Rect r = (Rect) clipStack.elementAt(last);
			g.setClip(r.x, r.y, r.width, r.height);
			clipStack.removeElementAt(last);
		}
	}

	// draw shape

	public static void drawCross(Graphics g, int x, int y, int width, int height) {
		// Halves by shift: width 9 gives 4, so the line runs from x-4 to x+4 (9 pixels); width 10
		// gives 5, so the line spans 11 pixels.
		int w2 = width >> 1;
		int h2 = height >> 1;
		g.drawLine(x - w2, y, x + w2, y);
		// Both lines use g's current color, not the color stored in Painter.
		g.drawLine(x, y - h2, x, y + h2);
	}

}
