/*
 * Reads a whole text file into a String, either from the app's bundled assets or from a path under
 * external storage. Both methods read line by line with BufferedReader.readLine. This turns each
 * line ending into "\n" and adds one after the last line as well. On an IOException they log it
 * and return whatever was read so far, which is empty if the file could not be opened.
 */
package com.wellaro.vertigojs;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AndroidFileUtils {
	
	public static final String TAG = "Vertigo";
	
	/**
	 * filePath is relative to the assets root, and the bytes are decoded as UTF-8. An error while
	 * closing is only printed, never thrown.
	 */
	public static String readFileToString(String filePath, Context context) {
		StringBuilder sb = new StringBuilder();
		//Keep a reference to BufferedReader to close it
		BufferedReader br = null;
		
		try {
			InputStream is = context.getAssets().open(filePath);
			br = new BufferedReader(new InputStreamReader(is, "UTF8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			Log.e(TAG, "File not found " + e.getMessage());
		} finally {
			if (br != null) {
				try {
					//Close the reader
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * filePath is resolved against the external storage directory and read with FileReader, which
	 * uses the platform's default charset. An error while closing is thrown as the unchecked
	 * CannotCloseFileReaderException.
	 */
	public static String readFileFromDisk(String filePath) throws CannotCloseFileReaderException {
		File sdcard = Environment.getExternalStorageDirectory();
		File file = new File(sdcard, filePath);
		StringBuilder text = new StringBuilder();
		//Keep a reference to BufferedReader to close it
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			// Any IOException ends up here, not only a missing file.
			Log.e(TAG, "File not found " + e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.e(TAG, "Cannot close file reader to " + filePath + " " + e.getMessage());
					throw new CannotCloseFileReaderException(e);
				}
			}
		}
		
		return text.toString();
	}
}
