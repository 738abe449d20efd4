/*
 * Shows one child's profile page: a header with avatar, name, age and birthday, birth health data,
 * a code and hospital card, and a tab pager built by ChildDetailPagerAdapter. onCreate loads the
 * child from the signed-in user and closes at once if the id is not one of the user's children;
 * otherwise it builds the views and the pager. onResume redraws the header from the cached Child
 * and starts the WaitSignPoller only once the QR screen has been opened; onPause stops it.
 * Scrolling fades the header from transparent to white and logs a view event, which is re-armed
 * when the scroll returns to its minimum.
 */
package com.evrodor.module.child.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.util.ColorUtil;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.widget.AvatarView;
import com.evrodor.common.widget.MViewPager;
import com.evrodor.common.widget.skeleton.MTabIndicatorView;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.region.RegionInfoLoader;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.child.adapter.ChildDetailPagerAdapter;
import com.evrodor.module.child.sign.WaitSignPoller;
import com.evrodor.module.child.widget.HeaderHeathInfoView;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.yeemiao.R;

import java.util.Locale;

/**
 * 宝宝详情页
 *
 */
@Route(path = "/child/activity/child_detail")
public class BabyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fetched once in onCreate; refreshInfo redraws from this same object on each resume.
     */
    private Child child;

    private ParallaxScrollView parallaxScroll;

    private MTabIndicatorView tabIndicator;

    private MViewPager viewPager;

    private long childId;

    /**
     * Initial pager page, taken from the tab extra or 0.
     */
    private int tabIndex;

    private TextView titleView;

    private RelativeLayout headerLayout;

    private AvatarView avatarView;

    private TextView nameView;

    private TextView ageView;

    private HeaderHeathInfoView heathInfoView;

    private TextView vchildCodeView;

    private TextView tagTitleView;

    private TextView tagValueView;

    private TextView hospitalView;

    private WaitSignPoller childHelper;

    /**
     * Set when the QR code screen is opened and never cleared, so every later resume starts the
     * poller.
     */
    private boolean needRefresh;

    /**
     * Limits the scroll view event to once per cycle: onResume sets it after sending, and reaching
     * the minimum scroll clears it.
     */
    private boolean scanLogged;

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ag);
        getTitleHelper().setPath(getString(R.string.cr));
        // -1 marks a missing extra; hasChild then decides whether the page may stay open.
        childId = getIntent().getLongExtra("childId", -1L);
        // finish() does not end onCreate, hence the return; without it, views and the poller would
        // be built for a child the user does not have.
        if (!AccountManager.getInstance().getUser().hasChild(childId)) {
            finish();
            return;
        }
        if (getIntent().hasExtra("tab")) {
            tabIndex = getIntent().getIntExtra("tab", 0);
        } else {
            tabIndex = 0;
        }
        child = AccountManager.getInstance().getUser().getChild(childId);
        // Created here but started only in onResume, when needRefresh is set.
        childHelper = new WaitSignPoller(this, childId);

        // init
        initViews();
        initPager();

        startTrace("baobaodangan_v").withChildId(childId).withId(getTitleHelper());
    }

    private void initViews() {
        parallaxScroll = (ParallaxScrollView) findViewById(R.id.a38);
        tabIndicator = (MTabIndicatorView) findViewById(R.id.af6);
        viewPager = (MViewPager) findViewById(R.id.aox);

        headerLayout = (RelativeLayout) findViewById(R.id.a_m);

        titleView = (TextView) findViewById(R.id.ah1);
        backButton = (ImageView) findViewById(R.id.eh);
        backButton.setOnClickListener(this);
        avatarView = (AvatarView) findViewById(R.id.dt);

        nameView = (TextView) findViewById(R.id.aj1);

        ageView = (TextView) findViewById(R.id.aj0);

        findViewById(R.id.um).setOnClickListener(this);

        findViewById(R.id.ul).setOnClickListener(this);

        heathInfoView = (HeaderHeathInfoView) findViewById(R.id.r6);

        // card
        vchildCodeView = findViewById(R.id.aj2);

        tagTitleView = findViewById(R.id.aix);

        tagValueView = findViewById(R.id.aiw);

        hospitalView = findViewById(R.id.aiy);
    }

    private void initPager() {
        // Header height depends on the platform level, using one dimension below Marshmallow and
        // another from it on. The same value later scales the scroll fade.
        int offsetValue;
        if (!StatusBarUtils.isAboveMarshmallow()) {
            offsetValue = getResources().getDimensionPixelSize(R.dimen.fl);
        } else {
            offsetValue = getResources().getDimensionPixelSize(R.dimen.c9);
        }
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        layoutParams.height = offsetValue;
        headerLayout.requestLayout();
        // The pager gets the same Child instance and the built title path.
        viewPager.setAdapter(new ChildDetailPagerAdapter(this, getSupportFragmentManager(), child, getTitleHelper().build()));
        viewPager.setCurrentItem(tabIndex);

        //设置滚动的高度，因为动态设置了header的高度
        int offset = getResources().getDimensionPixelSize(R.dimen.by);
        // For example, a 200 px header plus a 40 px extra gives a minimum scroll of 240 px.
        parallaxScroll.setMinVerticalScrollValue(offsetValue + offset);

        parallaxScroll.addScrollListener((scrollY, minVerticalScrollValue, maxVerticalScrollValue) -> onScrollChanged(offsetValue, scrollY, minVerticalScrollValue, maxVerticalScrollValue));

        tabIndicator.setTabIndicatorMode(0);
        tabIndicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
    }

    private void onScrollChanged(int offsetValue, int scrollY, int minVerticalScrollValue, int maxVerticalScrollValue) {
        // Progress is scroll divided by header height, clamped to 0..1. With a 200 px header,
        // scrollY 50 gives 0.25 and 300 gives 1; a scroll of zero or less gives 0.
        float progress = scrollY > 0 ? scrollY / (float) offsetValue : 0;
        progress = Math.min(progress, 1);
        backButton.setColorFilter(ColorUtil.getMiddleColor(Color.WHITE, ContextCompat.getColor(this, R.color.e4), progress));
        titleView.setTextColor(ColorUtil.getMiddleColor(Color.WHITE, ContextCompat.getColor(this, R.color.e4), progress));
        headerLayout.setBackgroundColor(ColorUtil.getMiddleColor(Color.TRANSPARENT, Color.WHITE, progress));
        // Because onResume already sends the event and sets the flag, the next send waits until
        // the scroll has returned to its minimum.
        if (!scanLogged) {
            EventBuilder.create("baobaodangan_s").withChildId(childId).withType(1).send();
            scanLogged = true;
        }

        // 最小滚动
        if(scrollY == minVerticalScrollValue){
            scanLogged = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshInfo();
        if (needRefresh) {
            childHelper.start();
        }
        EventBuilder.create("baobaodangan_s").withChildId(childId).withType(1).send();
        scanLogged = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped on every pause, so polling runs only while the page is in front.
        childHelper.stop();
    }

    private void refreshInfo() {
        avatarView.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
        nameView.setText(child.getName());
        String birthday = DateUtils2.convertDateFormat(child.getBirthday(), "yyyy-MM-dd", "yyyy.MM.dd");
        ageView.setText(String.format(Locale.CHINA, "%1$s(%2$s)", child.getAge(), birthday));

        heathInfoView.setWeekOfBirth(child.getGestationalWeek());
        heathInfoView.setHeightOfBirth(child.getBornHeight());
        heathInfoView.setWeightOfBirth(child.getBornWeight());
        heathInfoView.setModelOfBirth(child.getModeProduction());

        // setTag
        if (!TextUtils.isEmpty(child.getVchildCode())) {
            vchildCodeView.setText(child.getVchildCode());
        } else {
            vchildCodeView.setText(" - - ");
        }

        // Synchronized children show the fchildno tag or else the imuno tag, checked in that
        // order. Unsynchronized children that cannot scan get the imuno tag only once region info
        // allows it.
        if (child.isSynchronized()) {
            if (child.isFchileno()) {
                setTagValue(child.getFchildno(), R.string.d3);
            } else if (child.isImuno()) {
                setTagValue(child.getImuno(), R.string.da);
            }
        } else if (!child.canScan()) {
            // While imunoState is still -1, dismissLoading requests region info and sets the tag
            // from its callback. After a result other than -1, later refreshes set the tag
            // directly.
            if (imunoState == -1) {
                imunoState = -1;
                dismissLoading();
            } else if (imunoState != -1) {
                setTagValue(child.getImuno(), R.string.da);
            }
        }

        if (child.getVaccinationHospital() != null && !TextUtils.isEmpty(child.getVaccinationHospital().getName())) {
            hospitalView.setText(child.getVaccinationHospital().getName());
        } else {
            hospitalView.setText(" - - ");
        }
    }

    //获取孩子预防接种证号
    private int imunoState = -1;

    /**
     * Loads region info for the child's region and keeps only the callback's last int as
     * imunoState. On failure, or a result of -1, imunoState stays -1, so the next refresh asks
     * again.
     */
    private void dismissLoading() {
        RegionInfoLoader.loadRegionInfo(child.getRegionId(), new RegionInfoLoader.RegionInfoListener() {
            @Override
            public void onRegionInfo(Long aLong, int type, int imunoState2, int imunoState31, int imunoState3) {
                imunoState = imunoState3;
                if (imunoState != -1) {
                    setTagValue(child.getImuno(), R.string.da);
                }
            }

            @Override
            public void onRegionInfoFailed(String msg) {
            }
        });
    }


    /**
     * An empty or null value clears both tag views and hides them, so an earlier tag does not
     * linger.
     */
    private void setTagValue(String value, @StringRes int titleRes) {
        if (!TextUtils.isEmpty(value)) {
            tagTitleView.setText(titleRes);
            tagValueView.setText(value);
            tagTitleView.setVisibility(View.VISIBLE);
            tagValueView.setVisibility(View.VISIBLE);
        } else {
            tagTitleView.setText(null);
            tagValueView.setText(null);
            tagTitleView.setVisibility(View.GONE);
            tagValueView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.um) { // 二维码
            // Both navigation links are skipped when childId is -1.
            if (childId != -1) {
                // Makes the poller start on the next resume, which is the return from the QR
                // screen.
                needRefresh = true;
                ChildRouter.openChildDetailQrCode(this,childId);

                EventBuilder.create("baobaodangan_tiaozhuan_c").withChildId(childId).withType(2).send();
            }
        } else if (v.getId() == R.id.ul) { // 资料
            if (childId != -1) {
                ChildRouter.openChildInfo(this, childId, getTitleHelper());
                EventBuilder.create("baobaodangan_tiaozhuan_c").withChildId(childId).withType(1).send();
            }
        } else if (v.getId() == R.id.eh) {
            handleExit();
        }
    }
}
