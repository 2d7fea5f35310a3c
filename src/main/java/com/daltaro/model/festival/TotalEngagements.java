/*
 * Counts each kind of engagement on one item of content, one int per kind, all zero until set.
 * Only likes has a setter, so it is the one count that code can change after the object is filled;
 * the rest are read-only through their getters.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Component;

/**
 * TotalEngagements contains breakdowns of the total number of each type of engagement that has been made on a given piece of content.
 */
public class TotalEngagements extends Component
{

    private static final long serialVersionUID = 6890758246957131279L;

    public int getComments()
    {
        return comments;
    }

    public int getRemixes()
    {
        return remixes;
    }

    public int getReposts()
    {
        return reposts;
    }

    public int getGifs()
    {
        return gifs;
    }

    public int getLikes()
    {
        return likes;
    }

    /**
     * Replaces the like count outright rather than adding to it, so callers pass the new total:
     * for 10 likes plus one, call setLikes(11).
     */
    public void setLikes(int likes)
    {
        this.likes = likes;
    }

    public int getMemes()
    {
        return memes;
    }

    public int getQuotes()
    {
        return quotes;
    }

    public int getVotes()
    {
        return votes;
    }

    private int comments;

    private int gifs;

    private int likes;

    private int memes;

    private int quotes;

    private int remixes;

    private int reposts;

    private int votes;

    @Override
    public String toString()
    {
        return "TotalEngagements{" +
                "comments=" + comments +
                ", remixes=" + remixes +
                ", reposts=" + reposts +
                ", gifs=" + gifs +
                ", likes=" + likes +
                ", memes=" + memes +
                ", quotes=" + quotes +
                ", votes=" + votes +
                '}';
    }
}
