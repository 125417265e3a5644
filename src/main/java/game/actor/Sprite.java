/*
 * Base type for actors with a 16-bit position, a removed flag and an optional drawable cell.
 * Position setters keep the drawable in step. Painting draws the cell at the stored position.
 * Subclasses supply the per-frame update.
 */
package game.actor;

import app.ui.sprite.MenuCell;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public Animation animation;
    protected short positionX;
    protected short positionY;
    public MenuCell drawable;
    private boolean removed;

    public Sprite() {
        this.animation = new Animation();
    }

    public final void setPosition(int x, int y) {
        this.setX(x);
        this.setY(y);
    }

    public void setX(int x) {
        // Stored as a short, so 70000 becomes 4464. The drawable still receives the full int.
        this.positionX = (short)x;
        if (this.drawable != null) {
            this.drawable.setX(x);
        }
    }

    public void setY(int y) {
        this.positionY = (short)y;
        if (this.drawable != null) {
            this.drawable.setY(y);
        }
    }

    public final int getX() {
        return this.positionX;
    }

    public final int getY() {
        return this.positionY;
    }

    public final boolean isRemoved() {
        return this.removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public abstract void update();

    public void paint(Graphics g) {
        if (this.drawable == null) {
            return;
        }
        // Draws from the truncated stored fields, not from the drawable's own coordinates.
        this.drawable.paintAt(g, this.positionX, this.positionY);
    }

    public final void initDrawable() {
        // Can leave drawable null when a lookup fails; paint then draws nothing.
        this.drawable = this.animation.buildFrameFromStored();
    }

    public void reloadDrawable() {
        this.drawable = this.animation.buildFrameFromCurrent();
    }
}
