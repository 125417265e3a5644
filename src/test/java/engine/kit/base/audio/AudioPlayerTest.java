/*
 * Runs a music player and an effects player through load, play, stop and resume calls on resources
 * under /r4; the test passes if none of the calls throws.
 */
package engine.kit.base.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import harness.Phone;

public class AudioPlayerTest {
	/** The shipped placeholders load and play, or stay silent where no sound device is. */
	@Test
	public void musicAndEffectsNeverStopTheGame() {
		Phone.boot();
		AudioPlayer music = new AudioPlayer(true);
		music.playPair("/r4", "menu.mid", -1);
		music.load("/r4", new String[] { "s1.mid", "s2.mid", "s3.mid" }, new int[] { 1, 1, 1 });
		music.setVolume(30);
		music.play("s2.mid", -1);
		music.stop();
		music.resume();
		music.setGain(-1);
		// After the later calls, the music player still reports the last name passed to play
		// rather than the pair started first.
		assertEquals("s2.mid", music.currentName());
		AudioPlayer effects = new AudioPlayer(false);
		String[] names = { "win.wav", "lose.wav", "begin.wav", "eat1.wav", "eat2.wav", "eat3.wav",
				"boo.wav", "none.wav" };
		effects.load("/r4", names, new int[names.length]);
		effects.play("eat1.wav", 1);
		effects.play("none.wav", 1);
		effects.stop();
		music.stop();
	}
}
