/*
 * Base for the pages of a lesson screen. Once the root view is inflated, it calls initViews and
 * then registerDetailListener, in that order. This way a page's views exist before the screen can
 * start pushing lesson and note updates to it. Subclasses override only the empty hooks they need.
 */
package com.evrodor.module.mother.ui;

import android.app.Activity;
import android.view.View;

import com.evrodor.module.base.ui.BaseFragment;

/**
 * A page of a lesson screen's pager (LessonDetailActivity, LessonPlayActivity): it sets up its
 * views once they are inflated, then registers with the screen for the lesson it shows.
 */
public abstract class LessonBaseFragment extends BaseFragment {

    @Override
    public void onViewInflated(View rootView) {
        // Views come first because registering may deliver the current lesson at once, and the
        // pages' update methods use the views found here.
        initViews(rootView);
        registerDetailListener();
    }

    public void initViews(View container) {
    }

    /**
     * A page that is itself a LessonNoteListener is registered with the screen here; pages with
     * their own listener add it after calling this.
     */
    protected void registerDetailListener() {
        Activity activity = getActivity();
        // Both checks must pass. A page that is not a listener registers nothing, and a screen
        // that is not a PlaybackStateListener, or a null activity, is skipped.
        if (this instanceof LessonPlayCallbacks.LessonNoteListener && activity instanceof LessonPlayCallbacks.PlaybackStateListener) {
            ((LessonPlayCallbacks.PlaybackStateListener) activity).addNoteListener((LessonPlayCallbacks.LessonNoteListener) this);
        }
    }

    protected void scrollListToTop() {
    }
}
