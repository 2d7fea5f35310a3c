/*
 * Carries a single TemplateImage that Jackson reads from the JSON key "icon.vip", a literal
 * property name rather than a nested path, exposed unchanged by its getter and setter.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;
import com.daltaro.model.TemplateImage;

public class GridStream extends Entity {

    private static final long serialVersionUID = -2909886235463003905L;

    @JsonProperty("icon.vip")
    private TemplateImage vipIcon;

    public TemplateImage getVipIcon() {
        return vipIcon;
    }

    public void setVipIcon(TemplateImage vipIcon) {
        this.vipIcon = vipIcon;
    }

    @Override
    public String toString() {
        return "GridStream{" +
                "vipIcon=" + vipIcon +
                '}';
    }
}
