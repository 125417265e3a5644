/*
 * Settings screen for vibration and volume. init reads the saved values, picks which options are
 * shown, builds the column layout with its cursor and creates four toggle buttons, one per option
 * and on/off state; init must run before update or paint. For each shown option, buttonIndex picks
 * the single toggle that is updated, painted and focused. activateCurrent flips the option under
 * the cursor, applies it, recomputes buttonIndex and writes both values back to SaveManager.
 */
package app.tiles;

import javax.microedition.lcdui.Graphics;
import app.ui.draw.ScreenConfig;
import app.ui.geom.Rect;
import app.ui.sprite.MenuCell;
import game.FrameLoader;
import game.GameCanvas;
import game.GameInfo;
import game.GameMain;
import game.Haptics;
import game.SaveManager;
import game.menu.Button;
import game.menu.ButtonListener;
import game.menu.ButtonPanel;
import game.menu2.ColumnLayout;
import game.menu2.WindowCursor;

/**
 * 选项配置界面<br>
 * <p>实现了ButtonListener接口，需要重载onPress和onSelect方法</p>
 */
public class OptionScreen implements ButtonListener{

	private static OptionScreen instance;

	public static OptionScreen getInstance() {
		if (instance == null) {
			instance = new OptionScreen();
		}
		return instance;
	}

	public Rect bounds;
	private boolean vibrationOn;
	private int volumeLevel;
	private Button[] toggleButtons;
	/**
	 * buttonIndex maps each option to a toggle button: vibration uses 0 when on and 2 when off,
	 * and the volume level uses 1 when above zero and 3 otherwise.
	 */
	private final int[] buttonIcons = {14, 2, 15, 3};
	private int[] buttonIndex;
	private ColumnLayout menuList;
	private WindowCursor cursor;
	private byte[] optionIds;
	
	private OptionScreen() {
		toggleButtons = new Button[4];
		buttonIndex = new int[2];
		bounds = new Rect();
		// Keeps the HUD border's position but fixes the size at 176 by 137.
		bounds = GameCanvas.hudViewport.getBorderBounds();
		bounds = new Rect(bounds.x, bounds.y, 176, 137);
	}

	/**
	 * optionIds lists the shown options (0 and/or 1) chosen by keepAspect and hasSound. Cursor
	 * index i maps to optionIds[i].
	 */
	public void init() {
		loadSettings();
		// Vibration is offered only with keepAspect and volume only when the game has sound.
		if (ScreenConfig.keepAspect && GameInfo.hasSound) {
			optionIds = new byte[] { 0, 1 };
		} else if (ScreenConfig.keepAspect) {
			optionIds = new byte[] { 0 };
		} else if (GameInfo.hasSound) {
			optionIds = new byte[] { 1 };
		}
		menuList = new ColumnLayout(bounds, optionIds.length, 65, 5);
		cursor = menuList.getWindow();
		setVibration(SaveManager.vibrationOn);
		setVolumeLevel(toVolumeLevel(SaveManager.volume));
		MenuCell cell = FrameLoader.loadCell(5010011);
		for (int i = 0; i < 4; i++) {
			// Normal and pressed frames are the same, so a toggle shows its state, not the press.
			toggleButtons[i] = new Button(cell, buttonIcons[i], buttonIcons[i], false);
			toggleButtons[i].setListener(this);
		}
		updateIndexes();
	}
	
	private void updateIndexes() {
		buttonIndex[0] = vibrationOn ? 0 : 2;
		buttonIndex[1] = volumeLevel > 0 ? 1 : 3;
	}
	
	public void update() {
		for (int i = 0; i < optionIds.length; i++) {
			// buttonIndex[optionIds[i]] picks the toggle matching the option's current state.
			toggleButtons[buttonIndex[optionIds[i]]].update();
		}
		if (GameCanvas.isUpPressed()) {
			// With a single option the cursor never moves.
			if (optionIds.length > 1) {
				cursor.retreat(1);
				syncCursor();
			}
		} else if (GameCanvas.isDownPressed()) {
			if (optionIds.length > 1) {
				cursor.advance(1);
				syncCursor();
			}
		} else if (ButtonPanel.upButton.isPressed()) {
			activateCurrent();
		}
	}
	
	public void activateCurrent() {
		switch (optionIds[cursor.getIndex()]) {
		case 0:
			vibrationOn = !vibrationOn;
			setVibration(vibrationOn);
			break;
		case 1:
			// Option 1 toggles the volume level between 0 and 3, which is saved as 3 * 80 / 5 = 48.
			volumeLevel = volumeLevel == 0 ? 3 : 0;
			setVolumeLevel(volumeLevel);
			break;
		}
		// Indexes are recomputed before refresh saves, so the next paint shows the new toggle.
		updateIndexes();
		refresh();
		return;
	}

	public void paint(Graphics g) {
		GameCanvas.hudViewport.paint(g, true, 3524076);
		GameCanvas.getInstance().drawHudBar(g, 0, ScreenConfig.halfWidth, bounds.y - 3);
		int windowStart = cursor.getWindowStart();
		int windowEnd = cursor.getWindowEnd();
		int index = cursor.getIndex();
		int itemHeight = menuList.getItemSize();
		// The window bounds are inclusive, so windowEnd is drawn too.
		for (int i = windowStart; i <= windowEnd; i++) {
			byte key = optionIds[i];
			int yPos = menuList.itemPosition(i);
			switch (key) {
			case 0:
				GameCanvas.getInstance().drawHudBar(g, 5, ScreenConfig.halfWidth, yPos);
				break;
			case 1:
				GameCanvas.getInstance().drawHudBar(g, 4, ScreenConfig.halfWidth, yPos);
			}
			// The toggle sits below its label, offset by the list's item height.
			toggleButtons[buttonIndex[key]].setPosition(ScreenConfig.halfWidth, yPos + itemHeight);
			toggleButtons[buttonIndex[key]].paint(g);
		}
		// The marker sits 17 px above the toggle of the option under the cursor.
		GameCanvas.drawTopCell(g, toggleButtons[buttonIndex[optionIds[index]]].getX(), 
				toggleButtons[buttonIndex[optionIds[index]]].getY() - 17);
		ButtonPanel.paintButton(g, (byte) 1);
		ButtonPanel.paintButton(g, (byte) 2);
	}

	// 从存档读取当前设置
	private void loadSettings() {
		setVibration(SaveManager.vibrationOn);
		setVolumeLevel(toVolumeLevel(SaveManager.volume));
	}

	/**
	 * Persists the current state; only activateCurrent calls it, so the saved values change only
	 * on a toggle.
	 */
	private void refresh() {
		SaveManager.vibrationOn = vibrationOn;
		SaveManager.volume = (byte)toVolumeValue(volumeLevel);
	}
	
	/**
	 * Turning vibration on vibrates for 500 as feedback.
	 */
	private void setVibration(boolean flag) {
		if (flag) {
			Haptics.getInstance().vibrate(500);
		}
		vibrationOn = flag;
	}

	private void setVolumeLevel(int level) {
		volumeLevel =  (byte) level;
		GameMain.setVolume(toVolumeValue(level));
	}

	/**
	 * Integer division rounds down: value 48 gives 240 / 80 = 3 and value 15 gives 0.
	 */
	private int toVolumeLevel(int value) {
		return 5 * value / 80;
	}
	
	private int toVolumeValue(int scroll){
		return scroll * 80 / 5;
	}

	public void onPress(Button sender) {
		activateCurrent();
	}

	public void onSelect(Button sender) {	
		for (int i = 0; i < toggleButtons.length; i++) {
			if (toggleButtons[i] == sender) {
				toggleButtons[i].setFocused(true);
				// Toggles 0 and 2 belong to vibration and 1 and 3 to volume, so i % 2 gives the
				// option row.
				cursor.selectIndex(i%2);
				continue;
			}
			toggleButtons[i].setFocused(false);
		}
	}
	
	private void syncCursor() {
		int index = cursor.getIndex();
		for (int i = 0; i < toggleButtons.length; i++) {
			toggleButtons[i].setFocused(false);
		}
		// Focuses the toggle that buttonIndex holds for the cursor index.
		toggleButtons[buttonIndex[index]].setFocused(true);
	}
	
}
