/*
 * Prop type record. load reads its fields in an order that differs from their declaration: id,
 * name, category, subType, sprite id, three animation and frame indices, flags, a counted list of
 * labels and three ints.
 */
package game.data;

import java.io.DataInputStream;

public class PropTypeData extends DataRecord {
	public short category;
	public int spriteId;
	public short state2Anim;
	public short state1Anim;
	public short boxFrame;
	public int points;
	public short flags;
	public String name;
	public String[] labels;
	
	public int health;
	public int armor;
	public short subType;
	
	/**
	 * Reads one record from the stream.
	 * @param dis
	 * @throws Exception
	 */
	public void load(DataInputStream dis) throws Exception {
		this.recordId = dis.readShort();
		this.name = dis.readUTF();
	
		this.category = dis.readShort();
		this.subType = dis.readShort();
		
		spriteId = dis.readInt();
		
		// The stream stores these indices one-based. Subtracting one makes 3 become 2 and makes a
		// stored 0 become -1.
		this.state2Anim = (short) (dis.readShort() - 1);
		this.state1Anim = (short) (dis.readShort() - 1);
		this.boxFrame = (short) (dis.readShort() - 1);
		this.flags = dis.readShort();	
		
		// The label count is a signed short. Zero gives an empty array, and a negative count makes
		// the allocation throw.
		short count = dis.readShort();
		labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = dis.readUTF();
		}
		
		this.points = dis.readInt();
		this.health = dis.readInt();
		this.armor = dis.readInt();
	}
	

	public DataRecord create() {
		return new PropTypeData();
	}

}
