/*
 * Static holder for the on-screen controls. initButtons builds the six game buttons from frame
 * pairs of one image strip, gives them key masks and places them in two columns at the screen
 * height. initSoftKeys builds four soft keys, which paintButtonAt positions each time it paints
 * one. updateButtons and layoutButtons use the game buttons, so initButtons must run first. Soft
 * keys are updated only once menuButton is non-null. Ids 1 to 4 map to up, down, left and right in
 * paintButton and getButton, and to menu, select, back and help in paintButtonAt.
 */
package game.menu;

import game.GameCanvas;

import app.ui.sprite.MenuCell;

import app.ui.draw.ScreenConfig;

import app.ui.input.DisplayParams;

import javax.microedition.lcdui.Graphics;

public class ButtonPanel {
    /**
     * Shared static state, null until initButtons runs.
     */
    public static Button rightButton, leftButton, downButton, upButton, fireButton, jumpButton;

    public static void initButtons(MenuCell images) {
        // In reverse order, up and left pass true as the fourth constructor argument; in normal
        // order all four pass false.
        if (ScreenConfig.reverseOrder) {
            upButton = new Button(images, 0, 1, true);
            downButton = new Button(images, 2, 3, false);
            leftButton = new Button(images, 4, 5, true);
            rightButton = new Button(images, 6, 7, false);
        } else {
            upButton = new Button(images, 0, 1, false);
            downButton = new Button(images, 2, 3, false);
            leftButton = new Button(images, 4, 5, false);
            rightButton = new Button(images, 6, 7, false);
        }
        fireButton = new Button(images, 8, 9, false);
        jumpButton = new Button(images, 10, 11, false);
        // Up and left share one mask and down and right share another, matching the column each
        // pair sits in.
        upButton.setKeyMask(DisplayParams.upLeftButtonKeys);
        downButton.setKeyMask(DisplayParams.downRightButtonKeys);
        leftButton.setKeyMask(DisplayParams.upLeftButtonKeys);
        rightButton.setKeyMask(DisplayParams.downRightButtonKeys);
        fireButton.setKeyMask(DisplayParams.fireButtonKey);
        jumpButton.setKeyMask(DisplayParams.jumpButtonKey);
        // the two button columns swap sides when the order is reversed
        int downRightX;
        int upLeftX;
        if (ScreenConfig.reverseOrder) {
            // With offsetX 0 and gameRight 240 this gives downRightX = 17 and upLeftX = 223.
            downRightX = 17 + GameCanvas.offsetX;
            upLeftX = GameCanvas.gameRight - 17;
        } else {
            upLeftX = 17 + GameCanvas.offsetX;
            downRightX = GameCanvas.gameRight - 17;
        }
        // All six buttons share this y; only the x differs between them.
        int y = ScreenConfig.screenHeight;
        upButton.setPosition(upLeftX, y);
        leftButton.setPosition(upLeftX, y);
        downButton.setPosition(downRightX, y);
        rightButton.setPosition(downRightX, y);
        // With double buffering, fire goes to the down/right column and jump to the up/left one;
        // without it, the sides are reversed.
        if (ScreenConfig.useDoubleBuffer) {
            fireButton.setPosition(downRightX, y);
            jumpButton.setPosition(upLeftX, y);
            // Fire and jump swap sides here, so they take the other side's keys.
            fireButton.setKeyMask(DisplayParams.jumpButtonKey);
            jumpButton.setKeyMask(DisplayParams.fireButtonKey);
        } else {
            fireButton.setPosition(upLeftX, y);
            jumpButton.setPosition(downRightX, y);
        }
    }

    /**
     * These stay null until initSoftKeys runs, which updateButtons checks through menuButton.
     */
    public static Button menuButton, selectButton, backButton, helpButton;

    public static void initSoftKeys(MenuCell images) {
        menuButton = new Button(images, 0, 1, false);
        selectButton = new Button(images, 2, 3, false);
        backButton = new Button(images, 4, 5, false);
        helpButton = new Button(images, 6, 7, false);
        // Soft keys take a touch in mode 3 (wasKeyDown); the game buttons keep mode 0 (held).
        menuButton.touchMode = 3;
        selectButton.touchMode = 3;
        backButton.touchMode = 3;
        helpButton.touchMode = 3;
        menuButton.setKeyMask(DisplayParams.menuButtonKey);
        selectButton.setKeyMask(DisplayParams.selectButtonKey);
        backButton.setKeyMask(DisplayParams.backButtonKey);
        helpButton.setKeyMask(DisplayParams.helpButtonKey);
    }

    /**
     * An unknown id draws nothing. Each call overwrites the chosen button's position, so it stays
     * where it was last painted.
     */
    public static void paintButtonAt(Graphics g, byte id, int x, int y) {
        Button btn = null;
        switch (id) {
            case 1:
                btn = menuButton;
                break;
            case 2:
                btn = selectButton;
                break;
            case 3:
                btn = backButton;
                break;
            case 4:
                btn = helpButton;
                break;
        }
        if (btn == null) {
            return;
        }
        btn.setPosition(x, y);
        btn.paint(g);
    }

    /**
     * Ids outside 1 to 4 return without painting, and fire and jump have no id here.
     */
    public static void paintButton(Graphics g, byte id) {
        Button btn;
        switch (id) {
            case 1:
                btn = upButton;
                break;
            case 2:
                btn = downButton;
                break;
            case 3:
                btn = leftButton;
                break;
            case 4:
                btn = rightButton;
                break;
            default:
                return;
        }
        btn.paint(g);
    }

    /**
     * Returns null for any id other than 1 to 4, so callers have to check the result.
     */
    public static Button getButton(byte id) {
        Button btn = null;
        switch (id) {
            case 1:
                btn = upButton;
                break;
            case 2:
                btn = downButton;
                break;
            case 3:
                btn = leftButton;
                break;
            case 4:
                btn = rightButton;
                break;
        }
        return btn;
    }

    /**
     * The game buttons are updated without a null check, so this needs initButtons to have run;
     * the soft keys are optional.
     */
    public static void updateButtons() {
        rightButton.update();
        leftButton.update();
        downButton.update();
        upButton.update();
        fireButton.update();
        jumpButton.update();
        if (menuButton != null) {
            menuButton.update();
            selectButton.update();
            backButton.update();
            helpButton.update();
        }
    }

    /**
     * Only the six game buttons get onFocusChange here, never the soft keys.
     */
    public static void layoutButtons() {
        rightButton.onFocusChange();
        leftButton.onFocusChange();
        downButton.onFocusChange();
        upButton.onFocusChange();
        fireButton.onFocusChange();
        jumpButton.onFocusChange();
    }
}
