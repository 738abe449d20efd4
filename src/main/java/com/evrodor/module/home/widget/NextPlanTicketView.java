/*
 * Shows a child's queue ticket. A TicketVo may carry a vaccination ticket, a child-protect ticket
 * or both, so the view draws one tab or two, then one of three card layouts chosen by the ticket's
 * status code. bindNextPlan and a successful reload both store the ticket in currentTicket and
 * redraw through updateTicketView, which picks the tabs first and then the card. For status 6, a
 * CountDownTimer counts down to the end of observation in mm:ss on the current number card. Each
 * redraw with a non-empty status cancels the previous timer first. Taps switch tabs, reload the
 * ticket, or open the ticket web page.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.TicketChildProtect;
import com.evrodor.module.base.model.vo.TicketVaccination;
import com.evrodor.module.base.model.vo.TicketVo;
import com.evrodor.module.grow.widget.DividerView;
import com.evrodor.yeemiao.R;
import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.ticket.ChildCardCache;
import com.evrodor.module.base.camera.WebNavigator;

import java.util.Date;

/**
 * 在线取号
 */
public class NextPlanTicketView extends NextPlanCardView<TicketVo> implements View.OnClickListener {


    /**
     * Holds the one card view for the current status; each show*Card call empties it and adds a
     * freshly inflated layout.
     */
    private FrameLayout contentContainer;
    private DividerView divider;
    private TextView actionText;

    private View singleTabPlaceholder;
    private View singleTab;
    private View leftTab, rightTab;

    private TextView singleTabLabel;

    /**
     * Stays null until showDoubleTab has run, hence the null checks in the label setters; the
     * single-tab label is written in every case.
     */
    private TextView leftTabLabel;
    private TextView rightTabLabel;
    /**
     * Points at the title TextView of the latest number card; startCountDown writes into it.
     */
    private TextView countdownText;

    private View contentView;
    private View refreshingView;

    /**
     * Latest ticket from bindNextPlan or a successful reload; read by updateTicketView, by tab
     * clicks and by the ticket-page link.
     */
    private TicketVo currentTicket;

    /**
     * View id of the chosen tab in the double-tab header, compared against the left tab id in
     * showTicketTab.
     */
    private int selectedTabId;

    /**
     * The running timer, or null; cancelCountDown stops it and clears the field, so a second
     * cancel does nothing.
     */
    private CountDownTimer countDownTimer;

    public NextPlanTicketView(@NonNull Context context) {
        super(context);
    }

    public NextPlanTicketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NextPlanTicketView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setPath(UrlBuilder.createWithPath("在线取号"));
        contentContainer = (FrameLayout) findViewById(R.id.p4);
        divider = (DividerView) findViewById(R.id.lq);
        actionText = (TextView) findViewById(R.id.aky);
        singleTab = findViewById(R.id.agh);
        singleTabPlaceholder = findViewById(R.id.xw);
        contentView = findViewById(R.id.jx);
        refreshingView = findViewById(R.id.a8m);
        singleTabLabel = singleTab.findViewById(R.id.alc);
        actionText.setOnClickListener(this);
        findViewById(R.id.a_h).setOnClickListener(this);
    }

    @Override
    public void bindNextPlan(Child child, TicketVo ticketVo) {
        currentTicket = ticketVo;
        updateTicketView();
    }

    /**
     * Lets the host stop the countdown without redrawing the card.
     */
    public void stopCountDown() {
        cancelCountDown();
    }

    public TicketVo getCurrentTicketVo() {
        return currentTicket;
    }

    /**
     * INVISIBLE rather than GONE keeps both views in the layout, so the card keeps its size while
     * the reload runs.
     */
    private void setRefreshing(boolean isRefresh) {
        if (isRefresh) {
            contentView.setVisibility(INVISIBLE);
            refreshingView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(VISIBLE);
            refreshingView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Wires the single tab's description view, whose id onClick treats as a reload request.
     */
    private void showSingleTab() {
        singleTab.setVisibility(VISIBLE);
        singleTabPlaceholder.setVisibility(INVISIBLE);
        singleTab.findViewById(R.id.ald).setOnClickListener(this);

    }

    private void setLeftNumberTypeText(String text) {
        singleTabLabel.setText(text);
        if (leftTabLabel != null) {
            leftTabLabel.setText(text);
        }
    }

    private void setRightNumberTypeText(String text) {
        singleTabLabel.setText(text);
        if (rightTabLabel != null) {
            rightTabLabel.setText(text);
        }
    }

    /**
     * Looks up both tabs and sets their listeners on each call: a tap on a tab switches to it, and
     * a tap on the description inside a tab reloads.
     */
    private void showDoubleTab() {
        singleTab.setVisibility(INVISIBLE);
        singleTabPlaceholder.setVisibility(VISIBLE);
        leftTab = findViewById(R.id.wh);
        rightTab = findViewById(R.id.a9w);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        leftTab.findViewById(R.id.ald).setOnClickListener(this);
        rightTab.findViewById(R.id.ald).setOnClickListener(this);
        leftTabLabel = leftTab.findViewById(R.id.alc);
        rightTabLabel = rightTab.findViewById(R.id.alc);
        rightTabLabel.setText(R.string.q9);
        // Defaults the selection to the left (vaccination) tab only while nothing is chosen, so a
        // tab the user picked is kept across redraws.
        if (selectedTabId == 0) {
            selectedTabId = leftTab.getId();
        }

    }

    /**
     * Sets both tabs on every call, so the result depends only on which tab is passed first and
     * not on the previous state.
     */
    private void switchTab(View selectedTab, View unselectedTab) {
        if (selectedTab.getId() == leftTab.getId()) {
            selectedTab.setBackgroundResource(R.drawable.db);
        } else {
            selectedTab.setBackgroundResource(R.drawable.da);
        }
        unselectedTab.setBackgroundResource(android.R.color.transparent);

        TextView selectedText = selectedTab.findViewById(R.id.alc);
        TextView selectedDesc = selectedTab.findViewById(R.id.ald);
        selectedText.setTextColor(ContextCompat.getColor(getContext(), R.color.e6));
        selectedDesc.setVisibility(View.VISIBLE);


        TextView unselectText = unselectedTab.findViewById(R.id.alc);
        TextView unselectDesc = unselectedTab.findViewById(R.id.ald);
        unselectText.setTextColor(ContextCompat.getColor(getContext(), R.color.e5));
        unselectDesc.setVisibility(View.GONE);

    }


    /**
     * The four combinations of rightText (action link and divider) and bottomHtml (footer line)
     * pick the heights of the spacer views. For example, an action text with no footer gives the
     * top spacer height l4 and the middle one iv, and the bottom spacer keeps its inflated height.
     */
    private void showNumberCard(String leftTitle, String rightTitle, String rightText, String bottomHtml, String nodeName, boolean changeColor) {
        View view = inflate(getContext(), R.layout.t7, null);
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        TextView leftTv = (TextView) view.findViewById(R.id.ajs);
        if (!TextUtils.isEmpty(nodeName)) {
            leftTv.setVisibility(VISIBLE);
            leftTv.setText(nodeName);
        } else {
            leftTv.setVisibility(GONE);
        }
        TextView title = (TextView) view.findViewById(R.id.alj);
        TextView rightTv = (TextView) view.findViewById(R.id.ali);
        TextView bottom = (TextView) view.findViewById(R.id.am1);

        View top_view = view.findViewById(R.id.aoi);
        View mid_view = view.findViewById(R.id.aog);
        View bottom_view = view.findViewById(R.id.aoc);

        ViewGroup.LayoutParams params_top = top_view.getLayoutParams();
        ViewGroup.LayoutParams params_mid = mid_view.getLayoutParams();
        ViewGroup.LayoutParams params_bottom = bottom_view.getLayoutParams();


        if (!TextUtils.isEmpty(rightText)) {
            actionText.setVisibility(VISIBLE);
            actionText.setText(rightText);
            divider.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bottomHtml)) {
                bottom.setText(Html.fromHtml(bottomHtml));
                bottom.setVisibility(View.VISIBLE);
                params_top.height = (int) getResources().getDimension(R.dimen.hq);
                params_mid.height = (int) getResources().getDimension(R.dimen.iv);
                params_bottom.height = (int) getResources().getDimension(R.dimen.iv);
            } else {
                bottom.setVisibility(View.GONE);
                params_top.height = (int) getResources().getDimension(R.dimen.l4);
                params_mid.height = (int) getResources().getDimension(R.dimen.iv);
            }
        } else {
            actionText.setVisibility(INVISIBLE);
            divider.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(bottomHtml)) {
                bottom.setText(Html.fromHtml(bottomHtml));
                bottom.setVisibility(View.VISIBLE);
                params_top.height = (int) getResources().getDimension(R.dimen.k7);
                params_mid.height = (int) getResources().getDimension(R.dimen.iv);
                params_bottom.height = (int) getResources().getDimension(R.dimen.jg);
            } else {
                bottom.setVisibility(View.GONE);
                params_top.height = (int) getResources().getDimension(R.dimen.ld);
                params_mid.height = (int) getResources().getDimension(R.dimen.iv);
            }
        }
        // Every call in this class passes false, so the e6 and a4 colours are the ones in use.
        if (changeColor) {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.e5));
            rightTv.setTextColor(ContextCompat.getColor(getContext(), R.color.e5));
        } else {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.e6));
            rightTv.setTextColor(ContextCompat.getColor(getContext(), R.color.a4));
        }
        title.setText(leftTitle);
        rightTv.setText(rightTitle);
        // For status 6 the callers pass an empty right title, and startCountDown, called right
        // after this, fills this view with the remaining time.
        countdownText = rightTv;

        // Loads the same digit font on every call and applies it to the number or countdown text.
        Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
        countdownText.setTypeface(typeface);
    }

    /**
     * A card with one title line. The top spacer height depends on whether an action text exists,
     * and the footer is written only when bottomHtml is non-empty; its visibility stays as
     * inflated.
     */
    private void showSimpleCard(String leftTitle, String rightText, String bottomHtml) {
        View view = inflate(getContext(), R.layout.t6, null);
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        View top_view = view.findViewById(R.id.aoi);
        ViewGroup.LayoutParams params = top_view.getLayoutParams();
        if (!TextUtils.isEmpty(rightText)) {
            params.height = (int) getResources().getDimension(R.dimen.l0);
            actionText.setVisibility(VISIBLE);
            actionText.setText(rightText);
            divider.setVisibility(View.VISIBLE);
        } else {
            params.height = (int) getResources().getDimension(R.dimen.lh);
            actionText.setVisibility(INVISIBLE);
            divider.setVisibility(View.GONE);
        }
        top_view.setLayoutParams(params);


        TextView title = (TextView) view.findViewById(R.id.ali);
        TextView bottom = (TextView) view.findViewById(R.id.am1);
        title.setText(leftTitle);
        if (!TextUtils.isEmpty(bottomHtml)) {
            bottom.setText(Html.fromHtml(bottomHtml));
        }
    }

    /**
     * isLongNumber picks the text size and whether the footer shows, so bottomText is ignored when
     * it is false. The action link and divider are always hidden on this card.
     */
    private void showObservationCard(boolean isLongNumber, String html, String bottomText) {
        View view = inflate(getContext(), R.layout.t5, null);
        contentContainer.removeAllViews();
        contentContainer.addView(view);


        TextView htmlText = (TextView) view.findViewById(R.id.alm);
        TextView bottom = (TextView) view.findViewById(R.id.aj2);
        if (!TextUtils.isEmpty(html)) {
            htmlText.setText(Html.fromHtml(html));
        }
        if (isLongNumber) {
            int size = getResources().getDimensionPixelSize(R.dimen.gv);
            htmlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            bottom.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(bottomText)) {
                bottom.setText(Html.fromHtml(bottomText));
            }
        } else {
            int size = getResources().getDimensionPixelSize(R.dimen.k4);
            htmlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            bottom.setVisibility(View.GONE);
        }
        actionText.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.GONE);
    }

    /**
     * A missing ticket or status returns before anything changes, leaving the card and any timer
     * as they were. A status outside the listed codes cancels the timer but leaves the old card on
     * screen.
     */
    private void showVaccination(TicketVaccination vaccination) {
        if (vaccination == null || TextUtils.isEmpty(vaccination.numberStatus)) {
            return;
        }
        cancelCountDown();
        // Status 1 and 2 give the number card; 3, 4, 5, 7 and 9 the simple card; 8 the short
        // observation card; 6 the number card with a countdown; and 10 the long observation card.
        if (vaccination.numberStatus.equals("1") || vaccination.numberStatus.equals("2")) {
            setLeftNumberTypeText("接种号");
            showNumberCard(vaccination.ticketStateText, vaccination.ticketCode, vaccination.manyText, vaccination.waitText, vaccination.nodeName, false);
        }
        else if (vaccination.numberStatus.equals("3")
                || vaccination.numberStatus.equals("4")
                || vaccination.numberStatus.equals("5")
                || vaccination.numberStatus.equals("7")
                || vaccination.numberStatus.equals("9")) {
            setLeftNumberTypeText("接种号");
            showSimpleCard(vaccination.ticketCode, vaccination.manyText, vaccination.ticketStateText);
        }
        else if (vaccination.numberStatus.equals("8")) {
            setLeftNumberTypeText("接种号");
            showObservationCard(false, vaccination.ticketStateText, vaccination.waitText);
        }
        else if (vaccination.numberStatus.equals("6")) {
            setLeftNumberTypeText("留观信息");
            // Remaining time is measured against the systemTime from currentTicket, not the device
            // clock. The card is drawn before the timer starts so that countdownText already
            // points at it.
            long endTimeMills = computeRemainMillis(vaccination.remainObservationEndTime, currentTicket.systemTime);
            showNumberCard(vaccination.ticketStateText, "", vaccination.manyText, vaccination.waitText, vaccination.nodeName, false);
            startCountDown(endTimeMills);
        }
        else if (vaccination.numberStatus.equals("10")) {
            setLeftNumberTypeText("留观信息");
            showObservationCard(true, vaccination.ticketStateText, vaccination.waitText);
        }

    }

    /**
     * Uses the same status map and early return as showVaccination, but every status writes the
     * child-protect label, the right-hand tab's text.
     */
    private void showChildProtect(TicketChildProtect baoBao) {
        if (baoBao == null || TextUtils.isEmpty(baoBao.numberStatus)) {
            return;
        }
        cancelCountDown();

        if (baoBao.numberStatus.equals("1") || baoBao.numberStatus.equals("2")) {
            setRightNumberTypeText("儿保号");
            showNumberCard(baoBao.ticketStateText, baoBao.ticketCode, baoBao.manyText, baoBao.waitText, baoBao.nodeName, false);
        }
        else if (baoBao.numberStatus.equals("3")
                || baoBao.numberStatus.equals("4")
                || baoBao.numberStatus.equals("5")
                || baoBao.numberStatus.equals("7")
                || baoBao.numberStatus.equals("9")) {

            setRightNumberTypeText("儿保号");
            showSimpleCard(baoBao.ticketCode, baoBao.manyText, baoBao.ticketStateText);
        }
        else if (baoBao.numberStatus.equals("8")) {
            setRightNumberTypeText("儿保号");
            showObservationCard(false, baoBao.ticketStateText, baoBao.waitText);
        }
        else if (baoBao.numberStatus.equals("6")) {

            setRightNumberTypeText("儿保号");
            long endTimeMills = computeRemainMillis(baoBao.remainObservationEndTime, currentTicket.systemTime);
            showNumberCard(baoBao.ticketStateText, "", baoBao.manyText, baoBao.waitText, baoBao.nodeName, false);
            startCountDown(endTimeMills);
        }
        else if (baoBao.numberStatus.equals("10")) {
            setRightNumberTypeText("儿保号");
            showObservationCard(true, baoBao.ticketStateText, baoBao.waitText);

        }

    }


    /**
     * Uses only the first entry of the chosen list and expects it to exist; updateTicketView
     * reaches here only when both lists are non-empty. Any id other than the left tab's selects
     * the right tab.
     */
    private void showTicketTab(TicketVo data, int selectedTab) {
        if (data == null) {
            return;
        }

        if (selectedTab == R.id.wh) {
            TicketVaccination vaccinationTicket = data.vaccinationList.get(0);
            showVaccination(vaccinationTicket);
            switchTab(leftTab, rightTab);
        } else {
            TicketChildProtect babyTicket = data.childProtectList.get(0);
            showChildProtect(babyTicket);
            switchTab(rightTab, leftTab);
        }
    }

    /**
     * Parses the end time as yyyy-MM-dd HH:mm:ss and subtracts systemMills, a millisecond
     * timestamp held as a string. Example: an end time 300 seconds after the system time gives
     * 300000. The result is negative once the end time has passed.
     */
    private long computeRemainMillis(String observationEndTime, String systemMills) {

        Date date = DateUtils2.parseDate(observationEndTime, "yyyy-MM-dd HH:mm:ss");
        long millis = date.getTime() - Long.parseLong(systemMills);
        return millis;
    }

    /**
     * Does nothing if no number card has been drawn yet. A value of zero or less shows 00:00 with
     * no timer. Otherwise the timer ticks every 1000 ms, so 125000 ms remaining shows as 02:05,
     * and it ends at 00:00.
     */
    private void startCountDown(long remainSecond) {
        if (countdownText != null) {
            if (remainSecond <= 0) {
                countdownText.setText("00:00");
            } else {
                countDownTimer = new CountDownTimer(remainSecond, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownText.setText(DateUtils2.formatTimestamp(millisUntilFinished, "mm:ss"));
                    }

                    @Override
                    public void onFinish() {
                        countdownText.setText("00:00");
                    }
                };
                countDownTimer.start();
            }


        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * A tap does nothing without a bound child. An unsynchronized child is looked up by its vchild
     * code and a synchronized one by fchildno.
     */
    private void getAccessTicket() {
        if (child != null) {

            String fchildno = child.getFchildno();
            String childCode = !child.isSynchronized() ? child.getVchildCode() : fchildno;

            // The loading view stays up until a callback runs. Success replaces currentTicket and
            // redraws; failure only hides the loading view and keeps the old ticket on screen.
            setRefreshing(true);
            ChildCardCache.getInstance().getTicket(childCode, child.getId(), child.getHospitalId(), new ResultCallback() {
                @Override
                public void onSuccess(int requestCode, Object data, boolean isCache) {
                    // The cache returns an untyped object that is cast here to TicketVo;
                    // requestCode and isCache are not used.
                    onTicketLoaded(requestCode, (TicketVo) data, isCache);
                }

                public void onTicketLoaded(int requestCode, TicketVo data, boolean isCache) {
                    setRefreshing(false);
                    currentTicket = data;
                    updateTicketView();
                }

                @Override
                public void onFail(int errorCode, String error) {
                    setRefreshing(false);
                }
            });
        }
    }

    /**
     * A null ticket, or one with both lists empty, draws nothing and leaves the previous card in
     * place. When only one list has data, the single tab shows its first entry.
     */
    private void updateTicketView() {
        if (currentTicket != null) {
            //同时有接种号和儿保号
            if (currentTicket.vaccinationList != null && currentTicket.vaccinationList.size() > 0 && currentTicket.childProtectList != null && currentTicket.childProtectList.size() > 0) {
                showDoubleTab();
                showTicketTab(currentTicket, selectedTabId);
            }
            //有接种号
            else if (currentTicket.vaccinationList != null && currentTicket.vaccinationList.size() > 0) {
                showSingleTab();
                showVaccination(currentTicket.vaccinationList.get(0));
            }
            //有儿保号
            else if (currentTicket.childProtectList != null && currentTicket.childProtectList.size() > 0) {
                showSingleTab();
                showChildProtect(currentTicket.childProtectList.get(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on a tab stores the choice and redraws. A tap on the description view inside any
        // tab, id ald, starts a reload. The action link and the view a_h open the ticket's web
        // page.
        int id = v.getId();
        if (id == R.id.wh || id == R.id.a9w) {
            selectedTabId = v.getId();
            showTicketTab(currentTicket, selectedTabId);
        } else if (id == R.id.ald) {
            getAccessTicket();
        } else if (id == R.id.aky || id == R.id.a_h) {
            if (currentTicket != null) {
                // Nothing opens until a ticket has been loaded; the URL comes from the ticket's
                // tackeTicketUrl field.
                WebNavigator.open(getContext(), currentTicket.tackeTicketUrl, (UrlBuilder) null, false);
            }
        }
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.t3;
    }

}
