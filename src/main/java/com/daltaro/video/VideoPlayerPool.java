/*
 * Keeps a queue of six TextureVideoViews built on the application context and hands them out in
 * turn. acquire takes the head, stops it and drops its surface, then puts it back at the tail, so
 * the seventh call returns the first player again. A destroyed player is replaced at that point,
 * and releaseAll stops every pooled player without emptying the queue.
 */
package com.daltaro.video;

import android.app.Activity;

import com.daltaro.AppUtils;

import java.util.LinkedList;
import java.util.Queue;

public class VideoPlayerPool {
    private static class PoolStorage {
        private static Queue<TextureVideoView> players;
    }

    private static void fillPool(Activity activity) {
        PoolStorage.players = new LinkedList<>();

        for (int i = 0; i < 6; i++) {
            PoolStorage.players.add(new TextureVideoView(activity.getApplicationContext()));
        }
    }

    public synchronized static TextureVideoView acquire(Activity activity) {
        if (AppUtils.isEmpty(PoolStorage.players)) {
            fillPool(activity);
        }

        synchronized (pool) {
            TextureVideoView player = PoolStorage.players.poll();
            if (player != null) {
                player.stopPlayback();
                player.onReleased();

                if (player.isDestroyed()) {
                    player = new TextureVideoView(activity.getApplicationContext());
                }
            } else {
                player = new TextureVideoView(activity.getApplicationContext());
            }

            PoolStorage.players.add(player);

            return player;
        }
    }

    /**
     * Lock for the queue; the class initializer creates it before acquire or releaseAll can run.
     */
    private static final PoolStorage pool = new PoolStorage();
    public static void releaseAll() {
        if (PoolStorage.players != null) {
            synchronized (pool) {
                for (BaseVideoPlayer player : PoolStorage.players) {
                    player.stopPlayback();
                    player.onReleased();
                }
            }
        }
    }
}
