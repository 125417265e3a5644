package game.effects;

import engine.core.kit.graphics.Effect;
import game.FrameLoader;
import game.actor.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * A lazily created single instance that owns two fixed pools of ten effects each. Effects are
 * reused instead of allocated.
 */
public class EffectManager {
	private static EffectManager instance;
	
	private FloatingText[] primaryPool;
	private FloatingText[] secondaryPool;

	private EffectManager() {
		initPools();

	}

	public static EffectManager getInstance() {
		if (instance == null)
			instance = new EffectManager();
		return instance;
	}
	
	public void flush() {
		
	}
	//================ PRIVATE ========================

	private void initPools() {
		primaryPool = new FloatingText[10];
		
		for (int i = 0; i < primaryPool.length; i++) {
			primaryPool[i] = new FloatingText();
		}
		
		secondaryPool = new FloatingText[10];
		
		for (int i = 0; i < secondaryPool.length; i++) {
			secondaryPool[i] = new FloatingText();
		}
	}
	
	/**
	 * Builds new pools, which drops every effect that is still running.
	 */
	public void reset() {
		initPools();
	}
	
	/**
	 * Spawned effects always go into primaryPool.
	 */
	public void spawnSprite(int value, Effect sprite, int x, int y) {
		FloatingText ft = (FloatingText) findFreeEffect(primaryPool);
		ft.initSprite(value, sprite, x, y);
	}
	
	public void spawnFrames(int[] frames, int sprite, int x, int y, int duration) {
		FloatingText ft = (FloatingText) findFreeEffect(primaryPool);
		ft.initAnimation(frames, FrameLoader.get(sprite), x, y, duration);
	}
	
	
	/**
	 * Update the world co-ordinates of effects.
	 */
	public void tickAll() {
		int i = primaryPool.length;
		while (--i >= 0) {
			primaryPool[i].update();
		}
		i = secondaryPool.length;
		while (--i >= 0) {
			secondaryPool[i].update();
		}
	}
	
	/**
	 * Draws all effects.
	 * @param g
	 */
	public void drawAll(Graphics g) {
		int i = primaryPool.length;
		while (--i >= 0) {
			primaryPool[i].paint(g);
		}
		i = secondaryPool.length;
		while (--i >= 0) {
			secondaryPool[i].paint(g);
		}
	}
	
	/**
	 * A FloatingText reports removed while idle, so the first removed entry is free. When every
	 * slot is busy, slot 0 is taken and its running effect is cut short.
	 */
	private Sprite findFreeEffect(Sprite[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].isRemoved()) return array[i];
		}
		return array[0];
	}
}
