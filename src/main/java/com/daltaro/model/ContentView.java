/*
 * Models a content view entity that Jackson builds from JSON by type, where the "name" property
 * picks a standard or lightweight subclass and any other or missing name yields a plain
 * ContentView. The base class carries the play-video icon. StandardContentView adds histogram,
 * icon and count flags, and LightweightContentView adds a sequence URL and a tracking object that
 * can be replaced after parsing.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Example: {"name":"standard.contentView"} builds a StandardContentView, while {"name":"other"}
 * falls back to ContentView through defaultImpl.
 */
@JsonSubTypes({
    @JsonSubTypes.Type(value = ContentView.LightweightContentView.class, name = "lightweight.contentView"),
    @JsonSubTypes.Type(value = ContentView.StandardContentView.class, name = "standard.contentView")
})
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    defaultImpl = ContentView.class,
    include = JsonTypeInfo.As.PROPERTY,
    property = "name"
)
public class ContentView extends Entity {

    @JsonProperty("play_video_icon") private TemplateImage playVideoIcon;
    private String sequenceUrl;

    // Fixed serialization id; changing it stops previously serialized instances from
    // deserializing.
    static final long serialVersionUID = 8036335586565322552L;

    public TemplateImage getPlayVideoIcon() {
        return playVideoIcon;
    }

    @Override
    public String toString() {

        // Prints no field values, unlike the subclasses' versions.
        return "ContentView{}";
    }

    public static class StandardContentView extends ContentView {

        /** The unique serializable id for this class. */
        static final long serialVersionUID = -5648703707100895498L;

        //--- Members ------------------------------------------------------------------------------------------------
        @JsonProperty("histogram_enabled") private boolean histogramEnabled;
        private TemplateImage orIcon;
        private boolean showBallisticCount;

        //--- Getters ------------------------------------------------------------------------------------------------
        public boolean isHistogramEnabled() {
            return histogramEnabled;
        }

        public TemplateImage getOrIcon() {
            return orIcon;
        }

        public boolean getShowBallisticCount() {
            return showBallisticCount;
        }

        @Override
        public String toString() {
            // Only histogramEnabled is printed; the icon and count flag are left out.
            return "StandardContentiew{" +
                "histogramEnabled='" + histogramEnabled + '\'' +
                '}';
        }
    }

    public static class LightweightContentView extends ContentView {

        /** The unique serializable id for this class. */
        static final long serialVersionUID = 2024337816711153966L;

        /**
         * Mapped from the JSON key "sequenceURL". This field hides the base class's private field
         * of the same name, and getSequenceUrlPath reads this one.
         */
        @JsonProperty("sequenceURL") private String sequenceUrl;
        private Tracking tracking;

        //--- Getters ------------------------------------------------------------------------------------------------
        public String getSequenceUrlPath() {
            return sequenceUrl;
        }

        public Tracking getTracking() {
            return tracking;
        }

        @Override public String toString() {
            return "LightweightContentView{" +
                "sequenceUrl='" + sequenceUrl + '\'' +
                ", tracking=" + tracking +
                '}';
        }

        //--- Setters ------------------------------------------------------------------------------------------------
        public void setTracking(Tracking tracking) {
            this.tracking = tracking;
        }
    }
}
