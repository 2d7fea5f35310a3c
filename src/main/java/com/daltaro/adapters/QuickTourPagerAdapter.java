/*
 * Pages through the quick tour entries from ComponentFacade, with one fragment per entry built on
 * demand from the entry, its index and the activity listener. The list is fetched once, when the
 * adapter is created, so getCount and getItem both read that same list.
 */
package com.daltaro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.daltaro.fragments.QuickTourFragment;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.QuickTour;

import java.util.List;

public class QuickTourPagerAdapter extends FragmentStatePagerAdapter
{
    private List<QuickTour> quickTours = ComponentFacade.getQuickTours();

    private QuickTourFragment.QuickTourActivityListener activityListener;

    public QuickTourPagerAdapter(FragmentManager fm, QuickTourFragment.QuickTourActivityListener quickTourActivityListener)
    {
        super(fm);
        activityListener = quickTourActivityListener;
    }

    @Override
    public Fragment getItem(int position)
    {
        // A new fragment is created on each call; FragmentStatePagerAdapter calls this only when
        // the page has no live fragment.
        return QuickTourFragment.createNewSubFlowPage(quickTours.get(position), position, activityListener);
    }

    @Override
    public int getCount()
    {
        return quickTours.size();
    }

    @Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Only delegates, leaving the saving of the page's state and the removal of its fragment
		// to FragmentStatePagerAdapter.
		super.destroyItem(container, position, object);
	}
}
