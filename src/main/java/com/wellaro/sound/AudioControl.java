/*
 * Front end for game audio: short effects go through a JavaSoundPool, and music tracks are
 * MediaPlayer instances kept by name. Effects are addressed by a caller-chosen jsid. loadFX queues
 * the pool load on one background thread, and the resulting pool id is mapped to the jsid under
 * this object's lock. Until that load finishes, a lookup of the jsid returns the SparseIntArray
 * default of 0. Music tracks are prepared asynchronously and controlled by name, and the last one
 * played is remembered for resumeAll. unloadAllAudioAssets replaces the pool and releases every
 * track on the UI thread.
 */
package com.wellaro.sound;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.wellaro.vertigojs.NativeAssetManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioControl {
    private static final int MAX_STREAMS = 10;
    private static final String TAG = "AudioDebug";

    /**
     * jsid to the pool id from loadFile. Filled on the loader thread, and read and written only
     * while holding this object's lock.
     */
    private SparseIntArray currentSounds = new SparseIntArray();
    /**
     * jsid to the asset name given to loadFX; used by getSoundName and to find the jsid in
     * unloadFX.
     */
    private SparseArray<String> soundsMap = new SparseArray<String>();
    /**
     * Track name to its MediaPlayer; loadMusicTrack adds the entry before preparation completes.
     */
    private HashMap<String, MediaPlayer> musicTracks = new HashMap<String, MediaPlayer>();
    /**
     * Name of the last track played; resumeAll restarts only this one.
     */
    private String currentMusicTrack = null;
    private Activity ctx;
    /**
     * One thread, so loads run one at a time in submission order.
     */
    private ExecutorService sfxLoadingExecutor = Executors.newSingleThreadExecutor();
    private JavaSoundPool currentPool;
    /**
     * Gates music playback only; sound effects play regardless.
     */
    private boolean enabled = true;

    public AudioControl(Activity ctx) {
        this.ctx = ctx;
        this.currentPool = new JavaSoundPool(AudioControl.MAX_STREAMS);
    }

    public void playSound(int sound) {
        playSound(sound, 1.0f, 0);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Synchronized so the lookup sees pool ids written by loadFXInPool on the loader thread.
     */
    public synchronized void playSound(int sound, float volume, int priority) {
        currentPool.play(this.currentSounds.get(sound), volume, priority);
    }

    /**
     * Returns the pool's loop slot index, which later serves as the streamId for stopSound and
     * setStreamVolume, or -1 when the pool makes no sound.
     */
    public synchronized int loopSound(int soundId, float volume, int priority, int fadeInTime) {
        return currentPool.loopSound(this.currentSounds.get(soundId), volume, priority, fadeInTime);
    }

    /**
     * streamId here is a loop slot from loopSound, not a SoundPool stream id.
     */
    public void stopSound(int streamId, int fadeOutTime) {
        currentPool.stopSound(streamId, fadeOutTime);
    }

    public void setStreamVolume(int streamId, float volume) {
        currentPool.setStreamVolume(streamId, volume);
    }

    public void playMusicTrack(String file) {
        playMusicTrack(file, false);
    }

    public void playMusicTrack(String file, boolean loop) {
        playMusicTrack(file, loop, 1.0f);
    }

    public void rewindMusicTrack(String file) {
        this.musicTracks.get(file).seekTo(0);
    }

    /**
     * With enabled false the call is ignored and currentMusicTrack is left unchanged; for a track
     * already playing, only volume and looping change and playback is not restarted.
     */
    public void playMusicTrack(String name, boolean loop, float volume) {
        if (enabled) {
            Log.d("Vertigo", "[SOUND] Playing music track: " + name + " looping: " + loop);
            MediaPlayer player = musicTracks.get(name);
            if (player != null) {
                player.setVolume(volume, volume);
                player.setLooping(loop);
                if (!player.isPlaying()) {
                    player.start();
                }
                Log.d("Vertigo", "[SOUND] Played " + name + " with volume " + volume + " loop: " + loop);
                this.currentMusicTrack = name;
            } else {
                Log.v(TAG, "player is null for " + name);
            }
        }
    }

    /**
     * Pauses every playing track, not only the current one, then pauses the pool.
     */
    public void pauseAll() {
        for (MediaPlayer player : this.musicTracks.values()) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }
        this.currentPool.pauseAll();
    }

    /**
     * Only the last played track restarts; other tracks paused by pauseAll stay paused.
     */
    public void resumeAll() {
        currentPool.resumeAll();
        if (enabled && currentMusicTrack != null) {
            MediaPlayer player = musicTracks.get(currentMusicTrack);
            if (player != null) {
                if (!player.isPlaying()) {
                    player.start();
                }
            }
        }
    }

    public void stopMusicTrack(String name) {
        Log.d("Vertigo", "[SOUND] Requested stop track: " + name);
        MediaPlayer player = musicTracks.get(name);
        if (player != null) {
            // Only a playing track is paused and rewound; a paused one keeps its position.
            if (player.isPlaying()) {
                player.pause();
                player.seekTo(0);
            }
        } else {
            Log.v(TAG, "player is null for " + name);
        }
    }

    private class LoadSoundRunnable implements Runnable {
        private int jsid;
        private String sound;

        public LoadSoundRunnable(int jsid, String sound) {
            this.jsid = jsid;
            this.sound = sound;
        }

        @Override
        public void run() {
            AudioControl.this.loadFXInPool(jsid, sound);
        }
    }

    /**
     * The name is recorded at once, so getSoundName works before the queued load finishes; the
     * executor's own thread runs the task.
     */
    public void loadFX(final int jsid, String sound) {
        this.sfxLoadingExecutor.execute(new Thread(new LoadSoundRunnable(jsid, sound)));
        this.soundsMap.put(jsid, sound);
    }

    /**
     * Runs on the loader thread; a failed load returns -1, and that value is stored as the pool
     * id.
     */
    private void loadFXInPool(int jsid, String sound) {
        int index = this.currentPool.loadFile(this.ctx, sound);
        // Only the map write is locked, so the slow pool load does not block playSound.
        synchronized (this) {
            this.currentSounds.put(jsid, index);
        }
    }

    public void loadMusicTrack(String name, String file) {
        String fileName = NativeAssetManager.getAssetPath(file);
        Log.d("Vertigo", "Loading music track: " + fileName);
        MediaPlayer mediaPlayer = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {
            if (fileName.indexOf("file:///android_asset") != -1) {
                fileName = fileName.substring(("file:///android_asset").length() + 1);
                afd = ctx.getAssets().openFd(fileName);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                mediaPlayer.setDataSource(fileName);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            final AssetFileDescriptor descriptor = afd;
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        if (descriptor != null) {
                            descriptor.close();
                        }
                    } catch (Exception e) {
                        Log.e("Vertigo", "[Audio] Could not close fd to " + file);
                    }
                }
            });
            musicTracks.put(name, mediaPlayer);
        } catch (IOException e) {
            // On a read failure the player is released and nothing is stored, so later plays of
            // this name log a null player.
            mediaPlayer.release();
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException closeError) {
            }
            Log.e("Vertigo", "Could not read " + fileName);
            Log.e("Vertigo", e.getMessage());
            e.printStackTrace();
        }
    }

    public String getSoundName(int id) {
        return this.soundsMap.get(id);
    }

    /**
     * Removes only the first jsid with this name, unloading the pool id stored for that jsid.
     */
    public synchronized void unloadFX(String name) {
        for (int i = 0; i < this.soundsMap.size(); i++) {
            if (this.soundsMap.valueAt(i).equals(name)) {
                currentPool.unload(this.currentSounds.get(this.soundsMap.keyAt(i)));
                this.soundsMap.removeAt(i);
                break;
            }
        }
    }

    public void unloadMusicTrack(String name) {
        if (this.musicTracks.get(name) != null) {
            this.musicTracks.get(name).release();
            this.musicTracks.remove(name);
        }
    }

    public void unloadAllAudioAssets() {
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runUnloadAllAudioAssets();
        } else {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runUnloadAllAudioAssets();
                }
            });
        }
    }

    /**
     * Pausing first joins the sound thread before the pool is released; the new pool then receives
     * later loads and plays.
     */
    private void runUnloadAllAudioAssets() {
        this.pauseAll();

        this.currentPool.release();
        this.currentPool = new JavaSoundPool(AudioControl.MAX_STREAMS);

        this.soundsMap.clear();
        synchronized (this) {
            this.currentSounds.clear();
        }
        for (String track : this.musicTracks.keySet()) {
            this.musicTracks.get(track).stop();
            this.musicTracks.get(track).release();
        }
        this.musicTracks.clear();
    }
}
