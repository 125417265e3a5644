package engine.kit.ui.label;

import app.ui.draw.Painter;

import javax.microedition.lcdui.Graphics;

/** One line of text, drawn in Painter's current colours and draw mode. */
public class Label {

	private String text;

	public Label(String text) {
		this.text = text;
	}

	public void paint(Graphics g, int x, int y, int anchor) {
		Painter.drawText(g, text, x, y, anchor);
	}
}
