/*
 * Models a marquee cell component and four variants, with Jackson choosing the class from the JSON
 * "name" property. The base class holds an orIcon image and a loading background that every
 * variant inherits. ExploreMarqueeCell is the only variant that adds fields; the other three
 * differ only by type and toString prefix.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Data for the base marquee cell. The concrete subtype is chosen by the "name" property.
 */
@JsonSubTypes({
        // For example, {"name": "inset.marqueeCell"} builds an InsetMarqueeCell. A missing name,
        // or one not listed here such as "other", falls back to plain MarqueeCell through
        // defaultImpl rather than failing.
        @JsonSubTypes.Type(value = MarqueeCell.FullscreenMarqueeCell.class, name =
                "fullscreen.marqueeCell"),
        @JsonSubTypes.Type(value = MarqueeCell.BlurredMarqueeCell.class, name = "blurred.marqueeCell"),
        @JsonSubTypes.Type(value = MarqueeCell.InsetMarqueeCell.class, name = "inset.marqueeCell"),
        @JsonSubTypes.Type(value = MarqueeCell.ExploreMarqueeCell.class,
                name = "explore.marqueeCell")})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "name",
        defaultImpl = MarqueeCell.class
)
public class MarqueeCell extends Component {

    static final long serialVersionUID = 4675523586616535965L;

    private TemplateImage orIcon;
    private Background loadingBackground;

    @SuppressWarnings("unused")
    public TemplateImage getOrIcon() {
        return orIcon;
    }

    @SuppressWarnings("unused")
    public Background getLoadingBackground() {
        return loadingBackground;
    }

    @Override
    public String toString() {
        return "MarqueeCell{" +
                "orIcon=" + orIcon +
                ", loadingBackground=" + loadingBackground +
                '}';
    }

    public static class FullscreenMarqueeCell extends MarqueeCell {

        static final long serialVersionUID = 5485569179221179883L;

        @Override
        public String toString() {
            // Wraps the base text, giving FullscreenMarqueeCell{MarqueeCell{orIcon=...,
            // loadingBackground=...}}.
            return "FullscreenMarqueeCell{" + super.toString() + '}';
        }
    }

    public static class BlurredMarqueeCell extends MarqueeCell {

        static final long serialVersionUID = 7454037648262270195L;

        @Override
        public String toString() {
            return "BlurredMarqueeCell{" + super.toString() + '}';
        }
    }

    public static class InsetMarqueeCell extends MarqueeCell {
        private static final long serialVersionUID = -8371532100134445779L;

        @Override
        public String toString() {
            return "InsetMarqueeCell{" + super.toString() + '}';
        }
    }

    @SuppressWarnings("unused")
    public static class ExploreMarqueeCell extends MarqueeCell {

        private static final long serialVersionUID = 4025593245967834650L;

        /**
         * JSON keys and field names differ here: "font.heading1" fills headlineFont, "color.text"
         * fills dividerColor and "font.paragraph" fills captionFont.
         */
        @JsonProperty("font.heading1")
        private Font headlineFont;

        @JsonProperty("color.text")
        private Color dividerColor;

        @JsonProperty("font.paragraph")
        private Font captionFont;

        /**
         * Its own background, separate from the inherited loadingBackground.
         */
        private Background background;

        public Font getCaptionFont() {
            return captionFont;
        }

        public Background getBackground() {
            return background;
        }

        public Font getHeadlineFont() {
            return headlineFont;
        }

        public Color getDividerColor() {
            return dividerColor;
        }

        @Override
        public String toString() {
            // Prints only the inherited fields; the headline, caption, divider and background are
            // not in the text.
            return "ExploreMarqueeCell{" + super.toString() + "}";
        }
    }

}
