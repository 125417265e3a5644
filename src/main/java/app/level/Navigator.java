/*
 * Runs one launch of Player sprites kept in a static Vector shared by all instances. setup empties
 * that list and adds one head; update steers the head in state 0 until its splitPending flag
 * appears, then state 1 adds two children beside it. Each frame the camera follows the static
 * focus player and Sprite2.updateAll runs every sprite. focusNext counts one finished sprite and
 * moves focus, and allDone compares that count with the list size. target must be set before
 * setup, because startDistance is read from it.
 */
package app.level;

import app.ui.geom.Rect;
import app.ui.sprite.MenuCell;
import engine.core.common.math.FixedPoint;
import game.FrameLoader;
import game.GameCanvas;
import game.GameMain;
import game.actor.Sprite2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Drives one launch: a single head Player steered toward target, which splits into two children
 * once it picks up a split (splitPending).
 */
public class Navigator {
	
	/**
	 * Holds only Player objects, since focusNext casts every element to Player.
	 */
	public static Vector sprites = new Vector();
	
	/**
	 * Counts focusNext calls since setup; allDone compares it with sprites.size().
	 */
	private static int doneCount;
	private static Player focus;
	/**
	 * Child offsets from the head: 32 px to the left and 32 px to the right, at the same y.
	 */
	private int[][] offsets = { {-32,0}, {32,0} };
	
	private MenuCell arrow;
	private MenuCell track;
	private final int trackRight = GameCanvas.gameRight-10;
	private final int trackY = GameCanvas.offsetY+10;
	private Rect gauge;
	/**
	 * Horizontal distance to target at launch, used as the gauge's full length.
	 */
	private int startDistance;
	
	//目标位置
	public int[] target = new int[2];
	
	public byte state;
	public Player head;
	
	/**
	 * The arrow is drawn 32 px right of and 25 px above the head's screen position.
	 */
	private final int[] arrowOffset = { 32, -25 };
	
	
	public Navigator()
	{
		arrow = FrameLoader.loadCell( 2100007 );
		
		track = FrameLoader.loadCell( 2100012 );
		
		track.setPosition( trackRight, trackY );
		
		gauge = track.getRect(0, 0);
	}
	
	//初始化
	public void setup( int x, int y , int value, int gravity, int maxSteer, int speedX, int speedY )
	{
		doneCount = 0;
		startDistance = Math.abs( target[0]-x );
		
		// Sprites from the previous launch are dropped before the new head is added.
		sprites.removeAllElements();
		
		head = new Player();
		head.placeAt( x, y, value );
		head.configure( gravity, maxSteer, speedX, speedY );
		
		sprites.addElement( head );
		
		setState( (byte) 0 );
		
		focus = head;
	}
	
	public void setState( byte state )
	{
		this.state = state;
		
		switch ( this.state )
		{
			// head has launched: split into children
			case 1:
				// The head stays in sprites, so after the split the list holds three players and
				// allDone needs three focusNext calls.
				spawnChildren();
			break;
		}
	}
	
	//update
	public void update()
	{
		switch ( state )
		{
			// still steering the head
			case 0:
				head.steerInput();
				
				// splitPending is cleared so the split happens once; return skips this frame's camera
				// follow and sprite update.
				if (head.splitPending)
				{
					head.splitPending = false;
					
					setState( (byte) 1 );
					return;
				}
			break;
		}
		
		if (focus!=null) {
			// The camera aims 64 px ahead of the focused player, using its x speed plus 8.
			GameMain.getInstance().camera.beginMove( focus.getX()+64, focus.getY(), focus.getSpeedX()+8, false);
 		}
		
		Sprite2.updateAll( sprites );
	}
	
	public static void focusNext( Player player )
	{
		// If no other sprite is still live, focus stays null and update stops moving the camera.
		focus = null;
		
		doneCount++;
		
		for (int i=0; i<sprites.size(); i++)
		{
			Player item = (Player) sprites.elementAt(i);
			
			if ( !item.isRemoved() && item!=player)
			{
				focus = item;
				break;
			}
		}
	}
	
	public boolean allDone()
	{
		return sprites.size() == doneCount;
	}
	
	//paint
	public void paint( Graphics g ) 
	{
		// Sprites are painted first so that the arrow and gauge appear on top of them.
		Sprite2.paintAll( g, sprites );
		
		switch ( state )
		{
			case 0:
				drawArrow( g );
			break;
		}
	}
	
	
	//生成子角色
	private void spawnChildren()
	{
		//建立弹射体
		int speedX = head.getSpeedX();
		int speedY = head.getSpeedY();
		int gravity = head.getAccelY();
		// Both children start from the head's position and speed, with its y acceleration as their
		// gravity.
		int x = head.getX();
		int y = head.getY();
		
		for (int i=0; i<2; i++)
		{
			Player player = new Player();
			player.placeAt( x+offsets[i][0], y+offsets[i][1], head.value );
			player.configure( gravity, head.maxSteer, speedX, speedY );
			
			sprites.addElement( player );
		}
	}
	
	//画指向箭头
	private void drawArrow( Graphics g )
	{
		int x = head.getX();
		int y = head.getY();
		
		int dx = target[0]-x;
		int dy = target[1]-y;
		
		// When the head is within 16 px of target on both axes, neither the arrow nor the gauge is
		// drawn.
		if ( Math.abs( dx ) < 16 && Math.abs( dy ) < 16) {
			return;
		}
		
		// The result is treated as degrees in the right half; for example dx=100 and dy=100 give
		// 45.
		int angle = (int) FixedPoint.fromFixed( FixedPoint.atan( FixedPoint.divide( FixedPoint.toFixed( dy ), FixedPoint.toFixed( dx ) ) ) );
		
		if (dx<0)
		{
			// atan gives the right half only; a target to the left turns it half round.
			angle += 180;
		}
		else if (angle<0)
		{
			// For example -45 becomes 315.
			angle = 360+angle;
		}
		
		/* each frame is 22.5 degrees. */	
		int frame = (angle*2)/45;
		// The frame is the angle divided by 22.5; for example 315*2/45 = 14. setFrame is called
		// only when the frame changes.
		if ( frame != arrow.getFrame() )
		{
			arrow.setFrame( frame );
		}
		
		arrow.paintAt( g, head.getScreenX()+arrowOffset[0], head.getScreenY()+arrowOffset[1] );
		
		arrow.update();
		
		//建立指向条
		track.draw( g, 0, 0, trackRight, trackY );
		
		int total = startDistance;
		// Covered distance; for example total 200 and dx 50 give remain 150. Once the head passes
		// to the left of target, the gauge shows full.
		int remain = total - Math.abs( dx );
		
		if (dx<0)
		{
			remain = total;
		}
		
		// Continuing the example, a gauge width of 80 gives gauge.x + 150*80/200 = gauge.x + 60 as
		// the x position of frame 1.
		int drawWidth = gauge.x + ( remain*gauge.width/total );
		
		track.draw( g, 1, 0, drawWidth, trackY );
	}
}
