/*
 * A platform drawn as a grid of copies of the actor's own image. load reads the Actor fields and
 * then the grid and layout fields. onReset turns these into a pixel size, a clip rectangle and a
 * tile map whose cells all use the drawable. resolveSize has to run before createClipArea and
 * buildTiles because both use width and height, and alignTo has to run before moveToCurrent. paint
 * clips to width by height above the first point and draws the map there, and onUpdate passes
 * nonzero offsets to the tile layer each frame.
 */
package game.level;

import game.GameCanvas;

import app.ui.geom.Rect;

import app.ui.sprite.MenuCell;

import engine.kit.map.TileLayer;

import engine.core.tiles.TileMap;

import app.ui.draw.Painter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Platform extends Actor {
    private short columns;
    private short rows;
    private short offsetX;
    private short offsetY;
    private short padding;
    private short spacing;
    private boolean flipX;
    private boolean flipY;
    private boolean solid;
    /**
     * A negative width or height stands for the size of frame 0, which resolveSize fills in.
     */
    private short width;
    private short height;
    /**
     * This value is passed to setState in onReset.
     */
    private byte layer;
    private TileLayer view;
    private TileMap tiles;


    public Platform() {
        animation.kind = 45;
        kind = 0;
    }

    public void load(DataInputStream in) throws Exception {
        super.load(in);
        columns = in.readShort();
        rows = in.readShort();
        offsetX = in.readShort();
        offsetY = in.readShort();
        padding = in.readShort();
        spacing = in.readShort();
        flipX = in.readBoolean();
        flipY = in.readBoolean();
        solid = in.readBoolean();
        width = in.readShort();
        height = in.readShort();
        layer = in.readByte();
    }


    public void onReset() {
        resolveSize();
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        moveToCurrent();
        createClipArea();
        buildTiles();
        setState(layer);
    }

    private void resolveSize() {
        Rect bounds = drawable.getFrame(0);
        // A negative size takes the pixel size of frame 0. Otherwise, unless the platform is
        // fixed, the stored size is converted with level.toPixelX or level.toPixelY.
        if (width < 0) {
            width = (short) bounds.width;
        } else if (!fixed) {
            width = (short) level.toPixelX(width);
        }
        if (height < 0) {
            height = (short) bounds.height;
        } else if (!fixed) {
            height = (short) level.toPixelY(height);
        }
    }

    private void createClipArea() {
        Rect bounds = new Rect(0, 0, width, height);
        mover.setBounds(bounds);
    }

    private void buildTiles() {
        view = new TileLayer(0, 0, width, height);
        view.setPadding(padding);
        view.setSpacing(spacing);
        view.setFlipX(flipX);
        view.setFlipY(flipY);
        tiles = new TileMap();
        Rect bounds = drawable.getFrame(0);
        tiles.setTileWidth(bounds.width);
        tiles.setTileHeight(bounds.height);
        // The map is indexed [column][row], and every cell holds the same value 1, while images
        // holds only the drawable.
        short[][] map = new short[columns][rows];
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                map[x][y] = 1;
            }
        }
        MenuCell[] images = new MenuCell[]{drawable};
        tiles.setTiles(images, map);
        tiles.setLayer(view);
        // The view is added to the level's layer only when one of the flips is set.
        if (flipX || flipY) {
            level.getLayer().add(view);
        }
    }

    protected void onUpdate() {
        if (offsetX != 0) {
            view.setOffsetX(offsetX);
        }
        if (offsetY != 0) {
            view.setOffsetY(offsetY);
        }
    }

    public void paint(Graphics g) {
        if (!isDrawn()) {
            return;
        }
        // A non-solid platform paints only while isInside holds, and a solid one always passes.
        if (!isSolid() && !isInside()) {
            return;
        }
        tiles.prepare();
        int offsetX1 = points[0][0] + GameCanvas.offsetX;
        int offsetY1 = points[0][1] + GameCanvas.offsetY;
        // A non-solid platform converts its first point through the level layer and subtracts the
        // canvas offset, whereas a solid one adds the offset to the raw point.
        if (!solid) {
            TileLayer levelLayer = level.getLayer();
            offsetX1 = levelLayer.toPixelX(points[0][0]) - GameCanvas.offsetX;
            offsetY1 = levelLayer.toPixelY(points[0][1]) - GameCanvas.offsetY;
        }
        Painter.pushClip(g);
        // The clip extends height pixels upward from offsetY1, which makes the first point the
        // bottom-left corner: with y 100 and height 32 it covers rows 68 to 100.
        g.clipRect(offsetX1, offsetY1 - height, width, height);
        tiles.draw(g, offsetX1, offsetY1);
        Painter.popClip(g);
    }

    protected void applyState(byte state, byte direction) {
        drawable.setFrame(offsetFrame(0));
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isInside() {
        if (solid) {
            return true;
        }
        return super.isInside();
    }
}
