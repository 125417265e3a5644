package puzzle;

import app.scene.LevelScreen;

import game.actor.Sprite2;

import app.ui.util.Geometry;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Bulb extends Sprite2 {
	
	/**
	 * Constants are state ids compared with getState().
	 */
	private static final int STATE_TIMER_OUT = 1;
	private static final int STATE_TIMER_IN = 3;
	private static final int STATE_VALVE_ON = 25;
	private static final int STATE_VALVE_OFF = 27;
	private static final int STATE_HYDRANT_OFF = 81;
	
	public byte column;
	public boolean powered;
	public byte kind;
	public byte marker;
	public byte prevKind = -1;
	 
public void readPiece(DataInputStream in) throws Exception {
 	column = in.readByte();
 	powered = in.readBoolean();
 	kind = in.readByte();
 	marker = in.readByte();
 }
	 
/**
 * Resets the drawable, then restores the state from the loaded powered flag.
 */
public void onReset(){
	this.animation.setIndex(2400003);
	initDrawable();
 
	setPowered(powered);
 
	prevKind = kind;
}
  
public void setPowered(boolean value){
	powered = value;
	if (powered)
		setDirection((byte) 1);
	else
		setDirection((byte) 3);
}
 
 /**
  * Maps states 81, 3, 25, 27 and 1 to drawable states 1, 2, 3, 4 and 0. Others leave the drawable
  * unchanged.
  */
 protected void applyState(byte previousState, byte direction) {
  switch (previousState) {
  case STATE_HYDRANT_OFF:
	   drawable.setFrame(1);
	   break;
  case STATE_TIMER_IN:
	   drawable.setFrame(2);
	   break;
  case STATE_VALVE_ON:
	   drawable.setFrame(3);
	   break;
  case STATE_VALVE_OFF:
	   drawable.setFrame(4);
	   break;
  case STATE_TIMER_OUT:
	   drawable.setFrame(0);
	   break;
  default:
	   break;
  }
 }
 
 public void paint(Graphics g) {
  
  if (isVisible())
   return;
  if (!visible2)
   return;
  
  drawable.paintAt(g, positionX, positionY);
  
  short drawX = positionX;
  // Labels sit 14 pixels below the piece.
  int drawY = positionY + 14;
  
  switch (this.getState()) {
  case STATE_TIMER_OUT:
   LevelScreen.font.draw(g, 13, 0, drawX, drawY, 3);
   break;
  case STATE_TIMER_IN:
   LevelScreen.font.draw(g, Geometry.byteGlyphs(kind), drawX, drawY, 0, 3);
   break;
  }
  
  paintMarker(g, drawX, drawY);
 }
 
 private void paintMarker(Graphics g, int x, int y) {
  int frame = 0;
  // Markers 1 to 3 use font frames 12, 11 and 10. Marker 0 draws nothing; other values draw frame
  // 0.
  switch (marker) {
  case 1:
   frame = 12;
   break;
  case 2:
   frame = 11;
   break;
  case 3:
   frame = 10;
   break;
  
  case 0:
   return;
  default:
   break;
  }
  
  LevelScreen.font.draw(g, frame, 0, x + 14, y, 6);
 }
 
 /**
  * Moves state 25 on to 27 and 81 on to 3. The animation advances only when no transition marked
  * the sprite dirty.
  */
 public void update() {
 
  setDirty(false);
  
  switch (this.getState()) {
  case STATE_VALVE_ON:
   handleInput((byte) STATE_VALVE_OFF);
   break;
  case STATE_HYDRANT_OFF:
   handleInput((byte) STATE_TIMER_IN);
   break;
  
  default:
  	break;
  }
  
  if (!isDirty()) {
   this.drawable.update();
  }
 }
}
