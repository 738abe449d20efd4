/*
 * Shows the user's points screen: the total, an optional warning about points due to expire, the
 * consecutive sign-in strip, a sign-in button and a two-page pager of earning and detail
 * fragments. Data flows from PointsManager callbacks into the views. refreshData reloads both
 * points and sign-in info on every resume, and again after each sign-in that succeeds. Sign-in
 * starts from the button, or as soon as the screen is created when the launching intent carries a
 * true "sign" extra. A market entry appears only after MarketManager refreshes and reports the
 * checked id as enabled.
 */
package com.evrodor.module.points;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.util.TextSpanBuilder;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultSignIn;
import com.evrodor.module.base.router.StoreNavigator;
import com.evrodor.module.base.web.WebNavigator;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.market.MarketManager;
import com.evrodor.module.base.model.service.points.PointsManager;
import com.evrodor.module.base.model.service.stats.StatisticsTracker;
import com.evrodor.module.base.model.vo.PointsInfo;
import com.evrodor.module.base.model.vo.SignInfo;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.points.widget.SignInCardHolder;
import com.evrodor.module.points.widget.ConsecutiveSignInDateView;
import com.evrodor.yeemiao.R;

import java.util.Locale;

/**
 * The route path is the key other modules pass to ARouter to open this screen, so changing it
 * breaks every caller that navigates by path.
 */
@Route(path = "/points/activity/my_points")
public class MyPointsActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener {

    private TextView totalScoreView;
    private TextView pointsInfoView;
    private View pointsInfoDivider;
    private TextView signNumberView;
    private ConsecutiveSignInDateView signDateView;
    private View signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        setTitle("我的豆豆");
        trackEvent("mine_point_v", null, null);
        totalScoreView = (TextView) findViewById(R.id.my_total_score);
        pointsInfoView = (TextView) findViewById(R.id.my_points_info);
        pointsInfoDivider = findViewById(R.id.my_points_info_divider);
        signNumberView = (TextView) findViewById(R.id.sign_number);
        signDateView = (ConsecutiveSignInDateView) findViewById(R.id.consecutive_sign_date_view);
        signInButton = findViewById(R.id.sign_in_button);

        // Both stay hidden until handlePointsInfo learns that some points are about to expire, so
        // no empty warning row shows on first layout.
        pointsInfoView.setVisibility(View.GONE);
        pointsInfoDivider.setVisibility(View.GONE);
        // Callers that want an automatic sign-in pass a boolean "sign" extra; without it the user
        // must tap the button.
        if (getIntent().getBooleanExtra("sign", false)) {
            signIn();
        }
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        addActionItem(new ActionBarHost.ActionItem("规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsTracker.onEvent("e0416");
                Analytics.trackEventWithTwoValues("mine_point_rules_click", null, null);
                WebNavigator.openWebPage(MyPointsActivity.this, "https://share.example/mm/api/share/article-detail-2683", "豆豆规则说明", false);
            }
        }));
        TabIndicatorView tpi = (TabIndicatorView) findViewById(R.id.tpi);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PointsPagerAdapter(this, getSupportFragmentManager()));
        viewPager.a(this);
        // The show event for the first page is sent here because ViewPager does not report a
        // selection for the page shown initially; later switches are logged in onPageSelected.
        Analytics.trackEventWithTwoValues("mine_point_acquisition_show", null, null);
        tpi.setTabIndicatorFactory(new TabIndicatorView.d(viewPager));
        PointsManager.getInstance().setPointsViewed(true);
        loadMarketEntry();
    }

    private void signIn() {
        // The progress dialog is hidden in both callbacks, so a success or a failure closes it.
        showProgressDialog();
        PointsManager.getInstance().signIn(new DataCallback<ResultSignIn>() {
            @Override
            public void onSuccess(int id, ResultSignIn response, boolean hit) {
                handleSignResult(id, response, hit);
            }

            /**
             * 签到结果
             */
            public void handleSignResult(int id, final ResultSignIn response, boolean hit) {
                // Callbacks may arrive after the user has left; skipping view work on a finishing
                // activity avoids showing a card on a window that is closing.
                if (!MyPointsActivity.this.isFinishing()) {
                    hideProgressDialog();
                    if (response != null) {
                        // The card is built from the sign-in response; of its listener hooks only
                        // close does anything, toggling the card.
                        final SignInCardHolder signCard = new SignInCardHolder(MyPointsActivity.this, response);
                        signCard.addListener(new SignInCardHolder.SignInCardListener() {
                            @Override
                            public void onCloseClick() {
                                signCard.toggle();
                            }

                            @Override
                            public void onCardClick(boolean highAd) {
                            }

                            @Override
                            public void onFooterClick() {
                            }

                            @Override
                            public void onDetailClick() {
                            }

                            @Override
                            public void onRuleClick() {
                            }
                        });
                        signCard.show(getContentFrame());
                    }
                    // Runs even when the response is null, so the total and the sign-in strip are
                    // reloaded after any successful call.
                    refreshData();
                }
            }

            @Override
            public void onFail(int id, String message) {
                hideProgressDialog();
                ToastUtils.show(message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate on first launch, so this is where the initial load
        // happens; coming back to the screen reloads the numbers as well.
        refreshData();
    }

    private void loadMarketEntry() {
        // The entry is revealed only after the market refresh succeeds; on failure or when
        // disabled it keeps whatever visibility the layout gives it.
        MarketManager.getInstance().refresh(new DataCallback<Void>() {
            @Override
            public void onSuccess(int id, Void response, boolean hit) {
                handleMarketResult(id, response, hit);
            }

            public void handleMarketResult(int id, Void response, boolean hit) {
                boolean pointMarketEnabled = MarketManager.getInstance().isEnabled("40005");
                if (pointMarketEnabled) {
                    View marketEntry = findViewById(R.id.point_market);
                    marketEntry.setVisibility(View.VISIBLE);
                    marketEntry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsTracker.onEvent("e0412");
                            Analytics.trackEventWithTwoValues("mine_point_store_click", null, null);
                            StoreNavigator.openPointStore(MyPointsActivity.this, false);
                        }
                    });
                }
            }

            @Override
            public void onFail(int id, String message) {

            }
        });
    }

    private void refreshData() {
        // Points and sign-in info load as two independent requests; each onFail is empty, so a
        // failed request leaves the previous values on screen.
        PointsManager.getInstance().loadPointsInfo(new DataCallback<PointsInfo>() {
            @Override
            public void onSuccess(int id, final PointsInfo info, boolean hit) {
                handlePointsInfo(id, info, hit);
            }

            public void handlePointsInfo(int id, final PointsInfo info, boolean hit) {
                totalScoreView.setText(String.valueOf(info.pointTotal));
                if (info.isExpirePointShow) {
                    String pointsText = String.valueOf(info.pointToBeExpired);
                    // The server date arrives as year-month-day and is rewritten in the Chinese
                    // year, month, day form used in the sentence below.
                    String dateString = DateUtils2.convertDateFormat(info.expireDate, "yyyy-MM-dd", "yyyy年MM月dd日");
                    // The two leading spaces reserve index 0 for the warning icon plus a gap
                    // before the text, which fixes where the highlighted spans start.
                    String s = String.format(Locale.CHINESE, "  你有%1$s豆豆将在%2$s过期", pointsText, dateString);
                    // Offsets follow the format: two spaces and two characters precede the points,
                    // so they start at 4, and four more characters precede the date. For a 3-digit
                    // points value and an 11-character date, the points span is 4 to 7 and the
                    // date span is 11 to 22.
                    pointsInfoView.setText(new TextSpanBuilder(MyPointsActivity.this).text(s)
                            .image(R.drawable.warn_orange, 0, 1)
                            .color(0xffffd900, 4, pointsText.length() + 4)
                            .color(0xffffd900, pointsText.length() + 8, pointsText.length() + 8 + dateString.length())
                            .build());
                    pointsInfoView.setVisibility(View.VISIBLE);
                    pointsInfoDivider.setVisibility(View.VISIBLE);
                } else {
                    pointsInfoView.setVisibility(View.GONE);
                    pointsInfoDivider.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int id, String message) {

            }
        });
        PointsManager.getInstance().loadSignInfo(new DataCallback<SignInfo>() {
            @Override
            public void onSuccess(int id, final SignInfo info, boolean hit) {
                handleSignInfo(id, info, hit);
            }

            public void handleSignInfo(int id, final SignInfo info, boolean hit) {
                // Both branches pass info to showSignInfo, which tolerates null; only the button
                // differs, hidden once today is signed and shown otherwise, including when info is
                // null.
                if (info != null && info.isTodaySigned()) {
                    showSignInfo(info);
                    signInButton.setVisibility(View.GONE);
                } else {
                    showSignInfo(info);
                    signInButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(int id, String message) {

            }
        });
    }

    private void showSignInfo(SignInfo info) {
        // A null info or a negative day count leaves the counter and the strip as they were.
        if (info == null || info.signinDays < 0) {
            return;
        }
        signNumberView.setText(String.valueOf(info.signinDays));
        signDateView.setSignInfo(info);
    }

    /**
     * Page titles and fragment classes are chosen by position, so getCount must stay in step with
     * both.
     */
    public class PointsPagerAdapter extends FragmentTabAdapter {

        PointsPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public Class getFragmentClass(int position) {
            return position == 0 ? EarnPointsFragment.class : PointsDetailFragment.class;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "豆豆获取" : "豆豆明细";
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Logs which tab became visible, using the same event names as the initial log in
        // onCreate.
        if (position == 0) {
            Analytics.trackEventWithTwoValues("mine_point_acquisition_show", null, null);
        } else if (1 == position) {
            Analytics.trackEventWithTwoValues("mine_point_details_show", null, null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
