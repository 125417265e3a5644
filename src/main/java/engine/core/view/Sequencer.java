package engine.core.view;

import engine.kit.map.ScreenShake;

/** The cutscene's screen shake: shakes its Camera as ScreenShake shakes the map's view. */
public class Sequencer {
	private Camera camera;
	private int strength;
	private int frame = ScreenShake.duration() + 1;

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	/** The shake's strength in pixels. */
	public void setStrength(int strength) {
		this.strength = strength;
	}

	public void start() {
		frame = 0;
	}

	public void update() {
		if (frame > ScreenShake.duration() || camera == null) {
			return;
		}
		camera.setShake(ScreenShake.offset(strength, frame), ScreenShake.offset(strength, frame + 1));
		frame++;
	}
}
