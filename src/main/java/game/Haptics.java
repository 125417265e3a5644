package game;

import javax.microedition.lcdui.Display;

/** Vibration through the phone's display (MIDP Display.vibrate). */
public class Haptics {
    private static Haptics instance;

    public static Haptics getInstance() {
        if (instance == null) {
            instance = new Haptics();
        }
        return instance;
    }

    /** Vibrates for ms milliseconds; a phone that cannot vibrate does nothing. */
    public void vibrate(int ms) {
        Display.getDisplay(GameApp.getInstance()).vibrate(ms);
    }
}
