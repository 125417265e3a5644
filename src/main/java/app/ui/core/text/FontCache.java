package app.ui.core.text;

import java.util.Hashtable;

/**
 * The tag table of the text engine. A tag is a backslash and a name of setSize characters, as in
 * "\y1": a name put with putIndexed sets the colour of the text after it, and one put with put is
 * replaced by its text before wrapping.
 */
public class FontCache {

	private static int size;
	private Hashtable tags = new Hashtable();

	public static void setSize(int nameLength) {
		size = nameLength;
	}

	/** The length of a tag in the text, backslash included. */
	public static int tagLength() {
		return 1 + size;
	}

	public void putIndexed(String name, int color) {
		tags.put(name, new Integer(color));
	}

	public void put(String name, String replacement) {
		tags.put(name, replacement);
	}

	/**
	 * The colour (Integer) or replacement (String) of the tag that starts at index, or null when
	 * no registered tag starts there.
	 */
	public Object get(String text, int index) {
		if (text.charAt(index) != '\\' || index + tagLength() > text.length()) {
			return null;
		}
		return tags.get(text.substring(index + 1, index + tagLength()));
	}
}
