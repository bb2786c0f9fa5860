/*
 * Hosts the game. onCreate builds each platform plugin, passes them to a NativeInterfaceBuilder
 * and creates a MainSurfaceView, which builds the NativeInterface from that builder. Plugins and
 * UI callbacks reach the game by appending DeviceEvent objects to one synchronized list, which the
 * view drains each frame. Lifecycle callbacks go to the plugins, the local notifications plugin
 * and the NativeInterface, and surface callbacks pass the Surface to that interface. The
 * activityStarting flag stops onStart from showing the splash screen a second time on the first
 * launch.
 */
package com.wellaro.piratearena;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.wellaro.LocalStorage;
import com.wellaro.accounts.Accounts;
import com.wellaro.adjust.AdjustEvents;
import com.wellaro.ads.Ads;
import com.wellaro.billing.Billing;
import com.wellaro.connection.NativeConnection;
import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventBackButton;
import com.wellaro.deviceevents.EventOfferCrate;
import com.wellaro.deviceinfo.DeviceInfo;
import com.wellaro.dialog.NativeDialog;
import com.wellaro.email.Email;
import com.wellaro.facebook.FacebookEvents;
import com.wellaro.keyboard.TextInputView;
import com.wellaro.messaging.Messaging;
import com.wellaro.notifications.Notifications;
import com.wellaro.offercrate.IOfferCrateResultHandler;
import com.wellaro.offercrate.OfferCrate;
import com.wellaro.offercrate.OfferCrateResult;
import com.wellaro.recordVideo.RecordVideo;
import com.wellaro.renderer.SplashScreen;
import com.wellaro.sound.AudioControl;
import com.wellaro.vertigojs.NativeInterface;
import com.wellaro.vertigojs.NativeInterfaceBuilder;
import com.wellaro.vibrator.Vibrator;
import com.wellaro.webbrowser.WebBrowser;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RoborangersActivity extends FragmentActivity implements SurfaceHolder.Callback {

	private SplashScreen splashScreen;
	private MainSurfaceView view;
	/**
	 * Shared with most plugins and with the view; the synchronized wrapper guards single adds, and
	 * code that iterates it locks the list itself.
	 */
	private List<DeviceEvent> deviceEventsQueue = Collections.synchronizedList(new ArrayList<DeviceEvent>());
	private Billing billing;
	private TextInputView textInput;
	private Accounts accounts;
	private Notifications notifications;
	private Messaging messaging;
	private RecordVideo recordVideo;
	private AudioControl audioControl;
	private Vibrator vibrator;
	private AssetManager assetManager;
	/**
	 * True from onCreate until the first onResume; onStart reads it to decide whether to show the
	 * splash screen again.
	 */
	private boolean activityStarting = true;
	private AdjustEvents adjustEvents;
	private FacebookEvents facebookEvents;
	private Ads ads;
	private NativeConnection connection;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Crash reporting, including native crashes, is set up before the rest of the setup runs.
		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

		RoborangersApp.localNotificationsPlugin.onCreate(this, savedInstanceState);
		
		// The same DeviceInfo is later handed to the builder, and MainSurfaceView reads its
		// display metrics from there.
		DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext(), getWindowManager(), deviceEventsQueue);
		
		splashScreen = new SplashScreen(this);
		splashScreen.show();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		audioControl = new AudioControl(this);
		vibrator = new Vibrator(this);
		billing = new Billing(this, deviceEventsQueue);
		textInput = new TextInputView(this, deviceEventsQueue);
		accounts = new Accounts(this, deviceEventsQueue);
		adjustEvents = new AdjustEvents();
		facebookEvents = new FacebookEvents(this, deviceEventsQueue);
		notifications = new Notifications(this, deviceEventsQueue);
		messaging = new Messaging(this, deviceEventsQueue);
		// Accounts is created first because its Google API client is passed in here.
		recordVideo = new RecordVideo(this, accounts.getGoogleApiClient(), deviceEventsQueue);
		assetManager = getResources().getAssets();
		ads = new Ads(this, deviceEventsQueue);
		Email email = new Email(this, deviceEventsQueue);
		WebBrowser webBrowser = new WebBrowser(this);
		NativeDialog dialog = new NativeDialog(this, deviceEventsQueue);
		
		NativeInterfaceBuilder nativeInterfaceBuilder = new NativeInterfaceBuilder(this);
		nativeInterfaceBuilder.setAudioControl(audioControl);
		nativeInterfaceBuilder.setVibrator(vibrator);
		nativeInterfaceBuilder.setSplashScreen(splashScreen);
		nativeInterfaceBuilder.setLocalStorage(new LocalStorage(this));
		nativeInterfaceBuilder.setBilling(billing);
		nativeInterfaceBuilder.setTextInput(textInput);
		nativeInterfaceBuilder.setAssetManager(assetManager);
		nativeInterfaceBuilder.setEmail(email);
		nativeInterfaceBuilder.setWebBrowser(webBrowser);
		nativeInterfaceBuilder.setDialog(dialog);
		nativeInterfaceBuilder.setDeviceInfo(deviceInfo);
		nativeInterfaceBuilder.setAccounts(accounts);
		nativeInterfaceBuilder.setAdjustEvents(adjustEvents);
		nativeInterfaceBuilder.setFacebookEvents(facebookEvents);
		nativeInterfaceBuilder.setNotifications(notifications);
		nativeInterfaceBuilder.setMessaging(messaging);
		nativeInterfaceBuilder.setRecordVideo(recordVideo);
		// Kept as a field because onDestroy has to shut the connection down.
		connection = new NativeConnection(this, deviceEventsQueue);
		nativeInterfaceBuilder.setConnectionReference(connection);
		nativeInterfaceBuilder.setAds(ads);
		// Must come after every builder setter, since this constructor calls
		// createNativeInterface; the core count and the default locale string go to the builder.
		view = new MainSurfaceView(this, deviceEventsQueue, nativeInterfaceBuilder, Runtime.getRuntime().availableProcessors(), Locale.getDefault().toString());

		// Registers this activity for surface callbacks, which forward the Surface to the native
		// interface.
		view.getHolder().addCallback(this);
		
		layout.addView(view);
		
		setContentView(layout);
		
		// The mask covers FORCE_NOT_FULLSCREEN too, so that flag is cleared while FULLSCREEN is
		// set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		NativeDialog.setFullScreenMode(getWindow());
		
		// Check if this activity has been created by tapping on a local or remote notification.
		Intent createIntent = getIntent();
		// With no extras nothing is saved; with extras but no "name" extra, getStringExtra yields
		// null and that null is passed on.
		if(createIntent != null && createIntent.getExtras() != null) {
			notifications.saveStartupNotificationName(createIntent.getStringExtra("name"));
		}
		
		activityStarting = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Plugins are shut down first and the native interface last.
		billing.onDestroy();
		splashScreen.hide();
		
		Log.v("Vertigo", "Exiting activity");
		
		// Destroy remaining plugins
		RoborangersApp.localNotificationsPlugin.onDestroy();
		notifications.onDestroy();
		messaging.onDestroy();
		connection.onDestroy();
		
		NativeInterface nativeInterface = view.getNativeInterface();
		if (nativeInterface != null)
		{
			nativeInterface.onDestroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		RoborangersApp.localNotificationsPlugin.onStart();
		
		NativeInterface nativeInterface = view.getNativeInterface();
		if (nativeInterface != null)
		{
			nativeInterface.onStart();
		}
		
		// On the first start the splash screen is already shown by onCreate.
		if (!activityStarting)
		{
			splashScreen.show();
		}

		accounts.onStart();
		messaging.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		accounts.onStop();
		messaging.onStop();
		
		RoborangersApp.localNotificationsPlugin.onStop();

		NativeInterface nativeInterface = view.getNativeInterface();
		if (nativeInterface != null)
		{
			nativeInterface.onStop();
		}
	}

	@Override
	protected void onPause() {

		// Audio is paused and disabled before super.onPause; onResume undoes this in reverse
		// order, enabling and then resuming.
		audioControl.pauseAll();
		audioControl.setEnabled(false);
		
		// Hiding the text input here means the keyboard is not left open while the activity is
		// paused.
		textInput.hide();
		
		super.onPause();

		RoborangersApp.localNotificationsPlugin.onPause();
		
		NativeInterface nativeInterface = view.getNativeInterface();
		if (nativeInterface != null)
		{
			nativeInterface.onPause();
		}
		messaging.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes the activity; the game gets an
		// EventBackButton on a later frame.
		deviceEventsQueue.add(new EventBackButton());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result goes to all three handlers, with no filtering by requestCode here.
		accounts.onActivityResult(requestCode, resultCode, data);
		
		billing.onActivityResult(requestCode, resultCode, data);

		RoborangersApp.localNotificationsPlugin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Update the intent of the Activity, in case we are launched from a notification.
		setIntent(intent);

		RoborangersApp.localNotificationsPlugin.onNewIntent(intent);
		
		// A null name is skipped here, while onCreate passes it on.
		if(intent != null && intent.getExtras() != null) {
			String name = intent.getStringExtra("name");
			if(name != null) {
				notifications.saveStartupNotificationName(name);
			}
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Any exception from the launch, such as no activity matching the intent, is swallowed, so
		// the caller gets neither a result nor a crash.
		try {
			super.startActivityForResult(intent, requestCode);
		} catch(Exception ex) {
			// Unable to directly call startActivityForResult
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only eligible or claimed results become an EventOfferCrate carrying the campaign id;
		// errors are just logged.
		OfferCrate.onResume("mayhem",
		                    getApplicationContext(),
		                    getIntent(),
		                    new IOfferCrateResultHandler() {

			@Override
			public void onOfferCrateResult(final OfferCrateResult result) {
				if(result.isEligible || result.isClaimed) {
					// runOnUiThread adds the event on the UI thread, whichever thread ran the
					// callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							deviceEventsQueue.add(new EventOfferCrate(result.campaignId));
						}
					});
				}
			}

			@Override
			public void onOfferCrateError(String error) {
				Log.e("Vertigo", "OfferCrate Error: " + error);
			}
		});

		// Cancel the possible notifications that are in the drawer
		final NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, on every resume.
		mgr.cancelAll();

		audioControl.setEnabled(true);
		audioControl.resumeAll();

		accounts.onResume();
		messaging.onResume();

		// From here on, a later onStart shows the splash screen again.
		if (activityStarting)
		{
			activityStarting = false;
		}
		
		RoborangersApp.localNotificationsPlugin.onResume();
		
		NativeInterface nativeInterface = view.getNativeInterface();
		if (nativeInterface != null)
		{
			nativeInterface.onResume();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive flags exist only from API 19 on, and they are applied again every time focus
		// returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus)
		{
			// Restore sticky immersive mode when the window regains focus.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	        int height) {
		// Only a surface at least as wide as it is tall is passed on: 1920x1080 is forwarded and
		// 1080x1920 is ignored.
		if(height <= width)
		{
			view.getNativeInterface().renderingSurfaceChanged(holder.getSurface());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Passes null when the surface goes away, matching what surfaceChanged passes for a live
		// one.
		view.getNativeInterface().renderingSurfaceChanged(null);
	}

	/**
	 * RecordVideo was built with the same Google API client, and this relays that client's
	 * connection to it.
	 */
	public void onGoogleApiClientConnected() {
		recordVideo.onGoogleApiClientConnected();
	}
}
