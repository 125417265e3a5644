/*
 * Provides a debug overlay and a two-list settings menu for the game. openMenu switches the game
 * to state 12 and shows the left list of options. LEFT or SELECT then opens the right list, and
 * dispatchOption applies its choice (on, off or exit) to the highlighted left option before going
 * back to the left list. The menu's own state is 1 while browsing the left list and 2 while the
 * right list is open. paint draws the overlays picked by the show flags, and paintMenus draws the
 * lists. buildMenus must run before input handling or painting reaches the cursors.
 */
package game;

import javax.microedition.lcdui.Graphics;

import game.CellGrid;
import engine.core.map.Viewport;
import app.ui.geom.Rect;
import app.ui.input.DisplayParams;
import app.ui.draw.BaseCanvas;
import app.ui.draw.Painter;
import app.ui.draw.ScreenConfig;
import app.scene.SceneManager;
import game.actor.Sprite2;
import game.menu2.ColumnLayout;
import game.menu2.WindowCursor;

public class OptionMenu {
    /**
     * Single shared instance, created lazily by getInstance with no synchronization.
     */
    private static OptionMenu instance;
    private boolean showGrid = false;
    private boolean showMapInfo = false;
    public boolean debugEnabled = false;
    private boolean showMapFile = false;
    private boolean showBounds;
    private ColumnLayout leftMenu;
    private WindowCursor leftCursor;
    /**
     * Row-to-label table for the left list. paintMenus draws leftLabels[leftIndices[i]] for each
     * visible row, and dispatchOption switches on the cursor index. Both arrays and the switch
     * cases must therefore keep the same order and length.
     */
    private static final byte[] leftIndices = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10
    };
    private static final String[] leftLabels = {
        "显示网格",
        "显示碰撞框",
        "加减生命",
        "加减魔法",
        "加减钱",
        "显示机关载入",
        "调试人员选项五",
        "显示坐标关卡",
        "存储玩家数据",
        "显示玩家数据",
        "吃复活道具"
    };
    private ColumnLayout rightMenu;
    private WindowCursor rightCursor;
    /**
     * Same mapping for the right list. Index 0 turns an option on, 1 turns it off, and 2 mostly
     * leaves it as it is.
     */
    private static final byte[] rightIndices = {
        0, 1, 2
    };
    private static final String[] rightLabels = {
        "开或者加",
        "关或者减",
        "退出"
    };
    /**
     * Stays 0 until openMenu runs, and in that state updateState ignores all input.
     */
    private byte state;

    private OptionMenu() {
    }

    public static OptionMenu getInstance() {
        if (instance == null) {
            instance = new OptionMenu();
        }
        return instance;
    }

    /**
     * Shows the grid viewport's position in map coordinates along with the current scene type and
     * argument. It is drawn while showBounds is set.
     */
    private void drawCoordinates(Graphics g) {
        Viewport screen = GameMain.getInstance().mapView.getView();
        g.setColor(16776960);
        g.drawString("坐标" + screen.getX() + "," + screen.getY(), 5, 20, Graphics.LEFT | Graphics.TOP);
        g.drawString("关卡" + SceneManager.getInstance().sceneType + "-" + SceneManager.getInstance().sceneArg, 5, 40, Graphics.LEFT | Graphics.TOP);
    }

    public void handleInput() {
        if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_MENU)) {
            openMenu();
        }
    }

    private void toggleMapFile() {
        showMapFile = !showMapFile;
    }

    /**
     * Overlays are painted in a fixed order. The map file view clears the screen to black first,
     * so when it is on it hides the coordinate, grid and sprite layers painted before it.
     */
    public void paint(Graphics g) {
        GameMain main = GameMain.getInstance();
        if (showBounds) {
            drawCoordinates(g);
        }
        if (showMapInfo) {
            g.setColor(16753920);
            // Draws the grid lines first, then each visible cell's value on top of them.
            drawGrid(g, main.mapView);
            drawCellLabels(g, main.mapView);
        }
        if (showGrid) {
            GameMain.gameData.paint(g);
            Sprite2.renderAll(g, GameMain.gameData.sprites);
        }
        if (showMapFile) {
            Painter.clearBlack(g);
            g.setColor(16776960);
            g.drawString("地图图片" + main.tileImageName, 5, 130, Graphics.LEFT | Graphics.TOP);
            g.drawString("地图文件" + main.mapFileName, 5, 150, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void buildMenus() {
        // The left list takes the left half of the screen. The right list starts 20 pixels past
        // the middle and is 20 pixels narrower, so a 240-wide screen gives the spans 0 to 120 and
        // 140 to 240.
        Rect leftBounds = new Rect(0, 0, ScreenConfig.halfWidth, ScreenConfig.screenHeight);
        leftMenu = new ColumnLayout(leftBounds, leftIndices.length, Painter.fontHeight + 2, 5);
        leftCursor = leftMenu.getWindow();
        Rect rightBounds = new Rect(ScreenConfig.halfWidth + 20, 0, ScreenConfig.halfWidth - 20, ScreenConfig.screenHeight);
        rightMenu = new ColumnLayout(rightBounds, rightIndices.length, Painter.fontHeight + 2, 5);
        rightCursor = rightMenu.getWindow();
    }

    public void openMenu() {
        // Sets the game-wide state to 12 and this menu to its left list. Without state 1,
        // updateState would ignore keys.
        GameMain.getInstance().setState((byte) 12);
        state = 1;
    }

    public void updateState() {
        switch (state) {
            case 1:
                handleConfirm();
                break;
            case 2:
                handleNavigation();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first matching key acts per call, because the tests are chained with else. Keys are
     * cleared afterwards whether or not one matched.
     */
    public void handleConfirm() {
        if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_UP)) {
            leftCursor.movePrevious();
        } else if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_DOWN)) {
            leftCursor.moveNext();
        } else if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_LEFT)
                || BaseCanvas.screens.isKeyDown(DisplayParams.KEY_SELECT)) {
            enterSubMenu();
        } else if (GameCanvas.isSecondaryInput()) {
            // Leaves the menu and resumes play, keeping every flag as it was set.
            GameMain.getInstance().resumePlay();
        }
        BaseCanvas.screens.clearKeys();
    }

    private void enterSubMenu() {
        state = 2;
    }

    /**
     * In the right list only LEFT applies the choice, because SELECT is not checked here. The
     * secondary input returns to the left list without changing anything.
     */
    public void handleNavigation() {
        if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_UP)) {
            rightCursor.movePrevious();
        } else if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_DOWN)) {
            rightCursor.moveNext();
        } else if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_LEFT)) {
            dispatchOption();
        } else if (GameCanvas.isSecondaryInput()) {
            state = 1;
        }
        BaseCanvas.screens.clearKeys();
    }

    /**
     * Uses the left cursor, which still points at the option picked before the right list opened.
     * Options 2, 3, 4, 6, 9 and 10 change nothing and just return to the left list.
     */
    public void dispatchOption() {
        switch (leftCursor.getIndex()) {
            case 0:
                setMapInfo();
                break;
            case 1:
                setGridVisible();
                break;
            case 2:
                acknowledgeBack();
                break;
            case 3:
                acknowledgeOk();
                break;
            case 4:
                acknowledgeNext();
                break;
            case 5:
                setMapFileOption();
                break;
            case 6:
                setIdle();
                break;
            case 7:
                setBoundsVisible();
                break;
            case 8:
                runDebugCommand();
                break;
            case 9:
                acknowledgeExtra();
                break;
            case 10:
                acknowledgeLast();
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 sets the flag, 1 clears it, and exit (2) keeps it. Every path returns to state 1.
     */
    public void setMapInfo() {
        switch (rightCursor.getIndex()) {
            case 0:
                showMapInfo = true;
                break;
            case 1:
                showMapInfo = false;
                break;
            default:
                break;
        }
        state = 1;
    }

    public void setGridVisible() {
        switch (rightCursor.getIndex()) {
            case 0:
                showGrid = true;
                break;
            case 1:
                showGrid = false;
                break;
            default:
                break;
        }
        state = 1;
    }

    private void acknowledgeBack() {
        switch (rightCursor.getIndex()) {
            default:
                state = 1;
                break;
        }
    }

    private void acknowledgeOk() {
        switch (rightCursor.getIndex()) {
            default:
                state = 1;
                break;
        }
    }

    private void acknowledgeNext() {
        switch (rightCursor.getIndex()) {
            default:
                state = 1;
                break;
        }
    }

    private void setMapFileOption() {
        // the flag is set inverted here and flipped by toggleMapFile
        switch (rightCursor.getIndex()) {
            // Traced through the toggle: on (0) stores false and the toggle makes it true, and off
            // (1) ends as false. Exit (2) flips the current value rather than keeping it.
            case 0:
                showMapFile = false;
                break;
            case 1:
                showMapFile = true;
                break;
            default:
                break;
        }
        toggleMapFile();
        state = 1;
    }

    private void setIdle() {
        state = 1;
    }

    private void setBoundsVisible() {
        switch (rightCursor.getIndex()) {
            case 0:
                showBounds = true;
                break;
            case 1:
                showBounds = false;
                break;
            default:
                break;
        }
        state = 1;
    }

    private void runDebugCommand() {
        switch (rightCursor.getIndex()) {
            case 0:
                // Only the on choice does anything, by calling enableInput on the game. Off and
                // exit just return.
                GameMain.getInstance().enableInput();
                break;
            default:
                break;
        }
        state = 1;
    }

    private void acknowledgeExtra() {
        switch (rightCursor.getIndex()) {
            default:
                state = 1;
                break;
        }
    }

    private void acknowledgeLast() {
        switch (rightCursor.getIndex()) {
            default:
                state = 1;
                break;
        }
    }

    public void paintMenus(Graphics g) {
        // The screen is cleared before the lists are drawn, so painting the menu hides the game
        // underneath.
        Painter.clearBlack(g);
        WindowCursor menu = leftMenu.getWindow();
        int start = menu.getWindowStart();
        int end = menu.getWindowEnd();
        int x = leftMenu.getCenterX();
        int y = leftMenu.getOrigin();
        int anchor = Graphics.HCENTER | Graphics.TOP;
        int stride = leftMenu.getStride();
        // Only rows from the cursor's window start to its window end, both inclusive, are drawn.
        // Each row steps down by the layout's stride from its origin.
        for (int i = start; i <= end; i++) {
            byte item = leftIndices[i];
            // A row is highlighted when its label index equals the cursor index. This works
            // because both index tables run 0, 1, 2 and so on.
            if (item == menu.getIndex()) {
                g.setColor(16776960);
            } else {
                g.setColor(16777215);
            }
            g.drawString(leftLabels[item], x, y, anchor);
            y += stride;
        }
        // The right list is drawn only while it is active, so closing it removes it on the next
        // paint.
        if (state == 2) {
            WindowCursor subMenu = rightMenu.getWindow();
            int sStart = subMenu.getWindowStart();
            int sEnd = subMenu.getWindowEnd();
            int sx = rightMenu.getCenterX();
            int sy = rightMenu.getOrigin();
            int sStride = rightMenu.getStride();
            for (int i = sStart; i <= sEnd; i++) {
                byte item = rightIndices[i];
                if (item == subMenu.getIndex()) {
                    g.setColor(16776960);
                } else {
                    g.setColor(16777215);
                }
                g.drawString(rightLabels[item], sx, sy, anchor);
                sy += sStride;
            }
        }
    }

    /**
     * Draws one horizontal line per visible grid row and one vertical line per visible column
     * across the viewport's screen rectangle.
     */
    public static void drawGrid(Graphics g, CellGrid mapView) {
        Viewport screen = mapView.getView();
        int mapX = screen.getX();
        int mapY = screen.getY();
        int screenW = screen.getWidth();
        int screenH = screen.getHeight();
        int col0 = mapView.columnAt(mapX);
        int row0 = mapView.rowAt(mapY);
        int col1 = mapView.columnAt(mapX + screenW);
        int row1 = mapView.rowAt(mapY + screenH);
        int mapColCount = mapView.getColumnCount();
        int mapRowCount = mapView.getRowCount();
        // The cell range is clamped to 0 through count minus 1. With 20 columns and a computed end
        // column of 23, lines are drawn only up to column 19.
        if (col0 < 0) {
            col0 = 0;
        }
        if (row0 < 0) {
            row0 = 0;
        }
        if (col1 > mapColCount - 1) {
            col1 = mapColCount - 1;
        }
        if (row1 > mapRowCount - 1) {
            row1 = mapRowCount - 1;
        }
        // Lines span the viewport's screen position and size, not the map coordinates used to find
        // the cell range.
        int drawLeft = screen.getScreenX();
        int drawTop = screen.getScreenY();
        int drawRight = drawLeft + screenW;
        int drawBottom = drawTop + screenH;
        for (int row = row0; row <= row1; row++) {
            int ty = mapView.rowY(row);
            g.drawLine(drawLeft, ty, drawRight, ty);
        }
        for (int col = col0; col <= col1; col++) {
            int tx = mapView.columnX(col);
            g.drawLine(tx, drawTop, tx, drawBottom);
        }
    }

    /**
     * Uses the same clamped cell range as drawGrid and writes each visible cell's value, outlined
     * with colour 0.
     */
    private static void drawCellLabels(Graphics g, CellGrid mapView) {
        Viewport screen = mapView.getView();
        int mapX = screen.getX();
        int mapY = screen.getY();
        int screenW = screen.getWidth();
        int screenH = screen.getHeight();
        int col0 = mapView.columnAt(mapX);
        int row0 = mapView.rowAt(mapY);
        int col1 = mapView.columnAt(mapX + screenW);
        int row1 = mapView.rowAt(mapY + screenH);
        int mapColCount = mapView.getColumnCount();
        int mapRowCount = mapView.getRowCount();
        if (col0 < 0) {
            col0 = 0;
        }
        if (row0 < 0) {
            row0 = 0;
        }
        if (col1 > mapColCount - 1) {
            col1 = mapColCount - 1;
        }
        if (row1 > mapRowCount - 1) {
            row1 = mapRowCount - 1;
        }
        for (int row = row0; row <= row1; row++) {
            int ty = mapView.rowY(row) + 2;
            for (int col = col0; col <= col1; col++) {
                int tx = mapView.columnX(col) + 8;
                int v = mapView.cellValue(col, row);
                // Labels are offset 8 and 2 pixels into the cell and centred horizontally on that
                // point.
                Painter.drawStringOutline(g, "" + v, tx, ty, 16776960, 0, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
}
