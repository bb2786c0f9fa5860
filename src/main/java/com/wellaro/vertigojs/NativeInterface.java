/*
 * Connects Java code to a native library that is loaded when the class is initialized. Java
 * service objects reach native code through the set*Reference methods, and each one forwards to a
 * native method. Input data is shared through buffers that native code returns; bindBuffers wraps
 * them as little-endian views in public fields. initializeNative starts the native side once,
 * using the asset manager, core count and locale. Device events and named callbacks are passed as
 * a callback name plus an argument string.
 */
package com.wellaro.vertigojs;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.Surface;

import com.wellaro.LocalStorage;
import com.wellaro.accounts.Accounts;
import com.wellaro.adjust.AdjustEvents;
import com.wellaro.ads.Ads;
import com.wellaro.billing.Billing;
import com.wellaro.connection.NativeConnection;
import com.wellaro.deviceinfo.DeviceInfo;
import com.wellaro.dialog.NativeDialog;
import com.wellaro.email.Email;
import com.wellaro.facebook.FacebookEvents;
import com.wellaro.keyboard.TextInputView;
import com.wellaro.messaging.Messaging;
import com.wellaro.notifications.Notifications;
import com.wellaro.piratearena.MainSurfaceView;
import com.wellaro.recordVideo.RecordVideo;
import com.wellaro.renderer.SplashScreen;
import com.wellaro.sound.AudioControl;
import com.wellaro.vibrator.Vibrator;
import com.wellaro.webbrowser.WebBrowser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class NativeInterface {
	/**
	 * Activity used to finish the app and to find storage directories.
	 */
	private Activity ctx = null;
	private AssetManager assetManager;
	/**
	 * Makes sure initNative runs at most once per instance. This is a Java-side flag, separate
	 * from isInitializedNative.
	 */
	private boolean nativeInitialized = false;
	
	public static final String TAG = "Vertigo";

	static {
        // The library loads when the class is initialized, before any instance can call a native
        // method.
        System.loadLibrary("mayhem");
    }
	
	/*
	 * Native functions reference:
	 */
	private  native  void    setAudioReferenceNative(AudioControl audio);

	private  native  void    setRendererReferenceNative(MainSurfaceView renderer);
	
	private native  void    renderingSurfaceChangedNative(Surface surface);

	private  native  void    setSplashScreenReferenceNative(SplashScreen splashScreen);
	
	private  native  void    setLocalStorageReferenceNative(LocalStorage localStorage);
	
	private  native  void    setBillingReferenceNative(Billing billing);
	
	/**
	 * Each of these returns a ByteBuffer from native code, or null, which reorderBuffer logs.
	 */
	private  native  ByteBuffer  getByteBufferForInputXArray();
	private  native  ByteBuffer  getByteBufferForInputYArray();
	private  native  ByteBuffer  getByteBufferForInputEventTypesArray();
	private  native  ByteBuffer  getByteBufferForInputPointerIdsArray();
	
	private  native  void    setTextInputReferenceNative(TextInputView textInput);
	
	private  native  void    setEmailReferenceNative(Email email);
	
	private  native  void    setWebBrowserReferenceNative(WebBrowser webBrowser);
	
	private  native  void    setDialogReferenceNative(NativeDialog dialog);
	
	private  native  void    setAccountsReferenceNative(Accounts accounts);
	
	private  native  void    setFacebookEventsReferenceNative(FacebookEvents facebookEvents);

	private  native  void    setAdjustEventsReferenceNative(AdjustEvents adjustEvents);

	private  native  void    setNotificationsReferenceNative(Notifications notifications);

	private  native  void    setMessagingReferenceNative(Messaging messaging);

	/**
	 * Unlike the other reference setters, these three natives are public and have no Java wrapper.
	 * NativeInterfaceBuilder calls them directly.
	 */
	public  native  void    setVibratorReferenceNative(Vibrator vibrator);

    public native   void    setRecordVideoReferenceNative(RecordVideo recordVideo);

    public native   void    setAdsReferenceNative(Ads ads);

	private native  void enqueueDeviceEventNative(String cbName, String args);
	
	private native  void runHandleDeviceEventsNative();
	
	private  native  boolean execNamedCallbackNative(String cbName, String args);
	
	private  native  void initNative(AssetManager assetManager, int cores, String locale);
	
	public  native  boolean isInitializedNative();
	
	public native void onStart();
    public native void onStop();
    public native void onResume();
    public native void onPause();
    public native void onDestroy();

	public native int getMinIntervalBetweenNotifications();
    public native int getMaxNotificationsBetweenSessions();
	
	private  native  void    setDeviceInfoReferenceNative(DeviceInfo deviceInfo);
	private native void setConnectionReferenceNative(NativeConnection connection);
			
	/*
	 * Virtual machine communication channels:
	 */
	public FloatBuffer bufInputX;
	public FloatBuffer bufInputY;
	/**
	 * If native code returns null, these two byte buffers become null, while the float views keep
	 * their previous value.
	 */
	public ByteBuffer bufInputEventTypes;
	public ByteBuffer bufInputPointerIds;

	public NativeInterface(Activity ctx, AssetManager assetManager) {
    	this.ctx = ctx;
    	this.assetManager = assetManager;
    }
	
	public void setRendererReference(MainSurfaceView renderer) {
		setRendererReferenceNative(renderer);
	}
	
	public void renderingSurfaceChanged(Surface surface) {
		renderingSurfaceChangedNative(surface);
	}
	
	public void setAudioReference(AudioControl audio) {
		setAudioReferenceNative(audio);
	}
	
	public void setSplashScreenReference(SplashScreen splashScreen) {
		setSplashScreenReferenceNative(splashScreen);
	}
	
	public void setLocalStorageReference(LocalStorage localStorage) {
		setLocalStorageReferenceNative(localStorage);
	}
	
	public void setBillingReference(Billing billing) {
		setBillingReferenceNative(billing);
	}
	
	public void setTextInputReference(TextInputView textInput) {
		setTextInputReferenceNative(textInput);
	}
	
	public void setEmailReference(Email email) {
		setEmailReferenceNative(email);
	}
	
	public void setWebBrowserReference(WebBrowser webBrowser) {
		setWebBrowserReferenceNative(webBrowser);
	}
	
	public void setDialogReference(NativeDialog dialog) {
		setDialogReferenceNative(dialog);
	}

	public void setAccountsReference(Accounts accounts) {
		setAccountsReferenceNative(accounts);
	}
	
	public void setFacebookEventsReference(FacebookEvents facebookEvents) {
		setFacebookEventsReferenceNative(facebookEvents);
	}

	public void setAdjustEventsReference(AdjustEvents adjustEvents) {
		setAdjustEventsReferenceNative(adjustEvents);
	}

	public void setNotificationsReference(Notifications notifications) {
		setNotificationsReferenceNative(notifications);
	}

	public void setMessagingReference(Messaging messaging) {
		setMessagingReferenceNative(messaging);
	}

	public void setDeviceInfoReference(DeviceInfo deviceInfo) {
		setDeviceInfoReferenceNative(deviceInfo);
	}
	
	public void setConnectionReference(NativeConnection connection) {
		setConnectionReferenceNative(connection);
	}

	/**
	 * All four input fields stay null until this is called.
	 */
	public void bindBuffers() {
		readByteBuffers();
	}
	
	/**
	 * ByteBuffer.order changes the given buffer and returns that same buffer. Views made from it
	 * later, such as asFloatBuffer, read values little-endian.
	 */
	private ByteBuffer reorderBuffer(ByteBuffer buf, String name) {
		ByteBuffer bb = null;
		if (buf != null) 
			bb = buf.order(ByteOrder.LITTLE_ENDIAN);
		else
			Log.e(TAG, name + " is NULL");
		return bb;
	}
	
	private void readByteBuffers() {
		ByteBuffer bb = null;
		
		bb = reorderBuffer(getByteBufferForInputXArray(), "InputXArray");
		// The float view shares the native buffer's memory and holds a quarter as many elements.
		// Example: a 64-byte buffer gives 16 floats.
		if (bb != null) bufInputX = bb.asFloatBuffer();
		
        bb = reorderBuffer(getByteBufferForInputYArray(), "InputYArray");
        if (bb != null) bufInputY = bb.asFloatBuffer();
        
        bb = reorderBuffer(getByteBufferForInputEventTypesArray(), "InputEventTypes");
        bufInputEventTypes = bb;
        
        bb = reorderBuffer(getByteBufferForInputPointerIdsArray(), "InputPointerIds");
        bufInputPointerIds = bb;
	}
	
	public void enqueueDeviceEvent(String cbName, String args) {
		enqueueDeviceEventNative(cbName, args);
	}
	
	public void runHandleDeviceEvents() {
		runHandleDeviceEventsNative();
	}
	
	/**
	 * The boolean that native code returns is ignored.
	 */
	public void execNamedCallback(String cbName, String args) {
		execNamedCallbackNative(cbName, args);
	}
	
	/**
	 * A second call does nothing. The flag is set only after initNative returns, so if initNative
	 * throws, the flag stays false.
	 */
	public void initializeNative(int cores, String locale) {
		if (nativeInitialized == false) {
			initNative(assetManager, cores, locale);
			nativeInitialized = true;
		}
	}
	
	public final boolean isInitialized() {
		return nativeInitialized;
	}
	
	/**
	 * Finishes the activity passed to the constructor.
	 */
	private void exitApp() {
		ctx.finish();
	}
	
	/**
	 * Uses the app-specific external files directory when it exists and can be written to.
	 * getExternalFilesDir(null) may return null, for example when storage is not mounted; then the
	 * internal files directory is used.
	 */
	public String getExternalStorageDirectory() {
		if (ctx.getExternalFilesDir(null) != null && ctx.getExternalFilesDir(null).canWrite()) {
			return ctx.getExternalFilesDir(null).getAbsolutePath();
		}
		else 
			return ctx.getFilesDir().getAbsolutePath();
	}
}
