/*
 * Moves a map viewport so that it follows a sprite, or slides it to a chosen point. update runs
 * once per frame. In follow state (1) it places the view from the sprite's position and facing,
 * and in track state (2) it steps a MoveTracker toward a clamped goal. In both cases it then
 * refreshes the grid and any pending shake. The screen anchor offsets are static and shared by
 * every instance, so loadOffsets must run before any position is computed.
 */
package game;

import java.io.DataInputStream;

import engine.kit.map.ScreenShake;
import engine.core.map.Viewport;
import app.ui.draw.ScreenConfig;
import game.actor.Sprite2;
import app.play.MoveTracker;

public class MapCamera {
    private byte state;
    private Viewport view;
    private CellGrid bounds;
    private ScreenShake shake;
    private Sprite2 target;
    public boolean centerMode = false;
    private MoveTracker scroller = new MoveTracker();
    private int moveX;
    private int moveY;
    private boolean moveDone;
    private static short originX;
    private static short originY;
    private static short limitX;
    private static short limitY;

    /**
     * Reads the screen point where a followed sprite is anchored. limitX and limitY give the same
     * point measured from the right and bottom edges: a width of 240 and an originX of 80 give a
     * limitX of 160.
     */
    public static void loadOffsets(DataInputStream in) throws Exception {
        originX = in.readShort();
        originY = in.readShort();
        // third value is read but not used
        in.readShort();
        limitX = (short) (ScreenConfig.screenWidth - originX);
        limitY = (short) (ScreenConfig.screenHeight - originY);
    }

    public MapCamera(Viewport view, CellGrid bounds, ScreenShake shake) {
        this.view = view;
        this.bounds = bounds;
        this.shake = shake;
    }

    public void update() {
        if (state == 1) {
            followTarget();
        } else if (state == 2) {
            updateTrack();
        }
        refreshView();
    }

    /**
     * With immediate, beginMove jumps the grid view at once and sets state 2. state is then
     * overwritten with 1, so the camera keeps following.
     */
    public void focusOn(Sprite2 target, boolean immediate) {
        this.target = target;
        if (immediate) {
            beginMove(getCenterX(target), getCenterY(target), 0, true);
        }
        state = 1;
    }

    /**
     * X is recomputed only when the sprite reports horizontal movement, and the flag is cleared so
     * later frames skip it until the sprite moves again. Y is recomputed every frame.
     */
    private void followTarget() {
        if (target.movedX) {
            centerOnTarget();
            target.movedX = false;
        }
        applyScroll();
    }

    private void centerOnTarget() {
        if (!bounds.isReady()) {
            return;
        }
        int newX;
        if (centerMode) {
            newX = target.getX() - view.getWidth() / 2;
        } else {
            // Facing direction 3 anchors the sprite at limitX instead of originX. With x 500,
            // originX 80 and limitX 160, the view's left edge becomes 420 or 340.
            short offset = (target.getDirection() == 3) ? limitX : originX;
            newX = target.getX() - offset;
        }
        view.setX(newX);
    }

    private void applyScroll() {
        int viewY = viewTopFor(target);
        if (centerMode) {
            view.setY(viewY);
        } else {
            view.setY(viewY);
        }
    }

    /**
     * Returns the view centre that centerOnTarget would produce, by adding half the view width to
     * that left edge. beginMove callers pass this value, and clampToBounds subtracts the half
     * again.
     */
    private final int targetCenterX(Sprite2 sprite) {
        if (centerMode) {
            return sprite.getX();
        }
        short offset = (sprite.getDirection() == 3) ? limitX : originX;
        return sprite.getX() - offset + view.getWidth() / 2;
    }

    private final int viewTopFor(Sprite2 sprite) {
        if (centerMode) {
            return sprite.getY() - view.getHeight() / 2;
        }
        // Sprite y 300 with limitY 200 gives a top of 100. With a height of 320, getCenterY then
        // returns 260.
        return sprite.getY() - limitY;
    }

    public final int getCenterY(Sprite2 sprite) {
        return viewTopFor(sprite) + view.getHeight() / 2;
    }

    public final int getCenterX(Sprite2 sprite) {
        return targetCenterX(sprite);
    }

    public void beginMove(int targetX, int targetY, int speed, boolean immediate) {
        state = 2;
        moveX = targetX;
        moveY = targetY;
        // The start is taken from the current view, so a slide begins where the camera already is.
        int startX = view.getX();
        int startY = view.getY();
        clampToBounds();
        if (immediate) {
            bounds.getView().setPosition(moveX, moveY);
            moveDone = true;
        } else {
            applyMove(startX, startY, moveX, moveY, speed);
        }
    }

    private void applyMove(int fromX, int fromY, int toX, int toY, int speed) {
        scroller.setSpeed(speed, 0);
        scroller.start(fromX, fromY, toX, toY);
    }

    public boolean isMoveDone() {
        return moveDone;
    }

    /**
     * Turns the centre into a top-left corner, then pulls it inside the grid bounds. A centre of
     * 950 with width 240 gives 830, and 830 plus 240 passes a right bound of 1000, so x becomes
     * 760. The minimum check wins when both bounds are crossed, because the maximum check sits in
     * its else branch.
     */
    private void clampToBounds() {
        int w = view.getWidth();
        int h = view.getHeight();
        moveX -= w / 2;
        moveY -= h / 2;
        int minX = bounds.getLeftBound();
        int maxX = bounds.getRightBound();
        int minY = bounds.getMinY();
        int maxY = bounds.getMaxY();
        if (moveX < minX) {
            moveX = minX;
        } else if (moveX + w > maxX) {
            moveX = maxX - w;
        }
        if (moveY < minY) {
            moveY = minY;
        } else if (moveY + h > maxY) {
            moveY = maxY - h;
        }
        // Any new goal marks the move unfinished. Immediate moves set it back to true right after
        // this call.
        moveDone = false;
    }

    private void updateTrack() {
        if (!moveDone) {
            if (scroller.step()) {
                moveDone = true;
            }
            // The view is also set on the finishing step, so it lands on the goal. After that
            // nothing moves until a new beginMove.
            view.setPosition(scroller.getCurX(), scroller.getCurY());
        }
    }

    private void refreshView() {
        bounds.refresh();
        // Shake advances only while it has pending work, but the grid refresh runs every frame.
        if (shake.hasPending()) {
            shake.update();
        }
    }
}
