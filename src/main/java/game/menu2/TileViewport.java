/*
 * Builds a framed panel from a tile sheet. Frames 0 to 3 are the corners, drawn top-left,
 * top-right, bottom-right and bottom-left. Frames 4 and 6 are repeated along the top and bottom
 * edges, and frames 7 and 5 along the left and right edges. create runs computeLayout once:
 * measureTiles derives the pads, then the content and border rects are set relative to the window,
 * and then the edge repeat offsets. paint and paintShaded fill or shade the content area and then
 * draw the tiles around it at the window position.
 */
package game.menu2;

import app.ui.geom.Rect;
import app.ui.draw.Painter;
import app.ui.draw.ScreenConfig;
import app.ui.sprite.MenuCell;
import game.menu.TextPanel;

import javax.microedition.lcdui.Graphics;

public class TileViewport {

	/**
	 * Margins inset the border rect inside the content rect.
	 */
	private int topMargin, bottomMargin;
	private int leftMargin, rightMargin;
	private Rect window;
	
	public MenuCell tileSheet;
	private Rect content;
	private Rect border;
	
	/**
	 * Pads are how far the corner tiles reach outside the content area, so the content rect is the
	 * window shrunk by these amounts.
	 */
	private int leftPad;
	private int rightPad;
	private int topPad;
	private int bottomPad;
	
	private int[] xSteps;
	private int[] ySteps;

	private TileViewport() {
	}
	
	/**
	 * w and h are the outer window size. The layout is computed only here, so later changes to the
	 * tile sheet's frames are not picked up.
	 */
	public static TileViewport create(MenuCell tileSheet, int w, int h, int top, int bottom, int left, int right) {
		TileViewport panel = new TileViewport();
		panel.tileSheet = tileSheet;
		panel.topMargin = top;
		panel.bottomMargin = bottom;
		panel.leftMargin = left;
		panel.rightMargin = right;
		panel.window = new Rect(0, 0, w, h);
		panel.computeLayout();
		return panel;
	}
	
	public Rect getContentBounds() {
		// Adds the window origin to the relative rect and returns a new Rect on each call.
		return new Rect(window.x + content.x, window.y + content.y,
				content.width, content.height);
	}
	
	public Rect getBorderBounds() {
		return new Rect(window.x + border.x, window.y + border.y,
				border.width, border.height);
	}
	
	public Rect getWindowBounds() {
		return new Rect(window);
	}

	private void computeLayout() {
		measureTiles();
		
		content = new Rect();
		content.x = leftPad;
		content.y = topPad;
		// Example: a window 100 wide with leftPad 6 and rightPad 8 gives content width 86 at x 6.
		// With margins 4 and 4, the border is 78 wide at x 10.
		content.width = window.width - leftPad - rightPad;
		content.height = window.height - topPad - bottomPad;
		
		border = new Rect();
		border.x = this.leftPad + this.leftMargin;
		border.y = this.topPad + this.topMargin;
		border.width = content.width - this.leftMargin - this.rightMargin;
		border.height = content.height - this.topMargin - this.bottomMargin;
		
		computeGridSteps();
	}
	
	// how far the four corner tiles reach beyond the content area
	private void measureTiles() {
		Rect r0 = tileSheet.getFrame(0);
		int left = r0.x;
		int top = r0.y;
		
		Rect r1 = tileSheet.getFrame(1);
		int right = r1.x + r1.width;
		int top2 = r1.y;
		
		Rect r2 = tileSheet.getFrame(2);
		int right2 = r2.x + r2.width;
		int bottom = r2.y + r2.height;
		
		Rect r3 = tileSheet.getFrame(3);
		int left2 = r3.x;
		int bottom2 = r3.y + r3.height;
		
		// Corner frame offsets are relative to the anchor, so a negative x on a left corner means
		// it reaches left. For frame 0 x = -6 and frame 3 x = -4, the minimum is -6 and leftPad is
		// 6.
		leftPad = -(Math.min(left, left2));
		rightPad = Math.max(right, right2);
		topPad = -(Math.min(top, top2));
		bottomPad = Math.max(bottom2, bottom);

	}
	
	private void computeGridSteps() {
		// ySteps
		int tStep = tileSheet.getFrame(7).height;
		// Adding one makes the repeated tiles cover the whole span. For height 50 and step 16, the
		// offsets are 0, 16, 32 and 48, and the clip trims the tile that overruns.
		int count = content.height / tStep + 1;
		ySteps = new int[count];
		
		for (int i = 0; i < count; i++) {
			ySteps[i] = tStep * i;
		}
		
		// xSteps
		int tStep2 = tileSheet.getFrame(6).width;
		int count2 = content.width / tStep2 + 1;
		xSteps = new int[count2];
		
		for (int i = 0; i < count2; i++) {
			xSteps[i] = tStep2 * i;
		}
	}
	
	public void setPosition(int x, int y) {
		// The tile sheet moves with the window, while the content and border offsets stay relative
		// and unchanged.
		tileSheet.setPosition(x, y);
		window.x = x;
		window.y = y;
	}
	
	public int getX() {
		return window.x;
	}
	
	public int getY() {
		return window.y;
	}
	
	public void paint(Graphics g, boolean hasContent, int bgcolor) {
		// When hasContent is false, no fill is drawn and whatever is already behind the panel
		// shows through.
		if (hasContent)
			fillBackground(g, bgcolor);
		drawTiles(g);
	}
	
	public void paintShaded(Graphics g, int color, int alpha) {
		TextPanel.drawArea(g, getContentBounds(), color, alpha, true);
		drawTiles(g);
	}
	
	private void fillBackground(Graphics g, int color) {
		int x = window.x + content.x;
		int y = window.y + content.y;
		int w = content.width;
		int h = content.height;
		
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}
	
	private void drawTiles(Graphics g) {
		final int x = window.x + content.x;
		final int y = window.y + content.y;
		Painter.pushClip(g);
		
		// The clip limits the vertical edge tiles to the content height so that the last repeated
		// tile does not spill past the corners. Horizontally the clip is the full screen width so
		// the edges can sit outside the content.
		g.setClip(0, y, ScreenConfig.screenWidth, content.height);
		for (int i = 0; i < ySteps.length; i++) {
			tileSheet.draw(g, 7, 0, x, y + ySteps[i]);
			tileSheet.draw(g, 5, 0, x + content.width, y + ySteps[i]);
		}
		
		// The same trim for the top and bottom edges: the clip is the content width and the full
		// screen height.
		g.setClip(x, 0, content.width, ScreenConfig.screenHeight);
		for (int i = 0; i < xSteps.length; i++) {
			tileSheet.draw(g, 4, 0, x + xSteps[i], y);
			tileSheet.draw(g, 6, 0, x + xSteps[i], y + content.height);
		}
		// The clip is restored before the corners are drawn so that they can reach outside the
		// content area by their pads.
		Painter.popClip(g);
		
		// draw corners
		tileSheet.draw(g, 0, 0, x, y);
		tileSheet.draw(g, 1, 0, x + content.width, y);
		tileSheet.draw(g, 2, 0, x + content.width, y + content.height);
		tileSheet.draw(g, 3, 0, x, y + content.height);
	}

}
