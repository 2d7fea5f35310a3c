/*
 * Times app events. startTrackingFor stores a TrackObject stamped with System.nanoTime() in a
 * static map, and endTrackingFor looks it up, stamps the end time and passes it to TrackCommand,
 * which sends it through Requests.performanceAnalyticsTrack. Map keys compare by Event alone, so
 * each Event constant has at most one pending measurement. Several constants share a type string,
 * and at the end fetchTrackObjectFor picks one entry of that type, preferring one marked by
 * signalEventIsInFlight, and drops the rest. All state is static, so every caller shares the same
 * pending measurements.
 */
package com.daltaro.model;

import android.support.v4.util.ArrayMap;

import com.daltaro.AppUtils;
import com.daltaro.net.Requests;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PerfAnalytics
{
    /**
     * Pending measurements. Because TrackKey ignores the subtype for equality, starting an event
     * that is already pending replaces the earlier object and its start time.
     */
    static ArrayMap<TrackKey, TrackObject> sTrackObjects = new ArrayMap<>();

    /**
     * Every finished measurement passes through this one instance.
     */
    static TrackCommand sTrackCommand = new TrackCommand();

    public static void startTrackingFor(final Event eventToTrack)
    {
        startTrackingFor(eventToTrack, null);
    }

    /**
     * A null subtype falls back to the event's default; for example
     * startTrackingFor(SIGNUP_FACEBOOK, null) keys the entry with subtype "facebook", while
     * passing "retry" stores "retry". A null event is rejected before any key is built.
     */
    public static void startTrackingFor(final Event eventToTrack, final String eventSubType)
    {
        if (eventToTrack == null)
        {
            throw new IllegalArgumentException("A performance metric event to track must be supplied");
        }

        TrackKey lTrackKey;
        if (eventSubType == null)
        {
            lTrackKey = new TrackKey(eventToTrack);
        }
        else
        {
            lTrackKey = new TrackKey(eventToTrack, eventSubType);
        }

        // The TrackObject records its start time as it is constructed, so timing begins here.
        sTrackObjects.put(lTrackKey, new TrackObject(lTrackKey));
    }

    /**
     * Nothing is reported unless startTrackingFor was called for this exact Event constant and its
     * entry is still pending.
     */
    public static void endTrackingFor(final Event eventToTrack)
    {
        TrackKey lTrackKey = new TrackKey(eventToTrack);

        endTrackInternal(lTrackKey);
    }

    /**
     * Flags a pending entry so that fetchTrackObjectFor picks it when several pending events share
     * this event's type; if the event was never started this does nothing.
     */
    public static void signalEventIsInFlight(final Event eventToTrack)
    {
        TrackKey lTrackKey = new TrackKey(eventToTrack);

        TrackObject lTrackObject = sTrackObjects.get(lTrackKey);
        if (lTrackObject != null)
        {
            lTrackObject.eventIsInFlight(true);
        }
    }

    /**
     * Collects every pending entry whose event type string equals the key's. One match is returned
     * as is. With several, the first one marked in flight wins, and if none is marked the result
     * is null and the map is left unchanged. Example: with LOGIN_EMAIL and LOGIN_FACEBOOK both
     * pending and only LOGIN_FACEBOOK flagged, a lookup for LOGIN_EMAIL returns the LOGIN_FACEBOOK
     * object.
     */
    static TrackObject fetchTrackObjectFor(final TrackKey key)
    {
        TrackObject lTrackObject = null;

        List<TrackObject> trackObjects = new LinkedList<>();
        for (TrackKey lTrackKey : sTrackObjects.keySet())
        {
            if (lTrackKey.event.getType().equals(key.event.getType()))
            {
                trackObjects.add(sTrackObjects.get(lTrackKey));
            }
        }

        if (trackObjects.size() == 1)
        {
            lTrackObject = trackObjects.get(0);
        }
        else if (trackObjects.size() > 1)
        {
            // Entries are checked in the map's own ordering, not in the order they were started,
            // so when more than one is in flight that ordering decides the winner.
            for (TrackObject trackObject : trackObjects)
            {
                if (trackObject.isEventInFlight())
                {
                    lTrackObject = trackObject;
                    break;
                }
            }
        }

        // Clean up other TrackObjects that have the same event type.
        if (lTrackObject != null)
        {
            // Uses the iterator's remove so entries can be dropped while walking the map; in the
            // example above, the LOGIN_EMAIL entry is removed here.
            Iterator<Map.Entry<TrackKey, TrackObject>> iterator = sTrackObjects.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<TrackKey, TrackObject> entry = iterator.next();

                if (entry.getKey() != null && entry.getKey().event.getType().equals(lTrackObject.event.getType()))
                {
                    if (entry.getValue() != lTrackObject)
                    {
                        iterator.remove();
                    }
                }
            }
        }

        return lTrackObject;
    }

    /**
     * Returns without reporting when this exact event has no entry, or when its type has several
     * pending entries and none is in flight. Otherwise the resolved object, which may belong to
     * another event of the same type, is finished and reported.
     */
    private static void endTrackInternal(final TrackKey trackKey)
    {
        TrackObject lTrackObject = sTrackObjects.get(trackKey);
        if (lTrackObject == null)
        {
            return;
        }

        lTrackObject = fetchTrackObjectFor(trackKey);
        if (lTrackObject == null)
        {
            return;
        }

        // Removes the ending key's own entry; if the cleanup above already removed it, this does
        // nothing.
        sTrackObjects.remove(trackKey);

        // Fall back to the subtype of the ending key when none was set at start.
        if (AppUtils.isEmpty(lTrackObject.eventSubType))
        {
            lTrackObject.eventSubType = trackKey.eventSubType;
        }

        // The end time is stamped only after a winner is chosen and before reporting, so
        // getElapsedTimeMillis sees a real end time.
        lTrackObject.eventEndTimeNanos = System.nanoTime();

        sTrackCommand.execute(lTrackObject);
    }

    /**
     * Constants that share a type string form one group for fetchTrackObjectFor and are told apart
     * by subType; for example SIGNUP_EMAIL, SIGNUP_FACEBOOK and SIGNUP_TWITTER all have type
     * "signup".
     */
    public enum Event
    {
        APP_START("app_start", "", "App Launch", "Landing page presented"),
        SHOW_REGISTRATION("show_registration",  "", "App Launch", "Registration presented"),
        SIGNUP_EMAIL("signup", "email", "Registration presented", "Registration complete"),
        SIGNUP_FACEBOOK("signup", "facebook", "Registration presented", "Registration complete"),
        SIGNUP_TWITTER("signup", "twitter", "Registration presented", "Registration complete"),
        LOGIN_EMAIL("login", "email", "Login method selected", "Landing page presented"),
        LOGIN_FACEBOOK("login", "facebook", "Login method selected", "Landing page presented"),
        LOGIN_TWITTER("login", "twitter", "Login method selected", "Landing page presented"),
        STREAM_LOAD("stream_load", "stream_id", "User selects a page", "Stream content is rendered"),
        VIDEO_START_VIDEO("video_start", "video", "Stream cell selected from stream", "Video/GIF begins playing in content view"),
        VIDEO_START_GIF("video_start", "gif", "Stream cell selected from stream", "Video/GIF begins playing in content view"),
        VIDEO_START_POLL("video_start", "poll", "Stream cell selected from stream", "Video/GIF begins playing in content view"),
        VIDEO_AUTO_START_VIDEO("video_auto_start", "video", "Video/GIF asset loaded", "Asset begins playing in stream"),
        VIDEO_AUTO_START_GIF("video_auto_start", "gif", "Video/GIF asset loaded", "Asset begins playing in stream"),
        VIDEO_AUTO_START_POLL("video_auto_start", "poll", "Video/GIF asset loaded", "Asset begins playing in stream"),
        CONTENT_VIEW_LOAD("content_view_load", "", "Stream cell selected from stream", "All related requests finished"),
        STREAM_REFRESH("stream_refresh", "stream_id", "User refreshes the page", "Stream content is rendered"),
        SHOW_SPLASH("show_splash", "", "App Launch", "Transition from splash screen to next screen");

        /** Type of event being tracked */
        String type;

        /** Default subtype of the event being tracked */
        String subType;

        /** Start description for the performance event */
        String startDesc;

        /** End description for the performance event */
        String endDesc;

        Event(final String type, final String subType, final String startDesc, final String endDesc)
        {
            this.type = type;
            this.subType = subType;
            this.startDesc = startDesc;
            this.endDesc = endDesc;
        }

        /**
         * Getter for the event type
         *
         * @return  String representing the type of event being tracked
         */
        public String getType()
        {
            return type;
        }

        @Override
        public String toString()
        {
            return "Event{" +
                    "type='" + type + '\'' +
                    ", subType='" + subType + '\'' +
                    ", startDesc='" + startDesc + '\'' +
                    ", endDesc='" + endDesc + '\'' +
                    '}';
        }
    }

    /**
     * Map key whose equality and hash use only the event, so TrackKey(SIGNUP_EMAIL, "x") equals
     * TrackKey(SIGNUP_EMAIL) even though their subtypes differ.
     */
    static class TrackKey
    {
        Event event;
        String eventSubType;

        public TrackKey(Event event)
        {
            this.event = event;
            this.eventSubType = event.subType;
        }

        public TrackKey(Event event, String eventSubType)
        {
            this.event = event;
            this.eventSubType = eventSubType;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }

            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            TrackKey trackKey = (TrackKey) o;

            // Enum constants are singletons, so reference comparison is enough; eventSubType is
            // not compared.
            return (event == trackKey.event);
        }

        @Override
        public int hashCode()
        {
            // We only care about the actual event when determining the keys hash code and for equality checks.
            return event.hashCode();
        }

        @Override
        public String toString()
        {
            return "TrackKey{" +
                    "event=" + event +
                    ", eventSubType='" + eventSubType + '\'' +
                    '}';
        }
    }

    /**
     * One measurement. The start time is taken when the object is built, and the end time stays
     * zero until endTrackInternal sets it.
     */
    public static class TrackObject
    {
        Event event;
        String eventSubType;

        long eventStartTimeNanos = System.nanoTime();
        long eventEndTimeNanos;
        boolean eventIsInFlight;

        TrackObject(TrackKey trackKey)
        {
            this.event = trackKey.event;
            this.eventSubType = trackKey.eventSubType;
        }

        public Event getEvent()
        {
            return event;
        }

        public String getEventSubType()
        {
            return eventSubType;
        }

        /**
         * @return The elapsed time between start and end in milliseconds
         */
        public long getElapsedTimeMillis()
        {
            // Integer division truncates, so 2,999,999 ns gives 2 ms; called before the end time
            // is set, the zero end makes the result negative.
            return ((eventEndTimeNanos - eventStartTimeNanos) / 1000000L);
        }

        /**
         * This is private, yet PerfAnalytics reads and sets the flag, because Java lets an
         * enclosing class use a nested class's private members.
         */
        private boolean isEventInFlight()
        {
            return eventIsInFlight;
        }

        private void eventIsInFlight(boolean eventIsInFlight)
        {
            this.eventIsInFlight = eventIsInFlight;
        }

        @Override
        public String toString()
        {
            return "TrackObject{" +
                    "event=" + event +
                    ", eventSubType='" + eventSubType + '\'' +
                    ", eventStartTimeNanos=" + eventStartTimeNanos +
                    ", eventEndTimeNanos=" + eventEndTimeNanos +
                    ", eventIsInFlight=" + eventIsInFlight +
                    '}';
        }
    }

    static class TrackCommand
    {
        void execute(TrackObject trackObject)
        {
            Requests.performanceAnalyticsTrack(trackObject);
        }
    }
}
