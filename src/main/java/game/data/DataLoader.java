/*
 * Reads the game's binary data tables and one system settings block from the "/r15" resource file
 * into static maps and fields. Other code reads these through the typed getters. loadAll runs the
 * three table loads and then loadSystemConfig. Each table block is a short record count followed
 * by records, and each record is built by the prototype's create() and filled by its own load().
 * Every loader catches and prints any exception, so a missing or truncated block leaves a map
 * partly filled, or leaves fields at their earlier values, and loading does not stop.
 */
package game.data;

import app.ui.core.io.DataBlock;
import app.ui.draw.data.IntObjectMap;
import app.ui.core.io.ResourceFile;
import game.actor.Sprite2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class DataLoader {
	public static IntObjectMap propTypes = new IntObjectMap();
	public static IntObjectMap runObjs = new IntObjectMap();
	private static IntObjectMap hoses = new IntObjectMap();
	public static int defaultWidth, defaultHeight;
	public static int tileWidth, tileHeight;
	public static int viewWidth, viewHeight;
	
	/**
	 * The prototype only acts as a factory: each record is a fresh instance from create(), and the
	 * map is keyed by the recordId that load() read. If an exception is thrown partway through,
	 * the records put before it stay in the map.
	 */
	public static void loadTable(String resPath, String resName, IntObjectMap map, DataRecord prototype) {
		try {
			ResourceFile res = new ResourceFile(resPath);
			DataBlock block = res.getBlock(resName);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(block.getBytes()));
			// The count is a signed short, so a count of zero or less reads no records.
			short count = dis.readShort();
			for (int i = 0; i < count; i++) {
				DataRecord item = prototype.create();
				item.load(dis);
				map.put(item.recordId, item);
			}
			dis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fills one caller-owned record from a block that has no count prefix, so the block's bytes
	 * must match that record's load() layout exactly.
	 */
	public static void loadRecord(String resPath, String resName, DataRecord item) {
		try {
			ResourceFile res = new ResourceFile(resPath);
			DataBlock block = res.getBlock(resName);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(block.getBytes()));
			item.load(dis);
			dis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads all the data tables used in the gameplay.
	 */
	public static final void loadAll() {
		loadTable("/r15", "propType.std", propTypes, new PropTypeData());
		loadTable("/r15", "RunObjData.std", runObjs, new RunObjData());
		loadTable("/r15", "HoseData.std", hoses, new HoseData());
		loadSystemConfig();
	}
	
	public static HoseData getHose(int id) {
		// The cast holds because this map is only filled from a HoseData prototype. Before loadAll
		// runs, the map is empty.
		return (HoseData) hoses.get(id);
	}
	
	public static RunObjData getRunObj(int id) {
		return (RunObjData) runObjs.get(id);
	}
	
	public static PropTypeData getPropType(int id) {
		return (PropTypeData) propTypes.get(id);
	}
	
	//========== private ====================================
	private static void loadSystemConfig() {
		try {
			ResourceFile res = new ResourceFile("/r15");
			DataBlock db = res.getBlock("system.std");
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(db.getBytes()));
			
			// The leading short is read and discarded so that the following fields line up with
			// the stream.
			dis.readShort();
			// These four values are signed single bytes (range -128 to 127) stored into static
			// Sprite2 fields.
			Sprite2.fallAccel = dis.readByte();
			Sprite2.stepSize = dis.readByte();
			Sprite2.maxFallSpeed = dis.readByte();
			Sprite2.gravity = dis.readByte();
			// Each short is sign-extended into an int field. Dimensions above 32767 cannot be
			// stored.
			defaultWidth = dis.readShort();
			defaultHeight = dis.readShort();
			tileWidth = dis.readShort();
			tileHeight = dis.readShort();
			viewWidth = dis.readShort();
			viewHeight = dis.readShort();
			dis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
