package game.level;

import java.io.DataInputStream;

public class SpawnInfo {
    public byte facing;
    public short tileX;
    public short tileY;
    public short key;
    public short triggerGroup;

    /**
     * The key comes first, then the trigger group, the tile and the facing; the order must match
     * the stream.
     */
    public void load(DataInputStream in) throws Exception {
        key = in.readShort();
        triggerGroup = in.readShort();
        tileX = in.readShort();
        tileY = in.readShort();
        facing = in.readByte();
    }
}
