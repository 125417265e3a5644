package app.ui.draw.text;

import app.ui.geom.Rect;
import app.ui.text.TextLayout;

/**
 * Scroll state of a text box. The target is the box, the viewport the text inside it: its y is
 * the text's top relative to the box's top. States: 1 text taller than the box, 2 main text,
 * 3 rolling, 5 text that fits.
 */
public class RenderState {

	private Rect target;
	private Rect viewport = new Rect();
	private byte state;

	public void setRender(TextLayout render) {
		viewport.height = render.totalHeight();
	}

	public void setBounds(Rect bounds) {
		target = bounds;
	}

	/** Rolling (3) starts with the text just below the box. */
	public void setState(byte state) {
		this.state = state;
		if (state == 3) {
			viewport.y = target.height;
		}
	}

	/** A main text starts rolling on its first automatic step. */
	public boolean isBusy() {
		return state == 2;
	}

	/**
	 * Moves the text by speed. A manual step keeps the box full: the text stops with its top at
	 * the box's top or its end at the box's bottom. An automatic step rolls the text from below
	 * the box until its end has passed the box's top, and stops there.
	 */
	public void setOffset(int speed, boolean manual) {
		int y = viewport.y + speed;
		int low = manual ? target.height - viewport.height : -viewport.height;
		int high = manual ? 0 : target.height;
		if (y < low) {
			y = low;
		}
		if (y > high) {
			y = high;
		}
		viewport.y = y;
	}

	/** True while text lies above the box. */
	public boolean hasTextAbove() {
		return viewport.y < 0;
	}

	/** True while text lies below the box. */
	public boolean hasTextBelow() {
		return viewport.y + viewport.height > target.height;
	}

	public Rect getTarget() {
		return target;
	}

	public Rect getViewport() {
		return viewport;
	}

	public int getBaseY() {
		return viewport.y;
	}

	/** True once a rolling text has passed the box's top. */
	public boolean hasRolledPast() {
		return viewport.y <= -viewport.height;
	}
}
