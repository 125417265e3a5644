package game.level;

public class Door extends Actor {
    public Door() {
        animation.kind = 17;
        kind = 0;
    }

    public void onReset() {
        // 36 = 32|4 anchors the points at (0, level height). Alignment must come before
        // moveToCurrent so the position uses converted points.
        alignTo(36);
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
