/*
 * Starts the game through GameHost and drives each device plugin the engine holds, fetching each
 * by name with GameHost.ref and checking the Android side through Robolectric shadows. Events
 * bound for the engine are checked in the text a frame prints. Side effects are checked directly:
 * shared preferences, started intents, the vibrator's duration, dialog visibility, registered
 * receivers and files on disk.
 */
package com.wellaro.piratearena;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.wellaro.LocalStorage;
import com.wellaro.connection.NativeConnection;
import com.wellaro.deviceinfo.DeviceInfo;
import com.wellaro.email.Email;
import com.wellaro.renderer.SplashScreen;
import com.wellaro.vertigojs.AndroidFileUtils;
import com.wellaro.webbrowser.WebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plugins that the engine calls for the device: splash, storage, vibration, device info,
 * connectivity, mail, browser and files.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {
	@Test
	public void splashScreenShowsTheMessageAndFadesOutOnHide() {
		new GameHost().start();
		SplashScreen splash = GameHost.ref("SplashScreen");
		// The splash dialog is shown during start, so the latest dialog is the splash.
		Dialog dialog = ShadowDialog.getLatestDialog();
		splash.setMessage("Loading 50%");
		// Searches the dialog's whole view tree for the TextView that shows the message.
		TextView message = GameHost.find(dialog.getWindow().getDecorView(), TextView.class, view -> "Loading 50%".contentEquals(view.getText()));
		assertTrue(message.getTypeface() != null);
		splash.hide();
		// hide starts a fade instead of dismissing, so the dialog closes only after the looper
		// advances 1500 ms.
		assertTrue(dialog.isShowing());
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void localStorageKeepsValuesInTheDefaultPreferencesAndReadsFiles() throws Exception {
		GameHost host = new GameHost().start();
		LocalStorage storage = GameHost.ref("LocalStorage");
		storage.setData("level", "7");
		// Values are kept in the app's default shared preferences, so they can be read there
		// directly.
		assertEquals("7", android.preference.PreferenceManager.getDefaultSharedPreferences(host.activity).getString("level", null));
		assertEquals("7", storage.getData("level"));
		assertTrue(storage.has("level"));
		storage.removeData("level");
		assertNull(storage.getData("level"));
		storage.setData("a", "1");
		storage.clearData();
		assertFalse(storage.has("a"));

		File file = File.createTempFile("save", ".bin");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		ByteBuffer data = storage.readFile(file.getPath());
		// readFile returns a direct buffer that holds the whole file, three bytes remaining for
		// three written; a missing file gives null rather than an exception.
		assertTrue(data.isDirect());
		assertEquals(3, data.remaining());
		assertEquals(3, data.get(2));
		assertNull(storage.readFile(file.getPath() + ".missing"));
	}

	@Test
	public void vibratesForThreeHundredMilliseconds() {
		new GameHost().start();
		GameHost.<com.wellaro.vibrator.Vibrator>ref("Vibrator").vibrate();
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
		// vibrate uses a fixed 300 ms, read back from the shadow of the system vibrator.
		assertEquals(300, vibrator.getMilliseconds());
	}

	@Test
	public void deviceInfoIsReadyOnceTheDeviceIdIsKnownAndExposesItsFields() throws Exception {
		GameHost host = new GameHost().start();
		String frames = host.frameUntil("deviceReady");
		// Splitting on the marker and subtracting one counts how often it occurs:
		// "a(deviceReady,b" splits into 2 parts, which is 1 event across all the frames seen.
		assertEquals(1, frames.split("\\(deviceReady,").length - 1);
		DeviceInfo info = GameHost.ref("DeviceInfo");
		String json = info.getJSON();
		assertTrue(json, json.matches(".*\"openUDID\":\"[^\"]+\".*"));
		assertTrue(json.contains("\"screenWidth\":" + info.getScreenWidth()));
		assertFalse(json.contains("displayMetrics"));
		assertEquals(android.os.Build.MODEL, info.getDeviceModel());
		assertEquals(android.os.Build.VERSION.RELEASE, info.getOSVersion());
	}

	@Test
	public void connectivityChangesReachTheEngine() {
		GameHost host = new GameHost().start();
		host.frame();
		host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		ShadowLooper.idleMainLooper();
		assertTrue(host.frame().contains("(connectivityChanged, {\"online\":false,\"name\":\"connectivityChanged\"})"));
		host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(host.frame().contains("connectivityChanged"));

		ConnectivityManager manager = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NativeConnection connection = GameHost.ref("Connection");
		// isWiFi answers 1 or 0 rather than a boolean, following the Wi-Fi state the connectivity
		// manager reports.
		assertEquals(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() ? 1 : 0, connection.isWiFi());

		// Once the activity is destroyed, its receiver no longer takes the broadcasts.
		host.controller.pause().stop().destroy();
		assertTrue(shadowOf(host.activity.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
	}

	@Test
	public void emailOpensTheMailComposer() {
		GameHost host = new GameHost().start();
		host.frame();
		GameHost.<Email>ref("Email").sendEmail("help@example.com", "Hi", "Body");
		Intent mail = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help%40example.com", mail.getDataString());
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The event's result is the string "1" when the composer started.
		assertTrue(host.frame().contains("(emailDialogOpen, {\"result\":\"1\",\"name\":\"emailDialogOpen\"})"));
	}

	@Test
	public void theBrowserOpensTheUrl() {
		GameHost host = new GameHost().start();
		GameHost.<WebBrowser>ref("WebBrowser").openURL("https://example.com/news");
		Intent browser = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/news", browser.getDataString());
	}

	@Test
	public void filesForTheEngineAreReadAndTheAppExits() throws Exception {
		GameHost host = new GameHost().start();
		File saved = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), "one\ntwo".getBytes());
		// readFileFromDisk reads relative to external storage and ends every line with a newline,
		// so "one\ntwo" comes back with a trailing newline; a missing file gives "".
		assertEquals("one\ntwo\n", AndroidFileUtils.readFileFromDisk("notes.txt"));
		assertEquals("", AndroidFileUtils.readFileFromDisk("absent.txt"));
		// readFileToString reads the path through the activity's context; an absent path gives ""
		// instead of an exception.
		assertTrue(AndroidFileUtils.readFileToString("fonts/default.ttf", host.activity).length() > 0);
		assertEquals("", AndroidFileUtils.readFileToString("absent.txt", host.activity));

		assertTrue(new File(host.nativeInterface().getExternalStorageDirectory()).canWrite());
		// exitApp is not public, so it is called through reflection with setAccessible; it
		// finishes the activity.
		Method exitApp = host.nativeInterface().getClass().getDeclaredMethod("exitApp");
		exitApp.setAccessible(true);
		exitApp.invoke(host.nativeInterface());
		assertTrue(host.activity.isFinishing());
	}
}
