/*
 * Wraps a list of stickers; getStickers returns the stored list itself, or null if it was never
 * set.
 */
package com.daltaro.model.festival;

import java.util.List;

public class Stickers
{
    private List<Sticker> stickers;

    public List<Sticker> getStickers()
    {
        return stickers;
    }

    @Override
    public String toString()
    {
        return "Stickers{" +
                "stickers=" + stickers +
                '}';
    }
}
