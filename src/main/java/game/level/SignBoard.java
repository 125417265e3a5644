package game.level;

import game.GameMain;

import javax.microedition.lcdui.Graphics;

public class SignBoard extends Actor {
    public SignBoard() {
        animation.kind = 22;
        kind = 0;
    }


    public void onReset() {
        // The points are anchored at (0, 0).
        alignTo(Graphics.TOP | Graphics.LEFT);
    }

    /**
     * points[0] is the top-left corner; points[1] plus the tile size is the bottom-right. With
     * points[1] = (10, 20) and 16x16 tiles, right is 26 and bottom is 36.
     */
    public void showMessage() {
        int w = level.getTileWidth();
        int h = level.getTileHeight();
        short left = points[0][0];
        short top = points[0][1];
        int right = points[1][0] + w;
        int bottom = points[1][1] + h;
        GameMain.getInstance().mapView.limitView(left, top, right, bottom);
    }

    public void closeMessage() {
        GameMain.getInstance().mapView.clearViewLimit();
    }

    /**
     * Event 1 opens the box and 2 closes it. Other events return false, so the trigger group is
     * not consumed.
     */
    public boolean handleEvent(int event) {
        boolean handled = false;
        switch (event) {
            case 1:
                showMessage();
                handled = true;
                break;
            case 2:
                closeMessage();
                handled = true;
                break;
        }
        return handled;
    }

    public void paint(Graphics g) {
    }
}
