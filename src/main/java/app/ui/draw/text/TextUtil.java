package app.ui.draw.text;

public final class TextUtil {

	private TextUtil() {
	}

	/** Turns "\r\n" and lone "\r" line ends into "\n", the only break the wrapper knows. */
	public static String normalize(String text) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\r') {
				if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					continue;
				}
				c = '\n';
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
