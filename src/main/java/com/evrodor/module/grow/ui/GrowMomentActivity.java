/*
 * Screen listing a child's growth moments: it hosts GrowMomentListFragment with the child id and
 * navigation path, and its add button opens the publish screen for the same child. Back presses go
 * through handleExit instead of the default behaviour.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.grow.ui.fragment.GrowMomentListFragment;
import com.evrodor.yeemiao.R;

@Route(path = "/grow/activity/moment/list")
public class GrowMomentActivity extends ActionBarActivity implements View.OnClickListener {

    private long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bd);

        this.initViews();
        this.initData();
    }

    private void initViews() {
        ViewGroup addBtn = this.findViewById(R.id.a9f);
        addBtn.setOnClickListener(this);
        // Gives the add button a bubble background in the e5 color.
        BubbleDrawable.apply(addBtn, this.getResources().getColor(R.color.e5), this.getResources().getDimensionPixelSize(R.dimen.cf), -1972912887);
    }

    private void initData() {
        this.setTitle(R.string.rm);

        Bundle bundle = new Bundle();
        bundle.putSerializable("path", getTitleHelper());

        // -1 when the extra is missing; read before the bundle needs it.
        this.childId = this.getIntent().getLongExtra("childId", -1);

        // Stored as a Serializable boxed Long rather than with putLong, so the fragment has to
        // read it the same way.
        bundle.putSerializable("childId", this.childId);
        this.getOrAddFragment(R.id.ke, GrowMomentListFragment.class, bundle);
    }

    @Override
    public void onBackPressed() {
        this.handleExit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a9f) {
            Analytics.trackEventWithValue("newgrowth_moment_addbutton_c", null);
            // The source path is built as a child of this page's path, named with the screen
            // title; 0 is passed through as given.
            PublishGrowRecordActivity.startFromSource(this, this.childId, 0, UrlBuilder.createChild(getTitleHelper(), this.getResources().getString(R.string.rm)).build());
        }
    }
}
