package game.data;

import java.io.DataInputStream;

public class RunObjData extends DataRecord {
	public int duration;
	public boolean looping;
	public byte priority;
	public short spriteId;
	public short width, height;
	public short frameCount;
	public short speed;
	

	public DataRecord create() {
		return new RunObjData();
	}

	/**
	 * Each record is 18 bytes: short, int, boolean, byte, then five shorts.
	 */
	public void load(DataInputStream dis) throws Exception {
		this.recordId = dis.readShort();
		this.duration = dis.readInt();
		this.looping = dis.readBoolean();
		this.priority = dis.readByte();
		this.spriteId = dis.readShort();
		this.width = dis.readShort();
		this.height = dis.readShort();
		this.frameCount = dis.readShort();
		this.speed = dis.readShort();
	}

}
