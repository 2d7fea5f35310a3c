/*
 * Describes one sticker image: owning app id, file name, VIP flag, height, width, URL and id. The
 * class has only getters, so nothing in it writes these fields. app_id and is_vip are the JSON
 * names declared through @JsonProperty.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

public class Sticker extends Entity
{
    private static final long serialVersionUID = 4123107347892123621L;

    @JsonProperty("app_id")
    private String appId;

    private String filename;

    @JsonProperty("is_vip")
    private boolean isVip;

    private int height;

    private int width;

    private String url;

    private String id;

    /**
     * Exposes the private serialVersionUID constant; the method is static and tied to no instance.
     */
    public static long getSerialVersionUID()
    {
        return serialVersionUID;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getFilename()
    {
        return filename;
    }

    public boolean isVip()
    {
        return isVip;
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public String getUrl()
    {
        return url;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return "Sticker{" +
                "appId='" + appId + '\'' +
                ", filename='" + filename + '\'' +
                ", isVip=" + isVip +
                ", height=" + height +
                ", width=" + width +
                ", url='" + url + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
