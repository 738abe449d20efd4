/*
 * Shows a child's vaccination book as a tabbed ViewPager and, when the child's region has
 * inoculation check enabled, adds a title-bar button that opens the check web page. onCreate reads
 * the tab type and child id (falling back to the current child), builds the pager in initViews,
 * then loadRegionConfig hands the child id to the adapter and fetches the region's config. The
 * pager's empty-tip button opens add-child, and a RESULT_OK answer reruns loadRegionConfig for the
 * account's current child.
 */
package com.evrodor.module.vaccine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.widget.ButtonTabIndicatorView;
import com.evrodor.common.widget.MViewPager;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultInoculationConfig;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vacccheck.VaccCheckUrl;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.vaccine.view.VaccineTabPagerAdapter;
import com.evrodor.yeemiao.R;

@Route(path = "/vaccine/activity/vaccine_table")
public class VaccTableActivity extends ActionBarActivity {
    private static final int REQUEST_SELECT_REGION = 14648;
    private VaccineTabPagerAdapter pagerAdapter;
    /**
     * Stays -1 until loadRegionConfig assigns the resolved id.
     */
    private Long childId = -1L;


    private int tabType = 0;
    private MViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dq);
        setTitle(R.string.s3);
        tabType = getIntent().getIntExtra("type", 0);
        // A missing extra gives -1, replaced with the account's current child id.
        Long cid = getIntent().getLongExtra("childId", -1L);
        if (cid == -1L) {
            cid = AccountManager.getInstance().getUser().getCurrentChildId();
        }
        initViews();
        // Must follow initViews because it calls pagerAdapter.setChildId.
        this.loadRegionConfig(cid);
        trackEvent("jiezhongzheng_v", null, null);
    }

    private void loadRegionConfig(Long cid) {
        childId = cid;
        Child child = AccountManager.getInstance().getUser().getChild(cid);
        pagerAdapter.setChildId(cid);
        // Without a child or a region id no request is made and no check button is added.
        if (child != null && child.getRegionId() != null) {
            FeedbackApi.fetchInoculationConfig(this, child.getRegionId(), new TypedApiCallback<ResultInoculationConfig>() {
                @Override
                public void onSuccess(ApiResponse<ResultInoculationConfig> response) {
                    // The button is added only when the config is open; a null title falls back to
                    // a fixed label.
                    if (response.getData().open) {
                        String title = response.getData().title;
                        ActionBarHost actionBar = VaccTableActivity.this.getTitleBar();
                        actionBar.addButton(new ActionBarHost.ButtonConfig(title == null ? "接种查验" : title, v -> onVerifyClick(cid, v)));
                    }
                }

                // An id of -1 opens add-child; any other id tags the event with it and opens the
                // check URL built from it. The event is sent in both cases.
                private void onVerifyClick(Long cid, View v) {
                    EventBuilder builder = EventBuilder.create("verification_create_c");
                    if (cid == -1L) {
                        ChildRouter.openAdd(VaccTableActivity.this);
                    } else {
                        builder.withId(cid);
                        builder.withChildId(cid);
                        WebNavigator.open(VaccTableActivity.this, VaccCheckUrl.getInstance().buildUrl(cid), "查验证", false);
                    }
                    builder.send();
                }

                // Errors are ignored, leaving the title bar without the check button.
                @Override
                public void onError(ApiException e) {

                }
            });
        }

    }

    /**
     * Types 0, 1 and 2 select the page of the same index without animation; any other value
     * reaches default, which falls into case 0.
     */
    private void selectTab(int type) {
        switch (type) {
            default:
            case 0:
                viewPager.setCurrentItem(0, false);
                break;
            case 1:
                viewPager.setCurrentItem(1, false);
                break;
            case 2:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    private void initViews() {
        ButtonTabIndicatorView tabIndicatorView = (ButtonTabIndicatorView) findViewById(R.id.agz);
        viewPager = (MViewPager) findViewById(R.id.aox);
        pagerAdapter = new VaccineTabPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setTitleHelper(getTitleHelper());
        // childId is still -1 here; loadRegionConfig sets the real id right after initViews
        // returns.
        pagerAdapter.setChildId(childId);
        pagerAdapter.setCallback(new EmptyTipFragment.OnTipButtonClickListener() {
            @Override
            public void onButtonClick() {
                ChildRouter.openAddForResult(VaccTableActivity.this, REQUEST_SELECT_REGION);
            }
        });
        tabIndicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
        // tabIndex maps the type to a page, but selectTab runs next with the raw type, so the page
        // left selected is the one selectTab picks.
        if (this.getIntent().hasExtra("type")) {
            int tabType = this.getIntent().getIntExtra("type", 0);
            int index = pagerAdapter.tabIndex(tabType);
            viewPager.setCurrentItem(index);
        }
        selectTab(tabType);
    }


    @Override
    public void onBackPressed() {
        // Back presses go through handleExit instead of the default finish.
        handleExit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add reloads; a cancel changes nothing.
        if (requestCode == REQUEST_SELECT_REGION && resultCode == RESULT_OK) {
            Long cid = AccountManager.getInstance().getUser().getCurrentChildId();
            this.loadRegionConfig(cid);
        }
    }
}
