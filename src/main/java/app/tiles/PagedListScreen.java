/*
 * Shows help texts or course info one entry per page, each page's lines joined into a TextLayout
 * fitted to the HUD border. open must run before update or paint; it picks the source and shows
 * page 0. update centres the text and pages with the back and help buttons, stopping at both ends.
 * paint draws the title bar, the text, a page counter, scroll markers when the text overflows and
 * side arrows toward pages that exist.
 */
package app.tiles;

import javax.microedition.lcdui.Graphics;
import app.ui.draw.ScreenConfig;
import app.ui.geom.Rect;
import app.ui.text.TextLayout;
import game.GameCanvas;
import game.GameInfo;
import game.menu.ButtonPanel;
import game.menu.TextPanel;

/**
 * 分页文字列表界面，支持多段文字的分页展示，并提供滚动和翻页功能
 */
public class PagedListScreen {

	private static PagedListScreen instance;
	public Rect bounds = new Rect();
	/**
	 * Zero-based; the counter shows pageIndex + 1.
	 */
	private byte pageIndex;
	private String[][] entries;
	private boolean showingAbout;
	private TextLayout pageBox;
	private boolean overflowing;
	
	public static PagedListScreen getInstance() {
		if (instance == null) {
			instance = new PagedListScreen();
		}
		return instance;
	}

	private PagedListScreen() {}

	/**
	 * true shows helpTexts and false shows courseInfo. The height is cut by 10 to leave room for
	 * the page counter drawn 15 px below.
	 */
	public void open(boolean about) {
		showingAbout = about;
		bounds = GameCanvas.hudViewport.getBorderBounds();
		bounds.height -= 10;
		entries = about ? GameInfo.helpTexts : GameInfo.courseInfo;
		showPage(0);
	}

	/**
	 * The layout is rebuilt on every page change. Text that fits is put in state 5, and overflowing
	 * then stays false so no scroll arrows appear.
	 */
	private void showPage(int page) {
		pageIndex = (byte)page;
		// Every line of the page's entry is joined into one text and laid out anew.
		pageBox = TextPanel.createRenderFromText(TextPanel.joinLines(entries[pageIndex]), bounds, false);
		TextPanel.getLayout(pageBox).nextFrame();
		overflowing = TextPanel.isOverflowing(pageBox);
		if (!overflowing) {
			TextPanel.getRender(pageBox).setState((byte) 5);
		}
	}

	public void update() {
		TextPanel.applyCentered(pageBox);
		if (ButtonPanel.backButton.isPressed()) {
			if (pageIndex > 0) {
				prevPage();
			}
		} else if (ButtonPanel.helpButton.isPressed()) {
			if (pageIndex < pageCount() - 1) {
				nextPage();
			}
		}
	}
	
	public void prevPage() {
		showPage(pageIndex - 1);
	}

	public void nextPage() {
		showPage(pageIndex + 1);
	}
	
	public void paint(Graphics g) {
		GameCanvas.hudViewport.paint(g, true, 3524076);
		GameCanvas.getInstance().drawHudBar(g, showingAbout ? 1 : 6, 
				ScreenConfig.halfWidth, bounds.y - 3);
		TextPanel.drawAt(g, pageBox, bounds.x, bounds.y);
		int count = pageCount();
		drawPageCounter(g, pageIndex + 1, count, 
				ScreenConfig.halfWidth, bounds.y + bounds.height + 15);
		ButtonPanel.paintButton(g, (byte)2);
		if (overflowing) {
			if (TextPanel.isDone(pageBox)) {
				ButtonPanel.paintButtonAt(g, (byte)1, bounds.x + bounds.width / 2, bounds.y);
			}
			if (TextPanel.isPaused(pageBox)) {
				ButtonPanel.paintButtonAt(g, (byte)2, bounds.x + bounds.width / 2, 
						bounds.y + bounds.height);
			}
		}
		if (count > 1) {
			if (pageIndex > 0) {
				ButtonPanel.paintButtonAt(g, (byte)3, bounds.x, 
						bounds.y + bounds.height / 2);
			}
			if (pageIndex < count - 1) {
				ButtonPanel.paintButtonAt(g, (byte)4, bounds.x + bounds.width, 
						bounds.y + bounds.height / 2);
			}
		}
	}
	
	/**
	 * Reads the length from GameInfo by the flag rather than from entries.
	 */
	private int pageCount() {
		return showingAbout ? GameInfo.helpTexts.length : GameInfo.courseInfo.length;
	}
	
	/**
	 * Nothing is drawn for a single page; otherwise frames {total, 10, current} are drawn, so page
	 * 2 of 3 gives {3, 10, 2}.
	 */
	public void drawPageCounter(Graphics g, int current, int total, int x, int y) {
		if (total == 1) return;
		GameCanvas.getInstance().numsAnim.draw(g, new int[] { total, 10, current }, 
				x, y, 0, Graphics.HCENTER | Graphics.TOP);
	}
	
}
