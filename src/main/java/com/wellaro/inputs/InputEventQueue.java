/*
 * Buffers touch events from input callbacks so another thread can take them in one batch. addEvent
 * stores each event in parallel arrays and merges back-to-back moves of the same pointer into one
 * slot. flushBuffers copies the batch plus a trailing NONE marker into NIO buffers, then resets
 * the queue. Both methods lock on the instance.
 */
package com.wellaro.inputs;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class InputEventQueue {
	private final int MAX_NUM_OF_POINTERS = 15;
	private final int MAX_EVENTS = 32;

    public static final byte EVENT_TYPE_NONE = 0;
    public static final byte EVENT_TYPE_DOWN = 1;
    public static final byte EVENT_TYPE_UP = 2;
    public static final byte EVENT_TYPE_MOVE = 3;

    private byte[] pointerIds;
    private byte[] eventTypes;
    private float[] xs;
    private float[] ys;

    private int count;

    /**
     * Indexed by pointer id, this holds the slot and type of each pointer's latest stored event.
     */
    private EventInfo[] lastIds;

    public InputEventQueue() {
        pointerIds = new byte[MAX_EVENTS + 1];
        eventTypes = new byte[MAX_EVENTS + 1];
        xs = new float[MAX_EVENTS + 1];
        ys = new float[MAX_EVENTS + 1];

        count = 0;

        lastIds = new EventInfo[MAX_NUM_OF_POINTERS];

        for (int i = 0; i < MAX_NUM_OF_POINTERS; i++) {
            lastIds[i] = new EventInfo();
        }
    }

	public void addEvent(byte eventType, float x, float y, byte pointerId) {
        synchronized (this) {
            // Events are silently dropped for pointer ids of 15 or above, or once count reaches
            // 32.
            if (pointerId <= MAX_NUM_OF_POINTERS - 1 && count <= MAX_EVENTS - 1) {
                // If no other event of this pointer came since its last move, the move is
                // overwritten in place. Two moves of pointer 2 then use one slot, holding the
                // newest position.
                if (eventType == EVENT_TYPE_MOVE && lastIds[pointerId].eventType == EVENT_TYPE_MOVE) {
                    int id = lastIds[pointerId].eventId;

                    xs[id] = x;
                    ys[id] = y;
                } else {
                    int id = count;

                    eventTypes[id] = eventType;
                    xs[id] = x;
                    ys[id] = y;
                    pointerIds[id] = pointerId;

                    lastIds[pointerId].eventId = id;
                    lastIds[pointerId].eventType = eventType;

                    // Count stops at 30, so once it gets there each further new event overwrites
                    // slot 30. This leaves room in the 33-entry arrays for the terminator.
                    if (count < MAX_EVENTS - 2) {
                        count++;
                    }
                }
            }
        }
	}

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * The output buffers must take count+1 entries (at most 31). Three stored events give four
     * entries, the last of type NONE.
     */
    public synchronized void flushBuffers(FloatBuffer bufX, FloatBuffer bufY, ByteBuffer bufEventTypes, ByteBuffer bufPointerIds) {
        // Mark the final event
        eventTypes[count] = EVENT_TYPE_NONE;

        // Count the final event in the total tally
        count++;

        // Copy buffer events to output buffers
        bufX.rewind();
        bufX.put(xs, 0, count);

        bufY.rewind();
        bufY.put(ys, 0, count);

        bufEventTypes.rewind();
        bufEventTypes.put(eventTypes, 0, count);

        bufPointerIds.rewind();
        bufPointerIds.put(pointerIds, 0, count);

        // Reset internals
        count = 0;

        // Clearing the types makes the first move after a flush take a new slot instead of reusing
        // a stale eventId.
        for (int i = 0; i < MAX_NUM_OF_POINTERS; i++) {
            lastIds[i].eventType = EVENT_TYPE_NONE;
        }
    }

	private class EventInfo {
		public int eventType = EVENT_TYPE_NONE;
		public int eventId = 0;
	}
}
