package game.data;

import java.io.DataInputStream;

/**
 * The top level class for all data table records.
 * 
 */
public abstract class DataRecord {
	public short recordId;
	
	/**
	 * create lets the loader make fresh records from one prototype. load must consume exactly one
	 * record so that the next one starts where it stops.
	 */
	public abstract DataRecord create();
	public abstract void load(DataInputStream dis) throws Exception;
}
