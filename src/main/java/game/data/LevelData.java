package game.data;

import java.io.DataInputStream;

/**
 * Fields are read in the order the stream stores them. The initial values stay in place only until
 * load runs.
 */
public class LevelData extends DataRecord {
	public short originX, originY;
	public short pointCount;
	
	public short[] pointXs;
	public short[] pointYs;
	
	public short timeLimit = 0x0032;
	public String name;
	public short layer = 0x0001;
	public short tileSize = 0x0010;
	public short rows = 0x000a;
	public short columns = 0x000a;
	public short variant;
	
	public DataRecord create() {
		return new LevelData();
	}

	public void load(DataInputStream dis) throws Exception {
		this.recordId = dis.readShort();
		this.originX = dis.readShort();
		this.originY = dis.readShort();
		this.pointCount = dis.readShort();
		// A negative pointCount in the stream makes the array allocation throw.
		pointXs = new short[pointCount];
		pointYs = new short[pointCount];
		for (int i = 0; i < pointCount; i++) {
			pointXs[i] = dis.readShort();
			pointYs[i] = dis.readShort();
		}
		timeLimit = dis.readShort();
		name = dis.readUTF();
		layer = dis.readShort();
		tileSize = dis.readShort();
		// The stream stores columns before rows.
		columns = dis.readShort();
		rows = dis.readShort();
		variant = dis.readShort();
	}
}
