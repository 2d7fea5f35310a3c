/*
 * Reports a timing event as a GET whose query string carries the event type, the subtype and the
 * elapsed milliseconds from a PerfAnalytics.TrackObject.
 */
package com.daltaro.net;

import com.daltaro.model.PerfAnalytics;

class PerfAnalyticsRequest extends GetRequest<Object> {
    static final String URI = "/api/tracking/app_time";

    private final PerfAnalytics.TrackObject mTrackObject;

    public PerfAnalyticsRequest(PerfAnalytics.TrackObject trackObject) {
        super(Object.class);
        mTrackObject = trackObject;
        setRequestUri(URI);
    }

    @Override
    protected String prepareUrlString() {
        // The values are appended as they are. For example, type launch, subtype cold and 1200 ms
        // give base?type=launch&subtype=cold&time=1200.
        StringBuilder uri = new StringBuilder()
                .append(super.prepareUrlString())
                .append("?")
                .append("type=").append(mTrackObject.getEvent().getType())
                .append("&subtype=").append(mTrackObject.getEventSubType())
                .append("&time=").append(mTrackObject.getElapsedTimeMillis());

        return uri.toString();
    }



}
