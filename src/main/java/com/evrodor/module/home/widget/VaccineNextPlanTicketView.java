/*
 * Renders a child's queue ticket card from a TicketVo. onBind caches the data, and
 * updateTicketView picks the single or paired layout and then renders the first entry of the
 * vaccination or child-protect list. Each entry's numberStatus chooses one of three content
 * layouts, which replaces whatever contentLayout held, and status 6 also starts a countdown on the
 * number view. Clicks select the left or right ticket, refresh the ticket through ChildCardCache
 * and redraw on success, or open the ticket URL in a web page. At most one CountDownTimer is kept,
 * and each render that reaches a status cancels the previous one first.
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

import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.ticket.ChildCardCache;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.TicketChildProtect;
import com.evrodor.module.base.model.vo.TicketVaccination;
import com.evrodor.module.base.model.vo.TicketVo;
import com.evrodor.module.grow.widget.DividerView;
import com.evrodor.yeemiao.R;

import java.util.Date;

/**
 * 首页的接种门票View。
 * <pre>
 *     (1) 只有一个 接种号或儿保号，只显示一个门票
 *     (2) 同时有 接种号和儿保号，显示2个门票，默认选中接种号， 用户可点击切换到另外一张。
 *     如下所示：
 *      ┌───────────┐    ┌───────────┐
 *      │  门票1    │    │  门票2     │
 *      │  （选中） │    │           │
 *      │  有提示语  │    │   无提示语 │
 *      └───────────┘    └───────────┘
 * </pre>
 */
public class VaccineNextPlanTicketView extends NextPlanItemView<TicketVo> implements View.OnClickListener{

    private FrameLayout contentLayout; // content layout

    private DividerView divider; // content layout 的分割线
    private TextView ticketUrlButton; // 叫号温馨提示按钮

    /**
     * Latest ticket data, replaced by onBind and by a successful refresh; every render and click
     * handler reads it.
     */
    private TicketVo ticketVo;

    private View singleTicketLayout; // 只有一个接种号或儿保号 时的视图
    private View pairTicketLayout; // 有接种号和儿保号时的视图

    private View leftTicketView; // 左边的门票
    private View rightTicketView; // 右边的门票

    private TextView singleTypeText; // 单个门票模式时对应的门票类型的直接标题，也就是：接种号或儿保号

    private TextView leftTypeText; // 左边门票类型标题
    private TextView rightTypeText; // 右边门票类型标题

    /**
     * Zero until the first paired display, then kept across rebinds and refreshes so the chosen
     * side stays selected.
     */
    private int selectedId; // 双门票模式下当前选中的门票View的id：R.id.wk 或 R.id.a_7

    /**
     * Points at the number view of the layout most recently inflated by showVaccinationDetail; it
     * is null until then, which makes startCountdown do nothing.
     */
    private TextView countdownText; // 倒计时的Text

    /**
     * Null whenever no countdown is running.
     */
    private CountDownTimer countDownTimer;

    private View normalView; // 普通视图：单门票/双门票
    private View refreshingView; // 刷新门票时显示的View

    public VaccineNextPlanTicketView(@NonNull Context context) {
        super(context);
    }

    public VaccineNextPlanTicketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VaccineNextPlanTicketView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        // The lookups below run after super.inflateLayout() because they search the inflated
        // children; the left and right ticket views are looked up later, in showPairTickets.
        super.inflateLayout();
        setPath(UrlBuilder.createWithPath("在线取号"));

        contentLayout = findViewById(R.id.p5);

        divider = findViewById(R.id.lr);
        ticketUrlButton = findViewById(R.id.ale);
        singleTicketLayout = findViewById(R.id.agv);
        pairTicketLayout = findViewById(R.id.xz);

        normalView = findViewById(R.id.jz);
        refreshingView = findViewById(R.id.a8x);
        singleTypeText = singleTicketLayout.findViewById(R.id.alu);

        ticketUrlButton.setOnClickListener( this );
        findViewById(R.id.a_s).setOnClickListener( this );
    }

    @Override
    public void onBind(Child child, TicketVo data) {
        // Data is only cached and rendered here; the Child argument is not used, and
        // getAccessTicket reads the child field instead.
        ticketVo = data; // 使用TicketVo缓存数据
        updateTicketView();

    }

    /**
     * 停止倒计时。
     */
    public void stopCountdown() {
        cancelCountdown();
    }

    public TicketVo getCurrentTicketVo(){
        return ticketVo;
    }

    /**
     * 设置刷新状态
     *
     * @param refreshing 是否在刷新中
     */
    private void setRefreshing(boolean refreshing){
        // INVISIBLE rather than GONE keeps the space of both views reserved, so the card keeps its
        // size while refreshing.
        if(refreshing){
            normalView.setVisibility(INVISIBLE);
            refreshingView.setVisibility(VISIBLE);
        }else{
            normalView.setVisibility(VISIBLE);
            refreshingView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 只显示一个票据的布局，只显示接种号或者儿保号
     */
    private void showSingleTicket(){
        singleTicketLayout.setVisibility(VISIBLE);
        pairTicketLayout.setVisibility(INVISIBLE);
        // Only the refresh hint inside the single layout gets a listener here; the paired layout's
        // hints are wired in showPairTickets.
        singleTicketLayout.findViewById(R.id.alv).setOnClickListener( this ); // 激活刷新按钮的点击事件
    }

    /**
     * 设置左边的门票类型标题
     *
     * @param text 左边的门票类型标题
     */
    private void setLeftNumberTypeText(String text){
        // Also writes the single-mode title, so in single mode the title follows whichever ticket
        // type was rendered last; leftTypeText stays null until showPairTickets has run.
        singleTypeText.setText(text);
        if (leftTypeText != null) {
            leftTypeText.setText(text);
        }
    }

    /**
     * 设置右边的门票类型标题（儿保号）
     *
     * @param text 右边的门票类型标题
     */
    private void setRightNumberTypeText(String text){
        // In paired mode the right title starts as the string set by showPairTickets and changes
        // only when the right ticket is rendered.
        singleTypeText.setText(text);
        if (rightTypeText != null) {
            rightTypeText.setText(text);
        }
    }

    /**
     * 显示两个门票的布局
     */
    private void showPairTickets(){
        // Runs on every paired render, so the lookups and listeners are repeated; clicking a
        // ticket selects it, and clicking its hint triggers getAccessTicket.
        singleTicketLayout.setVisibility(INVISIBLE);
        pairTicketLayout.setVisibility(VISIBLE);

        leftTicketView = findViewById(R.id.wk);
        rightTicketView = findViewById(R.id.a_7);

        leftTicketView.setOnClickListener( this );
        rightTicketView.setOnClickListener( this );

        leftTicketView.findViewById(R.id.alv).setOnClickListener( this );
        rightTicketView.findViewById(R.id.alv).setOnClickListener( this );

        leftTypeText = leftTicketView.findViewById(R.id.alu);
        rightTypeText = rightTicketView.findViewById(R.id.alu);
        rightTypeText.setText(R.string.pi);

        if(selectedId == 0){
            selectedId = R.id.wk; // 默认选中左边的门票
        }
    }

    /**
     * 切换选中的门票
     *
     * @param newSelectedView 选中的门票View
     * @param noSelectedView 取消选中的门票View
     */
    private void switchTicketSelection(View newSelectedView,View noSelectedView){

        // 设置选中的样式
        if(newSelectedView.getId() == R.id.wk){ // 选中的是左边
            // The backgrounds differ by side, and the other ticket is cleared to transparent, so
            // only one ticket looks selected.
            newSelectedView.setBackgroundResource(R.drawable.dc);
        }else{ // 右边选中
            newSelectedView.setBackgroundResource(R.drawable.db);
        }
        noSelectedView.setBackgroundResource(android.R.color.transparent);

        // 设置选中的标题文字颜色
        TextView selectedTypeText = (TextView)newSelectedView.findViewById(R.id.alu);
        TextView selectedTipsText = (TextView)newSelectedView.findViewById(R.id.alv);
        selectedTypeText.setTextColor(ContextCompat.getColor(getContext(), R.color.e6));
        selectedTipsText.setVisibility(View.VISIBLE); // 显示点击刷新提示

        // 设置取消选中的门票颜色
        TextView noSelectedTypeText = (TextView)noSelectedView.findViewById(R.id.alu);
        TextView noSelectedTipsText = (TextView)noSelectedView.findViewById(R.id.alv);
        noSelectedTypeText.setTextColor(ContextCompat.getColor(getContext(), R.color.e5));
        // Only the selected ticket shows its refresh hint, so a refresh can only be started from
        // the selected side.
        noSelectedTipsText.setVisibility(View.GONE); //隐藏点击刷新提示
    }

    /**
     * 显示接种号（或儿保号）详情界面
     *
     * @param ticketStateText 门票状态文字
     * @param ticketCode 接种号或者儿保号
     * @param manyText 温馨提示文字
     * @param waitTipsText 等待提示文字
     * @param nodeName 节点名称
     * @param isComplete 是否已完成接种/已结束留观
     */
    private void showVaccinationDetail(String ticketStateText, String ticketCode,String manyText,String waitTipsText ,String nodeName,boolean isComplete) {
        // A new detail layout is inflated on every call and replaces the content, so no view from
        // an earlier status stays on screen.
        final View ticketLayout = View.inflate(getContext(), R.layout.th, null);
        contentLayout.removeAllViews();
        contentLayout.addView(ticketLayout);

        final TextView nodeDescription = ticketLayout.findViewById(R.id.ak6);
        if(!TextUtils.isEmpty(nodeName)){
            nodeDescription.setVisibility(View.VISIBLE);
            nodeDescription.setText(nodeName);
        }else {
            nodeDescription.setVisibility(View.GONE);
        }
        final TextView ticketStateTextView = ticketLayout.findViewById(R.id.am1); // 门票状态
        final TextView ticketNumberTextView = ticketLayout.findViewById(R.id.am0); // 接种号（或儿保号）
        final TextView waitTextView = ticketLayout.findViewById(R.id.amh); // 等待提示
        final View topView = ticketLayout.findViewById(R.id.aoy);
        final View centerView = ticketLayout.findViewById(R.id.aow);
        final View bottomView = ticketLayout.findViewById(R.id.aos);

        ViewGroup.LayoutParams topParams = topView.getLayoutParams();
        ViewGroup.LayoutParams centerParams = centerView.getLayoutParams();
        ViewGroup.LayoutParams bottomParams = bottomView.getLayoutParams();

        // Four height cases follow from whether manyText and waitTipsText are empty; with no wait
        // text, the bottom spacer keeps the height from its layout.
        if (!TextUtils.isEmpty(manyText)) {
            ticketUrlButton.setVisibility(VISIBLE);
            ticketUrlButton.setText(manyText);
            divider.setVisibility(VISIBLE);
            if(!TextUtils.isEmpty(waitTipsText)){
                waitTextView.setText(Html.fromHtml(waitTipsText));
                waitTextView.setVisibility(VISIBLE);
                topParams.height = (int)(getResources().getDimension(R.dimen.hq));
                centerParams.height = (int)(getResources().getDimension(R.dimen.iv));
                bottomParams.height = (int)(getResources().getDimension(R.dimen.iv));
            }else{
                waitTextView.setVisibility(GONE);
                topParams.height = (int) (getResources().getDimension(R.dimen.l4));
                centerParams.height = (int)(getResources().getDimension(R.dimen.iv));
            }
        } else {
            ticketUrlButton.setVisibility(INVISIBLE);
            divider.setVisibility(GONE);
            if(!TextUtils.isEmpty(waitTipsText)){
                waitTextView.setText(Html.fromHtml(waitTipsText));
                waitTextView.setVisibility(VISIBLE);
                topParams.height = (int) (getResources().getDimension(R.dimen.k7));
                centerParams.height = (int)(getResources().getDimension(R.dimen.iv));
                bottomParams.height = (int) (getResources().getDimension(R.dimen.jg));
            }else{
                waitTextView.setVisibility(GONE);
                topParams.height = (int) (getResources().getDimension(R.dimen.ld));
                centerParams.height = (int)(getResources().getDimension(R.dimen.iv));
            }
        }

        // Every caller in this class passes false, so only the else colors are used here.
        if(isComplete){
            ticketStateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.e5));
            ticketNumberTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.e5));
        }else{
            ticketStateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.e6));
            ticketNumberTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.a4));
        }

        ticketStateTextView.setText(ticketStateText); // 门票状态
        ticketNumberTextView.setText(ticketCode); // 设置接种号或者儿保号
        // Saved so that a countdown started right after this call writes into this new number
        // view.
        countdownText = ticketNumberTextView;

        // The number font is loaded again on every detail render.
        Typeface typeFace = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", 0);
        countdownText.setTypeface(typeFace);
    }

    /**
     * 显示简单的接种号或儿保号
     *
     * @param ticketCode 接种号或者儿保号
     * @param manyText 温馨提示 ...
     * @param ticketStateText 门票状态文字
     */
    private void showSimpleTicket(String ticketCode, String manyText,String ticketStateText){
        // Inflated afresh like the detail layout; only the top spacer height depends on whether
        // manyText is empty.
        final View ticketLayout  =View.inflate(getContext(), R.layout.tg, null);
        contentLayout.removeAllViews();
        contentLayout.addView(ticketLayout);

        View topView = ticketLayout.findViewById(R.id.aoy);
        ViewGroup.LayoutParams topParams = topView.getLayoutParams();

        if (!TextUtils.isEmpty(manyText)) {
            topParams.height = (int) (getResources().getDimension(R.dimen.l0));

            ticketUrlButton.setVisibility(VISIBLE);
            ticketUrlButton.setText(manyText);
            divider.setVisibility(VISIBLE);
        } else {
            topParams.height = (int) (getResources().getDimension(R.dimen.lh));
            ticketUrlButton.setVisibility(INVISIBLE);
            divider.setVisibility(GONE);
        }
        topView.setLayoutParams(topParams);

        final TextView ticketCodeTextView = ticketLayout.findViewById(R.id.am0); // 接种号（或儿保号）
        final TextView ticketStateTextView = ticketLayout.findViewById(R.id.amh); // 门票状态

        ticketCodeTextView.setText(ticketCode); // 设置接种号或者儿保号

        // An empty state text leaves the layout's own text in place.
        if(!TextUtils.isEmpty(ticketStateText)){
            ticketStateTextView.setText(Html.fromHtml(ticketStateText)); // 设置票据状态
        }
    }

    /**
     * 显示留观信息或过号信息
     *
     * @param isDetailType 是否显示详细信息
     * @param topText  第一行信息
     * @param bottomText 第二行信息
     */
    private void showObservationInfo(boolean isDetailType,String topText,String bottomText){

        // Both lines accept HTML, and an empty top text keeps the layout's own text; the ticket
        // URL button and divider are always hidden for this layout.
        final View layout = View.inflate(getContext(), R.layout.tf, null);
        contentLayout.removeAllViews();
        contentLayout.addView(layout);

        final TextView textTopTextView = layout.findViewById(R.id.am3); // 第一个TextView
        final TextView textBottomTextView = layout.findViewById(R.id.ajf); // 第二个TextView

        if(!TextUtils.isEmpty(topText)){ // 第1行信息
            textTopTextView.setText(Html.fromHtml(topText));
        }

        if(isDetailType){ // 详细信息：状态10
            textTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.gv));
            textBottomTextView.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(bottomText)){ // 第2行信息
                textBottomTextView.setText(Html.fromHtml(bottomText));
            }
        }else{ // 简单信息：状态8
            textTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.k4));
            textBottomTextView.setVisibility(View.GONE);
        }

        ticketUrlButton.setVisibility(INVISIBLE);
        divider.setVisibility(GONE);
    }

    /*
     * 根据数据填充接种号信息
     * */
    private void showVaccinationTicket(TicketVaccination ticketVaccination) {
        // Returning before cancelCountdown means an entry without a status leaves the previous
        // content and any running countdown untouched.
        if (ticketVaccination == null || TextUtils.isEmpty(ticketVaccination.numberStatus)) {
            return;
        }

        cancelCountdown(); // 重置倒计时

        // Status mapping: 1 and 2 show the detail layout; 3, 4, 5, 7 and 9 the simple layout; 6
        // the detail layout with an empty number plus a countdown; 10 the detailed observation
        // text; 8 the short one. Any other value stops the countdown and changes nothing else.
        if (ticketVaccination.numberStatus.equals("1") || ticketVaccination.numberStatus.equals("2")) {
            setLeftNumberTypeText("接种号");
            showVaccinationDetail(ticketVaccination.ticketStateText,ticketVaccination.ticketCode,ticketVaccination.manyText,ticketVaccination.waitText, ticketVaccination.nodeName,false);
        } else if(ticketVaccination.numberStatus.equals("3") || ticketVaccination.numberStatus.equals("4")
                || ticketVaccination.numberStatus.equals("5")|| ticketVaccination.numberStatus.equals("7")
                || ticketVaccination.numberStatus.equals("9")){
            setLeftNumberTypeText("接种号");
            showSimpleTicket(ticketVaccination.ticketCode, ticketVaccination.manyText, ticketVaccination.ticketStateText);
        }else if(ticketVaccination.numberStatus.equals("6")){
            setLeftNumberTypeText("留观信息");

            // Remaining time is measured against ticketVo.systemTime rather than the device clock.
            // The detail layout is inflated first, with an empty number, so that startCountdown
            // writes into the new number view.
            long calcRemainTime = calcRemainTime(ticketVaccination.remainObservationEndTime, ticketVo.systemTime);  // 剩余时间
            showVaccinationDetail(ticketVaccination.ticketStateText,"", ticketVaccination.manyText, ticketVaccination.waitText, ticketVaccination.nodeName,false);
            startCountdown(calcRemainTime); // 启动倒计时

        }else if(ticketVaccination.numberStatus.equals("10")){
            setLeftNumberTypeText("留观信息");
            showObservationInfo(true,ticketVaccination.ticketStateText,ticketVaccination.waitText);
        }else if(ticketVaccination.numberStatus.equals("8")){
            setLeftNumberTypeText("接种号");
            showObservationInfo(false,ticketVaccination.ticketStateText,ticketVaccination.waitText);
        }
    }

    /*
     * 根据数据填充儿保号信息
     * */
    private void showChildProtectTicket(TicketChildProtect ticketChildProtect) {
        if (ticketChildProtect == null || TextUtils.isEmpty(ticketChildProtect.numberStatus)) {
            return;
        }

        cancelCountdown(); // 重置倒计时

        // Same status mapping as showVaccinationTicket, but every branch sets the right title to
        // the same text, including statuses 6 and 10.
        if(ticketChildProtect.numberStatus.equals("1") || ticketChildProtect.numberStatus.equals("2")){
            setRightNumberTypeText("儿保号");
            showVaccinationDetail(ticketChildProtect.ticketStateText,ticketChildProtect.ticketCode,ticketChildProtect.manyText,ticketChildProtect.waitText, ticketChildProtect.nodeName,false);
        }else if(ticketChildProtect.numberStatus.equals("3") || ticketChildProtect.numberStatus.equals("4")
                || ticketChildProtect.numberStatus.equals("5")|| ticketChildProtect.numberStatus.equals("7")
                || ticketChildProtect.numberStatus.equals("9")){
            setRightNumberTypeText("儿保号");
            showSimpleTicket(ticketChildProtect.ticketCode, ticketChildProtect.manyText, ticketChildProtect.ticketStateText);
        }else if(ticketChildProtect.numberStatus.equals("8")){
            setRightNumberTypeText("儿保号");
            showObservationInfo(false,ticketChildProtect.ticketStateText,ticketChildProtect.waitText);
        }else if(ticketChildProtect.numberStatus.equals("6")){
            setRightNumberTypeText("儿保号");

            long calcRemainTime = calcRemainTime(ticketChildProtect.remainObservationEndTime, ticketVo.systemTime);  // 剩余时间

            showVaccinationDetail(ticketChildProtect.ticketStateText,"", ticketChildProtect.manyText, ticketChildProtect.waitText, ticketChildProtect.nodeName,false);

            startCountdown(calcRemainTime); // 启动倒计时
        }else if(ticketChildProtect.numberStatus.equals("10")){
            setRightNumberTypeText("儿保号");
            showObservationInfo(true,ticketChildProtect.ticketStateText,ticketChildProtect.waitText);
        }
    }

    /**
     * 根据门票的类型显示对应的内容
     *
     * @param ticketVo 门票VO数据
     * @param type 门票的类型：R.id.wk (左边门票：接种号)/ R.id.a_7(右边门票：儿保号)
     */
    private void showTicketByType(TicketVo ticketVo,int type){
        // Only the first entry of each list is shown, and any type other than the left ticket's id
        // is treated as the right ticket. Calls come only from paired mode, where leftTicketView
        // and rightTicketView have been looked up.
        if(ticketVo == null){
            return;
        }
        if(type == R.id.wk){ // 当前选中接种号
            showVaccinationTicket(ticketVo.vaccinationList.get(0));
            switchTicketSelection(leftTicketView,rightTicketView);
        }else{
            showChildProtectTicket(ticketVo.childProtectList.get(0));
            switchTicketSelection(rightTicketView,leftTicketView);
        }
    }

    /**
     * 计算剩余多少毫秒
     *
     * @param calcRemainTimeStr 结束时间，格式：yyyy-MM-dd HH:mm:ss
     * @param systemTimeStamp 系统时间戳（毫秒）的字符串
     * @return 剩余时间对应的毫秒值
     */
    private long calcRemainTime(String calcRemainTimeStr, String systemTimeStamp){
        // Example: an end of 10:05:00 against a systemTime equal to 10:03:30 that day returns
        // 90000 ms; an end already passed gives a negative value, which startCountdown shows as
        // 00:00.
        Date date = DateUtils2.parseDate(calcRemainTimeStr, "yyyy-MM-dd HH:mm:ss");
        return date.getTime() - Long.parseLong(systemTimeStamp);
    }

    /**
     * 开启倒计时
     *
     * @param startTimeInMillis 倒计时的毫秒数
     */
    private void startCountdown(final long startTimeInMillis) {
        // Ticks every 1000 ms. CountDownTimer calls onTick once right after start, so the number
        // view shows the remaining time at once and shows 00:00 on finish.
        if (countdownText == null) {
            return;
        }
        if (startTimeInMillis <= 0) {
            countdownText.setText("00:00");
            return;
        }

        countDownTimer = new CountDownTimer(startTimeInMillis, 1000) {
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

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        // Nulling the field makes a repeated call do nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void getAccessTicket(){
        // The lookup code is the child number for a synchronized child and the child code
        // otherwise; with no child, nothing happens and the refreshing view is not shown.
        if (child != null) {
            // 重新获取门票
            final String childNo = child.getFchildno();
            String code = childNo;
            if (!child.isSynchronized()) {
                code = child.getVchildCode();
            }
            setRefreshing(true);
            ChildCardCache.getInstance().getTicket(code,
                    child.getId(), child.getHospitalId(), new ResultCallback<TicketVo>() {
                        @Override
                        public void onSuccess(int msgCode, TicketVo ticketVo, boolean fromNet) {
                            // Success replaces the cached ticket and redraws it on the side still
                            // selected; failure only restores the normal view with the old ticket.
                            setRefreshing(false);

                            VaccineNextPlanTicketView.this.ticketVo = ticketVo;
                            updateTicketView();
                        }

                        @Override
                        public void onFail(int msgCode, String msg) {
                            setRefreshing(false);
                        }
                    });
        }
    }

    /**
     * 根据判断是显示单门票还是双门票，然后跟着显示不同的内容
     */
    private void updateTicketView() {
        // A null ticket, or two empty or null lists, changes nothing, so the previous card stays;
        // selectedId is used only in the paired branch.
        if (ticketVo != null) {
            if ((ticketVo.vaccinationList != null && ticketVo.vaccinationList.size() > 0)
                    && (ticketVo.childProtectList != null && ticketVo.childProtectList.size() > 0)) {
                // 同时存在接种号和儿保号，显示2个门票，默认显示接种号，可点击切换到另外一张。
                showPairTickets();
                // 根据门票的类型确认显示对应的内容
                showTicketByType(ticketVo, selectedId);

            } else if (ticketVo.vaccinationList != null && ticketVo.vaccinationList.size() > 0) {
                // 只有一个类型门票，只显示接种号的布局
                showSingleTicket();
                showVaccinationTicket(ticketVo.vaccinationList.get(0));
            }else if (ticketVo.childProtectList != null && ticketVo.childProtectList.size() > 0) {
                // 只有一个类型门票，只显示儿保号的布局
                showSingleTicket();
                showChildProtectTicket(ticketVo.childProtectList.get(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wk:
            case R.id.a_7:
                // Both ticket ids are handled the same way: the clicked id becomes selectedId and
                // that side is redrawn.
                selectedId = v.getId();
                showTicketByType(ticketVo, selectedId);
                break;

            case R.id.alv: // 重新获取接种号、儿保号
                getAccessTicket();
                break;

            case R.id.ale:
            case R.id.a_s: // 打开取号页面
                // Nothing opens before a ticket has been bound.
                if (ticketVo != null) {
                    WebNavigator.open(getContext(), ticketVo.tackeTicketUrl, (String) null, false);
                }
                break;
        }
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.td;
    }
}
