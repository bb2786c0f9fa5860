/*
 * Plays one audio file through a chain of MediaPlayer instances, so playback can pass from one
 * player to the next. The constructor prepares a current and a next player asynchronously from the
 * same file, reading assets through an AssetFileDescriptor. When a player completes, it is
 * released, the next player becomes current, and a new next player is built and linked with
 * setNextMediaPlayer once prepared. Public controls act only on the current player, except
 * release, which frees both.
 */
package com.wellaro.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class LoopMediaPlayer {
	private Context mContext = null;
	private String mFileName = null;
	
	private boolean mIsLooping = false;
	
	private MediaPlayer mCurrentPlayer = null;
	private MediaPlayer mNextPlayer = null;
	/**
	 * The finished player is released before the chain advances, so no reference to it may be used
	 * afterwards.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener(){
          public void onCompletion(MediaPlayer mediaPlayer) {
              mediaPlayer.release();
              mCurrentPlayer = mNextPlayer;
              createNextMediaPlayer();
          }
	};
	
	LoopMediaPlayer(Context context, String fileName) throws IOException {
		mContext = context;
		mFileName = fileName;
		mCurrentPlayer = createMediaPlayer(true);
		mNextPlayer = createMediaPlayer(true);
	}

	/**
	 * async chooses prepareAsync or a blocking prepare; every shown caller passes true.
	 */
	private MediaPlayer createMediaPlayer(boolean async) throws IOException {
	    MediaPlayer mplayer = new MediaPlayer();
	    AssetFileDescriptor afd = null;
	    
	    if (mFileName.indexOf("file:///android_asset") != -1) {
	        String fileName = mFileName.substring(("file:///android_asset").length() + 1);
	        afd = mContext.getAssets().openFd(fileName);
	        mplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    } else {
	        mplayer.setDataSource(mFileName);
	    }
	    
	    mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    
	    if (async) {
	    	mplayer.prepareAsync();
	    } else {
	        mplayer.prepare();
	    }
	    
	    final AssetFileDescriptor descriptor = afd;
	    // Closes the asset descriptor once preparation completes; a later setOnPreparedListener on
	    // the same player replaces this listener.
	    mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	        @Override
	        public void onPrepared (MediaPlayer mp) {
	            try {
	                if (descriptor != null)
	                    descriptor.close();
	            } catch (Exception e) {
	                Log.e ("Vertigo", "[Audio] Could not close fd to " + mFileName);
	            }
	        }
	    });
	    
	    return mplayer;
	}
	
	private void createNextMediaPlayer() {
        try {
            mNextPlayer = createMediaPlayer(true);
            mNextPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Links the chain only after the new player is prepared, which
                    // setNextMediaPlayer expects.
                    mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
                }
            });
            mCurrentPlayer.setOnCompletionListener(onCompletionListener);
        } catch (IOException e) {
            Log.e ("Vertigo", "Could not create next media player for tag: " + mFileName);
            e.printStackTrace();
        }
	}

	public void rewind() {
		mCurrentPlayer.seekTo(0);
	}

	public void setVolume(float leftVolume, float rightVolume) {
		mCurrentPlayer.setVolume(leftVolume, rightVolume);
	}

	public void setLooping(boolean loop) {
		mIsLooping = loop;
	}

	public boolean isPlaying() {
		return mCurrentPlayer.isPlaying();
	}

	public void start() {
	    // The looping flag reaches the current player only when start is called, so setLooping
	    // alone does not affect a running player.
	    if (mIsLooping) {
            mCurrentPlayer.setLooping(true);
        }
	    
		mCurrentPlayer.start();
	}

	public void pause() {
		mCurrentPlayer.pause();
	}

	public void release() {
		mCurrentPlayer.release();
		
		mNextPlayer.release();
	}

	public void stop() {
		mCurrentPlayer.stop();
	}
}
