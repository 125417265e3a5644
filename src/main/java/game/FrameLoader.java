package game;

import app.ui.core.io.DataBlock;
import app.ui.core.io.ResourceFile;
import app.ui.core.sprite.SpriteData;
import app.ui.image.SpriteImage;
import app.ui.sprite.MenuCell;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sprites by numeric frame id N, loaded from a pack's entries "N.png" (pass 1, the image) and
 * "N.sprite" (pass 2, the frame data). Entries loaded with keep survive releaseAll.
 */
public final class FrameLoader {

    private static final Hashtable images = new Hashtable();
    private static final Hashtable frames = new Hashtable();
    /** The cells get(id) shares, made on first use. */
    private static final Hashtable cells = new Hashtable();
    private static final Hashtable kept = new Hashtable();

    private FrameLoader() {
    }

    /** Runs both passes. extra is null at every caller and is not used. */
    public static void load(String pack, int[] ids, int[][] extra, boolean keep) {
        load(pack, ids, extra, (byte) 1, keep);
        load(pack, ids, extra, (byte) 2, keep);
    }

    public static void load(String pack, int[] ids, int[][] extra, byte pass, boolean keep) {
        for (int i = 0; i < ids.length; i++) {
            load(pack, ids[i], null, pass, keep);
        }
    }

    /** Pass 1 loads the image, pass 2 the frame data; an absent entry loads nothing. */
    public static void load(String pack, int id, int[] extra, byte pass, boolean keep) {
        Integer key = new Integer(id);
        DataBlock block = new ResourceFile(pack).getBlock(id + (pass == 1 ? ".png" : ".sprite"));
        if (block == null) {
            return;
        }
        if (pass == 1) {
            images.put(key, block.toSpriteImage());
        } else {
            frames.put(key, new SpriteData(block));
        }
        cells.remove(key);
        if (keep) {
            kept.put(key, key);
        }
    }

    /** A new cell of its own, or null when the image or the frames are not loaded. */
    public static MenuCell loadCell(int id) {
        SpriteImage image = loadImage(id);
        SpriteData data = getFrames(id);
        return image == null || data == null ? null : new MenuCell(image, data);
    }

    /** The one cell shared by every caller of get(id); callers copy it to animate on their own. */
    public static MenuCell get(int id) {
        Integer key = new Integer(id);
        MenuCell cell = (MenuCell) cells.get(key);
        if (cell == null) {
            cell = loadCell(id);
            if (cell != null) {
                cells.put(key, cell);
            }
        }
        return cell;
    }

    public static SpriteImage loadImage(int id) {
        return (SpriteImage) images.get(new Integer(id));
    }

    public static SpriteData getFrames(int id) {
        return (SpriteData) frames.get(new Integer(id));
    }

    /** Drops every entry not loaded with keep. Cells already handed out stay usable. */
    public static void releaseAll() {
        Vector drop = new Vector();
        for (Enumeration e = images.keys(); e.hasMoreElements();) {
            drop.addElement(e.nextElement());
        }
        for (Enumeration e = frames.keys(); e.hasMoreElements();) {
            drop.addElement(e.nextElement());
        }
        for (int i = 0; i < drop.size(); i++) {
            Object key = drop.elementAt(i);
            if (!kept.containsKey(key)) {
                images.remove(key);
                frames.remove(key);
                cells.remove(key);
            }
        }
    }

    /** Drops these ids, kept or not. */
    public static void unload(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            Integer key = new Integer(ids[i]);
            images.remove(key);
            frames.remove(key);
            cells.remove(key);
            kept.remove(key);
        }
    }
}
