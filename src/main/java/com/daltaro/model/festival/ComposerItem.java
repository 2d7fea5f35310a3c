/*
 * Describes one item with an icon, an identifier, a title and tracking data. Only the identifier
 * can be changed after parsing.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.daltaro.model.Icon;
import com.daltaro.model.Tracking;

public class ComposerItem extends Entity {

    private static final long serialVersionUID = 2440500438891989918L;

    private Icon icon;

    private String identifier;

    private String title;

    private Tracking tracking;

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Replaces only the identifier, while the icon, title and tracking keep their parsed values.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Tracking getTracking() {
        return tracking;
    }

    @Override
    public String toString() {
        return "ComposerItem{" +
                "identifier='" + identifier + '\'' +
                ", title='" + title + '\'' +
                ", icon=" + icon +
                ", tracking=" + tracking +
                '}';
    }
}
