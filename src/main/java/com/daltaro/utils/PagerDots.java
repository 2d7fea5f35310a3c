/*
 * Builds a row of page indicator dots: the constructor inflates dotCount dot views into the
 * container, each dotSize by dotSize pixels, then selects page 0. setSelectedPage shows the
 * selected element in the dot at that index and the unselected element in every other dot.
 */
package com.daltaro.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;

/**
 * Used to show paging status
 */
public class PagerDots
{
    private ViewGroup container;
    private int dotCount;
    private int dotSize;

    public PagerDots(final ViewGroup container, final int dotCount, final int dotSize)
    {
        this.container = container;
        this.dotCount = dotCount;
        this.dotSize = dotSize;

        addDots();
    }

    private void addDots()
    {
        for(int i = 0; i < dotCount; ++i)
        {
            // Inflated with no parent, so the size comes from the width and height passed to
            // addView.
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_dot_item, null, false);
            container.addView(v, dotSize, dotSize);
        }

        setSelectedPage(0);
    }

    public void setSelectedPage(final int page)
    {
        // Iterates all container children, so views already in the container also count as dots.
        for(int i = 0; i < container.getChildCount(); ++i)
        {
            View selectedDot = container.getChildAt(i).findViewById(R.id.dot_element_selected);
            View normalDot = container.getChildAt(i).findViewById(R.id.dot_element_unselected);

            // Example: page 2 of 4 shows the selected element only in the third dot; a page
            // outside 0 to count minus 1 leaves every dot unselected.
            if(i == page)
                selectedDot.setVisibility(View.VISIBLE);
            else
                selectedDot.setVisibility(View.INVISIBLE);

            if(i != page)
                normalDot.setVisibility(View.VISIBLE);
            else
                normalDot.setVisibility(View.INVISIBLE);
        }
    }
}
