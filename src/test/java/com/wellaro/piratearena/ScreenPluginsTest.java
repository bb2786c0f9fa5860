/*
 * Exercises the audio, on-screen keyboard and dialog plugins that a started GameHost hands out by
 * name through GameHost.ref. Each plugin is driven from the caller's side, and the result is
 * checked on Robolectric shadows or in the engine's recorded output. The main looper is idled
 * after most calls because the checked effects appear only once queued main-thread work has run.
 * GameHost.await polls for work that finishes off the test thread. Private state, such as the
 * sound pool, the loop list and the music map, is read by reflection through field.
 */
package com.wellaro.piratearena;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.text.InputType;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.wellaro.dialog.NativeDialog;
import com.wellaro.keyboard.TextInputView;
import com.wellaro.sound.AudioControl;
import com.wellaro.sound.Sound;
import com.wellaro.sound.SoundRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the engine shows and plays: sound and music, the on-screen keyboard and native dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenPluginsTest {
	/**
	 * Reads a field declared on the owner's runtime class itself; getDeclaredField does not search
	 * superclasses, so a field inherited from a parent class throws NoSuchFieldException here.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void effectsAndMusicPlayFromTheirFilesAndFollowTheAppLifecycle() throws Exception {
		GameHost host = new GameHost().start();
		AudioControl audio = GameHost.ref("Audio");
		// A real temp file gives the sound pool an existing path to load; the shadow pool records
		// each playback by that path.
		String effect = File.createTempFile("hit", ".ogg").getPath();
		audio.loadFX(4, effect);
		assertEquals(effect, audio.getSoundName(4));
		ShadowSoundPool pool = shadowOf((SoundPool) field(field(audio, "currentPool"), "pool"));
		// Playback happens asynchronously, so the play is retried until the shadow pool reports
		// that the path was played.
		GameHost.await(() -> {
			audio.playSound(4);
			return pool.wasPathPlayed(effect);
		});
		// loopSound returns a stream index; the first loop is expected at 0, and after stream 0 is
		// stopped the next loop gets index 0 again.
		assertEquals(0, audio.loopSound(4, 0.5f, 1, 0));
		audio.setStreamVolume(0, 0.2f);
		audio.stopSound(0, 0);
		assertEquals(0, audio.loopSound(4, 0.5f, 1, 0));
		// A loop played without a fade-in fades out from the volume it plays at.
		Sound looping = ((List<Sound>) field(field(audio, "currentPool"), "loopSounds")).get(0);
		GameHost.await(() -> looping.currentVolume == 0.5f);
		// A 1000 ms fade-out is expected to bring volume to 0, while initialVolume stays at 0.5,
		// the volume the loop was started at.
		audio.stopSound(0, 1000);
		GameHost.await(() -> looping.volume == 0f);
		assertEquals(0.5f, looping.initialVolume, 0f);
		// In SoundPool a loop count of -1 repeats forever, so at least one recorded playback of
		// the effect must be a loop.
		assertTrue(pool.getPathPlaybacks(effect).stream().anyMatch(playback -> playback.loop == -1));

		String song = File.createTempFile("theme", ".ogg").getPath();
		// The shadow media player only accepts sources registered with media info; this one is
		// 60000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
		audio.loadMusicTrack("theme", song);
		// Loading finishes on the main looper, so the looper is idled before the player is taken
		// from the music map.
		ShadowLooper.idleMainLooper();
		MediaPlayer player = ((Map<String, MediaPlayer>) field(audio, "musicTracks")).get("theme");
		audio.playMusicTrack("theme", true);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// Pausing the activity must pause the music and resuming must restart it, which ties the
		// music to the activity lifecycle.
		host.controller.pause();
		assertFalse(player.isPlaying());
		host.controller.resume();
		assertTrue(player.isPlaying());
		audio.stopMusicTrack("theme");
		assertFalse(player.isPlaying());
		// Stopping rewinds the track to position 0 rather than only pausing it.
		assertEquals(0, player.getCurrentPosition());
		audio.unloadMusicTrack("theme");
		// Unloading releases the player, which the shadow reports as the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		audio.unloadFX(effect);
		assertEquals(null, audio.getSoundName(4));
		audio.unloadAllAudioAssets();
		assertTrue(((Map<?, ?>) field(audio, "musicTracks")).isEmpty());
		// After the unload, an effect id loaded before it no longer plays what the new pool loads.
		audio.loadFX(5, File.createTempFile("bell", ".ogg").getPath());
		// SparseIntArray.get returns 0 for a missing key, so a nonzero value means the new pool
		// has loaded id 5.
		GameHost.await(() -> ((SparseIntArray) field(audio, "currentSounds")).get(5) != 0);
		audio.pauseAll();
		// The two plays are read straight off the runnable's blocking queue; take waits until each
		// sound is there.
		BlockingQueue<Sound> queued = ((SoundRunnable) field(field(audio, "currentPool"), "soundRunnable")).sounds;
		audio.playSound(4);
		audio.playSound(5);
		// Different pool sound ids show that id 4, loaded before the unload, does not resolve to
		// the sound the new pool loaded for id 5.
		assertFalse(queued.take().soundId == queued.take().soundId);
	}

	@Test
	public void keyboardReportsTextWithinItsLimitThenClosesOrCancels() {
		GameHost host = new GameHost().start();
		TextInputView keyboard = GameHost.ref("TextInput");
		// The limit applies to text set in code too: "abcdef" is expected to show as "abc".
		keyboard.setTextLimit(3);
		keyboard.setIsPasswordField(true);
		keyboard.setText("abcdef");
		ShadowLooper.idleMainLooper();
		// This frame drains pending engine events, so the later frame shows only what the edit
		// produces.
		host.frame();
		keyboard.show();
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = GameHost.find(dialog.getWindow().getDecorView(), EditText.class, view -> true);
		assertTrue(dialog.isShowing());
		assertEquals("abc", field.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
		// Appending a two-char surrogate pair past the limit of 3 is rejected whole; the text
		// stays "abc", and the next frame still reports keyboardTextChanged with "abc".
		field.append("\uD83D\uDE00");
		assertEquals("abc", field.getText().toString());
		assertTrue(host.frame().contains("(keyboardTextChanged, {\"text\":\"abc\",\"name\":\"keyboardTextChanged\"})"));

		// The Done action closes the dialog and reports keyboardClosed.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(host.frame().contains("(keyboardClosed, {\"name\":\"keyboardClosed\"})"));

		keyboard.show();
		ShadowLooper.idleMainLooper();
		long now = SystemClock.uptimeMillis();
		((View) field.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(host.frame().contains("(keyboardCanceled, {\"name\":\"keyboardCanceled\"})"));
	}

	@Test
	public void dialogButtonsCallBackIntoTheEngine() {
		GameHost host = new GameHost().start();
		NativeDialog dialogs = GameHost.ref("Dialog");
		// Clears the recorded engine output, so the checks below see only the callbacks these
		// dialogs cause.
		host.engine.reset();
		dialogs.showConfirmationDialog("Saved", "Game", "OK", 7);
		ShadowLooper.idleMainLooper();
		// The positive button runs the void callback with id 7, the id passed to
		// showConfirmationDialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(host.engineOutput().contains("[engine] execVoidCallbackNative(7)"));

		dialogs.showInputDialog("Name?", "Player", "Go", "name", "Bob", 8);
		ShadowLooper.idleMainLooper();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		// The default "Bob" is replaced before the click, so the string callback with id 8 must
		// carry the edited text "Ann".
		GameHost.find(input.getWindow().getDecorView(), EditText.class, view -> true).setText("Ann");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(host.engineOutput().contains("[engine] execStringCallbackNative(8, Ann)"));

		dialogs.showProgressDialog("Downloading", "Update");
		dialogs.updateProgressDialog(0.456f, "Half");
		ShadowLooper.idleMainLooper();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// 0.456 is expected as progress 46: 0.456 * 100 = 45.6 is rounded up, not truncated to 45.
		assertEquals(46, progress.getProgress());
		// A second show, then a hide, then a modal show must leave the first progress dialog
		// closed and only the modal dialog showing.
		dialogs.showProgressDialog("Unpacking", "Update");
		dialogs.hideProgressDialog();
		dialogs.showModalDialog("Wait", "Connecting");
		ShadowLooper.idleMainLooper();
		assertFalse(progress.isShowing());
		Dialog modal = ShadowDialog.getLatestDialog();
		assertTrue(modal.isShowing());
		dialogs.hideModalDialog();
		ShadowLooper.idleMainLooper();
		assertFalse(modal.isShowing());

		dialogs.showUpdateDialog("New version", "Update");
		ShadowLooper.idleMainLooper();
		// Accepting the update dialog starts a store intent for the app's details page and
		// finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.wellaro.playmayhem", store.getDataString());
		assertTrue(host.activity.isFinishing());
	}
}
