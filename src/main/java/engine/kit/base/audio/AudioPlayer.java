package engine.kit.base.audio;

import app.ui.core.io.ResourceFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one track at a time from a set loaded out of a pack (GameMain keeps one for music and one
 * for effects). Every media call is guarded: a phone or machine with no sound device, or a track
 * that will not load, plays nothing and the game goes on.
 */
public class AudioPlayer {
	private boolean music;
	private Hashtable players = new Hashtable();
	private Player current;
	private String currentName;
	private boolean stopped;
	private int volume = 100;

	/** music: the player for the looping music rather than for the effects. */
	public AudioPlayer(boolean music) {
		this.music = music;
	}

	/**
	 * Loads the named tracks of a pack ("/r4"). GameMain gives every track volume 1: each plays at
	 * the set volume.
	 */
	public void load(String pack, String[] names, int[] volumes) {
		for (int i = 0; i < names.length; i++) {
			if (players.containsKey(names[i])) {
				continue;
			}
			try {
				InputStream in = new ByteArrayInputStream(new ResourceFile(pack).getBlock(names[i]).getBytes());
				String type = names[i].endsWith(".mid") ? "audio/midi" : "audio/x-wav";
				Player p = Manager.createPlayer(in, type);
				p.realize();
				p.prefetch();
				players.put(names[i], p);
			} catch (Exception e) {
				// no sound device or no such track: it stays silent
			}
		}
	}

	/** Plays a loaded track times times, or for ever with -1. */
	public void play(String name, int times) {
		stop();
		currentName = name;
		current = (Player) players.get(name);
		stopped = false;
		if (current == null) {
			return;
		}
		try {
			current.setLoopCount(times);
			current.setMediaTime(0);
			setGain(-1);
			current.start();
		} catch (Exception e) {
		}
	}

	/** Loads one track of a pack and plays it. */
	public void playPair(String pack, String name, int times) {
		load(pack, new String[] { name }, new int[] { 1 });
		play(name, times);
	}

	/** Stops the track; resume starts music again if it was playing (an effect is not replayed). */
	public void stop() {
		stopped = isPlaying();
		try {
			if (current != null) {
				current.stop();
			}
		} catch (Exception e) {
		}
	}

	public void resume() {
		if (!music || !stopped || current == null) {
			return;
		}
		stopped = false;
		try {
			current.start();
		} catch (Exception e) {
		}
	}

	public boolean isPlaying() {
		return current != null && current.getState() == Player.STARTED;
	}

	/** 0 to 100. */
	public void setVolume(int volume) {
		this.volume = volume;
		setGain(-1);
	}

	/** Sets the playing track's level; -1 applies the volume again. */
	public void setGain(int level) {
		if (current == null) {
			return;
		}
		try {
			VolumeControl control = (VolumeControl) current.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(level < 0 ? volume : level);
			}
		} catch (Exception e) {
		}
	}

	public String currentName() {
		return currentName;
	}
}
