/*
 * Hose table record, read in a fixed order: short id, int sprite id, two signed bytes and a
 * boolean, nine bytes in total.
 */
package game.data;

import java.io.DataInputStream;

public class HoseData extends DataRecord {
	public int spriteId;
	public byte shape, length;
	public boolean enabled;
	
	public DataRecord create() {
		return new HoseData();
	}

	public void load(DataInputStream dis) throws Exception {
		recordId = dis.readShort();
		spriteId = dis.readInt();
		shape = dis.readByte();
		length = dis.readByte();
		enabled = dis.readBoolean();
	}

}
