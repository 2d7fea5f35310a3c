/*
 * Holds the per-sequence engagement counters parsed from JSON, and lets Sequence adjust the like
 * and repost counts locally.
 */
package com.daltaro.model;

/**
 * Companion object for Sequence.
 */
public class SequenceCounts extends Entity {

    private static final long serialVersionUID = -8384865283895169112L;

    private int comments;

    private long expire;

    private int reposts;

    private int memes;

    private int gifs;

    private int likes;

    public int getComments() {
        return comments;
    }

    /**
     * Takes an Integer and unboxes it, so a null argument throws NullPointerException.
     */
    public void setComments(Integer comments){
        this.comments = comments;
    }

    public long getExpire() {
        return expire;
    }

    public int getReposts() {
        return reposts;
    }

    public int getGifs() {
        return gifs;
    }

    public int getMemes() {
        return memes;
    }

    public int getLikes() {
        return likes;
    }

    public void incrementRepostsCount() {
        ++reposts;
    }

    /**
     * No lower bound: decrementing reposts or likes at 0 gives -1. Sequence.unliked guards the
     * like count with its liked flag.
     */
    public void decrementRepostsCount() {
        --reposts;
    }

    public void incrementLikeCount() {
        ++likes;
    }

    public void decrementLikeCount() {
        --likes;
    }

    @Override
    public String toString() {
        return "SequenceCounts{" +
                "comments=" + comments +
                ", expire=" + expire +
                ", reposts=" + reposts +
                ", memes=" + memes +
                ", gifs=" + gifs +
                '}';
    }
}
