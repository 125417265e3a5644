/*
 * Turns a MenuCell into a pressable menu button whose state machine picks the animation to play
 * and advances when that animation finishes. update runs once per frame: in idle or focused states
 * it checks key or touch activation through handleSelect, in the press state it waits for the
 * press animation to end before notifying the listener and raising the pressed flag for that
 * frame, and in the focus-in and focus-out states it moves on to focused or idle. setFocused and
 * press start transitions.
 */
package game.menu;

import app.ui.draw.BaseCanvas;
import app.ui.sprite.MenuCell;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * buttonState codes 1-5 pick which stored animation the cell plays, using setFrame for all five.
 */
public class Button extends BaseWidget {

    private short idleAnim;
    private short pressAnim;
    private short focusInAnim;
    private short focusedAnim;
    private short focusOutAnim;
    private ButtonListener listener;
    /**
     * Starts at 0, so the constructor's setState(1) gets past the equality check.
     */
    private byte buttonState;
    /**
     * Set only by setFocusAnims; while false, any focus change goes straight to state 1.
     */
    private boolean hasFocusAnims;
    /**
     * True only during the one update call in which the press animation finished, because update
     * clears it first.
     */
    private boolean pressed;
    private boolean focused;

    /**
     * Sets the idle frame, optionally mirrors it, and takes bounds from the drawable at 0,0 before
     * any position is set.
     */
    public Button(MenuCell cell, int idleAnim, int pressAnim, boolean mirrored) {
        this.drawable = new MenuCell(cell);
        this.idleAnim = (short) idleAnim;
        // focusedAnim starts equal to idleAnim until setFocusAnims overrides it.
        focusedAnim = (short) idleAnim;
        this.pressAnim = (short) pressAnim;
        this.drawable.setFrame(idleAnim);
        if (mirrored) {
            this.drawable.setTransform(javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
        }
        bounds = this.drawable.getRect(0, 0);
        focused = false;
        hasFocusAnims = false;
        setState((byte) 1);
    }

    public void setListener(ButtonListener l) {
        listener = l;
    }

    /**
     * Also replaces focusedAnim. focusInAnim and focusOutAnim stay 0 until this call, and
     * setFocused only enters states 3 and 5 once it has set hasFocusAnims.
     */
    public void setFocusAnims(int focusIn, int focused, int focusOut) {
        focusedAnim = (short) focused;
        focusInAnim = (short) focusIn;
        focusOutAnim = (short) focusOut;
        hasFocusAnims = true;
    }

    /**
     * Setting the current state again does nothing, so the running animation is not restarted.
     * Codes outside 1-5 are stored but leave the frame unchanged.
     */
    public void setState(byte state) {
        if (buttonState == state) {
            return;
        }
        buttonState = state;
        if (drawable != null) {
            switch (buttonState) {
                case 1:
                    drawable.setFrame(idleAnim);
                    break;
                case 2:
                    drawable.setFrame(pressAnim);
                    break;
                case 3:
                    drawable.setFrame(focusInAnim);
                    break;
                case 4:
                    drawable.setFrame(focusedAnim);
                    break;
                case 5:
                    drawable.setFrame(focusOutAnim);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only on a real change. With focus animations, gaining focus plays state 3 and losing it
     * plays state 5, and update then moves 3 to 4 and 5 to 1 once the animation finishes.
     */
    public void setFocused(boolean value) {
        if (focused == value) {
            return;
        }
        focused = value;
        if (hasFocusAnims) {
            if (focused) {
                setState((byte) 3);
            } else {
                setState((byte) 5);
            }
        } else {
            setState((byte) 1);
        }
    }

    public void press() {
        if (canPress()) {
            doPress();
        }
    }

    /**
     * A press during state 2 is ignored, so the press animation is not restarted.
     */
    private boolean canPress() {
        return buttonState != 2;
    }

    private void doPress() {
        setState((byte) 2);
    }

    /**
     * Used when the press animation ends, returning to 4 or 1 depending on focus.
     */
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

    public void update() {
        // Cleared first, so pressed reads true for a single update only.
        pressed = false;
        switch (buttonState) {
            case 1:
            case 4:
                handleSelect(touchMode);
                break;
            case 2:
                if (drawable.isFinished()) {
                    // The state leaves 2 before the listener runs, so an onPress handler that
                    // calls press starts a fresh press.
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
        // Runs after any state change, so a newly set frame begins advancing in this same call.
        drawable.update();
    }

    /**
     * bounds is refreshed after the move so touch checks follow the new position.
     */
    public void setX(int value) {
        super.setX(value);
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
     * First activation while unfocused: with a listener only onSelect fires, and without one it
     * presses. With focus animations it then takes focus. Activation while focused always presses.
     */
    private void handleSelect(int touchMode) {
        if (isActivated()) {
            if (!focused) {
                if (listener != null) {
                    listener.onSelect(this);
                } else {
                    press();
                }
                if (hasFocusAnims) {
                    setFocused(true);
                }
            } else {
                press();
            }
        }
    }

    /**
     * True if a key of the mask stored in keyMask (ButtonPanel) was pressed, or if a touch of
     * touchMode falls inside bounds.
     */
    public boolean isActivated() {
        boolean activated = false;
        // A keyMask of -1 skips the key check, leaving touch as the only trigger.
        if (keyMask != -1L && BaseCanvas.screens.isKeyPressed(keyMask)) {
            activated = true;
        }
        // Both checks run, and either one alone activates the button.
        if (bounds != null && GameCanvas.getInstance().checkInputArea(bounds, touchMode)) {
            activated = true;
        }
        return activated;
    }
}
