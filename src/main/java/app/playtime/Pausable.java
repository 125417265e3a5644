/*
 * Callbacks a timer uses to query, pause, time out and draw its listener.
 */
package app.playtime;

import javax.microedition.lcdui.Graphics;

public interface Pausable {
    public boolean isRunning();
    public void setPaused(boolean paused);
    public void onTimeout();
    public void render(Graphics graphics);
}
