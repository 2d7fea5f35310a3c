/*
 * Maps a node's id and its media list; both stay null when their keys are missing, so callers must
 * check the list before reading it.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A node of a legacy sequence; uploads that answer a sequence name its first node as parent.
 */
public class Node extends Entity {

    private static final long serialVersionUID = -3276290526734623381L;

    @JsonProperty("id")
    private String id;

    // The node's media, e.g. the video renditions of a login background sequence.
    @JsonProperty("assets")
    private List<Asset> assets;

    public String getId() {
        return id;
    }

    public List<Asset> getAssets() {
        return assets;
    }
}
