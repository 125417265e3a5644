/*
 * Base for menu widgets. It paints its drawable at its position, with the label drawn over it in
 * labelColor at labelAnchor, and updates the drawable every frame. Each setX or setY refreshes
 * bounds from drawable.getRect(0, 0) when a drawable is present.
 */
package game.menu;

import game.actor.Sprite;

import app.ui.geom.Rect;

import javax.microedition.lcdui.Graphics;

public abstract class BaseWidget extends Sprite {
    /**
     * bounds stays null until a position is set while a drawable exists.
     */
    protected Rect bounds = null;
    protected String label;
    /**
     * Starts at -1 until setKeyMask replaces it.
     */
    protected long keyMask = -1;
    protected int labelColor;
    protected int labelAnchor;
    public int touchMode = 0;
    
    
    public void setX(int x){
    	super.setX(x);
    	if (drawable != null) {
            bounds = drawable.getRect(0, 0);
        }
    }
    
    public void setY(int y){
    	super.setY(y);
    	if (drawable != null) {
            bounds = drawable.getRect(0, 0);
        }
    }
    
 
    public BaseWidget(){
    }


    
    boolean isVisible2() {
        return false;
    }

    public void setKeyMask(long mask) {
        keyMask = mask;
    }

    public void update() {
        if (drawable != null) {
            drawable.update();
        }
    }

    public void paint(Graphics g) {
        if (drawable != null) {
            drawable.paintAt(g, getX(), getY());
        }
        if (label != null) {
            g.setColor(labelColor);
            g.drawString(label, getX(), getY(), labelAnchor);
        }
    }
}
