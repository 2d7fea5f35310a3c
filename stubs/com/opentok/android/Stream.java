// Stand-in for OpenTok's com.opentok.android.Stream (opentok-android-sdk not usable here): a published stream's start time and size; plain stand-in.
package com.opentok.android;

import java.util.Date;

public class Stream {

    public enum StreamVideoType {
        StreamVideoTypeCamera,
        StreamVideoTypeScreen
    }

    private Date creationTime;
    private int videoWidth;
    private int videoHeight;

    Stream(Date creationTime, int videoWidth, int videoHeight) {
        this.creationTime = creationTime;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
