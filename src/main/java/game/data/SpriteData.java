/*
 * Record holding a stage string, two shorts and two counted lists of shorts widened to int. Each
 * list is read as a short length followed by its elements.
 */
package game.data;

import java.io.DataInputStream;

public class SpriteData extends DataRecord {
	public String stage;
	public short targetFood;
	public int[] questionGlyphs;
	public int[] missFrames;
	public short foodGoal;
	

	public DataRecord create() {
		return new SpriteData();
	}
	public void load(DataInputStream dis) throws Exception {
		// The leading short is read and dropped, so recordId keeps its default value of zero.
		dis.readShort();
		stage = dis.readUTF();
		targetFood = dis.readShort();
		// The array is sized straight from the count short, so a negative count throws before any
		// element is read.
		questionGlyphs = new int[dis.readShort()];
		for (int i = 0; i < questionGlyphs.length; i++) {
			questionGlyphs[i] = dis.readShort();
		}
		foodGoal = dis.readShort();
		missFrames = new int[dis.readShort()];
		for (int i = 0; i < missFrames.length; i++) {
			missFrames[i] = dis.readShort();
		}
	}
	
}
