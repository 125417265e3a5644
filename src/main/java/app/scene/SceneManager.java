/*
 * A lazily created singleton that holds the current BaseScreen and a stage number. changeScene
 * builds the screen for type 1, 2 or 3, records type and level as sceneType and sceneArg, starts
 * loading and sets stage 2. The other methods forward load, show, enter, hide and paint calls to
 * current, and updateStage updates it only in stage 2.
 */
package app.scene;

import app.ui.draw.Painter;
import game.FrameLoader;
import game.GameCanvas;
import game.GameMain;
import game.menu2.MenuScreen;

import javax.microedition.lcdui.Graphics;

public class SceneManager {

	private static SceneManager instance;
	
	
	public BaseScreen current;
	
	public byte stage;
	
	public int sceneType;
	public int sceneArg;
	
	public static byte phase;
	
	private SceneManager()
	{
		sceneType = 1;
		sceneArg = 1;
		phase = 1;
	}
	
	public static SceneManager getInstance()
	{
		if (instance==null)
		{
			instance = new SceneManager();
		}
		
		return instance;
	}
	
	
	/**
	 * 切换场景
	 */
	public void changeScene(int type,int level)
	{
		phase = 1;
		
		GameMain.stopAll();
		
		MenuScreen.reset();
		
		switch (type)
		{
			case 1:
				current = new LevelScreen();
			break;
			
			case 2:
				current = new PlayScreen();
			break;
			
			case 3:
				current = new BonusScreen();
			break;
		}
		
		// The screen's world is set from the scene type.
		current.world = (byte) type;
		
		sceneType = type;
		// PlayScreen.onShow reads sceneArg to pick its level record.
		sceneArg = level;
		
		GameCanvas.getInstance().resetToMenuState();
		GameMain.getInstance().startLoading();
		
		setStage( (byte) 2 );
	}
	
	public void loadCurrent()
	{
		//合并资源
		FrameLoader.load( "/r12", new int[]{120205}, null, false );
		
		current.loadResources();
	}
	
	public void hideCurrent()
	{
		current.onHide();
	}
	
	public void setStage( byte stage )
	{
		this.stage = stage;
		
		switch ( this.stage )
		{
			default:
				return;
		}
	}
	
	public void updateStage()
	{
		switch ( stage )
		{
			// scene is running
			case 2:
				current.update();
			break;
		}
	}
	
	public void paintFrame( Graphics g )
	{
		// The clip is saved and restored around the screen's paint so that its clip changes go no
		// further.
		Painter.pushClip(g);
		
		paintCurrent(g);
		
		Painter.popClip(g);
	}
	
	private void paintCurrent( Graphics g )
	{	
		current.paint( g );
	}
	
	public void paintCurrentHud( Graphics g )
	{
		current.paintHud( g );
	}
	
	public void showCurrent()
	{
		current.onShow();
	}
	
	public void enterCurrent()
	{
		current.enter();
		// elapsed is reset after enter, so each entry starts counting from zero.
		current.elapsed = 0;
	}
	
	public void clearCurrent()
	{
		// After this call, every forwarding method needs a new changeScene first.
		current = null;
	}
}
