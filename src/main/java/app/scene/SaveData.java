package app.scene;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveData {
	public short id;
	public int score;
	public int maxScore;
	public int timer;
	public byte difficulty;
	public byte lives;
	public boolean active;
	
	/**
	 * Field order must match load; maxScore and timer are not written.
	 */
	public void save( DataOutputStream os ) throws Exception
	{
		os.writeShort( id );
		
		// The higher of score and maxScore is stored and also kept in score.
		score = maxScore > score ? maxScore : score;
		os.writeInt( score );
		
		os.writeByte( difficulty );
		os.writeByte( lives );
		
		os.writeBoolean( active );
	}
	
	public void load( DataInputStream is ) throws Exception
	{
		id = is.readShort();
		score = is.readInt();
		difficulty = is.readByte();
		lives = is.readByte();
		active = is.readBoolean();
	}
}
