/*
 * Holds a reference to media that lives on an outside service: which service it comes from, the id
 * it has there, the URL of its content and a duration. Jackson maps the JSON names external_id and
 * remote_content_url onto the id and URL fields. The getters and setters only store and return
 * values and do no checking.
 */
package com.daltaro.model.festival;

import android.support.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RemoteAsset extends Entity
{
    private static final long serialVersionUID = 7221344570877324093L;

    public static final String REMOTE_SOURCE_OPTIMISTIC = "optimistic";

    public static final String REMOTE_SOURCE_YOUTUBE = "youtube";

    public static final String REMOTE_SOURCE_GIPHY = "giphy";

    /**
     * Lists the allowed values for source. Because the retention is SOURCE, this is only a lint
     * check at compile time, so code that bypasses the annotated setter can still store any string
     * in the field.
     */
    @StringDef({ REMOTE_SOURCE_OPTIMISTIC, REMOTE_SOURCE_YOUTUBE, REMOTE_SOURCE_GIPHY })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemoteSource
    {

    }

    @RemoteSource
    String source;

    @JsonProperty("external_id")
    private String externalId;

    @JsonProperty("remote_content_url")
    private String externalSourceUrl;

    private long duration;

    @RemoteSource
    public String getSource()
    {
        return source;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setSource(@RemoteSource String source)
    {
        this.source = source;
    }

    public void setExternalId(String externalId)
    {
        this.externalId = externalId;
    }

    public void setExternalSourceUrl(String externalSourceUrl)
    {
        this.externalSourceUrl = externalSourceUrl;
    }

    public String getExternalId()
    {
        return externalId;
    }

    public String getExternalSourceUrl()
    {
        return externalSourceUrl;
    }

    @Override
    public String toString()
    {
        return "RemoteAsset{" +
                "source='" + source + '\'' +
                ", externalId='" + externalId + '\'' +
                ", duration=" + duration +
                ", externalSourceUrl='" + externalSourceUrl + '\'' +
                '}';
    }
}
