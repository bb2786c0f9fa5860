/*
 * Stores string values in the activity's default shared preferences and loads whole files into
 * direct byte buffers. Writes, removals and clears are committed synchronously. Reads first honour
 * a pending-removal list and a clear flag, then an in-memory map, and only then fall back to
 * preferences.
 */
package com.wellaro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalStorage {
    /**
     * Looked up before preferences, so a key found here shadows the stored value.
     */
    private HashMap<String, String> keyValuePairs = new HashMap<String, String>();
    private ArrayList<String> toRemove = new ArrayList<String>();
    private boolean shouldClear = false;
    private SharedPreferences prefs;

    public LocalStorage(Activity ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public void setData(String key, String data) {
        prefs.edit().putString(key, data).commit();

    }

    public String getData(String key) {
        String data = null;
        // A key marked for removal, or a pending clear, reads as null even if preferences still
        // hold a value for it.
        if(!toRemove.contains(key) && !shouldClear) {
            data = keyValuePairs.get(key);
            if(data == null) {
                data = prefs.getString(key, null);
            }
        }
        return data;
    }

    public void removeData(String key) {
        prefs.edit().remove(key).commit();
    }

    public boolean has(String key) {
        return prefs.contains(key);
    }

    public void clearData() {
        prefs.edit().clear().commit();
    }

    public ByteBuffer readFile(String path) {
        ByteBuffer data;
        try{
            RandomAccessFile file = new RandomAccessFile(path, "r");
            FileChannel fileChannel = file.getChannel();
            long s = fileChannel.size();
            // The buffer is sized to the whole file and filled by a single read.
            data = ByteBuffer.allocateDirect((int)s);
            // After the read, flip sets the limit to the bytes read and the position to 0, so
            // callers read from the start.
            fileChannel.read(data);
            ((Buffer) data).flip();
            fileChannel.close();
            file.close();
        }
        catch(IOException e) {
            // Any I/O error is logged and the method returns null instead of a buffer.
            Log.e("Vertigo", "Error reading: " + path + " " + e.getMessage());
            data = null;
        }
        return data;
    }
}
