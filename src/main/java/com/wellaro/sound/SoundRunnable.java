/*
 * Runs the playback loop on its own thread. Each pass takes about 33 ms of sleep plus its work. A
 * pass starts every queued Sound on a SoundPool, moves fades forward in a straight line, and keeps
 * looping streams at their volume. One-shot sounds play at their volume and are released at once.
 * Looping sounds go into loopSounds, and into fadingSounds as well if they fade. Clearing a
 * Sound's loop flag makes the next pass either start a fade-out over fadeOutTime or stop the
 * stream and release the Sound. The loop runs while isRunning is true.
 */
package com.wellaro.sound;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundRunnable implements Runnable {

	private SoundPool soundPool;
	/**
	 * Queue filled by other threads and emptied at the start of each pass.
	 */
	public BlockingQueue<Sound> sounds;
	private ArrayList<Sound> loopSounds;
	private ArrayList<Sound> fadingSounds;
	public boolean isRunning;
	
	SoundRunnable(SoundPool soundPool) {
		this.soundPool = soundPool;
		this.sounds = new LinkedBlockingQueue<Sound>();
		this.loopSounds = new ArrayList<Sound>();
		this.fadingSounds = new ArrayList<Sound>();
		this.isRunning = true;
	}

	@Override
	public void run() {
		while (isRunning) {
			try {
				Sound s;
				
				long curTime = System.currentTimeMillis();
				
				// Start sounds from queue:
				while (!sounds.isEmpty()) {
					s = sounds.take();
					if (s.loop) {
						// A loop count of -1 makes SoundPool repeat the sound forever. The stream
						// starts at currentVolume, which getSound set to 0, and the loop pass
						// below raises it.
						s.streamId = soundPool.play(s.soundId, s.currentVolume, s.currentVolume, s.priority, -1, 1.0f);
						loopSounds.add(s);
						if (s.fading) {
							s.fadeStartedAt = curTime;
							fadingSounds.add(s);
						}
					} else {
						soundPool.play(s.soundId, s.volume, s.volume, s.priority, 0, 1.0f);
						s.release();
					}
				}
				
				// Process fading sounds:
				for (int i = fadingSounds.size()-1; i >= 0; i--) {
					s = fadingSounds.get(i);
					
					// Fraction of the fade that has passed. Example: 500 ms into a 1000 ms fade, t
					// is 0.5, so the volume is halfway between initialVolume and volume. A Sound
					// only enters this list when its fade duration is above 0.
					float t = (curTime - s.fadeStartedAt)*1.0f / s.fadeDuration;
					t = Math.min(t, 1.0f);
					s.currentVolume = s.initialVolume + (s.volume - s.initialVolume)*t;
					
					// Streams still looping get their volume in the next loop instead.
					if (!s.loop) {
						soundPool.setVolume(s.streamId, s.currentVolume, s.currentVolume);
					}
					
					// The clamp above makes t exactly 1.0 once the fade time has passed.
					if (t == 1.0f) {
						s.fading = false;
						fadingSounds.remove(i);
						if (!s.loop) {
							soundPool.stop(s.streamId);
							s.release();
						}
					}
				}
				
				// Set volumes for loop sounds:
				for (int i = loopSounds.size()-1; i >= 0; i--) {
					s = loopSounds.get(i);
					// A loop flag that is still set means keep playing. A cleared flag means a
					// stop was requested.
					if (s.loop) {
						float volume = s.fading ? s.currentVolume : s.volume;
						soundPool.setVolume(s.streamId, volume, volume);
						// Kept as the volume the loop plays at, which a fade-out starts from.
						s.currentVolume = volume;
					} else {
						// Loop sound has stopped
						if (s.fadeOutTime > 0) {
							s.fading = true;
							s.fadeDuration = s.fadeOutTime;
							s.fadeStartedAt = curTime;
							s.initialVolume = s.currentVolume;
							s.volume = 0.0f;
							fadingSounds.add(s);
						} else {
							soundPool.stop(s.streamId);
							// Drops any fade-in that is still running, so the released Sound is no
							// longer updated.
							fadingSounds.remove(s);
							s.release();
						}
						loopSounds.remove(i);
					}
				}
				
				// Sleep between passes. An interrupt only cuts this sleep short, and the loop goes
				// on.
				Thread.sleep(33);
			} catch (InterruptedException e) {
			}
		}
	}
}
