/*
 * End-of-level result panel: loadResources loads its images, loadLevel turns the saved record for
 * (stage, subStage) into digit arrays, a star count and two or three buttons, and paint draws all
 * of it on a panel built once in the constructor. update first plays the star animation one star
 * at a time and only then takes button input. Restart and quit each raise a TextPanel confirmation
 * that takes over update until up confirms or down cancels, while the next-level button changes
 * scene at once. loadResources must precede loadLevel, because createButtons sets frames on the
 * stars.
 */
package app.tiles;

import javax.microedition.lcdui.Graphics;
import app.scene.SaveData;
import app.scene.SceneManager;
import app.ui.draw.Painter;
import app.ui.draw.ScreenConfig;
import app.ui.util.Geometry;
import app.ui.sprite.MenuCell;
import engine.core.kit.graphics.Effect;
import game.FrameLoader;
import game.GameCanvas;
import game.GameMain;
import game.SaveManager;
import game.menu.Button;
import game.menu.ButtonListener;
import game.menu.ButtonPanel;
import game.menu.TextPanel;
import game.menu2.TileViewport;

/**
 * 关卡结束菜单界面
 */
public class LevelMenuScreen implements ButtonListener{
	
	private static LevelMenuScreen instance;
	private final int panelWidth = 176;
	private final int panelHeight = 204;
	/**
	 * Centres the panel in the game area; with gameWidth 240 the panel starts at offsetX + 32.
	 */
	private final int originX = GameCanvas.offsetX + (GameCanvas.gameWidth - panelWidth) / 2;
	private final int originY = GameCanvas.offsetY + (GameCanvas.gameHeight - panelHeight) / 2;
	private Button[] buttons;
	private final String[] buttonLabels = {"重新开始", "退出游戏", "下一关"};
	/**
	 * Normal frame of each button; the pressed frame is the next one.
	 */
	private final int[] buttonFrames = {6, 4, 8};
	private MenuCell[] stars = new MenuCell[3];
	private MenuCell icon;
	private MenuCell frame;
	private final int[] labelOffset = {5, 30};
	private final int[] iconOffset = {115, 30};
	private final int[] resultOffset = {89, 43};
	/**
	 * Offsets here and below are measured from originX and originY.
	 */
	private final int[][] starOffsets = {{36, 117}, {90, 117}, {139, 117}};
	private final int[] scoreOffset = {48, 140};
	private final int[] timeOffset = {48, 163};
	private final int[] hintOffset = {164, 166};
	private final int[][] buttonOffsets = {{36, 202}, {87, 202}, {136, 202}};
	private boolean newRecord;
	private int[] bestScoreDigits;
	private int[] runScoreDigits;
	private int[] timeDigits;
	private int starCount;
	/**
	 * Count of stars whose animation has ended; buttons take input only once it reaches starCount.
	 */
	private int stepIndex;
	/**
	 * Index into buttons of the focused button, kept inside the array by moveSelection.
	 */
	private int selected;
	private int[] titleFrames;
	private int stage;
	private int subStage;
	private boolean hasScore;
	private byte state;
	/**
	 * While either flag is set, update only watches the confirm and cancel keys.
	 */
	private boolean confirmQuit = false;
	private boolean confirmRestart = false;
	private TileViewport panel;
	private Effect counter;
	
	public static LevelMenuScreen getInstance() {
		if(instance == null) {
			instance =  new LevelMenuScreen();
		}
		return instance;
	}

	private LevelMenuScreen() {
		panel = TileViewport.create(
				FrameLoader.loadCell(5010010), panelWidth, 152, 6, 6, 6, 6);
		panel.setPosition(originX, originY + 33);
	}
	
	/**
	 * buttons must already be sized by loadLevel. Each star owns three frames from i * 3: unlit,
	 * animating and lit, so 0, 3 and 6 are the unlit frames.
	 */
	private void createButtons() {
		MenuCell cell = FrameLoader.loadCell(5010011);
		for(int i = 0; i < buttons.length; i++) {
			buttons[i] = new Button(cell, buttonFrames[i], buttonFrames[i] + 1, false);
			buttons[i].setPosition(originX + buttonOffsets[i][0], originY + buttonOffsets[i][1]);
			buttons[i].setListener(this);
		}
		stars[1].setFrame(3);
		stars[0].setFrame(0);
		stars[2].setFrame(6);
		focusSelected();
	}
	
	public void loadResources(){
		int[] indices = new int[]{120201, 120202, 120203, 120204};
		int[] indices2 = {120202, 120203, 120204, 120205};
		// Two overlapping id sets from the same resource are loaded with different byte arguments
		// before the cells are taken.
		FrameLoader.load("/r12", indices2, null, (byte) 2, false);
		FrameLoader.load("/r12", indices, null, (byte) 1, false);
		counter = Effect.create(FrameLoader.loadImage(120201), 1, 11);
		frame = FrameLoader.loadCell(120202);
		stars[0] = FrameLoader.loadCell(120203);
		stars[1] = FrameLoader.loadCell(120203);
		stars[2] = FrameLoader.loadCell(120203);
		icon = FrameLoader.loadCell(120204);
	}
	
	/**
	 * After this, loadResources must run again before paint or loadLevel.
	 */
	public void releaseResources(){
		counter = null;
		frame = null;
		Geometry.clearArray(stars, null);
		icon = null;
	}

	public void paint(Graphics g) {
		GameCanvas.frameCell.draw(g, 12, 0, originX, originY + 33);
		panel.paint(g, true, 3524076);
		
		// 画第一行
		ItemSprite.titleGlyphs.drawFrames(g, titleFrames, 
				originX + labelOffset[0], originY + labelOffset[1], 2, Graphics.LEFT | Graphics.BOTTOM);
		
		// 画第二行
		icon.draw(g, 1, 0, originX + iconOffset[0], originY + iconOffset[1]);
		// The best score is drawn at the icon row; frame 0 of the result icon shows when there is
		// a score and frame 4 when there is none.
		counter.draw(g, bestScoreDigits, originX + iconOffset[0], originY + iconOffset[1], 0, Graphics.LEFT | Graphics.BOTTOM);
		icon.draw(g, hasScore ? 0 : 4, 0, 
				originX + resultOffset[0], originY + resultOffset[1]);
		
		// 画第三行
		for (int i = 0; i < 3; i++)
			stars[i].paintAt(g, originX + starOffsets[i][0], originY + starOffsets[i][1]);
		icon.draw(g, 2, 0, originX + scoreOffset[0], originY + scoreOffset[1]);
		counter.draw(g, runScoreDigits, originX + scoreOffset[0], originY + scoreOffset[1], 0, Graphics.LEFT | Graphics.BOTTOM);
		
		// 画第四行
		icon.draw(g, 3, 0, originX + timeOffset[0], originY + timeOffset[1]);
		counter.draw(g, timeDigits, originX + timeOffset[0], originY + timeOffset[1], 0, Graphics.LEFT | Graphics.BOTTOM);
		
		// 画感言
		if (newRecord) frame.draw(g, 0, 0, originX + hintOffset[0], originY + hintOffset[1]);
		
		// 画底部按钮
		for (int i = 0; i < buttons.length; i++)
			buttons[i].paint(g);
		// Only the selected button gets the top marker and its label, drawn on a rectangle as wide
		// as the label and centred under the button.
		GameCanvas.drawTopCell(g, buttons[selected].getX(), buttons[selected].getY() - 17);
		int w = g.getFont().stringWidth(buttonLabels[selected]);
		TextPanel.drawRect(g, buttons[selected].getX() - w / 2, buttons[selected].getY(), 
				w, Painter.fontHeight, 0, 60, true);
		g.setColor(0xffd700);
		g.drawString(buttonLabels[selected], buttons[selected].getX(), 
				buttons[selected].getY(), Graphics.HCENTER | Graphics.TOP);
		
		// 画窗口
		if (confirmQuit || confirmRestart) {
			TextPanel.getInstance().draw(g);
			ButtonPanel.paintButton(g, (byte)2);
		}
		
		// 画箭头
		ButtonPanel.paintButton(g, (byte)1);
	}
	
	/**
	 * stage and subStage are 1-based. titleFrames holds {stage - 1, 20, subStage - 1}; stage 2,
	 * sub-stage 3 gives {1, 20, 2}.
	 */
	public void loadLevel(int stage, int subStage) {
		this.stage = stage;
		this.subStage = subStage;
		titleFrames = GameCanvas.concatArrays(new int[]{stage - 1}
				, new int[]{20}, new int[]{subStage - 1});
		SaveData record = SaveManager.getCell(this.stage, this.subStage);
		// The hint shows when the run's score beats the stored score, and the top number shows the
		// larger of the two.
		newRecord = record.runScore > record.score;
		hasScore = record.runScore != 0;
		bestScoreDigits = Geometry.toDigits(record.runScore > record.score ? record.runScore
						: record.score);
		runScoreDigits = Geometry.toDigits(record.runScore);
		starCount = record.stars;
		// Minutes, separator frame 10, then seconds, each cut to two digits: timer 125 gives
		// minutes 2 and seconds 5.
		timeDigits = GameCanvas.concatArrays(
				Geometry.toDigits(record.timer / 60, 2), new int[]{10},
				Geometry.toDigits(record.timer % 60, 2));
		SaveData nextCell = SaveManager.getNextCell(stage, subStage);
		// The next-level button exists only when the following cell is present and active, or,
		// after the last level, when it was won (it leads to the ending). Without it, index 2 is
		// unreachable because moveSelection clamps to the array.
		if (nextCell == null ? !hasScore : !nextCell.active) {
			buttons = new Button[2];
		} else {
			buttons = new Button[3];
		}
		// 初始化变量，创建按钮
		stepIndex = 0;
		selected = 0;
		createButtons();
		// The first star starts animating; update lights the rest in turn.
		if (starCount > 0) {
			stars[0].setFrame(1);
		}
		setState((byte) 0);
		GameMain.getInstance().enableInput();
	}

	private void setState(byte state){
		this.state = state;
		switch (this.state) {
		case 0:
			break;
		default:
			break;
		}
	}

	/**
	 * A pending confirmation blocks all other input for the frame.
	 */
	public void update() {
		// 如果弹窗存在，拦截其余逻辑
		if (confirmRestart) {
			if (ButtonPanel.upButton.isPressed()) {
				confirmRestart = false;
				// Confirming restart reloads the same stage and sub-stage.
				GameMain.getInstance().reset();
				SceneManager.getInstance().changeScene(stage, subStage);
			} else if (ButtonPanel.downButton.isPressed()) {
				confirmRestart = false;
			}
			return;
		}
		if (confirmQuit) {
			if (ButtonPanel.upButton.isPressed()) {
				// Confirming quit asks the canvas for the guide page of the current scene type.
				GameCanvas.getInstance().requestGuidePage(
						SceneManager.getInstance().sceneType);
				confirmQuit = false;
			} else if (ButtonPanel.downButton.isPressed()) {
				confirmQuit = false;
			}
			return;
		}
		// 更新按钮
		if (stepIndex >= starCount) {
			for (int i = 0; i < buttons.length; i++)
				buttons[i].update();
			if (GameCanvas.isLeftPressed()) {
				moveSelection(-1);
			} else if (GameCanvas.isRightPressed()) {
				moveSelection(1);
			} else if (ButtonPanel.upButton.isPressed()) {
				activateSelected();
			}
		}
		// When star i ends it gets its lit frame i * 3 + 2 and star i + 1 starts with frame i * 3
		// + 4. For two stars: frame 1 to 2, then 4 to 5, and stepIndex becomes 2.
		if (starCount > 0) {
			if (stepIndex >= starCount) return;
			stars[stepIndex].update();
			if (stars[stepIndex].isFinished()){
				stars[stepIndex].setFrame(stepIndex * 3 + 2);
				if (++stepIndex >= starCount) return;
				stars[stepIndex].setFrame(stepIndex * 3 + 1);
			}
		}
	}
	
	/**
	 * Clamps instead of wrapping: with two buttons, moving right from index 1 stays on 1.
	 */
	private void moveSelection(int step) {
		buttons[selected].setFocused(false);
		selected += step;
		if (selected < 0) 
			selected = 0;
		else if (selected >= buttons.length) 
			selected = buttons.length - 1;
		focusSelected();
	}

	private void focusSelected() {
		buttons[selected].setFocused(true);
	}

	/**
	 * Acts on selected, which onSelect sets to the selected button.
	 */
	public void onPress(Button button) {
		activateSelected();
	}
	
	private void activateSelected() {
		switch (selected) {
		case 0:
			confirmRestart = true;
			TextPanel.getInstance().setText("确定要重新开始游戏吗？");
			break;
		case 1:
			confirmQuit = true;
			TextPanel.getInstance().setText("确定要退出游戏吗？");
			break;
		case 2:
			// On the last sub-stage of a stage, the game moves to sub-stage 1 of the next stage;
			// after the last stage, restarting with world 4 runs the ending script. Layout 18
			// switches scene directly, and other layouts restart through GameMain.
			if (subStage == SaveManager.cellCounts[stage - 1]) {
				if (ScreenConfig.defaultLayout != 18) {
					GameMain.getInstance().restartWithLevel(stage + 1);			
				}else {
					GameMain.getInstance().reset();
					SceneManager.getInstance()
					.changeScene(stage + 1, 1);
				}
			} else {
				GameMain.getInstance().reset();
				SceneManager.getInstance()
						.changeScene(stage, subStage + 1);
			}
			break;
		default:
			break;
		}
		return;
	}

	/**
	 * Unfocuses every button and focuses the matching one; if none matches, selected keeps its old
	 * value.
	 */
	public void onSelect(Button button) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setFocused(false);
			if (buttons[i] == button) {
				buttons[i].setFocused(true);
				selected = i;
			}
		}
	}
	
}
