/*
 * Runs one level of the counting game. It places the picker panel, the board and the shooter from
 * level data, then steps a phase machine each frame and draws the play field and HUD. Phase 0
 * shows a new round's pieces, phase 3 lets the player pick a count, phase 1 flies the shots and
 * phase 2 lets the pieces react to a hit. A wrong result pauses play behind a dialog that shows
 * the right product and then costs a life, and finished and won report how the level ended.
 */
package app.level;

import app.scene.SceneManager;

import game.FrameLoader;
import game.GameCanvas;
import game.GameMain;
import game.SaveManager;
import game.actor.Sprite2;
import game.data.LevelData;
import game.level.SpawnInfo;
import game.menu.TextPanel;
import game.menu2.CommandData;
import game.menu2.MenuScreen;

import app.ui.util.Geometry;
import app.ui.draw.ScreenConfig;
import app.ui.sprite.MenuCell;

import javax.microedition.lcdui.Graphics;

import script.CommandBatch;

public class GameStage {
	// static fields
	public static int lives;
	/**
	 * Static and shared with Board and Player, which add points and lives during play; loseLife
	 * takes away 100 points.
	 */
	public static int score;

	// instance fields
	public Board pieceBoard;
	public Navigator shooter;
	public CounterPanel panel;
	public LevelData levelData;
	private MenuCell hudFrame;
	private MenuCell hudDigit;
	private MenuCell hudLabel;
	private MenuCell scoreDigits;
	private MenuCell hudBackground;
	private MenuCell hudText;
	private byte phase;
	private int frameTicks;
	/**
	 * One-based index into the round arrays; it stays zero until startLevel calls nextRound.
	 */
	private int roundIndex;
	public boolean finished;
	public boolean won;
	private CommandData[] panCommands;
	private final int[] hudPos = new int[] {63 + GameCanvas.offsetX, ScreenConfig.screenHeight - 8};
	private final int[] scorePos = new int[] {124 + GameCanvas.offsetX, ScreenConfig.screenHeight - 8};
	private final int[] boardPos = new int[] {GameCanvas.offsetX, GameCanvas.offsetY};
	private final int[] labelOffset = new int[] {11, 20};
	private final int[] valueOffset = new int[] {48, 20};
	private final int[] maxOffset = new int[] {82, 22};
	private boolean paused;
	private MenuCell dialogText;
	/**
	 * Frames left for the answer dialog, counted down in renderDialog.
	 */
	private int dialogTimer;

	public GameStage() {
		pieceBoard = new Board();
		panel = new CounterPanel();
		shooter = new Navigator();
		hudFrame = FrameLoader.loadCell(2100004);
		hudDigit = FrameLoader.loadCell(2100021);
		hudLabel = FrameLoader.loadCell(2100017);
		scoreDigits = FrameLoader.loadCell(2100018);
		hudBackground = FrameLoader.loadCell(2100014);
		hudText = FrameLoader.loadCell(2100020);
		dialogText = FrameLoader.loadCell(1100008);
	}

	public void startLevel() {
		SpawnInfo spawn = GameMain.gameData.getItemDef(levelData.launcherSpawnKey);
		int x = Sprite2.tileToX(spawn.tileX);
		int y = Sprite2.tileToY(spawn.tileY);
		panel.reset(x, y);
		spawn = GameMain.gameData.getItemDef(levelData.boardSpawnKey);
		// The board is placed one tile left of its spawn point, and the shooter aims at that same
		// spot.
		x = Sprite2.tileToX(spawn.tileX - 1);
		y = Sprite2.tileToY(spawn.tileY);
		pieceBoard.buildGrid(x, y);
		shooter.target[0] = x;
		shooter.target[1] = y;
		GameMain.getInstance().camera.focusOn(pieceBoard, true);
		panel.timeLimit = levelData.counterTicks;
		roundIndex = 0;
		lives = levelData.lives;
		won = false;
		finished = false;
		score = 0;
		// buildPanCommand must run before the first panToPanel. That call comes only from
		// updatePhase or loseLife, never from nextRound, so calling it after nextRound still works.
		nextRound();
		buildPanCommand();
	}

	public void setPhase(byte phase) {
		this.phase = phase;
		switch (this.phase) {
		case 3:
			if (SceneManager.getInstance().sceneArg == 1 && SaveManager.isFlagSet(302) == 0) {
				MenuScreen.buildMainScript();
				SaveManager.setFlag(302);
			}
			break;
		}
	}

	public boolean updatePhase() {
		// While the dialog is showing, nothing advances here; renderDialog drives the countdown
		// instead.
		if (paused || finished) {
			return false;
		}
		switch (phase) {
		case 0:
			pieceBoard.update();
			frameTicks++;
			// A new round's pieces play for 20 frames before the camera pans back to the panel.
			if (frameTicks >= 20) {
				panToPanel();
				panel.restartBar();
				setPhase((byte) 3);
			}
			break;
		case 1:
			panel.update();
			shooter.update();
			if (shooter.allDone()) {
				if (pieceBoard.checkHits(Navigator.sprites)) {
					setPhase((byte) 2);
				} else if (pieceBoard.cellCount == panel.value) {
					loseLife();
				} else {
					showAnswerDialog();
				}
			}
			break;
		case 2:
			pieceBoard.update();
			// Waits until the pieces have reported in; answerRight was set by checkHits when the
			// shots landed.
			if (pieceBoard.allArrived) {
				if (pieceBoard.answerRight) {
					nextRound();
				} else {
					showAnswerDialog();
				}
			}
			break;
		case 3:
			panel.update();
			if (panel.done) {
				launchShot();
			}
			break;
		}
		// Every branch returns false.
		return false;
	}

	public void showAnswerDialog() {
		paused = true;
		dialogTimer = 40;
	}

	/**
	 * Each life lost also costs 100 points. On the last life the level ends as lost; otherwise the
	 * round is retried with the same pieces.
	 */
	public void loseLife() {
		lives--;
		score -= 100;
		if (lives <= 0) {
			finished = true;
			won = false;
		} else {
			panel.restartBar();
			pieceBoard.resetCounters();
			panToPanel();
			setPhase((byte) 3);
		}
	}

	public void launchShot() {
		setPhase((byte) 1);
		shooter.setup(panel.originX, panel.originY, panel.value, levelData.gravity, levelData.steerCap, levelData.speedX,
				levelData.speedY);
	}

	public void render(Graphics g) {
		panel.paint(g);
		pieceBoard.paint(g);
		switch (phase) {
		case 1:
			shooter.paint(g);
		}
	}

	public void nextRound() {
		// Past the last round, the index is pulled back so that the HUD's roundIndex - 1 lookups
		// stay in range. With three rounds, the fourth call ends the level with roundIndex still
		// at 3.
		if (++roundIndex > levelData.roundCount) {
			roundIndex = levelData.roundCount;
			finished = true;
			won = true;
		} else {
			frameTicks = 0;
			setPhase((byte) 0);
			pieceBoard.populate(levelData.roundColumns[roundIndex - 1], levelData.roundRows[roundIndex - 1]);
		}
	}

	private void buildPanCommand() {
		// A single command, built once per level and reused by every pan.
		panCommands = new CommandData[1];
		SpawnInfo spawn = GameMain.gameData.getItemDef(levelData.launcherSpawnKey);
		int x = Sprite2.tileToX(spawn.tileX);
		int y = Sprite2.tileToY(spawn.tileY);
		panCommands[0] = GameMain.getInstance().createLocationCommand(x, y, 16);
	}

	public void panToPanel() {
		CommandBatch batch = CommandBatch.getInstance();
		batch.begin(1);
		batch.append(panCommands[0]);
		batch.commit();
	}

	public void renderHud(Graphics g) {
		hudFrame.draw(g, 0, 0, hudPos[0], hudPos[1]);
		hudDigit.draw(g, 6, 0, hudPos[0] + 8, hudPos[1]);
		hudDigit.draw(g, lives, 0, hudPos[0] + 19, hudPos[1]);
		hudLabel.draw(g, 0, 0, scorePos[0], scorePos[1]);
		scoreDigits.drawFrames(g, Geometry.toDigits(score), scorePos[0], scorePos[1], 0, Graphics.BOTTOM | Graphics.LEFT);
		hudBackground.draw(g, 0, 0, boardPos[0], boardPos[1]);
		// These lookups need roundIndex to be at least 1, so startLevel must run before the first
		// HUD draw.
		hudText.draw(g, levelData.roundColumns[roundIndex - 1], 0, boardPos[0] + labelOffset[0], boardPos[1] + labelOffset[1]);
		hudText.draw(g, levelData.roundRows[roundIndex - 1], 0, boardPos[0] + valueOffset[0], boardPos[1] + valueOffset[1]);
		hudText.draw(g, 10, 0, boardPos[0] + maxOffset[0], boardPos[1] + maxOffset[1]);
		renderDialog(g);
	}

	public void renderDialog(Graphics g) {
		if (!paused) {
			return;
		}
		// The timer falls once per HUD draw, so the dialog lasts 40 draws and the 41st draw calls
		// loseLife.
		dialogTimer--;
		if (dialogTimer < 0) {
			paused = false;
			loseLife();
		} else {
			int panelWidth = 167;
			int panelHeight = 98;
			// Centres the dialog; with a gameWidth of 240 the panel starts 36 pixels from offsetX.
			int panelX = GameCanvas.offsetX + (GameCanvas.gameWidth - panelWidth) / 2;
			int panelY = GameCanvas.offsetY + (GameCanvas.gameHeight - panelHeight) / 2;
			TextPanel.drawRect(g, panelX, panelY, panelWidth, panelHeight, 0, 60, true);
			dialogText.draw(g, 18, 0, ScreenConfig.halfWidth, panelY + 44);
			// shows "columns x rows = cells"
			int[] digits = GameCanvas.concatArrays(GameCanvas.concatArrays(Geometry.toDigits(pieceBoard.columns),
					new int[] {16}, Geometry.toDigits(pieceBoard.rows)), new int[] {10},
					Geometry.toDigits(pieceBoard.cellCount));
			dialogText.drawFrames(g, digits, ScreenConfig.halfWidth, panelY + 80, 3, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
