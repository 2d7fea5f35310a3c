package com.daltaro.cinema;

/**
 * Callbacks from the cinema player and list into their controller.
 */
public interface CinemaListener {

    void onPlay();

    void onPause();

    void onStop();

    /**
     * first and last are the visible adapter positions.
     */
    void onScrolled(int first, int last);

    void onPageRequested(long timestamp);

    void onBackPressed();

    boolean isSameContent(String id, String currentId);

    void onResume();

    boolean isLoading();

    boolean isFullscreen();

    void hideControls();

    void showControls();
}
