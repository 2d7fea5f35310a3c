/*
 * Holds the main event start and end timestamps as strings read from dotted JSON keys. Its getters
 * return "0" when a value is empty. areTimestampsValid parses both values as longs and checks them
 * together with AppUtils.getSessionValue().
 */
package com.daltaro.model.room;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.Entity;

/** Model that contains the start and end timestamps of the pop-up main event. */
public class PopUpMainEventTimestamps extends Entity {
    private static final long serialVersionUID = 9015610892046317189L;

    public String getMainEventStart() {
        // The "0" fallback lets Long.parseLong in areTimestampsValid read an empty value as zero
        // instead of throwing.
        return AppUtils.isEmpty(mainEventStart) ? "0" : mainEventStart;
    }

    public String getMainEventEnd() {
        return AppUtils.isEmpty(mainEventEnd) ? "0" : mainEventEnd;
    }

    @JsonProperty("main.event.start")
    private String mainEventStart;

    @JsonProperty("main.event.end")
    private String mainEventEnd;

    @Override
    public String toString() {
        return "PopUpTimestamps{"
                + "mainEventStart='" + mainEventStart + '\''
                + ", mainEventEnd='" + mainEventEnd + '\''
                + '}';
    }

    public boolean areTimestampsValid() {
        long currentTime = AppUtils.getSessionValue();
        long mainEventStartTime = Long.parseLong(getMainEventStart());
        long mainEventEndTime = Long.parseLong(getMainEventEnd());
        // Example: with start 1000, end 2000 and session value 1500 the result is true, while an
        // end of 0 or an end of 900 gives false. The current time is only checked to be non-zero,
        // never against the range.
        boolean containsNoZeroedTimestampValues = (currentTime != 0 && mainEventStartTime != 0 && mainEventEndTime != 0);
        return containsNoZeroedTimestampValues && (mainEventEndTime > mainEventStartTime);
    }
}
