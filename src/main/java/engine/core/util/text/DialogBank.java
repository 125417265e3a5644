package engine.core.util.text;

import app.ui.draw.text.FontRenderer;
import app.ui.text.TextLayout;

import java.util.Hashtable;

/** The dialog texts by id, each a list of lines, and the line being shown. */
public class DialogBank {

	private Hashtable texts = new Hashtable();
	private String[] current;
	private int index;
	private FontRenderer renderer;
	private int width;

	public void storeTexts(int id, String[] lines) {
		texts.put(new Integer(id), lines);
	}

	/** The lines of a dialog, or null when there is no such id. */
	public String[] getLines(int id) {
		return (String[]) texts.get(new Integer(id));
	}

	public String getLine(int id, int line) {
		return getLines(id)[line];
	}

	/** Lines are wrapped with renderer to width; the box height is not needed. */
	public void layoutAt(FontRenderer renderer, int width, int height) {
		this.renderer = renderer;
		this.width = width;
	}

	public void selectDialog(int id) {
		current = getLines(id);
		index = 0;
	}

	public int currentIndex() {
		return index;
	}

	public TextLayout getLayout() {
		return renderer.render(current[index], width);
	}

	public boolean hasNext() {
		return index + 1 < current.length;
	}

	public void advance() {
		index++;
	}

	public void reset() {
		current = null;
		index = 0;
	}
}
