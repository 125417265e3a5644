package engine.kit.map;

/**
 * A window (x, y, width, height) onto a tiled plane. The offset scrolls the plane, the flips
 * mirror it in the window, padding insets the tiles from the window's edges and spacing parts
 * them. A layer added to another one sits in that layer's plane.
 */
public class TileLayer {
	public int x;
	public int y;
	public int width;
	public int height;
	public short padding;
	public short spacing;
	public boolean flipX;
	public boolean flipY;
	public short offsetX;
	public short offsetY;
	private TileLayer parent;

	public TileLayer(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setPadding(short padding) {
		this.padding = padding;
	}

	public void setSpacing(short spacing) {
		this.spacing = spacing;
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setFlipY(boolean flipY) {
		this.flipY = flipY;
	}

	public void setOffsetX(short offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(short offsetY) {
		this.offsetY = offsetY;
	}

	public void add(TileLayer child) {
		child.parent = this;
	}

	/** A point of the plane to the pixels the window's owner draws in. */
	public int toPixelX(int px) {
		int v = x + (flipX ? width - (px - offsetX) : px - offsetX);
		return parent == null ? v : parent.toPixelX(v);
	}

	public int toPixelY(int py) {
		int v = y + (flipY ? height - (py - offsetY) : py - offsetY);
		return parent == null ? v : parent.toPixelY(v);
	}
}
