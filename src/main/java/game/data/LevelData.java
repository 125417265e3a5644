/*
 * Level record with ids, a list of per-round column and row pairs, and then tuning values, a name
 * and a lives count. The field initializers are only defaults: load overwrites every field.
 */
package game.data;

import java.io.DataInputStream;

public class LevelData extends DataRecord {
	public short launcherSpawnKey, boardSpawnKey;
	public short roundCount;
	
	public short[] roundColumns;
	public short[] roundRows;
	
	public short counterTicks = 0x0032;
	public String name;
	public short gravity = 0x0001;
	public short steerCap = 0x0010;
	public short speedY = 0x000a;
	public short speedX = 0x000a;
	public short lives;
	
	public DataRecord create() {
		return new LevelData();
	}

	public void load(DataInputStream dis) throws Exception {
		this.recordId = dis.readShort();
		this.launcherSpawnKey = dis.readShort();
		this.boardSpawnKey = dis.readShort();
		this.roundCount = dis.readShort();
		// A negative roundCount in the stream makes the array allocation throw.
		roundColumns = new short[roundCount];
		roundRows = new short[roundCount];
		// Pairs are interleaved per round. For roundCount 2 the stream holds column0, row0,
		// column1, row1.
		for (int i = 0; i < roundCount; i++) {
			roundColumns[i] = dis.readShort();
			roundRows[i] = dis.readShort();
		}
		counterTicks = dis.readShort();
		// readUTF reads a two-byte length and then that many bytes of modified UTF-8, so the
		// name's size varies and shifts every later field.
		name = dis.readUTF();
		gravity = dis.readShort();
		steerCap = dis.readShort();
		// The stream stores the x speed before the y speed.
		speedX = dis.readShort();
		speedY = dis.readShort();
		lives = dis.readShort();
	}
}
