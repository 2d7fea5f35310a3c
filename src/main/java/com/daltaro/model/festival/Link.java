/*
 * Holds data, type and link strings plus a hidden flag. Only the three strings have getters;
 * hidden appears only in toString(), and nothing in this class assigns any field.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

public class Link extends Entity {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 3547294960795839278L;


    private String data;
    private String type;
    private String link;
    private boolean hidden;

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "Link{" +
                "data='" + data + '\'' +
                ", type='" + type + '\'' +
                ", link='" + link + '\'' +
                ", hidden=" + hidden +
                '}';
    }
}
