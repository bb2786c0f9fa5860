package com.wellaro.piratearena;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.wellaro.vertigojs.NativeInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the game runs on in tests: the store's billing service installed, the activity made
 * by Robolectric as the launcher does, and what the engine stand-in prints kept for reading.
 */
public class GameHost {
	public static final ComponentName STORE = new ComponentName("com.android.vending", InAppBillingService.class.getName());

	public final ByteArrayOutputStream engine = new ByteArrayOutputStream();
	public ActivityController<RoborangersActivity> controller;
	public RoborangersActivity activity;

	public GameHost() {
		this(new InAppBillingService().onBind(null));
	}

	/** A test may hand in its own store binder. */
	public GameHost(IBinder store) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(STORE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addIntentFilterForService(STORE, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(STORE, store);
		ClaimServer.install();
		final PrintStream console = System.out;
		System.setOut(new PrintStream(engine, true) {
			@Override
			public void println(String line) {
				console.println(line);
				super.println(line);
			}
		});
	}

	public GameHost start(Intent intent) {
		controller = Robolectric.buildActivity(RoborangersActivity.class, intent).setup();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
		return this;
	}

	public GameHost start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), RoborangersActivity.class));
	}

	public MainSurfaceView view() {
		return (MainSurfaceView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	public NativeInterface nativeInterface() {
		return view().getNativeInterface();
	}

	/** One engine frame: the queued events go to the engine. */
	public String frame() {
		engine.reset();
		view().onNativeFrame();
		return engine.toString();
	}

	public String engineOutput() {
		return engine.toString();
	}

	@SuppressWarnings("unchecked")
	public static <T> T ref(String name) {
		return (T) Engine.reference(name);
	}

	/** The first view of the type below root that the test accepts. */
	public static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> accepted) {
		if (type.isInstance(root) && accepted.test(type.cast(root))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, accepted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, for work that other threads finish. */
	public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** Frames until the engine receives the text. */
	public String frameUntil(String expected) throws Exception {
		final StringBuilder seen = new StringBuilder();
		await(() -> seen.append(frame()).indexOf(expected) >= 0);
		return seen.toString();
	}
}
