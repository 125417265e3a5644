/*
 * A piece shown under one column of the board's bottom row, with a value and a sign drawn through
 * LevelScreen.font. Board loads it with readPiece, calls onReset and positions it, and clears
 * unsolved when the flow reaches it. Sprite states map to drawable frames 0 to 4, and the matched
 * and mismatched states move on to their follow-up states in update.
 */
package puzzle;

import app.scene.LevelScreen;

import game.actor.Sprite2;

import app.ui.util.Geometry;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Bulb extends Sprite2 {
	
	private static final int STATE_UNSOLVED = 1;
	private static final int STATE_SOLVED = 3;
	private static final int STATE_MISMATCHED = 25;
	private static final int STATE_MISMATCH_SHOWN = 27;
	private static final int STATE_MATCHED = 81;
	
	public byte column;
	/**
	 * Board clears this field directly when the flow reaches the piece, which leaves the sprite
	 * state unchanged.
	 */
	public boolean unsolved;
	public byte value;
	public byte sign;
	public byte firedCode = -1;
	 
/**
 * Reads, in order, a byte column, a boolean unsolved, a byte value and a byte sign.
 */
public void readPiece(DataInputStream in) throws Exception {
 	column = in.readByte();
 	unsolved = in.readBoolean();
 	value = in.readByte();
 	sign = in.readByte();
 }
	 
/**
 * Resets the drawable, then restores the state from the loaded unsolved flag.
 */
public void onReset(){
	this.animation.setIndex(2400003);
	initDrawable();
 
	setUnsolved(unsolved);
 
	firedCode = value;
}
  
/**
 * Jumps straight to the final frame, without the matched animation.
 */
public void setUnsolved(boolean flag){
	unsolved = flag;
	if (unsolved)
		setState((byte) STATE_UNSOLVED);
	else
		setState((byte) STATE_SOLVED);
}
 
 protected void applyState(byte state, byte direction) {
  switch (state) {
  case STATE_MATCHED:
	   drawable.setFrame(1);
	   break;
  case STATE_SOLVED:
	   drawable.setFrame(2);
	   break;
  case STATE_MISMATCHED:
	   drawable.setFrame(3);
	   break;
  case STATE_MISMATCH_SHOWN:
	   drawable.setFrame(4);
	   break;
  case STATE_UNSOLVED:
	   drawable.setFrame(0);
	   break;
  default:
	   break;
  }
 }
 
 /**
  * Text is centred 14 pixels below the position. Unsolved draws font frame 13 and solved draws the
  * value's glyphs; other states draw only the sign.
  */
 public void paint(Graphics g) {
  
  if (isRemoved())
   return;
  if (!drawn)
   return;
  
  drawable.paintAt(g, positionX, positionY);
  
  short drawX = positionX;
  int drawY = positionY + 14;
  
  switch (this.getState()) {
  case STATE_UNSOLVED:
   LevelScreen.font.draw(g, 13, 0, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
   break;
  case STATE_SOLVED:
   LevelScreen.font.draw(g, Geometry.byteGlyphs(value), drawX, drawY, 0, Graphics.HCENTER | Graphics.VCENTER);
   break;
  }
  
  paintSign(g, drawX, drawY);
 }
 
 private void paintSign(Graphics g, int x, int y) {
  int frame = 0;
  // Signs 1 to 3 use font frames 12, 11 and 10. Sign 0 draws nothing; other values draw frame
  // 0.
  switch (sign) {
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
  
  LevelScreen.font.draw(g, frame, 0, x + 14, y, Graphics.LEFT | Graphics.VCENTER);
 }
 
 /**
  * Mismatched moves on to mismatch shown, and matched to solved, through setStateWhenFinished. The
  * drawable is only advanced when no state change marked the sprite dirty.
  */
 public void update() {
 
  setDirty(false);
  
  switch (this.getState()) {
  case STATE_MISMATCHED:
   setStateWhenFinished((byte) STATE_MISMATCH_SHOWN);
   break;
  case STATE_MATCHED:
   setStateWhenFinished((byte) STATE_SOLVED);
   break;
  
  default:
  	break;
  }
  
  if (!isDirty()) {
   this.drawable.update();
  }
 }
}
