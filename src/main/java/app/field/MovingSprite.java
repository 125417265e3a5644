/*
 * Reads its placement and configuration from a stream, then steps a state machine each tick while
 * checking contact with the player. load must run before onReset, because onReset reads config and
 * the start tile. onReset builds the drawable, the collision box and a fresh MoveTracker, and
 * places the sprite at the start tile in state 1. Each update first uses up delayTicks, then
 * advances the state machine for config.moveMode, then runs the hurt and touch checks. planMove
 * and tryStep share route and forward so that successive trips alternate between the two tiles.
 */
package app.field;

import app.play.MoveTracker;
import app.ui.geom.Rect;
import game.GameMain;
import game.actor.Sprite2;
import game.data.DataLoader;
import game.data.RunObjData;

import java.io.DataInputStream;

/**
 * Patrols between start and end tiles, or cycles animation states, depending on config.moveMode.
 */
public class MovingSprite extends Sprite2 {
    public short startX;
    public short startY;
    public short endX;
    public short endY;

    public short delayTicks;
    public RunObjData config;

    private MoveTracker route;
    private int stepCounter;
    /**
     * True means the next planned trip runs start to end. tryStep flips it on arrival and onReset
     * sets it back to true.
     */
    private boolean forward;

    /**
     * Reads seven shorts, 14 bytes, in this fixed order. The last is an id looked up for config.
     */
    public void load(DataInputStream dis) throws Exception {
        this.animation.id = dis.readShort();
        this.startX = dis.readShort();
        this.startY = dis.readShort();
        this.endX = dis.readShort();
        this.endY = dis.readShort();
        this.delayTicks = dis.readShort();
        this.config = DataLoader.getRunObj(dis.readShort());
    }

    @Override
    public void onReset() {
        this.forward = true;
        this.animation.setIndex(this.config.spriteId);

        initDrawable();
        // Record 4 takes its box from frame 16, and every other record from frame 0.
        if (this.config.recordId == 4) {
            setBoxFromFrame(16);
        } else {
            setBoxFromFrame(0);
        }
        this.route = new MoveTracker();
        this.route.setSpeed(this.config.moveSpeed, 0);

        setTile(this.startX, this.startY);
        setStateAndDirection((byte) 1, (byte) 4);
    }

    public void update() {
        if (isRemoved()) {
            return;
        }
        // While the delay is positive, nothing else runs: no state change, no hurt or touch check,
        // no animation. With delayTicks 3, the sprite first acts on the fourth update. onReset
        // does not restore the delay, so it is spent once per load.
        if (this.delayTicks > 0) {
            delayTicks = (short)(this.delayTicks - 1);
            return;
        }
        setDirty(false);
        // In state 1 the sprite waits stepCounter ticks, then walks the route in state 2. On
        // arrival it reloads the wait from config.patrolWait. stepCounter starts at 0, so the first
        // move begins on the first tick.
        switch (this.config.moveMode) {
            case 2:
                switch (getState()) {
                    case 1:
                        stepCounter--;
                        if (stepCounter <= 0) {
                            planMove();
                            setState((byte) 2);
                        }
                        break;
                    case 2:
                        if (tryStep()) {
                            // With patrolWait 3, state 1 counts 2, 1, 0 and plans the next trip on
                            // the third tick after arrival.
                            stepCounter = config.patrolWait;
                            setState((byte) 1);
                        }
                        break;
                }
                break;
            // The cycle is 1, then 81, then 3 (waiting upWait ticks), then 82, then 1 (waiting
            // hiddenWait ticks). States 81 and 82 last until their animation ends.
            case 3:
                switch (getState()) {
                    case 1:
                        stepCounter--;
                        if (stepCounter <= 0) {
                            setState((byte) 81);
                        }
                        break;
                    case 3:
                        stepCounter--;
                        if (stepCounter <= 0) {
                            setState((byte) 82);
                        }
                        break;
                    case 81:
                        if (drawable.isFinished()) {
                            stepCounter = config.upWait;
                            setState((byte) 3);
                        }
                        break;
                    case 82:
                        if (drawable.isFinished()) {
                            stepCounter = config.hiddenWait;
                            setState((byte) 1);
                        }
                        break;
                }
                break;
        }
        Sprite2 player = GameMain.gameData.player;
        // With hurts set, the player takes one hit when this sprite's collision rect lies within
        // the player's box.
        if (this.config.hurts) {
            // A frame with no collision rect never hurts the player.
            Rect hitRect = this.drawable.getRect(0);
            if (hitRect != null) {
                System.out.println(1);
                if (player.canBeHit()) {
                    if (player.containsBox(hitRect)) {
                        player.onHit(1);
                    }
                }
            }
        }
        // Runs every tick, whatever the hurts setting, so contact is reported on each tick of
        // overlap.
        if (overlaps(player)) {
            onTouchPlayer();
        }
        // Dirty is cleared at the top of update, so the animation advances unless something during
        // this tick marked the sprite dirty.
        if (!isDirty()) {
            this.drawable.update();
        }
    }

    protected void onTouchPlayer() {
        ((BattleScene) GameMain.gameData.player).touchWalker(this);
    }

    @Override
    protected void applyState(byte state, byte direction) {
        // States 1 and 2 share action offset 0. Other states keep the current frame but still
        // apply the direction.
        switch (state) {
            case 1:
            case 2:
                this.drawable.setFrame(frameOffset(0));
                break;
            case 3:
                this.drawable.setFrame(frameOffset(2));
                break;
            case 81:
                this.drawable.setFrame(frameOffset(1));
                break;
            case 82:
                this.drawable.setFrame(frameOffset(3));
                break;
        }
        setAnimFrameB(direction);
    }

    private int frameOffset(int offset) {
        // For example, with firstAction 8, state 3 uses action 10 and state 82 uses action 11.
        return config.firstAction + offset;
    }

    private boolean tryStep() {
        // The position is copied on every step, including the step that ends the route.
        boolean ended = this.route.step();
        setPosition(this.route.getCurX(), this.route.getCurY());
        if (!ended) {
            return false;
        }
        // For example, after a start-to-end trip the next planMove sends the sprite from end back
        // to start.
        this.forward = !this.forward;
        return true;
    }

    private void planMove() {
        short fromX;
        short fromY;
        short toX;
        short toY;

        if (this.forward) {
            fromX = this.startX;
            fromY = this.startY;
            toX = this.endX;
            toY = this.endY;
        } else {
            fromX = this.endX;
            fromY = this.endY;
            toX = this.startX;
            toY = this.startY;
        }

        int startPxX = Sprite2.tileToX(fromX);
        int endPxX = Sprite2.tileToX(toX);
        int startPxY = Sprite2.tileToY(fromY);
        int endPxY = Sprite2.tileToY(toY);

        // A route of no length leaves the tracker where it is, so it is put at its start first.
        this.route.jumpTo(startPxX, startPxY);
        this.route.start(startPxX, startPxY, endPxX, endPxY);

        // Facing depends only on x, so a purely vertical route (equal x) faces direction 4.
        if (startPxX > endPxX) {
            setStateAndDirection((byte) 2, (byte) 3);
        } else {
            setStateAndDirection((byte) 2, (byte) 4);
        }
    }
}
