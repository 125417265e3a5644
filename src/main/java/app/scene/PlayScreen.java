/*
 * Runs one food-collecting level. onShow reads the level record chosen by SceneManager's sceneArg,
 * loadResources loads the HUD cells and digit effects, and enter builds the BattleScene player,
 * sets three lives and computes target. enter reads levelData, so onShow must run before it.
 * update advances the player while no overlay or outro is running and takes a life when the player
 * is removed. Touches reach onPlayerAction and eaten food reaches onFoodEaten; these change score,
 * eatCount and lives, which paintHud then draws.
 */
package app.scene;

import app.field.AnimatedProp;
import app.field.BattleScene;
import app.field.MovingSprite;
import app.ui.draw.Painter;
import app.ui.draw.ScreenConfig;
import app.ui.geom.Rect;
import engine.core.kit.graphics.Effect;
import app.ui.sprite.MenuCell;
import app.ui.image.SpriteImage;
import app.ui.util.Geometry;
import game.FrameLoader;
import game.GameCanvas;
import game.GameMain;
import game.SaveManager;
import game.data.DataLoader;
import game.data.SpriteData;
import game.effects.EffectManager;
import game.menu2.MenuScreen;
import game.actor.Sprite2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PlayScreen extends BaseScreen {
	
	/**
	 * Public and static, so the digit effect used for score and lives is shared across screens.
	 */
	public static Effect digits;
	
	private SpriteImage hudIcon;
	
	private Effect eatEffect;
	private Effect countDigits;
	
	private MenuCell backdrop;
	private MenuCell meter;
	private MenuCell progressBar;
	
	private SpriteImage marker;
	
	/**
	 * Created in enter; update, the input callbacks and the HUD all dereference it.
	 */
	private BattleScene player;
	
	private SpriteData levelData;
	
	/**
	 * Matching food eaten this level, compared with levelData.foodGoal when the level exit is
	 * touched.
	 */
	private int eatCount;
	/**
	 * Lives left, reset to 3 in enter.
	 */
	private int lifeCount;
		
	private Effect hitEffect;
	private Effect bonusEffect;
	private Effect scoreEffect;
	
	public PlayScreen()
	{
		
	}
	

	public void onShow()
	{
		levelData = new SpriteData();
		// The record name comes from sceneArg; for example sceneArg 1 reads "mr1.std" from /r8.
		DataLoader.loadRecord( "/r8", "mr"+SceneManager.getInstance().sceneArg+".std", levelData );
		
		GameMain.getInstance().loadStage( levelData.stage );
		
		GameMain.getInstance().dialogName = "dlg2_1.std";
	}
	
	public void loadResources()
	{
		FrameLoader.load( "/r25", new int[]{2500001,2500002,2500003,2500004,2500005,2500006,2500007,2500008,2500009,2500010,2500011,2500012,2501001}, null, false );
		FrameLoader.load( "/r25", new int[]{2502001,2502002,2502003,2502004,2502005,2502006,2502007,2502008}, null, (byte) 1, false );
		
		// These ids are loaded by the calls above, so those calls must come first.
		meter = FrameLoader.loadCell( 2500006 );
		meter.setPosition( GameCanvas.offsetX+7, GameCanvas.offsetY+40 );
		
		backdrop = FrameLoader.loadCell( 2500005 );
		
		progressBar = FrameLoader.loadCell( 2500011 );
		progressBar.setPosition( GameCanvas.offsetX+90, GameCanvas.offsetY+38 );
				
		digits = Effect.create( FrameLoader.loadImage( 2502001 ), 1, 10 );
		countDigits = Effect.create( FrameLoader.loadImage( 2502002 ), 1, 11 );
		
		eatEffect = Effect.create( FrameLoader.loadImage( 2502003 ), 1, 14 );
		hudIcon = FrameLoader.loadImage( 2502004 );
		
		marker = FrameLoader.loadImage( 2502005 );
		
		hitEffect = Effect.create( FrameLoader.loadImage( 2502006 ), 1, 12 );
		bonusEffect = Effect.create( FrameLoader.loadImage( 2502007 ), 1, 12 );
		scoreEffect = Effect.create( FrameLoader.loadImage( 2502008 ), 1, 12 );
	}
	
	public void paint( Graphics g )
	{
		
	}
	
	/**
	 * update
	 */
	public boolean update()
	{		
		// While an overlay runs, nothing advances and elapsed is not counted.
		if ( overlayRunning() ) {
			return false;
		}
		
		// Once the level has ended, only the outro check runs each frame.
		if (ended)
		{
			isOutroDone();
			return false;
		}
		
		elapsed++;
		
		//更新事件
		player.update();
		
		// A removed player on its last life fails the level; otherwise one life is spent, the
		// player resets, the camera snaps back and the overlay shows again. For example lives go 3
		// to 2 to 1, and the next removal ends the level.
		if (player.isRemoved())
		{
			if (lifeCount <= 1)
			{
				finishLevel( false );
			}
			else
			{
				lifeCount -= 1;
				
				player.onReset();
				GameMain.getInstance().camera.focusOn( player, true );
				
				showOverlay();
			}
		}
		
		return false;
	}
	
	/**
	 * The four input callbacks pass straight through to player moves.
	 */
	public void onCancel() {
		player.jump();
	}
	
	public void onReset() {
		player.doubleJump();
	}
	
	public void onBack() {
		player.startSlide();
	}
	
	public void onEnter() {
		player.holdSlide();
	}
	
	public void paintHud( Graphics g )
	{
		final int centerX = ScreenConfig.halfWidth;
		final int top = GameCanvas.offsetY+5;
				
		backdrop.paintAt( g, centerX, top );
		
		// The level's questionGlyphs are drawn centred on the backdrop.
		eatEffect.draw( g, levelData.questionGlyphs, centerX, top, 0, Graphics.TOP|Graphics.HCENTER );
		
		final int x = GameCanvas.gameRight-50;
		final int y = GameCanvas.offsetY+27;
		
		Painter.drawSprite(g, hudIcon, x, y, Graphics.RIGHT|Graphics.TOP);
		
		// The icon is right-aligned and the score left-aligned at the same x, so the icon sits
		// just before the digits.
		digits.draw( g, Geometry.toDigits( score ), x, y, 0, Graphics.LEFT|Graphics.TOP );
		
		// Frame 10 of countDigits, the one after the digits 0-9, separates the eaten count from the
		// required count.
		countDigits.draw( g, GameCanvas.concatArrays( Geometry.toDigits( eatCount ), new int[]{ 10 }, Geometry.toDigits( levelData.foodGoal ) ), GameCanvas.gameRight-45, GameCanvas.offsetY+9, 0, Graphics.HCENTER|Graphics.TOP );
		
		paintMeter( g );
		
		progressBar.paint( g );
		
		Rect fullBounds = progressBar.getRect(0);
		
		// Fill scales with level progress; for example a width of 100 at x 300 of 1200 gives 25.
		fullBounds.width = fullBounds.width * player.getX() / Sprite2.level.getPixelWidth();
		
		// A zero-width fill skips the clipped draw, but the marker below is still drawn.
		if ( fullBounds.width != 0)
		{
			Painter.pushClip(g);
			Painter.setClipRect( g, fullBounds );
			
			progressBar.draw( g, 1, 0, progressBar.getX(), progressBar.getY() );
			
			Painter.popClip(g);
		}
		
		// The marker sits at the fill's right end, 3 px above the bar's bottom.
		Painter.drawSprite( g, marker, fullBounds.x+fullBounds.width, fullBounds.y+fullBounds.height-3, Graphics.HCENTER|Graphics.BOTTOM );
		
		// The overlay and outro are drawn last, over the whole HUD.
		paintOverlay( g );
		paintOutro( g );
	}
	
	private void paintMeter( Graphics g )
	{
		meter.paint( g );
		
		final Rect fullBounds = meter.getRect(0);
		
		// Fill width scales by getHits over getMaxHits.
		fullBounds.width = fullBounds.width * player.getHits() / player.getMaxHits();
		
		final int meterX = meter.getX();
		final int meterY=meter.getY();
		
		// Same zero-width guard as the progress bar.
		if ( fullBounds.width != 0)
		{
			Painter.pushClip(g);
			Painter.setClipRect( g, fullBounds );
			
			meter.draw( g, 1, 0, meterX, meterY );
			Painter.popClip(g);
		}
		
		final Rect time = meter.getRect(1);
		
		// The time fill scales value over total; for example 30 of 120 fills a quarter of rect 1.
		time.width = time.width * player.timeStopBudget.getValue() / player.timeStopBudget.getTotal();
		if (time.width != 0)
		{
			Painter.pushClip(g);
			Painter.setClipRect( g, time );
			
			meter.draw( g, 2, 0, meterX, meterY );
			
			Painter.popClip(g);
		}
		
		
		// Lives left, drawn beside the meter.
		digits.draw( g, Geometry.toDigits(lifeCount), GameCanvas.offsetX+37, GameCanvas.offsetY+13, 0, Graphics.LEFT|Graphics.TOP );
		
		
	}
	
	public void enter()
	{		
		lifeCount = 3;
		
		player = new BattleScene();
		
		player.drawable = FrameLoader.loadCell( 2501001 );
		player.hintSprite = FrameLoader.loadCell( 2500012 );
		
		// The player is reset before the camera focuses on it and is published in gameData.
		player.onReset();
		player.sceneRenderer = this;
		GameMain.gameData.player = player;
		
		GameMain.getInstance().camera.focusOn( player, true );
		
		eatCount = 0;
		
		Vector sprites = GameMain.gameData.icons;
		// Starts at 100 and adds 100 for each sprite whose number matches the level's target
		// food.
		target = 100;
		
		// For example, two matching icons give target 300.
		for (int i=0; i<sprites.size(); i++) {
			if ( ((AnimatedProp)sprites.elementAt(i)).number==levelData.targetFood) {
				target += 100;
			}
		}
		
		showOverlay();
		
		// Shown only on scene 1 while save flag 2 is unset; setting the flag makes it appear just
		// once.
		if ( SceneManager.getInstance().sceneArg==1 && SaveManager.isFlagSet( 2 )==0 )
		{
    		MenuScreen.buildConfirmScript( new Rect( ScreenConfig.halfWidth-60, GameCanvas.offsetY+2, 120, 22 ) );
    		
        	SaveManager.setFlag( 2 );
		}
	}
	
	public void onPlayerAction( MovingSprite touched )
	{	
		switch (touched.config.recordId)
		{
			case 2:
			case 12:
				
				// With a charge, a hit earns 20 instead of costing one hit.
				if ( player.hits.hasCharge() )
				{
					score += 20;
					
					EffectManager.getInstance().spawnSprite( 20, scoreEffect, player.getX(), player.getY() - player.getBox().height-5 );
				}
				else
				{
					player.hits.decrease(1);
					
					EffectManager.getInstance().spawnSprite( 1, hitEffect, player.getX(), player.getY() - player.getBox().height-5 );
				}
				
				GameMain.gameData.spawnAt( 2500008, 0, player.getDirection(), player );
				
				// Every handled case removes the touched sprite.
				touched.setRemoved(true);
			break;
			
			case 3:
			case 13:
				
				touched.setRemoved(true);
				player.timeStopBudget.addTime(50);
				
				EffectManager.getInstance().spawnSprite( 50, bonusEffect, player.getX(), player.getY() - player.getBox().height-5 );
				
				GameMain.gameData.spawnAt( 2500007, 0, player.getDirection(), player );
			break;
			
			case 4:
				touched.setRemoved(true);
				
				// Reaching the goal succeeds but costs 100 per lost life; for example lifeCount 2
				// subtracts 100. Falling short fails the level.
				if (eatCount>=levelData.foodGoal)
				{
					score -= (3-lifeCount)*100;
					
					finishLevel( true );
				}
				else
				{
					finishLevel( false );
				}
				
			break;
			
			case 5:
			case 15:
				
				touched.setRemoved(true);
				
				//吃字符
				GameMain.playSfx( "eat1.wav", 1 );
				
				score += 20;
				
				GameMain.gameData.spawnAt( 2500003, 0, player.getDirection(), player );
				EffectManager.getInstance().spawnSprite( 20, scoreEffect, player.getX(), player.getY() - player.getBox().height-5 );

			break;
		}
		
	}
	
	public void onFoodEaten( AnimatedProp food )
	{
		// Matching food adds 100 and counts toward foodGoal; other food costs 50, never taking
		// score below 0.
		if ( levelData.targetFood==food.number) {
			GameMain.playSfx( "eat2.wav", 1 );
			EffectManager.getInstance().spawnSprite( 100, scoreEffect, player.getX(), player.getY() - player.getBox().height-5 );
			
			score += 100;
			// Only matching food counts toward foodGoal.
			eatCount++;
			
			GameMain.gameData.spawnAt( 2500009, 0, player.getDirection(), player );
			GameMain.gameData.spawn( 1100007, 0, (byte) 3, food.getX(), food.getY()+20 );
		}
		else
		{
			GameMain.vibrate(500);
			GameMain.playSfx( "eat3.wav", 1 );	//减分，误碰撞
			score -= 50;
			
			EffectManager.getInstance().spawnSprite( -50, scoreEffect, player.getX(), player.getY() - player.getBox().height-5 );
			
			// Clamped so that a wrong food never leaves score negative.
			if (score<0)
			{
				score = 0;
			}
			
			GameMain.gameData.spawnAt( 2500010, 0, player.getDirection(), player );
			EffectManager.getInstance().spawnFrames( levelData.missFrames, 1100005, food.getX(), food.getY(), 30 );
			GameMain.gameData.spawn( 1100006, 0, (byte) 3, food.getX(), food.getY()+20 );
		}
		
		// Food is removed whether or not it matched.
		food.setRemoved(true);
	}
}
