/*
 * Pooled short-lived effect that rises two world units on each update and frees itself when its
 * lifetime runs out. EffectManager keeps fixed arrays of these effects and drives them through
 * update and paint. initSprite sets up a number drawn from Effect digit frames, and initAnimation
 * sets up given frames drawn through a MenuCell. Each paint converts the world position to screen
 * coordinates through the game viewport, so an effect stays fixed in the world while the camera
 * scrolls.
 */
package game.effects;

import app.ui.geom.Point;
import app.ui.draw.Painter;
import app.ui.sprite.MenuCell;
import engine.core.kit.graphics.Effect;
import app.ui.util.Geometry;
import engine.core.map.Viewport;
import game.GameMain;
import game.actor.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * The removed flag means idle here: true means the effect's slot is free, and false means it is
 * active and being drawn.
 */
class FloatingText extends Sprite {
	/**
	 * Selects the drawSprite path: 0 draws digit frames through sprites, 1 draws the given frames
	 * through drawable, and 2 draws value as a plain string.
	 */
	private byte mode;
	// if sprite
	private int value;
	private int worldX, worldY;
	/**
	 * The number of updates remaining. startAt sets it to 10, so a default effect moves up 20
	 * world units and is freed on its tenth update.
	 */
	private int lifetime;
	
	private Effect sprites;
	private int frames[];
	private String text;
	private int color;
	private int shadowColor;
	private int renderMode;
	private Point screenPos = new Point();

	FloatingText() {
		this.setRemoved(true);
	}
	
	void initSprite(int value, Effect sprites, int x, int y) {
		animation.kind = 1;
		this.value = value;
		this.sprites = sprites;
		startAt(x, y);
		// numbers
		int[] digits = Geometry.toDigits(value);
		// frames has one entry per digit plus a trailing sign frame: 10 when value is zero or
		// positive, 11 when it is negative.
		frames = new int[digits.length + 1];
		for (int i = 0; i < digits.length; i++) {
			frames[i] = digits[i];
		}
		// special
		frames[digits.length] = (value >= 0) ? 10 : 11;
		setRemoved(false);
		mode = 0;
	}
	
	
	/**
	 * lifeCycles is set after startAt, replacing its default of 10.
	 */
	void initAnimation(int[] frames, MenuCell sprite, int x, int y, int lifeCycles) {
		// Setting kind to 1 sends paint to drawSprite, where mode 1 draws through drawable.
		animation.kind = 1;
		this.drawable = sprite;
		startAt(x, y);
		this.frames = frames;
		lifetime = lifeCycles;
		setRemoved(false);
		mode = 1;
	}
	
	private void startAt(int x, int y) {
		this.worldX = x;
		this.worldY = y;
		this.setRemoved(false);
		lifetime = 10;
	}
	
	public void update() {
		if (isRemoved()) return;
		worldY -= 2;
		lifetime--;
		if (lifetime <= 0) 
			this.setRemoved(true);
	}
	
	public void paint(Graphics g) {
		if (isRemoved()) return;
		// Kind 2 draws the text path, and any other kind draws nothing.
		switch (animation.kind) {
		case 1:
			drawSprite(g);
			break;
		case 2:
			drawText(g);
			break;
		default:
			break;
		}
		

	}
	//================== private ===================================
	
	//===== text
	private void drawText(Graphics g) {
		updateScreenPos();
		// renderMode 0 draws plain text. Modes 1 and 2 draw a shadow or an outline in shadowColor,
		// anchored bottom-centre.
		switch (renderMode) {
		case 0:
			Painter.drawText(g, text, screenPos.x, screenPos.y, color);
			break;
		case 1:
			Painter.drawStringShadow(g, text, screenPos.x, 
					screenPos.y, color, shadowColor, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		case 2:
			Painter.drawStringOutline(g, text, screenPos.x, 
					 screenPos.y, color, shadowColor, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		default:
			break;

		}

	}
	
	private void updateScreenPos() {
		// Recomputed on every paint because the camera may have moved since the last frame.
		Viewport cam = GameMain.getInstance().mapView.getView();
		screenPos.x = cam.toScreenX(worldX);
		screenPos.y = cam.toScreenY(worldY);
	}
	
	//==== sprite
	private void drawSprite(Graphics g) {
		updateScreenPos();
		switch (mode) {
		case 0:
			if (sprites != null) 
				sprites.draw(g, frames, screenPos.x, screenPos.y, 0, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		case 1:
			if (drawable != null)
				drawable.drawFrames(g, frames, screenPos.x, screenPos.y, 3, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		case 2:
			g.drawString(((value > 0) ? "+" + value : "-" + value), screenPos.x, screenPos.y, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		default:
			break;
		}
	
	}
}
