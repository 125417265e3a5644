/*
 * Follower's two factories build it either at a fixed point or attached to a target sprite. The
 * constructor builds the drawable and applies state 1 before taking the box from the frame bounds.
 * Each update re-follows the target, counts finished runs and advances frames.
 */
package game.actor;

/**
 * Plays its animation a set number of runs, optionally tracking a target, then sets the removed
 * flag.
 */
public class Follower extends Sprite2 {
    private byte anim;
    private short countdown;
    private Sprite2 target;
    private boolean started;

    private Follower(int animIndex, int frame) {
        // Defaults to one run before removal.
        this.countdown = 1;
        this.animation.setIndex(animIndex);
        this.anim = (byte)frame;
        this.animation.id = (short)frame;
        this.initDrawable();
        this.applyStateChange((byte)1, this.getDirection());
        this.setBoxFromFrameBounds();
        this.started = false;
    }

    public static Follower createAt(int animIndex, int frame, byte direction, int x, int y) {
        Follower f = new Follower(animIndex, frame);
        f.setDirection(direction);
        f.setPosition(x, y);
        return f;
    }

    /**
     * Positions itself on the target at once, so the first frame is already in place.
     */
    public static Follower createFollowing(int animIndex, int frame, byte direction, Sprite2 target) {
        Follower f = new Follower(animIndex, frame);
        f.setDirection(direction);
        f.target = target;
        f.followTarget();
        return f;
    }

    private void followTarget() {
        if (this.target != null) {
            // Uses the target's x and the centre of its box vertically.
            this.setPosition(this.target.getX(), this.target.getBoxCenterY());
        }
    }

    public void setCountdown(int value) {
        if (value == 0) {
            throw new IllegalArgumentException();
        }
        // The value is cut to a byte, so 300 becomes 44. A negative count is never decremented by
        // update, so the follower then never removes itself.
        this.countdown = (short)((byte)value);
    }

    /**
     * The state is ignored; the frame is always the one given at construction.
     */
    protected void applyState(byte state, byte direction) {
        this.drawable.setFrame(this.anim);
        this.setAnimFrameB(direction);
    }

    public void update() {
        if (this.isRemoved()) {
            return;
        }
        // Clears the dirty flag so the later check can see whether anything during this update set
        // it again.
        this.setDirty(false);
        this.followTarget();
        // each finished animation run counts down; at zero the follower is done
        if (this.drawable.isFinished()) {
            if (this.countdown > 0) {
                this.countdown--;
            }
            if (this.countdown == 0) {
                this.setRemoved(true);
            }
        }
        // the first update only arms the follower, frames advance from the next one
        if (this.started) {
            // Frames advance only when the flag stayed clear through this update.
            if (!this.isDirty()) {
                this.drawable.update();
            }
        } else {
            this.started = true;
        }
    }
}
