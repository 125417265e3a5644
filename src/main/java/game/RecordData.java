package game;

/**
 * The portraits of one dialog, a line each: portrait id, side (1 left, 3 right), mirrored, and
 * portrait animation.
 */
public class RecordData {
    public int[] ids;
    public byte[] positions;
    public boolean[] flipped;
    public byte[] frames;
}
