/*
 * Builds a two-page pager once the view is inflated. A tab adapter creates the article and consult
 * message fragments, a button tab indicator follows the pager, and the start page comes from the
 * arguments. Each page fragment gets the page path and a data-changed listener that forwards to
 * the single host listener, so the host hears of changes from either page.
 */
package com.evrodor.module.message.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.widget.ButtonTabIndicatorView;
import com.evrodor.common.widget.MViewPager;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

/**
 * Personal tab of the message home: replies to the user's articles and comments, and consult
 * replies, each a page of the pager. The "type" argument picks the first page shown: 7 (consult
 * messages, as a consult push opens it) shows the consult page, the other types the article page.
 */
public class MessageTabFragment extends BaseFragment {

    /**
     * Page indices; getFragmentClass, getPageTitle and the start page all map positions through
     * these.
     */
    public static final int TAB_ARTICLE = 0;
    public static final int TAB_CONSULT = 1;

    private OnMessageChangeListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.message_tab_fragment;
    }

    void addListener(OnMessageChangeListener listener) {
        // Only one listener is kept, and a later call replaces it; changes reported while none is
        // set are dropped.
        this.listener = listener;
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        MViewPager pager = (MViewPager) rootView.findViewById(R.id.message_tab_pager);
        pager.setAdapter(new MessageTabAdapter(getActivity(), getChildFragmentManager(), getPageInfo()));
        ButtonTabIndicatorView indicator = (ButtonTabIndicatorView) rootView.findViewById(R.id.message_tab_indicator);
        indicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(pager));
        // With no arguments or no "type" entry, 6 is used, which like any value other than 7 opens
        // the article page.
        int type = getArguments() != null ? getArguments().getInt("type", 6) : 6;
        pager.setCurrentItem(type == 7 ? TAB_CONSULT : TAB_ARTICLE);
    }

    private class MessageTabAdapter extends FragmentTabAdapter {

        private final UrlBuilder path;

        MessageTabAdapter(Context context, FragmentManager fm, UrlBuilder path) {
            super(context, fm);
            this.path = path;
        }

        @Override
        public Class getFragmentClass(int position) {
            // Any position other than TAB_CONSULT gets the article fragment.
            return position == TAB_CONSULT ? ConsultMessageFragment.class : ArticleMessageFragment.class;
        }

        @Override
        public void setupFragment(int position, Fragment f) {
            super.setupFragment(position, f);
            Bundle bundle = new Bundle();
            // Both pages receive the same path, taken from this fragment's page info.
            bundle.putSerializable("path", path);
            f.setArguments(bundle);
            // A read or deleted message in either page reaches the message home, which re-counts
            // the unread messages.
            ((MessageListFragment) f).setOnDataChangedListener(new MessageListFragment.OnDataChangedListener() {
                @Override
                public void onDataChanged() {
                    // The field is read when a change happens, not at setup, so a listener added
                    // after the pages exist still hears later changes.
                    if (listener != null) {
                        listener.onMessageChanged();
                    }
                }
            });
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(position == TAB_CONSULT ? R.string.message_tab_consult : R.string.message_tab_article);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching TAB_ARTICLE and TAB_CONSULT.
            return 2;
        }
    }
}
