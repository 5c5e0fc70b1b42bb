package com.norvara.user.common;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, in the order they were added. Tabs set their own
 * views, so there are no page titles.
 */
public class FragmentListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    // Returns the stored instance itself, so callers may cast it back to its class.
    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // After a restore the pager shows the fragment its manager kept, not the one added here, so that
    // one takes the stored place.
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
