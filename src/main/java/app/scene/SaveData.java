package app.scene;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveData {
	public short id;
	public int score;
	public int runScore;
	public int timer;
	public byte stars;
	public byte grade;
	public boolean active;
	
	/**
	 * Field order must match load; runScore and timer are not written.
	 */
	public void save( DataOutputStream os ) throws Exception
	{
		os.writeShort( id );
		
		// The higher of score and runScore is stored and also kept in score.
		score = runScore > score ? runScore : score;
		os.writeInt( score );
		
		os.writeByte( stars );
		os.writeByte( grade );
		
		os.writeBoolean( active );
	}
	
	public void load( DataInputStream is ) throws Exception
	{
		id = is.readShort();
		score = is.readInt();
		stars = is.readByte();
		grade = is.readByte();
		active = is.readBoolean();
	}
}
