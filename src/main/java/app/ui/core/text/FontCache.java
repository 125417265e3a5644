package app.ui.core.text;

import java.util.Hashtable;

/**
 * The tag table of the text engine. A tag is a backslash and a name of nameLength characters, as
 * in "\y1": a name put with putColor sets the colour of the text after it, and one put with put is
 * replaced by its text before wrapping.
 */
public class FontCache {

	private static int nameLength;
	private Hashtable tags = new Hashtable();

	public static void setNameLength(int nameLength) {
		FontCache.nameLength = nameLength;
	}

	/** The length of a tag in the text, backslash included. */
	public static int tagLength() {
		return 1 + nameLength;
	}

	public void putColor(String name, int color) {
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
