package game.actor;

import game.GameMain;
import game.data.DataLoader;
import game.data.PropTypeData;
import game.level.Spawner;

import java.io.DataInputStream;

public class Enemy extends Sprite2 {
    public PropTypeData def;
    public short spawnX;
    public short spawnY;
    private byte initialDirection;
    private short rewardId;
    private byte appliedState;
    private Spawner owner;

    public Enemy(int propType) {
        this.animation.kind = 7;
        this.def = DataLoader.getPropType(propType);
        // setRow also sets the index, so both image and frames come from def.spriteId.
        this.animation.setRow(this.def.spriteId);
    }

    /**
     * Stream order is id, spawn x and spawn y as shorts, initial direction as a byte, then reward
     * id as a short: 9 bytes.
     */
    public void readFromStream(DataInputStream in) throws Exception {
        this.animation.id = in.readShort();
        this.spawnX = in.readShort();
        this.spawnY = in.readShort();
        this.initialDirection = in.readByte();
        this.rewardId = in.readShort();
    }

    public void onReset() {
        // The drawable must exist first, because applyState does nothing without one.
        this.initDrawable();
        this.setBoxFromFrame(this.def.boxFrame);
        this.setTile(this.spawnX, this.spawnY);
        this.setStateAndDirection((byte)1, this.initialDirection);
    }

    public void applyState(byte state, byte direction) {
        if (this.drawable == null) {
            return;
        }
        // Only states 1 and 2 switch animation; other values keep the current one but are still
        // recorded.
        switch (state) {
            case 1: {
                this.drawable.setFrame(this.def.state1Anim);
                break;
            }
            case 2: {
                this.drawable.setFrame(this.def.state2Anim);
                break;
            }
        }
        this.appliedState = state;
        this.setAnimFrameA(direction);
    }

    public void update() {
        switch (this.appliedState) {
            case 1: {
                this.setStateWhenFinished((byte)2);
                break;
            }
        }
        if (this.drawable != null) {
            this.drawable.update();
        }
    }

    public void setOwner(Spawner spawner) {
        this.owner = spawner;
    }

    public void setRemoved(boolean removed) {
        boolean turnsOn = removed && !isRemoved();
        super.setRemoved(removed);
        // The owner is told and the reward granted only when the flag turns on; a zero rewardId
        // grants nothing.
        if (turnsOn && this.owner != null) {
            this.owner.onSpawnTaken();
        }
        if (turnsOn && this.rewardId != 0) {
            GameMain.gameData.fireTrigger(this.rewardId);
        }
    }
}
