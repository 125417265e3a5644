package game.level;

import game.GameMain;

import app.ui.util.Geometry;

import java.io.DataInputStream;

public class Spawner extends Actor {
    private short[][] spawnPoints;
    private int pointCount;
    private int lastIndex;
    private int maxSpawns;
    private int spawnCount;
    private int spawnType;
    private short finalTrigger;

    public Spawner() {
        animation.kind = 23;
        kind = 0;
    }

    public void load(DataInputStream in) throws Exception {
        super.load(in);
        // Spawn points come first, then type, limit and final trigger, matching the stream.
        pointCount = in.readShort();
        spawnPoints = new short[pointCount][2];
        for (int i = 0; i < pointCount; i++) {
            spawnPoints[i][0] = in.readShort();
            spawnPoints[i][1] = in.readShort();
        }
        spawnType = in.readShort();
        maxSpawns = in.readShort();
        finalTrigger = in.readShort();
    }

    public void onReset() {
        // -1 lets any index be accepted on the first spawn after a reset.
        lastIndex = -1;
    }

    protected void onUpdate() {
    }

    /**
     * An event restarts the count and spawns one object at once. It always reports handled, so the
     * trigger group is consumed.
     */
    public boolean handleEvent(int event) {
        spawnCount = 0;
        spawnNext();
        return true;
    }

    public void spawnNext() {
        int index = 0;
        // pick a random point different from the previous one
        while (pointCount != 1) {
            index = Geometry.randomInt(pointCount);
            if (index != lastIndex) {
                lastIndex = index;
                break;
            }
        }
        // The spawned object is registered back to this spawner.
        GameMain.gameData.createGroup(spawnType, spawnPoints[index][0], spawnPoints[index][1]).setOwner(this);
        spawnCount++;
    }

    public void onSpawnTaken() {
        // After maxSpawns spawns, the spawner fires finalTrigger instead of spawning, and 0 means
        // no event. With maxSpawns 3, the event spawns one, two calls here spawn two more, and the
        // third call fires the final trigger.
        if (spawnCount >= maxSpawns) {
            if (finalTrigger != 0) {
                GameMain.gameData.fireTrigger(finalTrigger);
            }
            return;
        }
        spawnNext();
    }
}
