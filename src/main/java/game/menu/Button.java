package game.menu;

import app.ui.draw.BaseCanvas;
import app.ui.sprite.MenuCell;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * state2 codes 1-5 pick which stored animation the cell plays, using setFrame for all five.
 */
public class Button extends BaseWidget {

    private short startX;
    private short endX;
    private short startY;
    private short endY;
    private short targetY;
    private ButtonListener listener;
    private byte state2;
    private boolean hasTarget;
    private boolean pressed;
    private boolean focused;

    public Button(MenuCell cell, int x1, int x2, boolean active) {
        this.drawable = new MenuCell(cell);
        startX = (short) x1;
        // endY starts equal to x1 until setTargets overrides it.
        endY = (short) x1;
        endX = (short) x2;
        this.drawable.setFrame(x1);
        if (active) {
            this.drawable.setTransform(2);
        }
        bounds = this.drawable.getRect(0, 0);
        focused = false;
        hasTarget = false;
        setState((byte) 1);
    }

    public void setListener(ButtonListener l) {
        listener = l;
    }

    public void setTargets(int y1, int y2, int y3) {
        endY = (short) y2;
        startY = (short) y1;
        targetY = (short) y3;
        hasTarget = true;
    }

    /**
     * Setting the current state again does nothing, so the cell is not re-targeted.
     */
    public void setState(byte state) {
        if (state2 == state) {
            return;
        }
        state2 = state;
        if (drawable != null) {
            switch (state2) {
                case 1:
                    drawable.setFrame(startX);
                    break;
                case 2:
                    drawable.setFrame(endX);
                    break;
                case 3:
                    drawable.setFrame(startY);
                    break;
                case 4:
                    drawable.setFrame(endY);
                    break;
                case 5:
                    drawable.setFrame(targetY);
                    break;
                default:
                    break;
            }
        }
    }

    public void setFocused(boolean value) {
        if (focused == value) {
            return;
        }
        focused = value;
        if (hasTarget) {
            if (focused) {
                setState((byte) 3);
            } else {
                setState((byte) 5);
            }
        } else {
            setState((byte) 1);
        }
    }

    /**
     * Ignored while a press is already running (state 2).
     */
    public void press() {
        if (canPress()) {
            doPress();
        }
    }

    private boolean canPress() {
        return state2 != 2;
    }

    private void doPress() {
        setState((byte) 2);
    }

    private void refreshState() {
        if (drawable != null) {
            applyFocusState();
        }
    }

    public void onFocusChange() {
        if (drawable != null) {
            applyFocusState();
        }
    }

    private void applyFocusState() {
        if (focused) {
            setState((byte) 4);
        } else {
            setState((byte) 1);
        }
    }

    public void paint(Graphics g) {
        drawable.paintAt(g, getX(), getY());
    }

    /**
     * pressed is cleared every frame. It is true only in the update where onPress fires.
     */
    public void update() {
        pressed = false;
        switch (state2) {
            case 1:
            case 4:
                handleSelect(state);
                break;
            case 2:
                if (drawable.isFinished()) {
                    // Waits for the cell to reach its target, then moves to state 4 or 1 by focus
                    // before notifying the listener.
                    refreshState();
                    if (listener != null) {
                        listener.onPress(this);
                    }
                    pressed = true;
                }
                break;
            case 3:
                if (drawable.isFinished()) {
                    setState((byte) 4);
                }
                break;
            case 5:
                if (drawable.isFinished()) {
                    setState((byte) 1);
                }
                break;
            default:
                break;
        }
        drawable.update();
    }

    public void setX(int value) {
        super.setX(value);
        // Bounds come from the cell, so they are rebuilt after every move.
        if (drawable != null) {
            bounds = drawable.getRect(0);
        }
    }

    public void setY(int value) {
        super.setY(value);
        if (drawable != null) {
            bounds = drawable.getRect(0);
        }
    }

    public boolean isPressed() {
        return pressed;
    }

    /**
     * First activation while unfocused: with a listener only onRelease fires, and without one it
     * presses. With targets it then takes focus. Activation while focused always presses.
     */
    private void handleSelect(int state) {
        if (isActivated()) {
            if (!focused) {
                if (listener != null) {
                    listener.onRelease(this);
                } else {
                    press();
                }
                if (hasTarget) {
                    setFocused(true);
                }
            } else {
                press();
            }
        }
    }

    /**
     * True if a key of the mask stored in timestamp (ButtonPanel) was pressed, or if input falls
     * inside bounds for the current state.
     */
    public boolean isActivated() {
        boolean visible = false;
        if (timestamp != -1L && BaseCanvas.screens.isKeyPressed(timestamp)) {
            visible = true;
        }
        if (bounds != null && GameCanvas.getInstance().checkInputArea(bounds, state)) {
            visible = true;
        }
        return visible;
    }
}
