package game.level;

import javax.microedition.lcdui.Graphics;

public class Door extends Actor {
    public Door() {
        animation.kind = 17;
        kind = 0;
    }

    public void onReset() {
        // The points are anchored at (0, level height). Alignment must come before moveToCurrent
        // so the position uses converted points.
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        moveToCurrent();
        setState((byte) 1);
        setBoxFromFrameBounds();
    }

    protected void applyState(byte state, byte direction) {
        switch (state) {
            case 1:
                drawable.setFrame(offsetFrame(0));
                break;
        }
    }
}
