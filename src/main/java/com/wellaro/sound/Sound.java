/*
 * Holds the settings of one sound request and reuses instances from a static pool of 256 objects.
 * initPool fills the pool with free objects, and getSound must not be called before it. getSound
 * takes a free slot, searching from just after the last one it handed out and wrapping around, and
 * fills it with new values. The playback thread changes the fade fields and calls release when the
 * sound ends, which frees the slot again.
 */
package com.wellaro.sound;

import android.util.Log;

public class Sound {
	
	/**
	 * Sound id passed to SoundPool.play. It is -1 in an object that has never been used.
	 */
	public int soundId;
	/**
	 * Stream id returned by SoundPool.play. It is stored only for looping sounds, and is -1 until
	 * then.
	 */
	public int streamId;
	/**
	 * Target volume. A fade-out sets it to 0.
	 */
	public float volume;
	public int priority;
	/**
	 * Clearing this flag on a playing loop tells the playback thread to stop it.
	 */
	public boolean loop;
	public int fadeInTime;
	public int fadeOutTime;
	
	/**
	 * Volume at the start of a fade. The fade moves currentVolume from this value toward volume.
	 */
	public float initialVolume;
	public float currentVolume;
	
	public boolean fading;
	/**
	 * Start of the fade, in System.currentTimeMillis milliseconds. fadeDuration is also in
	 * milliseconds.
	 */
	public long fadeStartedAt;
	public int fadeDuration;
	
	private static Sound[] pool;
	private static int lastUsedIndex = 0;

	/**
	 * True means the slot is free to be claimed by getSound.
	 */
	private boolean isReleased;
	
	private final static int POOL_SIZE = 256;
	
	Sound() {
		this.soundId = -1;
		this.streamId = -1;
		this.volume = 0.0f;
		this.priority = 0;
		this.loop = false;
		this.fadeInTime = 0;
		this.fadeOutTime = 0;
		this.initialVolume = 0.0f;
		this.currentVolume = 0.0f;
		this.fading = false;
		this.fadeStartedAt = 0;
		this.fadeDuration = 0;
		isReleased = true;
	}
	
	Sound(int id, float vol, int prio, boolean lp, int fadeIn) {
		this.soundId = id;
		this.streamId = -1;
		this.volume = vol;
		this.priority = prio;
		this.loop = lp;
		this.fadeInTime = fadeIn;
		this.fadeOutTime = 0;
		this.initialVolume = 0.0f;
		this.currentVolume = 0.0f;
		this.fading = false;
		this.fadeStartedAt = 0;
		this.fadeDuration = 0;
		isReleased = true;
	}
	
	public void release() {
		isReleased = true;
	}
	
	public static void initPool() {
		pool = new Sound[POOL_SIZE];
		for (int i = 0; i < POOL_SIZE; i++)
			pool[i] = new Sound();
		lastUsedIndex = 0;
		
	}
	
	/**
	 * Returns null when all 256 slots are in use. Example: with lastUsedIndex 255, the search
	 * starts again at 0.
	 */
	public static Sound getSound(int id, float vol, int prio, boolean lp, int fadeIn) {
		int newFreeIndex = lastUsedIndex+1;
		if (newFreeIndex >= pool.length)
			newFreeIndex = 0;
		Sound soundObj = pool[newFreeIndex];
		
		if (soundObj.isReleased == false) {
			for (int i = newFreeIndex+1; i < pool.length; i++) {
				soundObj = pool[i];
				if (soundObj.isReleased == true)
					break;
			}
			
			if (soundObj.isReleased == false) {
				for (int i = 0; i <= lastUsedIndex; i++) {
					soundObj = pool[i];
					if (soundObj.isReleased == true)
						break;
				}
				
				// Both scans together covered every slot and none was free.
				if (soundObj.isReleased == false) {
					Log.w("Vertigo", "Sound pool overflow. Sound cannot be played");
					return null;
				}
			}
		}
		
		lastUsedIndex = newFreeIndex;
		soundObj.isReleased = false;
		soundObj.soundId = id;
		soundObj.volume = vol;
		soundObj.priority = prio;
		soundObj.loop = lp;
		soundObj.fadeInTime = fadeIn;
		soundObj.fadeOutTime = 0;
		soundObj.currentVolume = 0.0f;
		
		// A fade-in always starts at volume 0.
		if (fadeIn > 0) {
			soundObj.fading = true;
			soundObj.fadeDuration = fadeIn;
			soundObj.initialVolume = 0.0f;
		}
		else {
			soundObj.fading = false;
			soundObj.fadeDuration = 0;
		}
		
		return soundObj;
	}
}
