/*
 * Keeps options and player progress in record stores through Geometry.loadRecord and saveRecord,
 * serialised with Data streams. Progress is a map of SaveData cells keyed by toKey(type, inner),
 * plus a set of flags keyed by their own number. loadPlayerData must run before getCell and the
 * unlock methods, or lookups return null. When no record exists, initPlayerData builds the cells
 * from cellCounts and unlocks starting cells. savePlayerData writes a count and then the entries
 * for cells, then does the same for flags, and loadPlayerData reads them back in that order.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

import app.scene.SaveData;
import app.ui.util.Geometry;
import app.ui.draw.data.IntObjectMap;

public class SaveManager {
	public static byte volume; //音量
	public static boolean vibrationOn;  //振动选项
	
	private static IntObjectMap flags = new IntObjectMap();
	private static IntObjectMap cells = new IntObjectMap();
	
	//每个阶段的groupCell个数
	public static final int[] cellCounts = {
		18, 18, 18
	};
	
	private SaveManager() {
		
	}
	
	//加载选项
	public static void loadOption() {
		try {
			// A null result means no record was saved, and the defaults below apply.
			byte[] b = Geometry.loadRecord("option");
			if (b == null) {
				// With no saved record, volume is 60 and vibration is on.
				volume = 60;				
				vibrationOn = true;
			} else {				
				ByteArrayInputStream bis = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bis);				
				// The read order, a byte then a boolean, must match the write order in saveOption.
				volume = dis.readByte();
				vibrationOn = dis.readBoolean();
				dis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//保存选项
	public static void saveOption() {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);				
			dos.writeByte(volume);		
			dos.writeBoolean(vibrationOn);
			Geometry.saveRecord("option", bao.toByteArray());
			dos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reports membership as an int: 1 if the flag was ever set, 0 otherwise.
	 */
	public static int isFlagSet(int flag) {
		if(flags.get(flag) == null) {
			return 0;
		}
		return 1;
	}
	
	//以标记号本身作为值保存，便于存档时写出
	public static void setFlag(int flag) {
		// The flag is written back out as a short, so only values that fit in a short are restored
		// unchanged.
		flags.put(flag, new Integer(flag));
	}
	
	//将阶段and网格转换成为一个key
	private static final int toKey(int type, int inner) {
		// For example, (2, 5) gives 2005; keys stay unique only while inner is below 1000.
		return type *1000 + inner;
	}
	
	//加载角色数据
	public static void loadPlayerData() {
		try {
			byte[] b = Geometry.loadRecord("playerData");
			if (b == null) {//数据不存在，初始化
				initPlayerData();
				
			} else {
				ByteArrayInputStream bis = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bis);				
				// Loaded cells are put into the existing map under each cell's own id, and the map
				// is not cleared first.
				short len = dis.readShort();
				for (int i = 0; i < len; i++) {
					SaveData cd = new SaveData();
					cd.load(dis);
					cells.put(cd.id, cd);
				}
				len = dis.readShort();
				for (int i = 0; i < len; i++) {
					// Each stored flag number becomes a key again through setFlag.
					setFlag(dis.readShort());
				}
				dis.close();
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void initPlayerData() {
		
		// With three stages of 18 cells each, this creates 54 cells keyed 1001–1018, 2001–2018 and
		// 3001–3018.
		for(int type=1; type<=cellCounts.length; type++){
			for(int inner=1; inner<=cellCounts[type-1]; inner++){
				int cellKey=toKey(type,inner);
				SaveData cd = new SaveData();
				cd.id = (short)cellKey;
				cells.put(cd.id, cd);
			}
		}
		//第一关默认解锁
		unlockCell(1,1);
		//状态1下同时解锁第二、三阶段的第一关
		if(GameInfo.mode==1){
			unlockCell(2,1);
			unlockCell(3,1);
		}
	}
	
	//保存角色数据
	public static void savePlayerData() {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			Enumeration e = cells.elements();
			// The count is written first because loadPlayerData reads a short count before reading
			// the entries.
			dos.writeShort(cells.size());
			while (e.hasMoreElements()) {
				SaveData cd = (SaveData)e.nextElement();
				cd.save(dos);
			}
			dos.writeShort(flags.size());
			e = flags.elements();
			while (e.hasMoreElements()) {
				dos.writeShort(((Integer)e.nextElement()).intValue());
			}
			// toByteArray captures everything written so far, so saving before the streams close
			// loses nothing.
			Geometry.saveRecord("playerData", bao.toByteArray());
			dos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//删除游戏记录并重新初始化关卡数据
	public static void deletePlayerData(){
		try {
			// Cells and flags are re-initialised only after the delete succeeds, and every cell is
			// replaced with a fresh record.
			RecordStore.deleteRecordStore("playerData");
			flags.clear();
			initPlayerData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//获取指定关卡的下一关（本阶段没有时取下一阶段的第一关）
	public static SaveData getNextCell(int type,int inner) {
		// For example, (1, 18) finds no key 1019 and falls back to 2001; (3, 18) returns null.
		SaveData cd = getCell(type,inner + 1);
		if (cd == null) {
			cd = getCell(type + 1, 1);
		}
		return cd;
	}
	

	//解锁指定关卡
	public static void unlockCell(int type,int inner) {
		SaveData cd = getCell(type,inner);
		// Coordinates with no cell are ignored.
		if (cd != null)
			cd.active = true;
	}
	
	//获取指定关卡的数据
	public static SaveData getCell(int type,int inner) {
		
		// Returns null for keys that load or init never created.
		return (SaveData)cells.get(toKey(type,inner));
	}
	
	//解锁指定关卡的下一关（本阶段没有时解锁下一阶段的第一关）
	public static void unlockNextCell(int type,int inner) {
		// Uses the same fallback as getNextCell, then activates the cell it finds, if any.
		SaveData cd = getCell(type,inner + 1);
		if (cd == null) {
			cd = getCell(type + 1, 1);
		}
		if (cd != null) {
			cd.active = true;
		}
	}
	
	//返回指定类型下的信息：
	//[0]:关卡解锁的个数，[1]:指定类型下的总分数，[2]:各关level之和
	public static int[] getCellStats(int type) {
		int[] cs = new int[3];
		// type must be between 1 and cellCounts.length, or the array index throws; missing cells
		// are skipped.
		for (int inner=1; inner<=cellCounts[type-1]; inner++) {

			SaveData cd = getCell(type, inner);
			if (cd != null) {
				cs[0] += cd.active ? 1 : 0;
				cs[1] += cd.score;
				// The third total adds up each cell's stars field.
				cs[2] += cd.stars;
			}
		}
		return cs;
	}
}
