package engine.core.sys;

/**
 * Stand-in for the phone platform's billing/purchase setting, which is not rebuilt. The full
 * version is never bought here: isEnabled() always answers false (unpaid), so the trial check in
 * BaseScreen.finishLevel stays in force.
 */
public class Platform {
	private static Platform instance;

	public static Platform getInstance() {
		if (instance == null) {
			instance = new Platform();
		}
		return instance;
	}

	/** The purchase setting; this stand-in is its own. */
	public Platform getSettings() {
		return this;
	}

	public boolean isEnabled() {
		return false;
	}
}
