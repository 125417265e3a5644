/*
 * Level object read from a binary stream and then driven by the level. load fills the sprite, its
 * flags and a list of path points, while onReset, applyState and onUpdate are empty hooks that
 * subclasses fill in. update runs onUpdate only for an actor that is not removed, is drawn and is
 * active. alignTo converts the stored tile points to pixels plus an anchor offset inside a tile,
 * and moveToCurrent places the sprite at the point chosen by currentPoint, so alignment has to
 * come first.
 */
package game.level;

import game.actor.Sprite2;

import app.ui.geom.Point;

import engine.core.gfx.sprite.Direction;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Actor extends Sprite2 {
    protected boolean visible;
    protected byte kind;
    public boolean enabled;
    protected boolean fixed;
    protected boolean looping;
    public boolean flipped;
    protected short startIndex;
    public short transform;
    protected short[][] points;
    protected short currentPoint;
    protected boolean active3 = true;
    protected short frameBase;

    public void load(DataInputStream in) throws Exception {
        animation.id = in.readShort();
        int spriteId = in.readInt();
        animation.setIndex(spriteId);
        frameBase = in.readShort();
        fixed = in.readBoolean();
        // The stream holds a 1-based index; subtracting one makes it 0-based, so a stored 0
        // becomes -1.
        startIndex = (short) (in.readShort() - 1);
        flipped = in.readBoolean();
        transform = (short) Direction.fromCode(in.readShort());
        looping = in.readBoolean();
        visible = in.readBoolean();
        // This flag is read and discarded so that the fields after it stay in step with the
        // stream.
        in.readBoolean();
        drawn = in.readBoolean();
        short pointCount = in.readShort();
        // Each point is a short array of any length, but translatePoints and moveToCurrent read
        // entries 0 and 1 as x and y, so each point needs at least two values.
        points = new short[pointCount][];
        for (int i = 0; i < pointCount; i++) {
            short count = in.readShort();
            points[i] = new short[count];
            for (int j = 0; j < count; j++) {
                points[i][j] = in.readShort();
            }
        }
        currentPoint = in.readShort();
        enabled = in.readBoolean();
    }


    public void onReset() {
    }


    protected void applyState(byte state, byte direction) {
    }

    public void update() {
        if (isRemoved()) {
            return;
        }
        if (!isDrawn()) {
            return;
        }
        if (!isActive()) {
            return;
        }
        // Dirty is cleared before onUpdate, so fireUpdate runs only if onUpdate left the actor not
        // dirty.
        setDirty(false);
        onUpdate();
        if (!isDirty()) {
            fireUpdate();
        }
    }

 
    protected void onUpdate() {
    }

    protected int offsetFrame(int i) {
        // frameBase is 1-based: with frameBase 5, offsetFrame(0) gives frame 4 and offsetFrame(2)
        // gives frame 6.
        return i + frameBase - 1;
    }

    public Actor() {
    }

    public boolean isActive() {
        return active3;
    }

    protected void alignTo(int anchor) {
        Point origin = anchorFor(anchor);
        translatePoints(origin.x, origin.y);
    }

    // anchor is a set of Graphics anchor bits: LEFT/HCENTER/RIGHT pick left/centre/right, and
    // TOP/VCENTER or BASELINE/BOTTOM pick top/centre/bottom
    protected Point anchorFor(int anchor) {
        // With no horizontal flag x stays 0. The left flag takes precedence over centre, and
        // centre over right. For example, BOTTOM | LEFT gives (0, height) and TOP | LEFT gives
        // (0, 0).
        int x = 0;
        int y = 0;
        if ((anchor & Graphics.LEFT) != 0) {
            x = 0;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x = level.getTileWidth() / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x = level.getTileWidth();
        }
        if ((anchor & Graphics.TOP) != 0) {
            y = 0;
        } else if ((anchor & Graphics.VCENTER) != 0 || (anchor & Graphics.BASELINE) != 0) {
            y = level.getTileHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y = level.getTileHeight();
        }
        return new Point(x, y);
    }

    public boolean handleEvent(int event) {
        return false;
    }

    /**
     * The points are overwritten in place with pixel values, and a second call would convert them
     * again; a fixed actor keeps its stored values.
     */
    protected void translatePoints(int x, int y) {
        if (fixed) {
            return;
        }
        for (int i = 0; i < points.length; i++) {
            points[i][0] = (short) (level.toPixelX(points[i][0]) + x);
            points[i][1] = (short) (level.toPixelY(points[i][1]) + y);
        }
    }

    /**
     * currentPoint is used as read from the stream, so it must index an existing point.
     */
    protected void moveToCurrent() {
        setPosition(points[currentPoint][0], points[currentPoint][1]);
    }
}
