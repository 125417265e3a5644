/*
 * Draws message boxes and translucent or striped rectangles, and keeps static tables linking each
 * TextLayout made through the create methods to a RenderState holding its bounds, scroll offset
 * and state code, and to a TextLayout2 that paints it. init must run before setText or any create
 * call, since it builds the shared fontRenderer they use. The single instance from getInstance
 * owns one centred message box and a frame counter; the static helpers create, scroll, query and
 * paint any number of registered layouts by looking them up in the two Hashtables.
 */
package game.menu;

import app.ui.draw.BaseCanvas;
import app.ui.draw.Painter;
import app.ui.draw.ScreenConfig;
import app.ui.draw.geom.FontMetrics;
import app.ui.geom.Rect;
import app.ui.draw.gfx.ColorUtil;
import app.ui.input.DisplayParams;
import app.ui.core.text.FontCache;
import app.ui.draw.text.FontRenderer;
import app.ui.draw.text.RenderState;
import app.ui.text.TextLayout;
import app.ui.draw.text.TextLayout2;
import app.ui.draw.text.TextUtil;

import game.GameCanvas;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPanel {

    private static TextPanel instance;
    private TextLayout2 textLayout = new TextLayout2();
    /**
     * Last render made by setText; drawText reads its metrics for vertical centring.
     */
    private static TextLayout currentRender;
    public TextLayout2 layout;
    public static FontCache fontCache = new FontCache();
    public static FontRenderer fontRenderer;
    /**
     * Keyed by the TextLayout object; nothing in this class removes entries, so each create call
     * adds a pair that stays.
     */
    private static Hashtable renderStates = new Hashtable();
    private static Hashtable layouts = new Hashtable();
    /**
     * Cycles 0 to 9 in nextFrame; isActive is true for every value except 0.
     */
    private byte animStep;

    private TextPanel() {
    }

    public static TextPanel getInstance() {
        if (instance == null) {
            instance = new TextPanel();
        }
        return instance;
    }

    private static void registerRender(TextLayout render, RenderState state) {
        renderStates.put(render, state);
    }

    public static RenderState getRender(TextLayout render) {
        return (RenderState) renderStates.get(render);
    }

    private static void registerLayout(TextLayout render, TextLayout2 layout) {
        layouts.put(render, layout);
    }

    public static TextLayout2 getLayout(TextLayout render) {
        return (TextLayout2) layouts.get(render);
    }

    /**
     * Builds layout with the delimiter bytes -1 and -2, then replaces the shared fontRenderer and
     * currentRender with ones for Painter's current font; a second call rebuilds both.
     */
    public void init() {
        layout = new TextLayout2();
        byte[] delimiters = {-1, -2};
        layout.setDelimiters(delimiters);
        Font font = Painter.getFont();
        fontRenderer = new FontRenderer(fontCache, font, 0, 2);
        currentRender = new TextLayout(fontRenderer);
    }

    public static void addAll(int[] indices, String[] texts) {
        // The loop runs over texts.length, so an indices array shorter than texts throws
        // ArrayIndexOutOfBoundsException.
        int len = texts.length;
        for (int i = 0; i < len; ++i) {
            addString(indices[i], texts[i]);
        }
    }

    public static void addString(int index, String text) {
        fontCache.putColor(text, index);
    }

    public static void addPair(String text, String replacement) {
        fontCache.put(text, replacement);
    }

    /**
     * Every line, the last included, gets a trailing newline: lines a and b give a, newline, b,
     * newline.
     */
    public static String joinLines(String[] lines) {
        int len = lines.length;
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; ++i) {
            sb.append(lines[i] + "\n");
        }
        return sb.toString();
    }

    public static void setMode(TextLayout2 layout, int mode) {
        layout.setColor(mode);
    }

    /**
     * Uses the same colour value that fillLayout gives new layouts.
     */
    public static void applyDefault(TextLayout2 target) {
        setMode(target, 1300568);
    }

    public static void fillScreen(Graphics g, int color, int alpha) {
        drawRect(g, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, color, alpha, true);
    }

    public static void drawArea(Graphics g, Rect rect, int color, int alpha, boolean filled) {
        drawRect(g, rect.x, rect.y, rect.width, rect.height, color, alpha, filled);
    }

    /**
     * With smoothing on, it always fills at the given alpha and ignores filled. Without smoothing,
     * alpha is ignored: filled draws a solid rectangle, otherwise every second row from y is
     * drawn, so h of 5 draws rows y, y+2 and y+4.
     */
    public static void drawRect(Graphics g, int x, int y, int w, int h, int color, int alpha, boolean filled) {
        if (ScreenConfig.useSmoothing) {
            Painter.fillRect(g, x, y, w, h, ColorUtil.withAlpha(ColorUtil.toAlpha(alpha), color));
        } else {
            g.setColor(color);
            if (filled) {
                g.fillRect(x, y, w, h);
            } else {
                int xEnd = x + w - 1;
                for (int i = 0; i < h; i += 2) {
                    g.drawLine(x, y + i, xEnd, y + i);
                }
            }
        }
    }

    /**
     * Darkens the box with black at alpha 0x3c, then draws lines at the top and bottom edges in
     * one colour and two more lines inset by 2 pixels in the other.
     */
    public static void drawBevel(Graphics g, int x, int y, int w, int h) {
        int col1 = 14145461;
        int col2 = 5658184;
        drawRect(g, x, y, w, h, 0, 0x3c, true);
        int xEnd = x + w - 1;
        int yEnd = y + h - 1;
        int inset = 2;
        int y1 = y + inset;
        int y2 = yEnd - inset;
        g.setColor(col1);
        g.drawLine(x, y, xEnd, y);
        g.drawLine(x, yEnd, xEnd, yEnd);
        g.setColor(col2);
        g.drawLine(x, y1, xEnd, y1);
        g.drawLine(x, y2, xEnd, y2);
    }

    private void drawText(Graphics g, int x, int y, int width, int height) {
        FontMetrics metrics = currentRender.metrics();
        // Text is centred on textX, and textY centres the text height vertically in the box.
        int textX = x + (width / 2);
        int textY = y + (height - metrics.height) / 2;
        textLayout.paintAt(g, textX, textY, Graphics.HCENTER | Graphics.TOP, null);
    }

    public void draw(Graphics g) {
        Rect rect = computeBounds();
        drawBevel(g, rect.x, rect.y, rect.width, rect.height);
        drawText(g, rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Box height is a quarter of the screen, and rowY places it: with screenHeight 320 the height
     * is 80 and y is (320 - 23 - 80) / 2 = 108.
     */
    public Rect computeBounds() {
        int y = rowY(ScreenConfig.screenHeight >> 2);
        return new Rect(GameCanvas.offsetX, y, GameCanvas.gameWidth, ScreenConfig.screenHeight >> 2);
    }

    /**
     * Wraps t at gameWidth - 16 and stores it in the shared currentRender, so the next draw both
     * measures and paints this text.
     */
    public void setText(String t) {
        applyDefault(textLayout);
        currentRender = fontRenderer.render(t, GameCanvas.gameWidth - 16);
        textLayout.setLayout(currentRender);
        textLayout.nextFrame();
    }

    public int rowY(int index) {
        return (ScreenConfig.screenHeight - 23 - index) / 2;
    }

    public void nextFrame() {
        ++animStep;
        if (animStep >= 10) {
            animStep = 0;
        }
    }

    public boolean isActive() {
        boolean active = false;
        if (animStep > 0) {
            active = true;
        }
        return active;
    }

    private static TextLayout makeRender(String text, Rect rect) {
        String display = TextUtil.normalize(text);
        TextLayout render = fontRenderer.render(display, rect.width);
        return render;
    }

    /**
     * The RenderState gets a copy of bounds moved to 0,0, and drawAt adds the screen position
     * later. State 2 is used for main; otherwise 5 when the text fits the height, 1 when it is
     * taller, so height 60 with totalHeight 80 gives 1.
     */
    private static void fillRender(Rect bounds, TextLayout layout, boolean main) {
        RenderState state = new RenderState();
        state.setRender(layout);
        Rect rect = new Rect();
        rect.set(bounds);
        rect.x = 0;
        rect.y = 0;
        state.setBounds(rect);
        registerRender(layout, state);
        if (main) {
            state.setState((byte) 2);
        } else if (rect.height >= layout.totalHeight()) {
            state.setState((byte) 5);
        } else {
            state.setState((byte) 1);
        }
    }

    /**
     * Gives the render a TextLayout2 in the default colour and registers it for getLayout and
     * drawAt.
     */
    private static void fillLayout(Rect rect, TextLayout render) {
        TextLayout2 layout = new TextLayout2();
        layout.setColor(1300568);
        layout.setLayout(render);
        registerLayout(render, layout);
    }

    public static TextLayout createRender(String[] lines, Rect rect, boolean main) {
        String text = joinLines(lines);
        return createRenderFromText(text, rect, main);
    }

    /**
     * Builds the render, then its RenderState, then its TextLayout2; callers keep the returned
     * TextLayout as the key for every later static call.
     */
    public static TextLayout createRenderFromText(String t, Rect rect, boolean main) {
        TextLayout render = makeRender(t, rect);
        fillRender(rect, render, main);
        fillLayout(rect, render);
        return render;
    }

    /**
     * Overrides the state that fillRender chose and advances the layout by one frame.
     */
    public static TextLayout createStyledRender(String t, Rect rect, byte state) {
        TextLayout render = createRenderFromText(t, rect, false);
        RenderState renderState = getRender(render);
        renderState.setState(state);
        TextLayout2 layout = getLayout(render);
        layout.nextFrame();
        return render;
    }

    /**
     * manual and speed go straight to setOffset.
     */
    private static void scroll(TextLayout render, int speed, boolean manual) {
        RenderState state = getRender(render);
        // An automatic scroll first switches a busy state to 3.
        if (!manual && state.isBusy()) {
            state.setState((byte) 3);
        }
        state.setOffset(speed, manual);
    }

    /**
     * Left adds -2 and right adds +4 to speed. Left wins when both keys are held.
     */
    public static void applyOffset(TextLayout render, int speed) {
        int offset = -2;
        int value = 4;
        if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_LEFT)) {
            speed += offset;
        } else if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_RIGHT)) {
            speed += value;
        }
        scroll(render, speed, false);
    }

    /**
     * Scrolls manually by -4 or +4 only when isOverflowing. Otherwise the manual scroll is by 0.
     */
    public static void applyCentered(TextLayout render) {
        int value = 0;
        int offset = -4;
        int step = 4;
        if (isOverflowing(render)) {
            // The select button acts like left and the menu button like right; the left check
            // comes first, so it wins when both apply.
            if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_LEFT) || ButtonPanel.selectButton.isPressed()) {
                value = offset;
            } else if (BaseCanvas.screens.isKeyDown(DisplayParams.KEY_RIGHT) || ButtonPanel.menuButton.isPressed()) {
                value = step;
            }
        }
        scroll(render, value, true);
    }

    /**
     * Reports the state's hasTextAbove.
     */
    public static boolean isDone(TextLayout render) {
        RenderState state = getRender(render);
        return state.hasTextAbove();
    }

    /**
     * Reports the state's hasTextBelow.
     */
    public static boolean isPaused(TextLayout render) {
        RenderState state = getRender(render);
        return state.hasTextBelow();
    }

    /**
     * True when the target rect is shorter than the viewport.
     */
    public static boolean isOverflowing(TextLayout render) {
        RenderState state = getRender(render);
        return state.getTarget().height < state.getViewport().height;
    }

    /**
     * The stored target rect sits at 0,0, so x and y move it to screen space. Painting is clipped
     * to that rect and the previous clip is restored afterwards; text is centred on the rect's
     * middle and starts at the state's base y plus y.
     */
    public static void drawAt(Graphics g, TextLayout render, int x, int y) {
        RenderState state = getRender(render);
        Rect bounds = new Rect(state.getTarget());
        bounds.x += x;
        bounds.y += y;
        int centerX = bounds.centerX();
        int baseY = state.getBaseY() + y;
        TextLayout2 layout = getLayout(render);
        Painter.pushClip(g);
        Painter.setClipRect(g, bounds);
        layout.paintAt(g, centerX, baseY, Graphics.HCENTER | Graphics.TOP, bounds);
        Painter.popClip(g);
    }
}
