package game.level;

import java.io.DataInputStream;

public class SpawnInfo {
    public byte kind;
    public short width;
    public short height;
    public short spawnX;
    public short spawnY;

    /**
     * Position comes before size, then kind; the order must match the stream.
     */
    public void load(DataInputStream in) throws Exception {
        spawnX = in.readShort();
        spawnY = in.readShort();
        width = in.readShort();
        height = in.readShort();
        kind = in.readByte();
    }
}
