/*
 * A moving sprite that reads one extra short, turns it into digits and draws them 25 pixels above
 * its screen position, over the base sprite. Touching the player passes it to the player's eatFood
 * rather than touchWalker.
 */
package app.field;

import app.scene.PlayScreen;
import app.ui.util.Geometry;
import game.GameMain;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class AnimatedProp extends MovingSprite {
    public short number;
    private int[] frames;

    @Override
    public void onReset() {
        super.onReset();
        // frames is derived from number, so this must run after load has read number, and again
        // whenever number changes.
        loadFrames();
    }

    public void loadFrames() {
        this.frames = Geometry.toDigits(this.number);
    }

    @Override
    public void load(DataInputStream dis) throws Exception {
        super.load(dis);
        // Read after all the base fields, because the base load consumes its part of the stream
        // first.
        this.number = dis.readShort();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        PlayScreen.digits.draw(g, this.frames, getScreenX(), getScreenY() - 25, 0, Graphics.HCENTER | Graphics.TOP);
    }

    @Override
    protected void onTouchPlayer() {
        ((BattleScene) GameMain.gameData.player).eatFood(this);
    }
}
