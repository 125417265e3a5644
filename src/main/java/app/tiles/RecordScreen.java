/*
 * Shows GameInfo.infoLines as one text in the HUD border: open builds the layout and must run
 * first, update shifts it by -2 on each call so it scrolls, and paint draws the title bar, the
 * text and the back key.
 */
package app.tiles;

import javax.microedition.lcdui.Graphics;
import app.ui.draw.ScreenConfig;
import app.ui.geom.Rect;
import app.ui.text.TextLayout;
import game.GameCanvas;
import game.GameInfo;
import game.menu.ButtonPanel;
import game.menu.TextPanel;

/**
 * 记录页面
 */
public class RecordScreen {

	public Rect bounds;
	private static RecordScreen instance;
	private TextLayout textBox;
	
	public static RecordScreen getInstance() {
		if (instance == null) {
			instance = new RecordScreen();
		}
		return instance;
	}

	private RecordScreen() {
		bounds = new Rect();
	}
	
	public void open() {
		bounds = GameCanvas.hudViewport.getBorderBounds();
		textBox = TextPanel.createRenderFromText(TextPanel.joinLines(GameInfo.infoLines), bounds, true);
		TextPanel.getLayout(textBox).nextFrame();
	}
	
	public void update() {
		// Shifts the text by -2 on every update call.
		TextPanel.applyOffset(textBox, -2);
	}
	
	public void paint(Graphics g) {
		GameCanvas.hudViewport.paint(g, true, 3524076);
		GameCanvas.getInstance().drawHudBar(g, 2, ScreenConfig.halfWidth, bounds.y - 3);
		TextPanel.drawAt(g, textBox, bounds.x, bounds.y);
		ButtonPanel.paintButton(g, (byte)2);
	}
	
}
