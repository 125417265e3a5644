package app.field;

import app.scene.PlayScreen;
import app.ui.draw.BaseCanvas;
import app.ui.input.DisplayParams;
import app.ui.util.Meter;
import app.ui.sprite.MenuCell;
import game.GameMain;
import game.actor.Sprite2;
import game.level.SpawnInfo;
import game.menu2.CommandData;

import javax.microedition.lcdui.Graphics;

/**
 * Player sprite. hits holds the remaining hits (filled to 3 on reset), and timeStopBudget is a
 * budget of 100 update ticks for holding Start (the time stop).
 */
public class BattleScene extends Sprite2 {
    private boolean slideHeld;

    public static long keyMaskUp;
    public static long keyMaskDown;
    public static long keyMaskLeft;
    public static long keyMaskRight;
    public static long keyMaskJump;
    public static long keyMaskSlide;
    public static long keyMaskBack;
    public static long keyMaskConfirm;
    public static long keyMaskCancel;
    public static long keyMaskMenu;
    public static long keyMaskPause;
    public static long keyMaskExtra;
    public static long keyMaskStart;

    public PlayScreen sceneRenderer;
    private boolean timeStopped;
    // 1 after a jump, 2 once the double jump has been made
    private int phase;
    public Meter timeStopBudget = new Meter();
    public MenuCell hintSprite;
    public Meter hits = new Meter();

    public static void initKeyMasks() {
        keyMaskUp = DisplayParams.KEY_UP;
        keyMaskLeft = DisplayParams.KEY_LEFT;
        keyMaskDown = DisplayParams.KEY_DOWN;
        keyMaskRight = DisplayParams.KEY_RIGHT;
        // Jump (through tryJump in running state 2) is Up or 2 and Slide is Down or 8, the keys
        // the help and the first-play tutorial name; 5 and Fire are Start.
        keyMaskJump = DisplayParams.KEY_UP;
        keyMaskSlide = DisplayParams.KEY_DOWN;
        keyMaskBack = DisplayParams.KEY_BACK;
        keyMaskMenu = DisplayParams.KEY_MENU;
        keyMaskConfirm = DisplayParams.keyConfirm;
        keyMaskExtra = DisplayParams.keyExtra;
        // Either of the two start keys counts as Start.
        keyMaskStart = DisplayParams.KEY_START | DisplayParams.keyStartAlt;
        keyMaskPause = DisplayParams.keyPause;
        keyMaskCancel = DisplayParams.keyCancel;
    }

    public BattleScene() {
        initKeyMasks();
        this.animation.kind = 1;
    }

    @Override
    public void onReset() {
        setRemoved(false);
        startTurn();
        placeAtSpawn(1);
        this.hits.setMax(3);
        // Both meters are only refilled here. A spent time-stop budget stays spent until the next
        // reset.
        this.hits.fill();
        this.timeStopBudget.setMax(100);
        this.timeStopBudget.fill();
    }

    private void startTurn() {
        clearBlocked();
        setRemoved(false);
        stop();
    }

    public boolean moveX(int i) {
        if (i != 0) {
            return clampMove(i, Sprite2.level.getLeftBound(), Sprite2.level.getRightBound());
        }
        return false;
    }

    @Override
    protected void applyState(byte state, byte direction) {
        // Without a drawable, the pose and frame updates below are skipped as well.
        if (this.drawable == null) {
            return;
        }
        switch (state) {
            case 2:
                this.drawable.setFrame(0);
                break;
            case 19:
                this.drawable.setFrame(4);
                break;
            case 24:
                this.drawable.setFrame(11);
                break;
            case 25:
                this.drawable.setFrame(12);
                stop();
                break;
            case 27:
                this.drawable.setFrame(13);
                break;
            case 35:
                this.drawable.setFrame(5);
                break;
            case 61:
                this.drawable.setFrame(2);
                break;
            case 62:
                this.drawable.setFrame(3);
                break;
            case 85:
                this.drawable.setFrame(6);
                break;
            case 86:
                this.drawable.setFrame(7);
                break;
            case 87:
                this.drawable.setFrame(8);
                break;
            case 88:
                this.drawable.setFrame(1);
                break;
            case 91:
                this.drawable.setFrame(0);
                break;
        }
        setPose(state);
        setAnimFrameA(direction);
    }

    public void update() {
        // The removed flag acts as a finished marker here. State 27 sets it, after which update
        // and paint both return at once until onReset clears it.
        if (isRemoved()) {
            return;
        }
        byte state = getState();
        if (this.timeStopped) {
            // The time stop ends when Start is released or the budget is used up. The budget is
            // still charged for the tick that ends it, and nothing else runs during that tick.
            if (!BaseCanvas.screens.isKeyDown(keyMaskStart) || this.timeStopBudget.getValue() <= 0) {
                this.timeStopped = false;
            }
            this.timeStopBudget.decrease(1);
            return;
        }
        // Holding Start pre-empts all state handling below, but only while budget remains.
        if (tryTimeStop()) {
            return;
        }
        setDirty(false);
        switch (state) {
            case 2:
                handleRunning();
                break;
            case 24:
                onBump((byte) 2, (byte) 25);
                break;
            case 25:
                finishDying();
                break;
            case 27:
                setRemoved(true);
                return;
            case 35:
                setStateWhenFinished((byte) 2);
                break;
            case 85:
                setStateWhenFinished((byte) 86);
                moveHorizontal(toIndex(5), 1);
                break;
            case 86:
                // Moving to 87 needs the slide key released, the two tiles above clear, and no
                // pending holdSlide. The slideHeld flag lasts a single tick in state 86.
                if (!this.slideHeld && isPathClear() && !BaseCanvas.screens.isKeyDown(keyMaskSlide)) {
                    setState((byte) 87);
                }
                moveHorizontal(toIndex(5), 1);
                this.slideHeld = false;
                break;
            case 87:
                setStateWhenFinished((byte) 2);
                moveHorizontal(toIndex(5), 1);
                break;
            case 88:
                if (this.drawable.isFinished()) {
                    setState((byte) 61);
                    moveBy(5, 24);
                    break;
                }
                break;
        }
        switch (getMode()) {
            case 1:
            case 13:
                settle();
                break;
            case 2:
                handleAirborne();
                break;
        }
        if (hasHits()) {
            checkHazards();
        }
        tick(true);
        if (!isDirty()) {
            this.drawable.update();
        }
    }

    private boolean isPathClear() {
        // Checks columns x and x+1, two rows above the sprite's tile.
        return level.getTileFlags(getTileX(), getTileY() - 2, getSolidMask()) == 0
                && level.getTileFlags(getTileX() + 1, getTileY() - 2, getSolidMask()) == 0;
    }

    public void holdSlide() {
        this.slideHeld = true;
    }

    public void onHit(int damage) {
        // Hits are ignored with no hits left, while blinking, or in states 25 or 27. Zero or
        // negative damage is ignored too.
        if (!canBeHit()) {
            return;
        }
        if (damage <= 0) {
            return;
        }
        GameMain.vibrate(500);
        this.hits.decrease(damage);
        // While hits remain, the sprite enters hurt state 24 and restarts its timer from the frame
        // counter. At zero it enters 25, which waits for its animation and then goes to 27.
        if (this.hits.getValue() > 0) {
            setState((byte) 24);
            start(BaseCanvas.ticksPerSecond);
            GameMain.getInstance().onPlayerHit();
        } else {
            setState((byte) 25);
        }
        GameMain.vibrate(500);
        GameMain.pendingB++;
    }

    private void handleRunning() {
        if (tryJump()) {
            return;
        }
        if (trySlide()) {
            return;
        }
        run();
    }

    private void run() {
        setStateAndDirection((byte) 2, (byte) 4);
        moveHorizontal(toIndex(5), 1);
    }

    public boolean canBeHit() {
        // Being hit needs at least one hit left, not blinking, and not being in 25 or 27.
        if (hasHits() && !this.blinking) {
            if (isLocked()) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void finishDying() {
        if (this.drawable.isFinished()) {
            setState((byte) 27);
            // Input is disabled once, at the switch to final state 27.
            GameMain.getInstance().disableInput();
        }
    }

    private void setPose(byte state) {
        // Only states 85 and 86 use box frame 25.
        if (state == 86 || state == 85) {
            setBoxFromFrame(25);
        } else {
            setBoxFromFrame(0);
        }
    }

    private void handleAirborne() {
        setFall(fallAccel, Sprite2.maxFallSpeed);
        stepMotion();
        byte state = getState();
        if (!hasHits()) {
            updateMotion((byte) 61, (byte) 62, (byte) 25);
        } else {
            // After the double jump (phase 2), 19 is passed in place of 61.
            if (this.phase == 2) {
                updateMotion((byte) 19, (byte) 62, (byte) 35);
            } else {
                updateMotion((byte) 61, (byte) 62, (byte) 35);
            }
            // The double jump is only checked in states 61 and 62.
            if (state != 61 && state != 62) {
                return;
            }
            if (tryDoubleJump()) {
                setState((byte) 19);
                return;
            }
            return;
        }
        return;
    }

    protected boolean isLocked() {
        byte state = getState();
        if (state != 25) {
            if (state != 27) {
                return false;
            }
            return true;
        }
        return true;
    }

    public void runCommand(CommandData cmd) {
        switch (cmd.type) {
            case 100:
            case 109:
                commandTurn(cmd);
                break;
            case 119:
                onMoveEvent(cmd);
                break;
            case 130:
                applyCommandPos(cmd);
                break;
            case 132:
                commandMoveVel(cmd);
                break;
        }
    }

    public boolean checkCommand(CommandData cmd) {
        boolean result;
        // A true result means the command is finished. Types not listed count as finished at once.
        setDirty(false);
        switch (cmd.type) {
            case 109:
                result = commandWait(cmd);
                break;
            case 130:
                result = checkCommandCount(cmd);
                break;
            case 132:
                result = commandStepY(cmd);
                break;
            default:
                result = true;
                break;
        }
        onIdle(result);
        return result;
    }

    protected void onMoveEvent(CommandData cmd) {
        setPosition(cmd.values[0], cmd.values[1]);
    }

    @Override
    protected void commandTurn(CommandData cmd) {
        if (getMode() == 1) {
            int ox = getX();
            int oy = getY();
            // If ox <= target, face right (4). Otherwise face left (3).
            int dir = ox <= cmd.values[0] ? 4 : 3;
            setPosition(ox, oy);
            setStateAndDirection((byte) 2, (byte) dir);
        }
    }

    protected boolean commandWait(CommandData cmd) {
        boolean reached = false;
        switch (getMode()) {
            case 1:
            case 13:
                int targetX = cmd.values[0];
                int targetY = cmd.values[1];
                int speed = cmd.values[2];
                reached = stepTowardTarget(targetX, targetY, speed);
                if (reached) {
                    setState((byte) 1);
                    // Snapping to the target discards any overshoot from the last step.
                    setPosition(targetX, targetY);
                }
                settle();
                break;
            case 2:
                startAction();
                // startAction may switch the mode to 1, and in that case the sprite turns toward
                // the target immediately.
                if (getMode() == 1) {
                    commandTurn(cmd);
                }
                break;
        }
        endAction();
        return reached;
    }

    private void endAction() {
        if (hasHits()) {
            tick(true);
            checkHazards();
        }
    }

    private void startAction() {
        setFall(fallAccel, Sprite2.maxFallSpeed);
        stepMotion();
        updateMotion((byte) 61, (byte) 62, (byte) 1);
    }

    /**
     * Moves one step of the given speed, then checks for passing the target. For example, facing
     * right with x ending at 112 and a target of 110 counts as reached. Facing neither 3 nor 4
     * never reaches.
     */
    private boolean stepTowardTarget(int targetX, int targetY, int speed) {
        boolean reached = false;
        byte dir = getDirection();
        int delta = Sprite2.scaledDelta(speed, dir);
        moveHorizontal(delta, 1);
        int nowx = getX();

        if (dir == 4) { // Facing Right
            if (nowx >= targetX) reached = true;
        } else if (dir == 3) { // Facing Left
            if (nowx <= targetX) reached = true;
        }
        return reached;
    }

    private int toIndex(int i) {
        return i;
    }

    public void placeAtSpawn(int key) {
        SpawnInfo spawnInfo = GameMain.gameData.getItemDef(key);
        setState((byte) 2);
        setMode((byte) 1);

        // With no spawn info, tile and direction stay as they were, but state 2 and mode 1 are
        // still set.
        if (spawnInfo != null) {
            setTile(spawnInfo.tileX, spawnInfo.tileY);
            GameMain.gameData.fireTrigger(spawnInfo.triggerGroup);
            setDirection(spawnInfo.facing);
        }
    }

    public int getHits() {
        return this.hits.getValue();
    }

    public int getMaxHits() {
        return this.hits.getTotal();
    }

    public boolean hasHits() {
        return this.hits.getValue() > 0;
    }

    private boolean tryJump() {
        if (BaseCanvas.screens.isKeyPressed(keyMaskJump)) {
            jump();
            return true;
        }
        return false;
    }

    public void jump() {
        this.phase = 1;
        setState((byte) 88);
    }

    private boolean tryDoubleJump() {
        // Only a fresh jump key press in phase 1 double-jumps. Holding the key does not repeat.
        if (this.phase != 1 || !BaseCanvas.screens.isKeyPressed(keyMaskJump)) {
            return false;
        }
        return doubleJump();
    }

    public boolean doubleJump() {
        byte dir = getDirection();
        int x = getX();
        int y = getY();

        // The object spawns facing opposite to the sprite. Phase 2 then blocks another double jump
        // until jump runs again.
        GameMain.gameData.spawn(2500004, 0, Sprite2.oppositeDirection(dir), x, y);
        moveBy(5, 18);
        this.phase = 2;
        return true;
    }

    private boolean tryTimeStop() {
        if (BaseCanvas.screens.isKeyDown(keyMaskStart) && this.timeStopBudget.getValue() > 0) {
            this.timeStopped = true;
            return true;
        }
        return false;
    }

    private boolean trySlide() {
        if (BaseCanvas.screens.isKeyPressed(keyMaskSlide)) {
            startSlide();
            return true;
        }
        return false;
    }

    public void startSlide() {
        setState((byte) 85);
    }

    public void touchWalker(MovingSprite obj) {
        this.sceneRenderer.onPlayerAction(obj);
    }

    public void eatFood(AnimatedProp obj) {
        this.sceneRenderer.onFoodEaten(obj);
    }

    @Override
    public void paint(Graphics g) {
        if (isRemoved()) {
            return;
        }
        super.paint(g);
        if (this.timeStopped) {
            // While time is stopped, the hint is drawn half the box height above the screen
            // position.
            this.hintSprite.paintAt(g, getScreenX(), getScreenY() - getBox().height / 2);
            this.hintSprite.update();
        }
    }
}
