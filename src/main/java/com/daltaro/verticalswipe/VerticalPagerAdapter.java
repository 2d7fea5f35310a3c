package com.daltaro.verticalswipe;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.daltaro.windownav.WindowNavFragment;

public class VerticalPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keys are page positions: 0 top room, 1 window navigation, 2 bottom room.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * The bottom room set last, until the pager first builds it.
     */
    private Fragment newBottomFragment;

    public VerticalPagerAdapter(FragmentManager fm) {
        super(fm);
        // Page 1 always exists; the pager shows pages once a top room is set.
        fragments.put(1, new WindowNavFragment());
    }

    public void setTopFragment(Fragment roomView) {
        fragments.put(0, roomView);
    }

    public void setBottomFragment(Fragment roomView) {
        fragments.put(2, roomView);
        newBottomFragment = roomView;
    }

    public void removeBottomFragment() {
        fragments.remove(2);
    }

    @Override
    public int getCount() {
        // Count is the number of filled slots; with no top room the pager is empty, since page 0
        // would have no fragment.
        return fragments.get(0) == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment == newBottomFragment) {
            // The state the pager saved for page 2 is the replaced room's, not this new room's.
            fragment.setInitialSavedState(null);
            newBottomFragment = null;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Top and center fragments keep their positions; any other fragment, such as a replaced
        // bottom room, is rebuilt.
        if (object == fragments.get(0)) {
            return POSITION_UNCHANGED;
        } else if (object == fragments.get(1)) {
            return POSITION_UNCHANGED;
        } else {
            return POSITION_NONE;
        }
    }
}
