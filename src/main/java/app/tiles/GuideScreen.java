/*
 * Shows three guide pages, each a LevelBackground loaded with its own world index, which slide
 * sideways over a background image that moves 30 px per page. initLayout must run before update or
 * paint, since it builds both trackers, the pages and the two arrow buttons, and loadImages fills
 * the static images that paint draws. In state 0 update pages with the arrows, leaves to canvas
 * state 4 after release, or enters state 1, where LevelSelect takes over update and paint with
 * world currentPage + 1. goToPage enters state 1 directly.
 */
package app.tiles;

import javax.microedition.lcdui.Graphics;
import app.play.MoveTracker;
import app.ui.draw.ScreenConfig;
import app.ui.util.Geometry;
import app.ui.sprite.MenuCell;
import game.FrameLoader;
import game.GameCanvas;
import game.menu.Button;
import game.menu.ButtonPanel;

public class GuideScreen {

	private static GuideScreen instance;
	/**
	 * Start x for a page sliding in from the left when paging back; doubleWidth is the start x
	 * when paging forward.
	 */
	private final int slideOutX = -ScreenConfig.screenWidth;
	private final int centerX = ScreenConfig.halfWidth;
	private final int doubleWidth = 2 * ScreenConfig.screenWidth;
	private final int baseY = ScreenConfig.halfHeight + 50;
	/**
	 * The background shifts 30 px left per page and follows bgBox as pages change.
	 */
	private final int[] pageOffsets = {0, -30, -60};
	private LevelBackground[] pages;
	private Button nextButton;
	private Button prevButton;
	public int currentPage;
	/**
	 * 0 means no slide, 1 a slide back and 2 a slide forward; paint uses it to draw the page being
	 * left.
	 */
	private byte moveDir;
	private final int startPage = 0;
	private MoveTracker pageBox;
	private MoveTracker bgBox;
	public static MenuCell[] pageImages = new MenuCell[3];
	public static MenuCell bgImage;
	/**
	 * 0 browses pages; 1 hands update and paint to LevelSelect.
	 */
	public byte state;

	public GuideScreen() {
		pages = new LevelBackground[3];
	}

	public static GuideScreen getInstance() {
		if (instance == null) {
			instance = new GuideScreen();
		}
		return instance;
	}

	public void initLayout() {
		pageBox = new MoveTracker();
		pageBox.setSpeed(20, 10);
		// Both trackers start with a zero move and are then placed at rest: pages centred,
		// background at page 0's offset.
		pageBox.start(0, 0, 0, 0);
		pageBox.jumpTo(centerX, baseY);
		bgBox = new MoveTracker();
		bgBox.setSpeed(1, 1);
		bgBox.start(0, 0, 0, 0);
		bgBox.jumpTo(pageOffsets[0], 0);

		pages[0] = new LevelBackground();
		pages[0].loadWorld(0, 0, 0, 0, 0, 0);

		pages[1] = new LevelBackground();
		pages[1].loadWorld(0, 0, 0, 0, 0, 1);

		pages[2] = new LevelBackground();
		pages[2].loadWorld(0, 0, 0, 0, 0, 2);

		// One cell serves both arrows; frames 1 and 0 tell next from previous.
		MenuCell cell = FrameLoader.loadCell(5010013);
		nextButton = new Button(cell, 1, 1, false);
		prevButton = new Button(cell, 0, 0, false);
		prevButton.setPosition(ScreenConfig.halfWidth - 65, baseY - 60);
		nextButton.setPosition(ScreenConfig.halfWidth + 65, baseY - 60);
	}

	/**
	 * A step that would leave the range 0..2 only clears moveDir, so paint draws no neighbour.
	 * Example: currentPage 1, step 1 gives moveDir 2, background -30 to -60, and page 2 sliding
	 * from 2 * width to the centre.
	 */
	private void movePage(int step) {
		moveDir = 0;
		if (currentPage + step < 0)
			return;
		if (currentPage + step > 2)
			return;
		moveDir = step > 0 ? (byte) 2 : (byte) 1;
		// Reads currentPage before it is advanced, so the background moves from the old page's
		// offset to the new one.
		bgBox.start(pageOffsets[currentPage], 0, pageOffsets[currentPage + step], 0);
		currentPage += step;
		if (step > 0)
			pageBox.start(doubleWidth, baseY, centerX, baseY);
		else {
			pageBox.start(slideOutX, baseY, centerX, baseY);
		}
	}
	
	public void update() {
		// Trackers advance every frame whatever the state, so a slide finishes even while
		// LevelSelect is shown.
		pageBox.step();
		bgBox.step();
		switch (state) {
		case 0:
			// Input is ignored until the page slide has finished.
			if (!pageBox.isFinished()) return;
			prevButton.update();
			nextButton.update();
			if (GameCanvas.isLeftPressed() || prevButton.isPressed()) {
				movePage(-1);
			} else if (GameCanvas.isRightPressed() || nextButton.isPressed()) {
				movePage(1);
			} else if (ButtonPanel.downButton.isPressed()) {
				// Images are freed before the canvas switches to state 4.
				release();
				GameCanvas.getInstance().setState((byte) 4);
			} else if (ButtonPanel.upButton.isPressed()) {
				setState((byte) 1);
				LevelSelect.getInstance().loadWorld(currentPage + 1);
			}
			break;
		case 1:
			LevelSelect.getInstance().update();
			break;
		default:
			break;
		}
	}
	
	public void setState(byte state){
		this.state = state;
	}
	
	public void paint(Graphics g) {
		int pageX = pageBox.getCurX();
		int pageY = pageBox.getCurY();
		int bgX = bgBox.getCurX() + GameCanvas.offsetX;
		int bgY = bgBox.getCurY() + GameCanvas.offsetY;
		switch (this.state) {
		case 0:
			bgImage.paintAt(g, bgX, bgY);
			if (!pageBox.isFinished()) {
				if (moveDir != 0) {
					// The neighbour is the page just left, drawn 1.5 widths behind the sliding
					// page. With width 240 and a forward move, the old page sits at pageX - 360.
					int neighbor = moveDir == 1 ? currentPage + 1 : currentPage - 1;
					int shift =  moveDir == 1 ? ScreenConfig.screenWidth + ScreenConfig.screenWidth / 2
							: -ScreenConfig.screenWidth - ScreenConfig.screenWidth / 2;
							pages[neighbor].draw(g, pageX + shift, pageY);
				}
			} else {
				// Arrows show only while no slide is running, and only toward a page that exists.
				if (currentPage > 0)
					prevButton.paint(g);
				if (currentPage < 2)
					nextButton.paint(g);
			}
			pages[currentPage].draw(g, pageX, pageY);
			GameCanvas.getInstance().drawCellRow(g, ScreenConfig.halfWidth, ScreenConfig.screenHeight - 5
					, 3, currentPage + 1);
			ButtonPanel.paintButton(g, (byte) 1);
			ButtonPanel.paintButton(g, (byte) 2);
			break;
		case 1:
			LevelSelect.getInstance().paint(g);
			break;
		}
	}
	
	public void loadImages() {
		int[] indices = new int[] { 220001, 220002, 220003, 220004 };
		FrameLoader.load("/r22", indices, null, false);
		pageImages[0] = FrameLoader.loadCell(220001);
		pageImages[1] = FrameLoader.loadCell(220002);
		pageImages[2] = FrameLoader.loadCell(220003);
		bgImage = FrameLoader.loadCell(220004);
	}
	
	/**
	 * stage is 1-based: stage 2 sets currentPage 1 and loads world 2.
	 */
	public void goToPage(int stage) {
		setState((byte) 1);
		currentPage = stage - 1;
		LevelSelect.getInstance().loadWorld(currentPage + 1);
	}
	
	public void release(){
		// Clears the static images, so loadImages must run again before state 0 is painted.
		Geometry.clearArray(pageImages, null);
		LevelBackground.releaseResources();
		ItemSprite.releaseImages();
		FrameLoader.releaseAll();
		bgImage = null;
	}
	
}
