package app.ui.image;

import javax.microedition.lcdui.Image;

/** A decoded image that sprites and glyph fonts cut their frames from. */
public class SpriteImage {

	private final Image image;

	public SpriteImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}
