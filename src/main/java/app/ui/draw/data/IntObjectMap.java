package app.ui.draw.data;

import java.util.Enumeration;
import java.util.Hashtable;

/** A map from int keys to objects. */
public class IntObjectMap {

	private final Hashtable table = new Hashtable();

	public void put(int key, Object value) {
		table.put(new Integer(key), value);
	}

	/** The value of key, or null when there is none. */
	public Object get(int key) {
		return table.get(new Integer(key));
	}

	public Enumeration elements() {
		return table.elements();
	}

	/** The keys, as Integer. */
	public Enumeration keys() {
		return table.keys();
	}

	public int size() {
		return table.size();
	}

	public void clear() {
		table.clear();
	}
}
