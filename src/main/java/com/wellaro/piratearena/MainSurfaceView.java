/*
 * Turns touches on a SurfaceView into scaled pointer events and hands them, with queued device
 * events, to a NativeInterface once per frame. The constructor sets this view, the core count and
 * the locale on the supplied NativeInterfaceBuilder, then builds the interface from it.
 * dispatchTouchEvent adds down, move and up events to an InputEventQueue. onNativeFrame first
 * forwards and clears the shared device event list, then flushes the input queue into the
 * interface's input buffers, draining each queue inside a synchronized block on that queue.
 */
package com.wellaro.piratearena;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventNamedCallback;
import com.wellaro.deviceinfo.DeviceInfo;
import com.wellaro.inputs.InputEventQueue;
import com.wellaro.vertigojs.NativeInterface;
import com.wellaro.vertigojs.NativeInterfaceBuilder;

import java.util.List;

public class MainSurfaceView extends SurfaceView {
	
	/**
	 * Pointer ids index activePointers directly, so ids of 32 or more are dropped to stay inside
	 * the array.
	 */
	private static byte NUM_POINTERS = 32;
	
	private int coresCount;
	/**
	 * Starts at 0, so the first move batch always passes the 32 ms check.
	 */
	private long lastTimeDispatched = 0;

	private List<DeviceEvent> deviceEventsQueue;
	/**
	 * Holds the scaled position each pointer had when it went down, and is null once it is up;
	 * move events read it but never update it.
	 */
	private PointF[] activePointers = new PointF[NUM_POINTERS];
	
	private DisplayMetrics displayMetrics;
	private NativeInterface nativeInterface;
	private InputEventQueue inputEventQueue;
	/**
	 * Multiplies every raw touch coordinate before queueing; with 0.5, a touch at x=800 is queued
	 * as x=400.
	 */
	private float resolutionScale = 1.0f;
	
	/**
	 * Display metrics come from the builder's DeviceInfo, so the builder must already hold one.
	 * The renderer, core count and locale are set before createNativeInterface so the built
	 * interface receives them.
	 */
	MainSurfaceView(Context context, List<DeviceEvent> deviceEventsQueue, NativeInterfaceBuilder nativeInterfaceBuilder, int coresCount, String language) {
		super(context);
		this.coresCount = coresCount;
		
		inputEventQueue = new InputEventQueue();
		
		this.deviceEventsQueue = deviceEventsQueue;
		DeviceInfo deviceInfo = nativeInterfaceBuilder.getDeviceInfo();
		displayMetrics = deviceInfo.getDisplayMetrics();
		
		nativeInterfaceBuilder.setRenderer(this);
		nativeInterfaceBuilder.setCoresCount(coresCount);
		nativeInterfaceBuilder.setLocale(language);
		
		nativeInterface = nativeInterfaceBuilder.createNativeInterface();
	}

	/**
	 * Returns false for pointer ids of 32 or more and for throttled moves, and true otherwise; for
	 * down and up actions getActionIndex picks the pointer that changed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		int pointerIndex = event.getActionIndex();
		byte pointerId = (byte) event.getPointerId(pointerIndex);
		if(pointerId >= NUM_POINTERS) {
			return false;
		}
		
		final int actionType = event.getActionMasked();
		switch(actionType) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			float vX = event.getX(pointerIndex) * resolutionScale;
			float vY = event.getY(pointerIndex) * resolutionScale;
			activePointers[pointerId] = new PointF(vX, vY);
			inputEventQueue.addEvent(InputEventQueue.EVENT_TYPE_DOWN, vX, vY, pointerId);
			break;
		case MotionEvent.ACTION_MOVE:
			// Move events are sent at most once every 32 ms
			if(coresCount == 1 && System.currentTimeMillis() - lastTimeDispatched < 32) {
				return false;
			}
			if((System.currentTimeMillis() - lastTimeDispatched) < 32) {
				return false;
			}
			// One MOVE event carries every active pointer, so each is checked on its own.
			int size = event.getPointerCount();
			for(int i = 0; i < size; ++i) {
				byte multiTouchPointerId = (byte) event.getPointerId(i);
				PointF oldPointerPosition = activePointers[multiTouchPointerId];
				assert(oldPointerPosition != null);
				float vmX = event.getX(i) * resolutionScale;
				float vmY = event.getY(i) * resolutionScale;
				// A pointer is queued only when its scaled position differs from its stored down
				// position, so one resting exactly where it went down adds nothing.
				if (oldPointerPosition.x != vmX || vmY != oldPointerPosition.y) {
					inputEventQueue.addEvent(InputEventQueue.EVENT_TYPE_MOVE, vmX, vmY, multiTouchPointerId);
				}
			}
			// The time is taken after the batch, so the next batch must wait 32 ms from here.
			lastTimeDispatched = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			float evX = event.getX(pointerIndex) * resolutionScale;
			float evY = event.getY(pointerIndex) * resolutionScale;
			// The slot is freed before the UP is queued, and ACTION_CANCEL is reported as an UP as
			// well.
			activePointers[pointerId] = null;
			inputEventQueue.addEvent(InputEventQueue.EVENT_TYPE_UP, evX, evY, pointerId);
			break;
		}
		
		return true;
	}
	
	NativeInterface getNativeInterface() {
		return nativeInterface;
	}
	
	public void initializeSurface() {
		nativeInterface.bindBuffers();
	}
	
	public void onNativeFrame() {
		handleDeviceEvents();
		handleInputEvents();		
	}
	
	private void handleDeviceEvents() {
		// Until the native side reports it is initialized, nothing is forwarded and events keep
		// collecting in the list.
		if(!deviceEventsQueue.isEmpty() && nativeInterface != null && nativeInterface.isInitializedNative()) {
			// Iterating a synchronized list requires holding its monitor, and the lock also keeps
			// other threads from adding between the loop and clear, so no event is lost.
			synchronized(deviceEventsQueue) {
				for(DeviceEvent ev : deviceEventsQueue) {
					nativeInterface.enqueueDeviceEvent(ev.getName(), ev.getArgs());
				}
				deviceEventsQueue.clear();
			}

			// Runs once per frame that had device events, after all of them are enqueued.
			nativeInterface.runHandleDeviceEvents();
		}
	}

	private void handleInputEvents() {
		synchronized(inputEventQueue) {
			// This check uses isInitialized, whereas device events wait for isInitializedNative.
			if(!inputEventQueue.isEmpty() && nativeInterface.isInitialized()) {
				inputEventQueue.flushBuffers(nativeInterface.bufInputX, nativeInterface.bufInputY,
					nativeInterface.bufInputEventTypes, nativeInterface.bufInputPointerIds);
			}
		}
	}
	
	public void queueNamedCallbackEvent(String callbackName) {
		// Callable from any thread, since the shared list handles single adds itself; the event is
		// forwarded on a later frame.
		deviceEventsQueue.add(new EventNamedCallback(callbackName));
	}

	/**
	 * These four getters read the DisplayMetrics captured once in the constructor.
	 */
	public int getScreenWidth() {
		return displayMetrics.widthPixels;
	}
	
	public int getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	public float getScreenDPIX() {
		return displayMetrics.xdpi;
	}
	public float getScreenDPIY() {
		return displayMetrics.ydpi;
	}

	public void setResolutionScale(float scale) {
		resolutionScale = scale;
	}
}
