package game.level;

import game.GameCanvas;

import game.GameMain;

import java.io.DataInputStream;

/**
 * A set of (target, value, flag) actions fired together. count limits how many successful firings
 * remain.
 */
public class TriggerGroup {
    public short group;
    public short count;
    public short size;
    public short[] targets;
    public short[] values;
    public byte[] flags;

    public void load(DataInputStream in) throws Exception {
        group = in.readShort();
        count = in.readShort();
        size = in.readShort();
        targets = new short[size];
        values = new short[size];
        flags = new byte[size];
        for (int i = 0; i < size; i++) {
            targets[i] = in.readShort();
            values[i] = in.readShort();
            flags[i] = in.readByte();
        }
    }

    public boolean fire() {
        boolean affected = false;
        // A count of -1 means unlimited; any other value at or below 0 means the group is used up.
        if (isReady()) {
            for (int i = 0; i < size; i++) {
                // target 51 plays a sound instead of addressing an actor
                if (targets[i] == 51) {
                    // Sound actions never set affected, so a group holding only sounds is never
                    // consumed.
                    GameCanvas.loadSoundEffect(values[i]);
                } else {
                    Actor target = (Actor) GameMain.gameData.findSprite(targets[i], values[i]);
                    if (target != null) {
                        affected |= target.handleEvent(flags[i]);
                    }
                }
            }
            // Only firings that some actor handled use up a count. With count 2, the group becomes
            // not ready after two handled firings.
            if (affected) {
                consume();
            }
        }
        return affected;
    }

    public boolean isReady() {
        if (count != -1 && count <= 0) {
            return false;
        }
        return true;
    }

    public void consume() {
        // -1 is never decremented, so unlimited groups stay unlimited.
        if (count > 0) {
            count--;
        }
    }
}
