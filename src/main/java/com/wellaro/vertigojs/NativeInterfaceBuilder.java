/*
 * Gathers the activity and every service object the native side needs, then builds a
 * NativeInterface in one call. The setters only store values, so their order does not matter, and
 * a repeated call replaces the earlier value. Nothing reaches native code until
 * createNativeInterface. It passes each stored reference to the matching NativeInterface method,
 * then starts the native side with the core count and locale. The required references are checked
 * with assert statements.
 */
package com.wellaro.vertigojs;

import android.app.Activity;
import android.content.res.AssetManager;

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

public class NativeInterfaceBuilder {
	
	/**
	 * Given to the NativeInterface, which uses it to finish the activity and to find storage
	 * paths.
	 */
	private Activity ctx;
	private AudioControl audioControl = null;
	private MainSurfaceView nativeRenderer = null;
	private SplashScreen splashScreen = null;
	private LocalStorage localStorage = null;
	private Billing billing = null;
	private AssetManager assetManager = null;
	private TextInputView textInput = null;
	private Email email = null;
	private DeviceInfo deviceInfo = null; 
	private NativeConnection nativeConnection = null;
	private WebBrowser webBrowser = null;
	/**
	 * Fields without an initializer also start as null.
	 */
	private NativeDialog dialog;
	private Accounts accounts;
	private FacebookEvents facebookEvents;
	private AdjustEvents adjustEvents;
	private Notifications notifications;
	private Messaging messaging;
	/**
	 * Defaults to 1 if setCoresCount is never called.
	 */
	private int coresCount = 1;
	/**
	 * Has no default. If setLocale is never called, null is passed to initNative.
	 */
	private String locale;
	private Vibrator vibrator;
	private RecordVideo recordVideo;
	private Ads ads;

	public void setAudioControl(AudioControl audioControl) {
		this.audioControl = audioControl;
	}
	
	public void setVibrator(Vibrator vibrator) {
		this.vibrator = vibrator;
	}

	public void setRecordVideo(RecordVideo recordVideo) {
		this.recordVideo = recordVideo;
	}

	public void setRenderer(MainSurfaceView renderer) {
		this.nativeRenderer = renderer;
	}
	
	public void setSplashScreen(SplashScreen splashScreen) {
		this.splashScreen = splashScreen;
	}
	
	public void setLocalStorage(LocalStorage localStorage) {
		this.localStorage = localStorage;
	}
	
	public void setBilling(Billing billing) {
		this.billing = billing;
	}
	
	public void setAssetManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}
	
	public void setTextInput(TextInputView textInput) {
		this.textInput = textInput;
	}
	
	public void setEmail(Email email) {
		this.email = email;
	}
	
	public void setDialog(NativeDialog dialog) {
		this.dialog = dialog;
	}

	public void setWebBrowser(WebBrowser webBrowser) {
		this.webBrowser = webBrowser;
	}
	
	public void setAccounts(Accounts accounts) {
		this.accounts = accounts;
	}

	public void setFacebookEvents(FacebookEvents facebookEvents) {
		this.facebookEvents = facebookEvents;
	}

	public void setAdjustEvents(AdjustEvents adjustEvents) {
		this.adjustEvents = adjustEvents;
	}

	public void setNotifications(Notifications notifications) {
		this.notifications = notifications;
	}

	public void setMessaging(Messaging messaging) {
		this.messaging = messaging;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	/**
	 * Returns the stored DeviceInfo, or null if none was set.
	 */
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
	
	/**
	 * Has the same name as the NativeInterface method, but here it only stores the connection.
	 */
	public void setConnectionReference(NativeConnection connection) {
		this.nativeConnection = connection;
	}
	
	public void setCoresCount(int cores) {
		this.coresCount = cores;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public void setAds(Ads ads) {
		this.ads = ads;
	}
	
	/**
	 * Only the activity comes from the constructor. Every other field is set through the setters.
	 */
	public NativeInterfaceBuilder (Activity ctx) {
		this.ctx = ctx;
	}
	
	public NativeInterface createNativeInterface () {
		
		// These checks run only when assertions are enabled. Without them, a missing reference is
		// passed on as null. The locale and core count are not checked.
		assert audioControl != null;
		assert nativeRenderer != null;
		assert splashScreen != null;
		assert localStorage != null; 
		assert billing != null;
		assert textInput != null;
		assert assetManager != null;
		assert email != null;
		assert dialog != null;
		assert deviceInfo != null;
		assert nativeConnection != null;
		assert webBrowser != null;
		assert accounts != null;
		assert adjustEvents != null;
		assert facebookEvents != null;
		assert notifications != null;
		assert messaging != null;
		assert vibrator != null;
		assert recordVideo != null;
		assert ads != null;
		// Each call builds a new NativeInterface, so its once-only guard starts out false every
		// time.
		NativeInterface nativeInterface = new NativeInterface(ctx, assetManager);
		nativeInterface.setAudioReference(audioControl);
		nativeInterface.setRendererReference(nativeRenderer);
		nativeInterface.setSplashScreenReference(splashScreen);
		nativeInterface.setLocalStorageReference(localStorage);
		nativeInterface.setBillingReference(billing);
		nativeInterface.setTextInputReference(textInput);
		nativeInterface.setEmailReference(email);
		nativeInterface.setDialogReference(dialog);
		nativeInterface.setDeviceInfoReference(deviceInfo);
		nativeInterface.setConnectionReference(nativeConnection);
		nativeInterface.setWebBrowserReference(webBrowser);
		nativeInterface.setAccountsReference(accounts);
		nativeInterface.setFacebookEventsReference(facebookEvents);
		nativeInterface.setAdjustEventsReference(adjustEvents);
		nativeInterface.setNotificationsReference(notifications);
		nativeInterface.setMessagingReference(messaging);
		// These three calls go straight to public native methods, with no Java wrapper in between.
		nativeInterface.setVibratorReferenceNative(vibrator);
		nativeInterface.setRecordVideoReferenceNative(recordVideo);
		nativeInterface.setAdsReferenceNative(ads);
		// Runs last, after every reference has been handed over. Because the guard is new,
		// initNative runs on every call to this method.
		nativeInterface.initializeNative(coresCount, locale);
		return nativeInterface;
		
	}

}
