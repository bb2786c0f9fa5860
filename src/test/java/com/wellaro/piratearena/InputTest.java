/*
 * Checks the touch path from the surface view into the engine's shared input buffers, and the
 * InputEventQueue that fills them. The first test sends a down, move and up gesture, runs one
 * native frame and reads back the engine's type, x, y and pointer-id buffers. The second sends a
 * pointer id that the view must reject. The third drives the queue on its own with its own direct
 * buffers. It checks that moves are merged per pointer, that at most 30 events are written per
 * flush, and that a flush waits on the queue's monitor.
 */
package com.wellaro.piratearena;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.wellaro.inputs.InputEventQueue;
import com.wellaro.vertigojs.NativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	/**
	 * Builds a one-pointer event that uses the current uptime as both its down time and its event
	 * time; the last 0 is the meta state.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void touchesReachTheEngineBuffersScaledAndEndedByNone() {
		GameHost host = new GameHost().start();
		MainSurfaceView view = host.view();
		view.initializeSurface();
		// The scale is set before any touch, so each coordinate is multiplied by 0.5 on its way
		// in: (100,60) becomes (50,30) and (120,80) becomes (60,40).
		view.setResolutionScale(0.5f);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 60));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 80));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120, 80));
		// The buffers are read only after the frame callback, so all three touches are sent first
		// and checked after this call.
		view.onNativeFrame();

		NativeInterface engine = host.nativeInterface();
		// NONE in the fourth slot marks where the frame's events end; it carries no coordinates,
		// which is why x, y and id are checked only for the first three slots.
		byte[] types = {InputEventQueue.EVENT_TYPE_DOWN, InputEventQueue.EVENT_TYPE_MOVE, InputEventQueue.EVENT_TYPE_UP, InputEventQueue.EVENT_TYPE_NONE};
		float[] xs = {50, 60, 60};
		float[] ys = {30, 40, 40};
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], engine.bufInputEventTypes.get(i));
			if (i < xs.length) {
				assertEquals(xs[i], engine.bufInputX.get(i), 0f);
				assertEquals(ys[i], engine.bufInputY.get(i), 0f);
				// A one-pointer event from obtain has pointer id 0.
				assertEquals(0, engine.bufInputPointerIds.get(i));
			}
		}
	}

	@Test
	public void pointerIdsPastTheSlotsAreLeftUnconsumed() {
		GameHost host = new GameHost().start();
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		// Id 32 is beyond the pointer slots, so dispatchTouchEvent is expected to return false,
		// leaving the event unconsumed.
		properties.id = 32;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1,
				new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, 0);
		assertFalse(host.view().dispatchTouchEvent(event));
	}

	private static FloatBuffer floats() {
		// A direct little-endian buffer of 33 floats (33 * 4 = 132 bytes), sized to match the
		// 33-byte type and id buffers.
		return ByteBuffer.allocateDirect(33 * 4).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
	}

	@Test
	public void queueKeepsTheLatestMovePerPointerDropsHighIdsAndNeverOverflows() throws Exception {
		InputEventQueue queue = new InputEventQueue();
		FloatBuffer xs = floats();
		FloatBuffer ys = floats();
		ByteBuffer types = ByteBuffer.allocateDirect(33);
		ByteBuffer ids = ByteBuffer.allocateDirect(33);

		queue.addEvent(InputEventQueue.EVENT_TYPE_MOVE, 1, 1, (byte) 2);
		// A second move for pointer 2 before a flush replaces the first in place, so slot 0 ends
		// at (5,6) rather than a second slot being used.
		queue.addEvent(InputEventQueue.EVENT_TYPE_MOVE, 5, 6, (byte) 2);
		// A down for pointer 15 is expected to be dropped: slot 1 after the flush holds NONE, not
		// this event.
		queue.addEvent(InputEventQueue.EVENT_TYPE_DOWN, 7, 7, (byte) 15);
		queue.flushBuffers(xs, ys, types, ids);
		assertEquals(InputEventQueue.EVENT_TYPE_MOVE, types.get(0));
		assertEquals(5f, xs.get(0), 0f);
		assertEquals(6f, ys.get(0), 0f);
		assertEquals(2, ids.get(0));
		assertEquals(InputEventQueue.EVENT_TYPE_NONE, types.get(1));

		// A move after a flush opens a new slot instead of rewriting the flushed one.
		queue.addEvent(InputEventQueue.EVENT_TYPE_MOVE, 9, 9, (byte) 2);
		assertFalse(queue.isEmpty());

		// Forty downs on top of the pending move: slot 0 holds the move, slots 1 to 29 hold the
		// first 29 downs, and slot 30 holds NONE. The 33-slot buffers are therefore never written
		// past index 30.
		for (int i = 0; i < 40; i++) {
			queue.addEvent(InputEventQueue.EVENT_TYPE_DOWN, i, i, (byte) 1);
		}
		queue.flushBuffers(xs, ys, types, ids);
		assertEquals(InputEventQueue.EVENT_TYPE_MOVE, types.get(0));
		assertEquals(InputEventQueue.EVENT_TYPE_DOWN, types.get(29));
		assertEquals(InputEventQueue.EVENT_TYPE_NONE, types.get(30));

		// A flush on the engine's thread waits while an add on the UI thread holds the queue.
		Thread flush = new Thread(() -> queue.flushBuffers(xs, ys, types, ids));
		// Holding the queue's own monitor here, as an add does; the flush thread is still alive
		// after 300 ms only if flushBuffers synchronizes on this same object.
		synchronized (queue) {
			flush.start();
			flush.join(300);
			assertTrue(flush.isAlive());
		}
		// Once the monitor is released the flush can finish; joining without a timeout keeps the
		// thread from outliving the test.
		flush.join();
	}
}
