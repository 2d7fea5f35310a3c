package com.daltaro.view;

import android.graphics.Bitmap;

import com.daltaro.model.festival.StageMedia;

/**
 * Interface to handle rendering the stage media item
 */
public interface StageRenderer {
    /**
     * Shared contract for every stage media type; no-op methods are used where a type has no such
     * behaviour.
     */
    void load(StageMedia stageMedia);

    void setImage(Bitmap bitmap);

    void hide();

    void suspend();

    void resume();

    void seekTo(long time);

    void syncPosition();

    void clear();
}
