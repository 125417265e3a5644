package app.ui.core.io;

import app.ui.image.SpriteImage;

import javax.microedition.lcdui.Image;

/** One entry of a resource pack. */
public class DataBlock {

	private final byte[] bytes;

	DataBlock(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/** Decodes the entry as a PNG image. */
	public SpriteImage toSpriteImage() {
		return new SpriteImage(Image.createImage(bytes, 0, bytes.length));
	}
}
