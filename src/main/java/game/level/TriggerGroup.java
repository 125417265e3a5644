/*
 * Read from a stream as three parallel arrays of actionCount entries, then fired. fire runs every
 * action only while isReady holds, sending each event to the actor found by type and id, and calls
 * consume only if at least one actor reports that it handled the event.
 */
package game.level;

import game.GameCanvas;

import game.GameMain;

import java.io.DataInputStream;

/**
 * A set of (target type, id, event) actions fired together. count limits how many successful
 * firings remain.
 */
public class TriggerGroup {
    public short id;
    /**
     * -1 means unlimited; any other value of 0 or below stops the group from firing.
     */
    public short count;
    public short actionCount;
    public short[] targetTypes;
    public short[] ids;
    public byte[] events;

    public void load(DataInputStream in) throws Exception {
        id = in.readShort();
        count = in.readShort();
        actionCount = in.readShort();
        targetTypes = new short[actionCount];
        ids = new short[actionCount];
        events = new byte[actionCount];
        for (int i = 0; i < actionCount; i++) {
            targetTypes[i] = in.readShort();
            ids[i] = in.readShort();
            events[i] = in.readByte();
        }
    }

    public boolean fire() {
        boolean affected = false;
        if (isReady()) {
            for (int i = 0; i < actionCount; i++) {
                // target 51 plays a sound instead of addressing an actor
                if (targetTypes[i] == 51) {
                    GameCanvas.loadSoundEffect(ids[i]);
                } else {
                    // A target that is not found is skipped; the cast requires findSprite to
                    // return an Actor for these types.
                    Actor target = (Actor) GameMain.gameData.findSprite(targetTypes[i], ids[i]);
                    if (target != null) {
                        affected |= target.handleEvent(events[i]);
                    }
                }
            }
            // Sound actions never set affected, so a group that only plays sounds never uses up a
            // firing.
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
        // -1 and 0 are left as they are; starting from 2, the group allows two successful firings.
        if (count > 0) {
            count--;
        }
    }
}
