/*
 * Routes integer-keyed events to registered listeners. register appends a listener to the list for
 * a key, creating that list on first use; unregister removes it; dispatch calls every listener in
 * the key's list in registration order, on the calling thread. All three hold the same lock, so
 * listeners run while it is held and registration cannot interleave with a dispatch from another
 * thread. getInstance returns one shared bus, while the public constructor still allows separate
 * ones.
 */
package com.daltaro.utils;

import com.daltaro.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used for loosely coupled event handling.
 */
public class EventBus
{
    private Map<Integer, List<EventListener>> listeners;
    private final Object lock;

    public EventBus()
    {
        listeners = new HashMap<>();
        lock = new Object();
    }

    public static EventBus getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    public void register(int key, final EventListener listener)
    {
        synchronized(lock)
        {
            // No duplicate check is made, so registering the same listener twice for a key makes
            // dispatch call it twice.
            if(listeners.containsKey(key))
            {
                listeners.get(key).add(listener);
            }
            else
            {
                List<EventListener> list = new ArrayList<>();
                list.add(listener);
                listeners.put(key, list);
            }
        }
    }

    public void unregister(int key, final EventListener listener)
    {
        synchronized(lock)
        {
            if(listeners.containsKey(key))
            {
                List<EventListener> list = listeners.get(key);
                // List.remove drops only the first matching entry, so a listener registered twice
                // stays registered once; the key's list is kept in the map even when it becomes
                // empty.
                if(list.contains(listener))
                    list.remove(listener);
            }
        }
    }

    public void dispatch(int key, final EventPayload payload)
    {
        synchronized(lock)
        {
            // A key that was never registered has no list here.
            List<EventListener> list = listeners.get(key);

            if(!AppUtils.isEmpty(list))
            {
                for(final EventListener listener : list)
                    listener.onEvent(key, payload);
            }
        }
    }

    public interface EventListener
    {
        void onEvent(int id, EventPayload payload);
    }

    /**
     * Setters return this so a payload can be built in one chained expression; label and detail
     * have no setters in this class, so they stay null.
     */
    public static class EventPayload
    {
        private String type;
        private String label;
        private String detail;
        private String message;
        private String source;
        private boolean repeatable;
        private boolean sticky;
        private boolean visible = false;

        public EventPayload() { }

        public String getType()
        {
            return type;
        }

        public EventPayload setType(String type)
        {
            this.type = type;
            return this;
        }

        public String getLabel()
        {
            return label;
        }

        public String getDetail()
        {
            return detail;
        }

        public String getMessage()
        {
            return message;
        }

        public EventPayload setMessage(final String message)
        {
            this.message = message;
            return this;
        }

        public String getSource()
        {
            return source;
        }

        public EventPayload setSource(String source)
        {
            this.source = source;
            return this;
        }

        public boolean isVisible()
        {
            return visible;
        }

        public EventPayload setVisible(boolean visible)
        {
            this.visible = visible;
            return this;
        }

        public EventPayload setRepeatable(boolean repeatable)
        {
            this.repeatable = repeatable;
            return this;
        }

        public boolean isRepeatable()
        {
            return repeatable;
        }

        public EventPayload setSticky(boolean sticky)
        {
            this.sticky = sticky;
            return this;
        }

        public boolean isSticky()
        {
            return sticky;
        }
    }

    /**
     * INSTANCE is created when this holder class is first initialized, on the first getInstance
     * call, and class initialization guarantees a single instance across threads.
     */
    private static class InstanceHolder
    {
        private static final EventBus INSTANCE = new EventBus();
    }
}
