/*
 * Buffers up to fifty device events in a fixed array: queueEvent appends, iteration walks the
 * events queued so far, and reset empties the buffer once they are handled.
 */
package com.wellaro.deviceevents;

import java.util.Iterator;

public class DeviceEventsQueue implements Iterable<DeviceEvent> {
    private final int MAX_EVENTS = 50;
    private DeviceEvent[] events = new DeviceEvent[MAX_EVENTS];
    private int lastId = 0;

    public Object lock;

    public void queueEvent(DeviceEvent event) {
        // Once fifty events are held, further events are dropped until reset.
        if(lastId < MAX_EVENTS){
            events[lastId] = event;
            lastId++;
        }
    }

    public boolean isEmpty() {
        return lastId == 0;
    }

    /**
     * Call when processed
     */
    public void reset(){
        // Old references stay in the array until later queueEvent calls overwrite them.
        lastId = 0;
    }

    @Override
    public Iterator<DeviceEvent> iterator() {
        return new DeviceEventsIterator();
    }

    private class DeviceEventsIterator implements Iterator<DeviceEvent> {
        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < lastId;
        }

        @Override
        public DeviceEvent next() {
            DeviceEvent event = null;

            // Past the end, next returns null rather than throwing.
            if (index < lastId){
                event = events[index];
                index++;
            }

            return event;
        }

        @Override
        public void remove() {
        }
    }
}
