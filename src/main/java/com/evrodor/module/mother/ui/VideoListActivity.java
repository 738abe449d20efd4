/*
 * Shows a single VideoFeedFragment in its own screen, titled with the intent's sectionName, and
 * gives the fragment a copy of all the intent extras as its arguments.
 */
package com.evrodor.module.mother.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.mother.ui.feed2.VideoFeedFragment;
import com.evrodor.yeemiao.R;

/**
 * A video section on a page of its own: hosts VideoFeedFragment, the feed the mother-lessons home
 * shows as a video tab, with the section the router names (sectionId, sectionType, sectionName,
 * categoryCode, type, path: the same arguments a tab gets).
 */
@Route(path = "/mother/activity/video_list")
public class VideoListActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setTitle(getIntent().getStringExtra("sectionName"));
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing one, and adding again would stack a second feed.
        if (savedInstanceState == null) {
            // A copy, so the fragment's arguments do not share the intent's Bundle. With no
            // extras, the fragment gets an empty Bundle.
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            addFragment(R.id.video_list_container, new VideoFeedFragment(), "videos", args, false);
        }
    }
}
