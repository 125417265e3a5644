package harness;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/**
 * Test helper: boots MicroEmulator headless once per JVM, so that images, fonts, record stores
 * and displays work. Each test class runs in a JVM of its own (see the pom's Surefire settings).
 */
public final class Phone extends MIDlet {

	private static boolean booted;

	/** Boots the phone with a MIDlet of no behaviour. */
	public static void boot() {
		boot(Phone.class.getName());
	}

	/** Boots the phone with the given MIDlet, as the README's start command does. */
	public static synchronized void boot(String midlet) {
		if (!booted) {
			booted = true;
			Headless.main(new String[] { "--appclassloader", "system", midlet });
		}
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
