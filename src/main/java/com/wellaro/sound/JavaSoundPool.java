/*
 * Wraps an Android SoundPool with a background thread that runs a SoundRunnable. play and
 * loopSound build Sound objects and hand them to that runnable's sounds list instead of playing
 * them directly. Looping sounds are also kept in loopSounds, and their index is the handle used by
 * stopSound and setStreamVolume; a stopped slot becomes null and the next loop reuses it. pauseAll
 * stops and joins the thread, resumeAll starts a new one, and release stops the runnable and drops
 * the pool.
 */
package com.wellaro.sound;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.wellaro.vertigojs.NativeAssetManager;

import java.io.IOException;
import java.util.ArrayList;

public class JavaSoundPool extends Activity {
    SoundPool pool;
    Thread soundThread;
    SoundRunnable soundRunnable;

    ArrayList<Sound> loopSounds;

    public JavaSoundPool(int size) {
        // API 21 and later build the pool with game usage attributes; older versions use the
        // deprecated constructor on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            AudioAttributes.Builder builderAudio = new AudioAttributes.Builder();
            builderAudio.setUsage(AudioAttributes.USAGE_GAME);
            builderAudio.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            builder.setAudioAttributes(builderAudio.build());
            builder.setMaxStreams(size);
            pool = builder.build();
        } else {
            pool = new SoundPool(size, AudioManager.STREAM_MUSIC, 0);
        }
        Sound.initPool();

        soundRunnable = new SoundRunnable(pool);
        soundThread = new Thread(soundRunnable);
        soundThread.start();

        loopSounds = new ArrayList<>();
    }

    public void play(int sound, float volume, int priority) {
        Sound s = Sound.getSound(sound, volume, priority, false, 0);
        if (s != null)
            soundRunnable.sounds.add(s);
    }

    public int loopSound(int soundId, float volume, int priority, int fadeInTime) {
        Sound s = Sound.getSound(soundId, volume, priority, true, fadeInTime);
        if (s != null) {
            soundRunnable.sounds.add(s);

            // The first null slot is reused, e.g. with slots [a, null, c] the new loop gets index
            // 1; otherwise it is appended.
            for (int i = 0; i < loopSounds.size(); i++) {
                Sound ls = loopSounds.get(i);
                if (ls == null) {
                    loopSounds.set(i, s);
                    return i;
                }
            }

            loopSounds.add(s);
            return loopSounds.size() - 1;
        }

        return -1;
    }

    public void stopSound(int streamId, int fadeOutTime) {
        // Changes fields on the same Sound object that was handed to the runnable, then frees the
        // slot for reuse.
        Sound sound = loopSounds.get(streamId);
        sound.loop = false;
        sound.fadeOutTime = fadeOutTime;
        loopSounds.set(streamId, null);
    }

    public void setStreamVolume(int streamId, float volume) {
        loopSounds.get(streamId).volume = volume;
    }

    public int loadFile(Context ctx, String filepath) {
        if (pool == null)
            return -1;

        String fileName = NativeAssetManager.getAssetPath(filepath);

        if (fileName == null)
            return -1;

        // Asset paths are opened through a descriptor after the prefix and slash are stripped, and
        // other paths load by file name; an IOException yields -1.
        if (fileName.indexOf("file:///android_asset") != -1) {
            fileName = fileName.substring(("file:///android_asset").length() + 1);
            int ret = -1;
            try {
                AssetFileDescriptor descriptor = ctx.getAssets().openFd(fileName);
                ret = pool.load(descriptor, 1);
                descriptor.close();
            } catch (IOException e) {
                Log.e("Vertigo", "[Audio] Could not load " + filepath + ": " + e.getMessage());
                e.printStackTrace();
            }
            return ret;
        } else {
            return pool.load(fileName, 1);
        }
    }

    public void unload(int sound) {
        pool.unload(sound);
    }

    public void resumeAll() {
        // Only a stopped runnable gets a new thread, so repeated resumes do not start extra
        // threads.
        if (!soundRunnable.isRunning) {
            soundRunnable.isRunning = true;
            soundThread = new Thread(soundRunnable);
            soundThread.start();
        }
        pool.autoResume();
    }

    public void pauseAll() {
        if (soundRunnable.isRunning) {
            soundRunnable.isRunning = false;
            try {
                // Waits for the sound thread to finish before the pool pauses; if interrupted,
                // soundThread keeps its old value.
                soundThread.join();
                soundThread = null;
            } catch (InterruptedException e) {
            }
        }
        pool.autoPause();
    }

    public void release() {
        // After this, loadFile returns -1, and the sound thread ends after its current pass.
        soundRunnable.isRunning = false;
        pool.release();
        pool = null;
    }
}
