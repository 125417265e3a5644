package engine.kit.ui.transition;

import javax.microedition.lcdui.Graphics;

import app.ui.draw.Painter;

/**
 * A block fade over a rect: each cell holds a square of Painter's fill colour, centred in the
 * cell, that shrinks away (fadeIn) or grows to cover the cell (fadeOut), one step per update.
 */
public class Transition {
	private int x;
	private int y;
	private int width;
	private int height;
	private int cellWidth;
	private int cellHeight;
	private int steps;
	private int step;
	private boolean fadeIn;

	public Transition(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		setCellSize(width, height);
	}

	public void setCellSize(int cellWidth, int cellHeight) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	public void fadeIn(int steps) {
		start(steps, true);
	}

	public void fadeOut(int steps) {
		start(steps, false);
	}

	private void start(int steps, boolean fadeIn) {
		this.steps = steps;
		this.step = 0;
		this.fadeIn = fadeIn;
	}

	public void update() {
		if (step < steps) {
			step++;
		}
	}

	public boolean isFinished() {
		return step >= steps;
	}

	public void paint(Graphics g) {
		int covered = fadeIn ? steps - step : step;
		int w = steps == 0 ? 0 : cellWidth * covered / steps;
		int h = steps == 0 ? 0 : cellHeight * covered / steps;
		if (w <= 0 || h <= 0) {
			return;
		}
		for (int cy = y; cy < y + height; cy += cellHeight) {
			for (int cx = x; cx < x + width; cx += cellWidth) {
				int x0 = cx + (cellWidth - w) / 2;
				Painter.fillRectDefault(g, x0, cy + (cellHeight - h) / 2, w, h);
			}
		}
	}
}
