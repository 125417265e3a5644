package game.data;

import java.io.DataInputStream;

public class SpriteData extends DataRecord {
	public String name;
	public short frameDelay;
	public int[] frames;
	public int[] offsets;
	public short loopCount;
	

	public DataRecord create() {
		return new SpriteData();
	}
	public void load(DataInputStream dis) throws Exception {
		// The leading short is read and dropped, so recordId is never set from the stream.
		dis.readShort();
		name = dis.readUTF();
		frameDelay = dis.readShort();
		// Each list is stored as a short count followed by that many shorts.
		frames = new int[dis.readShort()];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = dis.readShort();
		}
		loopCount = dis.readShort();
		offsets = new int[dis.readShort()];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = dis.readShort();
		}
	}
	
}
