/*
 * Builds pager pages on demand by instantiating the fragment class a subclass names for each
 * position, and mirrors the live fragments in a position-keyed map. getItem creates and caches a
 * new fragment and hands it to setupFragment. instantiateItem and destroyItem keep the map in line
 * with what the pager actually attaches and removes, and setPrimaryItem records the visible page.
 */
package com.evrodor.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pager adapter whose pages are fragments made from a class per position; the fragments made are
 * kept by position, and the page shown last is the current fragment.
 */
public abstract class FragmentTabAdapter extends FragmentPagerAdapter {

    protected Context context;
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private Fragment currentFragment;

    public FragmentTabAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    public abstract Class getFragmentClass(int position);

    /**
     * Hook for a subclass to give a newly made fragment its arguments.
     */
    public void setupFragment(int position, Fragment fragment) {
    }

    public void onFragmentCreated(int position, Fragment fragment) {
        setupFragment(position, fragment);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = getCachedFragment(position);
        if (fragment == null) {
            // Fragment.instantiate uses the class's public no-argument constructor, so
            // configuration must go through setupFragment rather than constructor parameters.
            fragment = Fragment.instantiate(context, getFragmentClass(position).getName());
            cacheFragment(position, fragment);
            onFragmentCreated(position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may reuse a fragment the FragmentManager already holds, for instance
        // after state restore, without calling getItem; caching the result here keeps such
        // fragments reachable through getFragmentAt.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            cacheFragment(position, (Fragment) object);
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Assumes every page object is a Fragment, which holds because getItem only returns
        // fragments.
        currentFragment = (Fragment) object;
    }

    protected Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }

    protected void cacheFragment(int position, Fragment fragment) {
        fragments.put(position, fragment);
    }

    public Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    public Collection<Fragment> getFragments() {
        // A new list on each call, ordered by position because SparseArray keeps its keys sorted;
        // changing it does not touch the cache.
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            list.add(fragments.valueAt(i));
        }
        return list;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
