/*
 * Holds one actor's animation settings and builds its drawable cell from them. The index picks the
 * image and the row picks the frame data, both through FrameLoader. Both setters write both
 * fields, so they always carry the same value.
 */
package game.actor;

import app.ui.core.sprite.SpriteData;
import app.ui.sprite.MenuCell;
import app.ui.image.SpriteImage;
import game.FrameLoader;

public final class Animation {
    public byte kind;
    public short frameCount;
    public short id;

    private int index = 0;
    private int row = 0;

    // index and row are always set together to the same value
    public void setIndex(int value) {
        this.index = value;
        this.row = value;
    }

    public void setRow(int value) {
        this.row = value;
        this.index = value;
    }

    public int getIndex() {
        return this.index;
    }

    public int getRow() {
        return this.row;
    }

    /**
     * Reads the index and row through the getters. With the getters shown, this gives the same
     * cell as buildFrameFromStored. Returns null when either the image or the frame data is
     * missing.
     */
    public MenuCell buildFrameFromCurrent() {
        SpriteImage image = FrameLoader.loadImage(this.getIndex());
        SpriteData frames = FrameLoader.getFrames(this.getRow());
        if (image == null || frames == null) {
            return null;
        }
        return new MenuCell(image, frames);
    }

    /**
     * Reads the fields directly and has the same null rule as buildFrameFromCurrent.
     */
    public MenuCell buildFrameFromStored() {
        SpriteImage image = FrameLoader.loadImage(this.index);
        SpriteData frames = FrameLoader.getFrames(this.row);
        if (image == null || frames == null) {
            return null;
        }
        return new MenuCell(image, frames);
    }
}
