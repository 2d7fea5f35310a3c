// Stand-in for com.sileria.util.TypedEventDispatcher (Sileria utilities, not served): keeps listeners per event type; a null event means every event.
package com.sileria.util;

public class TypedEventDispatcher<L, E> {

    /** The registered (event, listener) pairs. */
    protected final ListenerList listeners = new ListenerList();

    private final Class<L> listenerType;

    public TypedEventDispatcher(Class<L> listenerType) {
        this.listenerType = listenerType;
    }

    /** Registers the listener for one event. */
    public void addListener(L listener, E event) {
        if (listener != null) {
            listeners.add(event, listenerType.cast(listener));
        }
    }

    /** Removes the listener's registration for that event. */
    public void removeListener(L listener, E event) {
        listeners.remove(event, listener, false);
    }

    /** Removes every registration of the listener. */
    public void removeListener(L listener) {
        listeners.remove(null, listener, true);
    }

    /**
     * The pairs as one array: event at even indices, its listener right after. The array is
     * replaced, never changed, on each add or remove, so callers can walk it while listeners
     * come and go.
     */
    public static final class ListenerList {

        private static final Object[] EMPTY = new Object[0];

        private volatile Object[] list = EMPTY;

        public Object[] getListenerList() {
            return list;
        }

        synchronized void add(Object event, Object listener) {
            Object[] old = list;
            Object[] now = new Object[old.length + 2];
            System.arraycopy(old, 0, now, 0, old.length);
            now[old.length] = event;
            now[old.length + 1] = listener;
            list = now;
        }

        synchronized void remove(Object event, Object listener, boolean anyEvent) {
            if (listener == null) {
                return;
            }
            Object[] old = list;
            Object[] now = new Object[old.length];
            int n = 0;
            for (int i = 0; i < old.length; i += 2) {
                boolean match = old[i + 1] == listener && (anyEvent || old[i] == event);
                if (!match) {
                    now[n++] = old[i];
                    now[n++] = old[i + 1];
                }
            }
            if (n != old.length) {
                Object[] trimmed = new Object[n];
                System.arraycopy(now, 0, trimmed, 0, n);
                list = trimmed;
            }
        }
    }
}
