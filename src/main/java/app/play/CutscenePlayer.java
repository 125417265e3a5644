/*
 * Plays a scripted cutscene: each public factory builds a CommandData of one type, dispatch runs
 * that command's setup step, and checkCommand steps the same command, returning true once it is
 * done. The setup and step methods share one camera, several MoveTracker instances, parallel
 * sprite arrays and the fade and counter fields. A step therefore relies on its own setup having
 * run, with no other command of that kind rewriting the shared state in between. update advances
 * the state machine, the script queue, the sequencer, sprites and the scrolling text. paint then
 * draws the frame from that same state.
 */
package app.play;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class CutscenePlayer {
	
	/**
	 * Vertical distance between wrapped text lines: the font height plus a two pixel gap.
	 * advanceText and paintText both use it, so scrolling and drawing stay aligned.
	 */
	private static final int lineSpacing = app.ui.draw.Painter.fontHeight + 2;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static CutscenePlayer instance;
	/**
	 * Canvas offset copied once at construction. boundsCommand and trackCommand add it to their x
	 * and y, while moveCommand does not.
	 */
	private int baseX;
	private int baseY;
	private engine.core.view.Camera camera;
	/**
	 * Restarted by both startMove and trackMover when the view follows, so only one of those
	 * commands should be stepping it at a time.
	 */
	private MoveTracker viewMover;
	/**
	 * Animates the camera's screen position for a 612 command.
	 */
	private MoveTracker screenMover;
	/**
	 * sprites, spriteMovers and spriteShown are parallel arrays of one length, set by loadSprites.
	 * A sprite index in any command names the same slot in each.
	 */
	private app.ui.sprite.MenuCell[] sprites;
	private MoveTracker[] spriteMovers;
	private boolean[] spriteShown;
	private engine.core.view.Sequencer sequencer;
	private engine.kit.base.gfx.BorderEffect backdrop;
	/**
	 * True when the gradient is built across the screen width and painted with paintVertical.
	 */
	private boolean verticalBackdrop;
	/**
	 * Holds the text bank. loadText does nothing while it is null, that is, before state 1 has run
	 * or after resetScene.
	 */
	private game.SceneController dialog;
	private int backgroundColor = 0;
	/**
	 * viewCorner and screenCorner are anchor corners captured by setCamera. stepCamera subtracts
	 * the animated size from them, so the anchored edges stay in place.
	 */
	private app.ui.geom.Point viewCorner;
	private app.ui.geom.Point screenCorner;
	private MoveTracker cameraMover;
	/**
	 * Starts at 0. update acts only on 1 (load the text bank) and 2 (run scripts).
	 */
	private byte state;
	private int[] spriteIds;
	private boolean fadeGradual;
	/**
	 * Holds the fade command's show flag. True lowers the overlay from 100 to 0 and so reveals the
	 * sprite.
	 */
	private boolean fadeOut;
	/**
	 * Overlay strength passed to TextPanel.drawArea, from 0 to 100. At 0 nothing is painted.
	 */
	private int fadeLevel;
	private boolean fading;
	/**
	 * Frames left for a wait (607) command.
	 */
	private int counter;
	private app.ui.geom.Rect textRect;
	/**
	 * lineLayouts and textLayouts are parallel, one entry per wrapped line. textLayouts holds each
	 * rendered line, and lineLayouts reveals it once given that layout.
	 */
	private app.ui.draw.text.TextLayout2[] lineLayouts;
	private app.ui.text.TextLayout[] textLayouts;
	/**
	 * Line now being revealed. Once every line is done it equals the array length.
	 */
	private int lineIndex;
	/**
	 * Pixels the text is shifted upward inside textRect.
	 */
	private int scrollOffset;
	/**
	 * BonusEffect entries added by addSprite. update advances and prunes them, and paint draws
	 * them in the dialog strip.
	 */
	private Vector activeSprites;
	private app.ui.geom.Rect dialogRect;
	/**
	 * textStartY and textY are the start and end heights of the path given to added effects.
	 * layoutDialog sets both.
	 */
	private int textStartY;
	private int textY;
	
	/**
	 * Later calls return the same object with all of its state kept.
	 */
	public static CutscenePlayer getInstance()
	{
		if (instance == null)
			instance = new CutscenePlayer();
		return instance;
	}
	
	/**
	 * This camera is used until a 602 command replaces it. The sequencer keeps this first camera
	 * until startShake rebinds it.
	 */
	private CutscenePlayer()
	{
		this.textRect = new app.ui.geom.Rect();
		this.activeSprites = new Vector();
		this.viewMover = new MoveTracker();
		this.camera = new engine.core.view.Camera();
		this.sequencer = new engine.core.view.Sequencer();
		this.sequencer.setCamera(camera);
		this.viewCorner = new app.ui.geom.Point();
		this.screenCorner = new app.ui.geom.Point();
		this.cameraMover = new MoveTracker();
		this.screenMover = new MoveTracker();
		// The offsets are plain ints copied here, so later changes to GameCanvas.offsetX or
		// offsetY do not reach commands built afterwards.
		this.baseX = game.GameCanvas.offsetX;
		this.baseY = game.GameCanvas.offsetY;
		
		// Both layouts read canvas and screen sizes only once, here.
		layoutText();
		layoutDialog();
	}
	
	/**
	 * Builds a new Camera rather than changing the old one. The sequencer keeps the previous
	 * camera until startShake calls setCamera.
	 */
	private void initCamera(int x,int y,int viewX,int viewY,int width,int height)
	{
		camera = new engine.core.view.Camera(x, y, width, height);
		camera.setViewPosition(viewX, viewY);
	}
	
	/**
	 * Copies each shown sprite's tracker position into the sprite. A hidden sprite keeps its old
	 * position until it is shown. The trackers only change through jumpTo in setSpriteMove, so
	 * sprites move only when a 605 command places them.
	 */
	private void updateSprites()
	{
		if (sprites == null)
			return;
		
		int limit = sprites.length;
		
		for (int i = 0;i < limit;i++)
		{
			if (spriteShown[i])
			{
				sprites[i].setPosition(spriteMovers[i].getCurX(), spriteMovers[i].getCurY());
				sprites[i].update();
			}
		}
	}
	
	/**
	 * Any value is stored as it is, since the switch has only a default branch.
	 */
	public void setState(byte newState)
	{	
		switch (newState)
		{
		default:
			state = newState;
		}
	}
	
	/**
	 * Text reveal and added effects advance in every state, so loaded text keeps playing even
	 * while scripts are not running.
	 */
	public void update()
	{
		switch (state)
		{
		case 1:
			// State 1 turns into 2 on the next update. Scripts, the sequencer and sprites only
			// advance in state 2. movieText reads its pages from the cutscene texts in /r13.
			this.dialog = new game.SceneController();
			this.dialog.loadLevel("/r13", "movie.std");
			setState((byte)2);
			break;
		case 2:
			script.PacketQueue.getInstance().process();
			sequencer.update();
			updateSprites();
			break;
		}
		
		advanceText();
		game.actor.Sprite2.updateAllAndRemove(activeSprites);
	}
	
	// runs the setup step of a script command
	public void dispatch(game.menu2.CommandData command)
	{
		// Unknown types are ignored. Only 603, 606, 607, 610 and 612 have a step in checkCommand
		// that can take more than one check.
		switch (command.type)
		{
		case 601:
			loadSprites(command);
			break;
		case 602:
			setBounds(command);
			break;
		case 603:
			startMove(command);
			break;
		case 604:
			setBackgroundColor(command);
			break;
		case 605:
			setSpriteMove(command);
			break;
		case 606:
			startFade(command);
			break;
		case 607:
			setCounter(command);
			break;
		case 608:
			startShake(command);
			break;
		case 609:
			setSpriteFrame(command);
			break;
		case 610:
			setCamera(command);
			break;
		case 611:
			setGradient(command);
			break;
		case 612:
			trackMover(command);
			break;
		case 613:
			loadText(command);
			break;
		case 620:
			resetScene(command);
			break;
		case 621:
			addSprite(command.values[0],command.values[1],command.values[2]);
			break;
		}
	}
	
	// advances a running command; true once it has finished
	public boolean checkCommand(game.menu2.CommandData command)
	{	
		// Types with no step case (601, 602, 604, 605, 608, 609, 611, 613, 620, 621 and unknown
		// ones) count as finished on their first check.
		boolean result = true;
		
		switch (command.type)
		{
		case 603:
			result = stepViewMove(command);
			break;
		case 606:
			result = stepFade(command);
			break;
		case 607:
			result = stepCounter(command);
			break;
		case 610:
			result = stepCamera(command);
			break;
		case 612:
			result = checkMover(command);
			break;
		}
		
		return result;
	}
	
	/**
	 * Every value of the command is a frame id, and sprite i in later commands means values[i].
	 * Each new sprite starts hidden.
	 */
	private void loadSprites(game.menu2.CommandData command)
	{	
		// releaseSprites also clears the text layouts, so loading sprites ends any text being
		// shown.
		releaseSprites();
		
		int count = command.values.length;
		this.sprites = new app.ui.sprite.MenuCell[count];
		this.spriteIds = new int[count];
		this.spriteShown = new boolean[count];
		this.spriteMovers = new MoveTracker[count];
		
		for (int i = 0;i < count;i++)
		{
			this.spriteIds[i] = command.values[i];
			this.spriteShown[i] = false;
			this.spriteMovers[i] = new MoveTracker();
		}
		
		game.FrameLoader.load("/r17", spriteIds, null, (byte)1, false);
		game.FrameLoader.load("/r17", spriteIds, null, (byte)2, false);
		
		for (int i = 0;i < count;i++)
		{
			this.sprites[i] = game.FrameLoader.loadCell(spriteIds[i]);
		}
	}
	
	/**
	 * Nulls sprites, spriteIds and spriteShown but leaves spriteMovers. updateSprites and
	 * paintSprites check for null. startFade with show true, stepFade, setSpriteFrame and
	 * addSprite index the arrays with no check, so those commands need sprites loaded.
	 */
	public void releaseSprites()
	{	
		if (spriteIds != null)
			game.FrameLoader.unload(spriteIds);
		this.lineLayouts = null;
		this.textLayouts = null;
		this.sprites = null;
		this.spriteIds = null;
		this.spriteShown = null;

	}
	
	/**
	 * Only the screen corner gets the base offset. The view position and size are stored
	 * unchanged. Example: with an offset of 8,16, x=0 and y=0 become 8 and 16.
	 */
	public game.menu2.CommandData boundsCommand(int x,int y,int viewX,int viewY,int width,int height)
	{	
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(602);
		command.values = new int[6];
		command.values[0] = x + baseX;
		command.values[1] = y + baseY;
		command.values[2] = viewX;
		command.values[3] = viewY;
		command.values[4] = width;
		command.values[5] = height;
		
		return command;
	}
	
	private void setBounds(game.menu2.CommandData command)
	{
		initCamera(command.values[0], command.values[1], command.values[2], command.values[3], command.values[4], command.values[5]);
	}
	
	/**
	 * mode picks what stays fixed while the camera resizes to width by height. 1 keeps the
	 * top-left corner, 2 the top-right, 3 the bottom-right and 4 the bottom-left. 5 uses getRight
	 * and getBottom and subtracts half the size.
	 */
	public game.menu2.CommandData cameraCommand(int mode,int speed,int accel,int width,int height)
	{	
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(610);
		command.values = new int[5];
		command.values[0] = mode;
		command.values[1] = speed;
		command.values[2] = accel;
		command.values[3] = width;
		command.values[4] = height;
		
		return command;
	}
	
	private void setCamera(game.menu2.CommandData command)
	{	
		// v is the view rect in world space and w the screen rect. Both are read before any
		// resizing starts.
		app.ui.geom.Rect v = camera.getView();
		app.ui.geom.Rect w = camera.getScreen();
		
		cameraMover.setSpeed(command.values[1], command.values[2]);
		// The camera mover animates from the screen rect's width and height toward the requested
		// width and height. stepCamera subtracts the current value from the anchored edges.
		cameraMover.start(w.width, w.height, command.values[3], command.values[4]);
		
		// Captures the anchor corner for the mode. Mode 1 needs no position updates in stepCamera
		// because top-left stays put as the size changes.
		switch (command.values[0])
		{
		case 1:
			viewCorner.x = v.x;
			viewCorner.y = v.y;
			screenCorner.x = w.x;
			screenCorner.y = w.y;
			break;
		case 2:
			viewCorner.x = v.x + v.width;
			viewCorner.y = v.y;
			screenCorner.x = w.x + w.width;
			screenCorner.y = w.y;
			break;
		case 3:
			viewCorner.x = v.x + v.width;
			viewCorner.y = v.y + v.height;
			screenCorner.x = w.x + w.width;
			screenCorner.y = w.y + w.height;
			break;
		case 4:
			viewCorner.x = v.x;
			viewCorner.y = v.y + v.height;
			screenCorner.x = w.x;
			screenCorner.y = w.y + w.height;
			break;
		case 5:
			viewCorner.x = v.getRight();
			viewCorner.y = v.getBottom();
			screenCorner.x = w.getRight();
			screenCorner.y = w.getBottom();
			break;
		}
	}
	
	/**
	 * Applies the animated size, then moves the anchored edges back by that size. Example, mode 2:
	 * screen x 0 with width 240, shrinking to 200. screenCorner.x is 240, so at 200 setScreenX
	 * gets 40 and the right edge stays at 240.
	 */
	private boolean stepCamera(game.menu2.CommandData command)
	{
		// The size is applied on the finishing step too, where the tracker snaps exactly to the
		// target.
		boolean result = this.cameraMover.step();
		this.camera.setSize(this.cameraMover.getCurX(), this.cameraMover.getCurY());
		
		switch (command.values[0])
		{
		case 2:
			this.camera.setViewX(this.viewCorner.x - this.cameraMover.getCurX());
			this.camera.setScreenX(this.screenCorner.x - this.cameraMover.getCurX());
			break;
		case 3:
			this.camera.setViewPosition(this.viewCorner.x - this.cameraMover.getCurX(), this.viewCorner.y - this.cameraMover.getCurY());
			this.camera.setScreenPosition(this.screenCorner.x - this.cameraMover.getCurX(), this.screenCorner.y - this.cameraMover.getCurY());
			break;
		case 4:
			this.camera.setViewY(this.viewCorner.y - this.cameraMover.getCurY());
			this.camera.setScreenY(this.screenCorner.y - this.cameraMover.getCurY());
			break;
		case 5:
			this.camera.setViewPosition(this.viewCorner.x - this.cameraMover.getCurX() / 2, this.viewCorner.y - this.cameraMover.getCurY() / 2);
			this.camera.setScreenPosition(this.screenCorner.x - this.cameraMover.getCurX() / 2, this.screenCorner.y - this.cameraMover.getCurY() / 2);
			break;
		}
		return result;
	}
	
	/**
	 * With moveView true, the view also pans toward the same point, clamped through the camera.
	 */
	public game.menu2.CommandData trackCommand(int x,int y,int speed,int accel,boolean moveView)
	{
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(612);
		command.values = new int[5];
		command.values[0] = x + baseX;
		command.values[1] = y + baseY;
		command.values[2] = speed;
		command.values[3] = accel;
		command.values[4] = toInt(moveView);
		
		return command;
	}
	
	private void trackMover(game.menu2.CommandData command)
	{
		int x = this.camera.getScreenX();
		int y = this.camera.getScreenY();

		this.screenMover.setSpeed(command.values[2], command.values[3]);
		// The camera moves from its current position toward the command's first pair. The second
		// pair (speed and acceleration) only goes to setSpeed.
		this.screenMover.start(x, y, command.values[0], command.values[1]);	
		
		if (toBoolean(command.values[4]))
		{
			this.viewMover.setSpeed(command.values[2], command.values[3]);

			x = this.camera.getViewX();
			y = this.camera.getViewY();			
			
			// Only the view target is clamped. The screen target is used as given.
			int tx = this.camera.clampX(command.values[0]);
			int ty = this.camera.clampY(command.values[1]);
			
			this.viewMover.start(x, y, tx, ty);
		}
	}
	
	/**
	 * Completion follows the screen mover alone. The view mover's own result is dropped, so the
	 * view stops wherever it has reached when the screen arrives.
	 */
	private boolean checkMover(game.menu2.CommandData command)
	{
		boolean result = this.screenMover.step();
		
		int x = this.screenMover.getCurX();
		int y = this.screenMover.getCurY();	
		
		this.camera.setScreenPosition(x, y);

		if (toBoolean(command.values[4]))
		{
			this.viewMover.step();
			
			x = this.viewMover.getCurX();
			y = this.viewMover.getCurY();
			
			this.camera.setViewPosition(x, y);
		}
		
		return result;
	}
	
	/**
	 * x and y are stored without the base offset, unlike in boundsCommand and trackCommand.
	 */
	public game.menu2.CommandData moveCommand(int x,int y,int speed,int accel)
	{
		game.menu2.CommandData command;
		command = new game.menu2.CommandData(603);
		command.values = new int[4];
		command.values[0] = x;
		command.values[1] = y;
		command.values[2] = speed;
		command.values[3] = accel;
		
		return command;
	}
	
	private void startMove(game.menu2.CommandData command)
	{
		viewMover.setSpeed(command.values[2], command.values[3]);
		// Runs from the camera's view position to the first pair, and stepViewMove sets the camera
		// position each step.
		viewMover.start(camera.getViewX(), camera.getViewY(), command.values[0], command.values[1]);
	}
	
	private boolean stepViewMove(game.menu2.CommandData command)
	{
		boolean result = viewMover.step();
		camera.setViewPosition(viewMover.getCurX(), viewMover.getCurY());
		
		return result;
	}
	
	private void setBackgroundColor(game.menu2.CommandData command)
	{
		backgroundColor = command.values[0];
	}
	
	public game.menu2.CommandData gradientCommand(boolean vertical,int fromColor,int toColor)
	{	
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(611);
		command.values = new int[3];
		command.values[0] = toInt(vertical);
		command.values[1] = fromColor;
		command.values[2] = toColor;
		
		return command;
	}
	
	/**
	 * A vertical effect is sized to the screen width, a horizontal one to the screen height.
	 * paintBackground paints across the other dimension.
	 */
	private void setGradient(game.menu2.CommandData command)
	{
		verticalBackdrop = toBoolean(command.values[0]);
		
		if (verticalBackdrop)
			backdrop = new engine.kit.base.gfx.BorderEffect(app.ui.draw.ScreenConfig.screenWidth,true);
		else
			backdrop = new engine.kit.base.gfx.BorderEffect(app.ui.draw.ScreenConfig.screenHeight,true);
		
		backdrop.setColors(command.values[1], command.values[2]);
	}
	
	/**
	 * Places the tracker instantly. If the sprite is shown, updateSprites copies that position
	 * into it on the next update.
	 */
	private void setSpriteMove(game.menu2.CommandData command)
	{
		spriteMovers[command.values[0]].jumpTo(command.values[1], command.values[2]);
	}
	
	private boolean toBoolean(int x)
	{
		return x != 0;
	}
	
	private int toInt(boolean x) {
		return x?1:0;
	}
	
	/**
	 * show true reveals the sprite at index as the overlay clears. show false raises the overlay
	 * to 100 and then hides the sprite.
	 */
	public game.menu2.CommandData fadeCommand(int index,boolean show,boolean gradual)
	{	
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(606);
		command.values = new int[3];
		command.values[0] = index;
		command.values[1] = toInt(show);
		
		// Without smoothing, gradual is forced off, so stepFade jumps straight to the final level
		// on its first check.
		if (app.ui.draw.ScreenConfig.useSmoothing)
			command.values[2] = toInt(gradual);
		else
			command.values[2] = toInt(false);
		
		return command;
	}
	
	private void startFade(game.menu2.CommandData command)
	{	
		fading = true;
		fadeOut = toBoolean(command.values[1]);
		
		if (fadeOut)
		{
			// Needs loaded sprites and a valid index. Show true shows the sprite at once under a
			// full overlay. Show false hides it only when the fade ends.
			this.spriteShown[command.values[0]] = fadeOut;
			this.fadeLevel = 100;
		}
		else
		{
			// The overlay rises from 0, and the sprite keeps its current shown flag until the fade
			// ends.
			this.fadeLevel = 0;
		}
		
		this.fadeGradual = toBoolean(command.values[2]);
	}
	
	/**
	 * A gradual fade moves 10 per check. From 100 it goes 90, 80 and so on, reaching 0 on the
	 * tenth check, so it finishes after 10 checks.
	 */
	private boolean stepFade(game.menu2.CommandData command)
	{	
		boolean result = false;
		
		if (this.fadeGradual)
		{
			if (this.fadeOut)
			{
				this.fadeLevel -= 10;
				if (this.fadeLevel <= 0)
				{
					this.fadeLevel = 0;
					result = true;
				}
			}
			else
			{
				this.fadeLevel += 10;
				if (this.fadeLevel >= 100)
				{
					this.fadeLevel = 100;
					result = true;
				}
			}
		}
		else
		{	
			if (this.fadeOut)
			{
				this.fadeLevel = 0;
			}
			else
			{
				this.fadeLevel = 100;
			}
			
			result = true;
		}
		
		if (result)
		{
			// On completion the shown flag takes the show value, which is what hides the sprite
			// after a show=false fade.
			this.spriteShown[command.values[0]] = this.fadeOut;
			this.fading = false;
		}
		
		return result;
	}
	
	/**
	 * A count of N of 1 or more takes N checks, because stepCounter decrements before testing. A
	 * count of 0 or less finishes on the first check.
	 */
	public game.menu2.CommandData waitCommand(int frames)
	{	
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(607);
		command.values = new int[1];
		command.values[0] = frames;
		
		return command;
	}
	
	private void setCounter(game.menu2.CommandData command)
	{
		this.counter = command.values[0];
	}
	
	private boolean stepCounter(game.menu2.CommandData command)
	{
		this.counter--;
		
		if (this.counter <= 0)
			return true;
		
		return false;
	}
	
	/**
	 * Rebinds the sequencer to the current camera, which a 602 may have replaced. sequencer.update
	 * in state 2 then advances it.
	 */
	private void startShake(game.menu2.CommandData command)
	{	
		this.sequencer.setCamera(camera);
		this.sequencer.setStrength(command.values[0]);
		this.sequencer.start();
	}
	
	private void setSpriteFrame(game.menu2.CommandData command)
	{
		sprites[command.values[0]].setFrame(command.values[1]);
	}
	
	public void paint(Graphics g)
	{
		// Order matters. Backdrop, sprites and the fade overlay are clipped to the screen rect. The
		// text box is drawn after that clip is popped, then active sprites inside the dialog
		// strip.
		app.ui.draw.Painter.clearScreen(g, backgroundColor);
		app.ui.draw.Painter.pushClip(g);
		app.ui.geom.Rect r = camera.getScreen();
		app.ui.draw.Painter.setClipRect(g, r);
		paintBackground(g);
		paintSprites(g);
		paintFade(g, r);
		app.ui.draw.Painter.popClip(g);
		paintText(g);
		app.ui.draw.Painter.pushClip(g);
		app.ui.draw.Painter.setClipRect(g, dialogRect);
		
		// The strip gets a backing box only while at least one added effect is active.
		if (activeSprites.size() > 0)
			game.menu.TextPanel.drawArea(g, dialogRect, 0, 40, true);
		
		game.actor.Sprite2.paintAll(g, activeSprites);
		app.ui.draw.Painter.popClip(g);
	}
	
	/**
	 * Does nothing until a 611 command has created the gradient.
	 */
	private void paintBackground(Graphics g)
	{	
		if (this.backdrop == null)
		{
			return;
		}
		
		if (verticalBackdrop)
			backdrop.paintVertical(g, 0, 0, app.ui.draw.ScreenConfig.screenHeight, false);
		else
			backdrop.paintHorizontal(g, 0, 0, app.ui.draw.ScreenConfig.screenWidth, false);
	}
	
	/**
	 * fadeLevel keeps its last value after a fade. A show=false fade therefore leaves a full
	 * overlay until another fade lowers it.
	 */
	private void paintFade(Graphics g,app.ui.geom.Rect r)
	{	
		if (this.fadeLevel > 0)
		{
			game.menu.TextPanel.drawArea(g, r, 0, this.fadeLevel, true);
		}
	}
	
	/**
	 * Sprite positions are world coordinates mapped through the camera, so view moves shift the
	 * sprites on screen.
	 */
	private void paintSprites(Graphics g)
	{	
		if (this.sprites == null)
			return;
		
		int limit = this.sprites.length;
		
		for (int i = 0;i < limit;i++)
		{
			if (this.spriteShown[i])
			{
				app.ui.sprite.MenuCell sprite = this.sprites[i];
				sprite.paintAt(g, this.camera.worldToScreenX(sprite.getX()), this.camera.worldToScreenY(sprite.getY()));
			}
		}
	}
	
	public game.menu2.CommandData resetCommand(int state,int data)
	{
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(620);
		command.values = new int[2];
		command.values[0] = state;
		command.values[1] = data;
		
		return command;
	}
	
	/**
	 * Drops the sprites and the text bank before changing scene. State 1 must run again before
	 * loadText has any effect.
	 */
	private void resetScene(game.menu2.CommandData command)
	{
		releaseSprites();
		this.dialog = null;
		app.scene.SceneManager.getInstance().changeScene((byte)command.values[0], command.values[1]);
	}
	
	public game.menu2.CommandData loadTextCommand(int textId)
	{
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(613);
		command.values = new int[1];
		command.values[0] = textId;
		
		return command;
	}
	
	/**
	 * Resolution index 0xC gets a 50 pixel high text area at y 180. Every other index gets 110
	 * pixels at y 200. Both are inset 10 pixels on each side.
	 */
	private void layoutText()
	{	
		if (app.ui.draw.ScreenConfig.resolutionIndex == 0xC)
			this.textRect.set(10 + game.GameCanvas.offsetX, 180 + game.GameCanvas.offsetY, game.GameCanvas.gameWidth - 20, 50);
		else
			this.textRect.set(10 + game.GameCanvas.offsetX, 200 + game.GameCanvas.offsetY, game.GameCanvas.gameWidth - 20, 110);
	}
	
	private void loadText(game.menu2.CommandData command)
	{
		if (this.dialog == null)
			return;
		
		// A missing entry clears any text being shown.
		if (this.dialog.getTextBank().getLines(command.values[0]) == null)
		{
			lineLayouts = null;
			textLayouts = null;
		}
		else
		{
			String[] lines = app.ui.draw.text.FontRenderer.wrap(this.dialog.getTextBank().getLine(command.values[0], 0), this.textRect.width, app.ui.draw.Painter.smallFont, 0, game.menu.TextPanel.fontCache);
			int limit = lines.length;
			lineLayouts = new app.ui.draw.text.TextLayout2[limit];
			textLayouts = new app.ui.text.TextLayout[limit];
			byte[] delims = new byte[] {-1,-2};
			
			for (int i = 0;i < limit;i++)
			{
				textLayouts[i] = game.menu.TextPanel.fontRenderer.render(lines[i], this.textRect.width);
				lineLayouts[i] = new app.ui.draw.text.TextLayout2();
				lineLayouts[i].setDelimiters(delims);
			}
			
			lineLayouts[0].setLayout(textLayouts[0]);
			lineIndex = 0;
			scrollOffset = 0;
		}
	}
	
	private void advanceText()
	{
		if (lineLayouts == null) {
			return;
		}
		if (lineIndex >= lineLayouts.length) {
			return;
		}
		
		if (lineLayouts[lineIndex].isDone()) 
		{
			lineIndex++;
			// scroll once the next line would fall below the text area
			if ((lineIndex + 1) * lineSpacing - scrollOffset > this.textRect.height) {
				scrollOffset += lineSpacing;
			}
			// After the last line, lineIndex equals the length and advanceText stops.
			if (lineIndex < lineLayouts.length) {
				lineLayouts[lineIndex].setLayout(textLayouts[lineIndex]);
				// Each line starts in the colour the previous one ended with, so a colour carries
				// across wrap points.
				lineLayouts[lineIndex].setStartColor(lineLayouts[lineIndex - 1].getEndColor());
			}
		}
	}
	
	/**
	 * Every line slot is stepped down by lineSpacing, so each line keeps its place whether or not
	 * it is drawn yet.
	 */
	private void paintText(Graphics g)
	{
		if (lineLayouts == null) {
			return;
		}
		
		app.ui.draw.Painter.pushClip(g);
		app.ui.draw.Painter.setClipRect(g, this.textRect);
		int y = this.textRect.y - scrollOffset;
		int x = this.textRect.x;
		int limit = lineLayouts.length;

		for (int i = 0;i < limit;i++)
		{
			if (lineLayouts[i].getBody() != null) {
				lineLayouts[i].paintAt(g, x, y, Graphics.TOP | Graphics.LEFT, null);
			}
			y += lineSpacing;
		}
		
		app.ui.draw.Painter.popClip(g);
	}
	
	public game.menu2.CommandData spriteFrameCommand(int sprite,int frame)
	{
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(609);
		command.values = new int[2];
		command.values[0] = sprite;
		command.values[1] = frame;
		
		return command;
	}
	
	public game.menu2.CommandData spriteMoveCommand(int index,int x,int y)
	{
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(605);
		command.values = new int[3];
		command.values[0] = index;
		command.values[1] = x;
		command.values[2] = y;
		
		return command;
	}
	
	public game.menu2.CommandData backgroundColorCommand(int backgroundColor)
	{
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(604);
		command.values = new int[1];
		command.values[0] = backgroundColor;
		
		return command;
	}
	
	/**
	 * The ids array itself becomes the values, so later changes to it change the command.
	 */
	public game.menu2.CommandData loadSpritesCommand(int[] ids)
	{
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(601);
		command.values = ids;
		
		return command;
	}
	
	public game.menu2.CommandData shakeCommand(int strength)
	{	
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(608);
		command.values = new int[1];
		command.values[0] = strength;
		
		return command;
	}
	
	public game.menu2.CommandData addSpriteCommand(int index,int frame,int duration)
	{	
		game.menu2.CommandData command;
		
		command = new game.menu2.CommandData(621);
		command.values = new int[3];
		command.values[0] = index;
		command.values[1] = frame;
		command.values[2] = duration;
		
		return command;
	}
	
	/**
	 * Builds an effect from a loaded sprite. It travels at half the screen width from textStartY,
	 * below the game area, up to textY.
	 */
	private void addSprite(int index,int frame,int duration)
	{
		BonusEffect sprite = new BonusEffect(this.sprites[index],frame,duration);
		sprite.setPath(app.ui.draw.ScreenConfig.halfWidth, this.textStartY, app.ui.draw.ScreenConfig.halfWidth, this.textY);
		this.activeSprites.addElement(sprite);
	}
	
	/**
	 * Example with gameBottom 320: textStartY is 340, dialogRect starts at y 260 with a height of
	 * 60, and textY ends at 240, 20 pixels above the strip.
	 */
	private void layoutDialog()
	{
		this.textStartY = game.GameCanvas.gameBottom + 20;
		this.textY = game.GameCanvas.gameBottom - 60;
		this.dialogRect = new app.ui.geom.Rect(0, this.textY, app.ui.draw.ScreenConfig.screenWidth, game.GameCanvas.gameBottom - this.textY);
		this.textY -= 20;
	}
}
