package puzzle;

import game.actor.Sprite2;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Gate extends Sprite2 {
	
	public short gridX;
	public short gridY;
	public byte stateA;
	public byte stateB;
	 
/**
 * Field order must match the level stream.
 */
public void readState(DataInputStream in) throws Exception {
 	animation.columns = in.readShort();
 	int speed = in.readInt();
 	animation.setIndex(speed);
 	
 	gridX = in.readShort();
 	gridY = in.readShort();
 	stateA = in.readByte();
 	stateB = in.readByte();
 }
 
 public void onReset(){
	 initDrawable();
	 drawable.setFrame(stateB);
 }
 
 protected void applyState(byte from, byte to) {
  
 }

 public void update() {
  
 }
 
 public void paint(Graphics g) {
  // Drawn only while isVisible() is false and visible2 is true.
  if (isVisible())
   return;
  if (!visible2)
   return;
  drawable.paintAt(g, positionX, positionY);
 }
}
