/*
 * A still sprite read from a stream: animation id (short), animation index (int), row and column
 * (shorts), a reward byte and a frame byte. Reset shows the loaded frame, and state changes and
 * updates do nothing.
 */
package puzzle;

import game.actor.Sprite2;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Gate extends Sprite2 {
	
	public short row;
	public short column;
	public byte reward;
	public byte animationIndex;
	 
public void readState(DataInputStream in) throws Exception {
 	animation.id = in.readShort();
 	animation.setIndex(in.readInt());
 	
 	row = in.readShort();
 	column = in.readShort();
 	reward = in.readByte();
 	animationIndex = in.readByte();
 }
 
 /**
  * Uses animationIndex, so it relies on readState having run.
  */
 public void onReset(){
	 initDrawable();
	 drawable.setFrame(animationIndex);
 }
 
 protected void applyState(byte state, byte direction) {
  
 }

 public void update() {
  
 }
 
 public void paint(Graphics g) {
  // Drawn only while isRemoved() is false and drawn is true.
  if (isRemoved())
   return;
  if (!drawn)
   return;
  drawable.paintAt(g, positionX, positionY);
 }
}
