/*
 * Serves pager fragments from a per-position cache and creates a missing one from the class that a
 * subclass returns for that position. getItem goes through fetchOrCreateFragmentIfNotExist, which
 * instantiates the class by name, stores it and calls the onFragmentCreated hook. The map holds
 * its keys weakly, so an entry can vanish after garbage collection, and the next lookup then
 * creates a new fragment.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.WeakHashMap;

public abstract class WeakMapPagerAdapter extends FragmentPagerAdapter {

    private WeakHashMap<Integer, Fragment> pagerMap = new WeakHashMap<>();

    private Context context;

    public WeakMapPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fetchOrCreateFragmentIfNotExist(position);
    }

    public Fragment fetchOrCreateFragmentIfNotExist(int key) {
        Fragment fragment = getFragment(key);

        if (fragment == null) {
            // Fragment.instantiate needs the class to have a public no-argument constructor.
            fragment = Fragment.instantiate(context, getPager(key).getName());
            putFragment(key, fragment);
            onFragmentCreated(key, fragment);
        }

        return fragment;
    }

    public abstract Class getPager(int key);

    /**
     * Called only for newly created fragments, after they are cached, so subclasses can set them
     * up here.
     */
    public void onFragmentCreated(int postion, Fragment fragment) {

    }

    public Fragment getFragment(int key) {
        return pagerMap.get(key);
    }

    private void putFragment(int key, Fragment fragment) {
        pagerMap.put(key, fragment);
    }
}
