/*
 * Moving-object table record, read as a short id, an int sprite id, a boolean, a signed byte and
 * five shorts, 18 bytes in all and in that order.
 */
package game.data;

import java.io.DataInputStream;

public class RunObjData extends DataRecord {
	public int spriteId;
	public boolean hurts;
	public byte moveMode;
	public short moveSpeed;
	public short firstAction, hiddenWait;
	public short upWait;
	public short patrolWait;
	

	public DataRecord create() {
		return new RunObjData();
	}

	public void load(DataInputStream dis) throws Exception {
		this.recordId = dis.readShort();
		this.spriteId = dis.readInt();
		this.hurts = dis.readBoolean();
		this.moveMode = dis.readByte();
		this.moveSpeed = dis.readShort();
		this.firstAction = dis.readShort();
		this.hiddenWait = dis.readShort();
		this.upWait = dis.readShort();
		this.patrolWait = dis.readShort();
	}

}
