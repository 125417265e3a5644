package app.ui.util;

import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Static helpers: glyph arrays of numbers, random numbers, array fill, sizes, and one-record
 * RMS stores.
 *
 * Glyph order: toDigits gives the least significant digit first, and the glyph fonts draw index
 * 0 rightmost, so GameCanvas.concatArrays(a, sep, b), which stores b first, reads "a sep b".
 */
public class Geometry {

	private static final Random random = new Random();

	/** The decimal digits of |value|, least significant first; 0 gives {0}. */
	public static int[] toDigits(int value) {
		return toDigits(value, 1);
	}

	/** As toDigits(int), padded with zeros (drawn on the left) to at least minLength digits. */
	public static int[] toDigits(int value, int minLength) {
		value = Math.abs(value);
		int length = 0;
		for (int v = value; v != 0; v /= 10) {
			length++;
		}
		int[] digits = new int[Math.max(length, minLength)];
		for (int i = 0; i < length; i++) {
			digits[i] = value % 10;
			value /= 10;
		}
		return digits;
	}

	/** The digits of a code byte read unsigned (0..255). */
	public static int[] byteGlyphs(byte code) {
		return toDigits(code & 0xFF);
	}

	/** A random int in [0, n). */
	public static int randomInt(int n) {
		return Math.abs(random.nextInt() % n);
	}

	/** A random int in [low, high). */
	public static int randomInt(int low, int high) {
		return low + randomInt(high - low);
	}

	public static void fill(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			array[i] = value;
		}
	}

	public static void clearArray(Object[] array, Object value) {
		for (int i = 0; i < array.length; i++) {
			array[i] = value;
		}
	}

	/** Length of count items of size with gap between neighbours. */
	public static int totalSize(int size, int gap, int count) {
		return count * size + (count - 1) * gap;
	}

	/** The record of store name, or null when the store does not exist or holds no record. */
	public static byte[] loadRecord(String name) throws RecordStoreException {
		RecordStore store;
		try {
			store = RecordStore.openRecordStore(name, false);
		} catch (RecordStoreNotFoundException e) {
			return null;
		}
		try {
			return store.getNumRecords() == 0 ? null : store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}
	}

	/** Creates store name or overwrites its one record with data. */
	public static void saveRecord(String name, byte[] data) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}
}
