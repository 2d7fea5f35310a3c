/*
 * Generic holder of a decoded response; the key constants are shared so AutoParser looks up the
 * payload under the same name Jackson binds.
 */
package com.daltaro.net;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The envelope every API response comes in:
 * {"error": 0, "message": "...", "stream_id": "...", "payload": ...}. An error of 0 means OK; the
 * stream id is optional; the payload is parsed to the request's data class (a list of it when the
 * payload is an array). An optional "main_stage" object carries a main stage alert.
 *
 * @param <T> The type of the payload
 */
public class ApiResponse<T> {

    public static final String ERROR = "error";
    public static final String MESSAGE = "message";
    public static final String STREAM_ID = "stream_id";
    public static final String PAYLOAD = "payload";
    public static final String MAIN_STAGE = "main_stage";

    /**
     * Stays 0 when the key is missing, so an envelope without "error" looks like success.
     */
    @JsonProperty(ERROR)
    private int error;

    @JsonProperty(MESSAGE)
    private String message;

    @JsonProperty(STREAM_ID)
    private String streamId;

    /**
     * AutoParser picks the type behind T per response and may make it a List of the data class;
     * the field is null when no payload came.
     */
    @JsonProperty(PAYLOAD)
    private T data;

    /**
     * Kept as an untyped tree, null when absent, so reading its contents is left to the caller.
     */
    @JsonProperty(MAIN_STAGE)
    private JsonNode mainStageNode;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getStreamId() {
        return streamId;
    }

    public T getData() {
        return data;
    }

    public JsonNode getMainStageNode() {
        return mainStageNode;
    }
}
