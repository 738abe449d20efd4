/*
 * Shows a vaccination reminder for one child of the signed-in account, in one of three modes
 * chosen by the message type in the launching Intent: before vaccination (2), after vaccination
 * (4) and overdue (1 or 3). onCreate reads the extras, checks that the child and type are valid,
 * binds the views and reports the message as read. onResume and every InoculateMsgFeedbackEvent
 * rebuild the page through updateView. Each mode sets the title and text, configures the feedback
 * and appointment buttons, filters the child's vaccines for the date and lists them. The notice
 * button fetches vaccine details once, caches them and shows them as pages in a dialog.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.ui.BaseActivity;

import com.evrodor.module.base.model.account.AccountManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.InoculateMsgFeedbackEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.InoculateMsgFeedbackStateResponse;
import com.evrodor.yeemiao.model.api.response.VaccineDetailListResponse;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.IndicatorDrawable;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.dialog.InoculateFeedbackDialog;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.common.widget.RoundRectTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 接种提醒的详情页面
 */
public class InoculateRemindDetailActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.back_btn)
    View backButton;
    @BindView(R.id.right_btn)
    View noticeButton;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.baby_name)
    TextView babyName;
    @BindView(R.id.baby_head)
    RemoteImageView babyHead;
    @BindView(R.id.remind_text)
    TextView remindText;
    @BindView(R.id.vaccine_container)
    LinearLayout vaccineLayout;
    @BindView(R.id.left_button)
    RoundRectTextView leftButton;
    @BindView(R.id.right_button)
    RoundRectTextView rightButton;
    @BindView(R.id.guide_container)
    FrameLayout guideContainer;
    /**
     * Stays -1 when the extra is absent. onCreate treats -1 as invalid and closes the page.
     */
    private int messageType;
    private Child child;
    /**
     * Starts empty so the before and overdue modes can use TextUtils.isEmpty to choose the generic
     * sentence when the child has no hospital.
     */
    private String hospitalName = "";
    /**
     * Set only by initVaccine. Later it supplies the vaccine ids for the notice request and the
     * order of pages in the notice dialog.
     */
    private List<DBVaccine> vaccineList;
    private long messageId = -1;
    private long childId = -1;
    /**
     * Later code takes the first ten characters as the day passed to getVaccinesByDate, and the
     * full string as the key for feedback lookup and for the feedback dialog.
     */
    private String inoculateDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccinate_remind);
        // The extra keys must match the keys written by launch. Every key defaults to -1 or false
        // when absent.
        messageType = getIntent().getIntExtra("message_type", -1);
        childId = getIntent().getLongExtra("child_id", -1);
        inoculateDate = getIntent().getStringExtra("inoculate_date");
        messageId = getIntent().getLongExtra("msg_id", -1);
        boolean isRead = getIntent().getBooleanExtra("isRead", false);
        // With no date supplied, the page shows today's reminder.
        if (inoculateDate == null) {
            inoculateDate = TimeUtils.getDateNow();
        }
        child = AccountManager.getInstance().getUser().getChild(childId);
        // Finishing and returning here means EventBus registration and view setup never run for an
        // unknown type, a missing id or a child no longer on the account.
        if (messageType == -1 || childId == -1 || child == null) {
            finish();
            ToastMaster.shortToast("小孩已解绑或消息已过期");
            return;
        }
        if (child.getHospital() != null) {
            hospitalName = child.getHospital().getName();
        }
        // Registered here so that feedback events rebuild the page. onDestroy removes the
        // registration.
        EventBus.getDefault().register(this);
        initView();
        // Runs after the checks above, so only a valid message is reported as read.
        markMessageRead(isRead, messageId);
    }

    private void initView() {
        // Fills the @BindView fields through the generated binder. Every view access after this
        // depends on it.
        ButterKnife.bind(this);
        backButton.setOnClickListener(this);
        if (child != null) {
            babyName.setText(child.getDisplayName());
            babyHead.showUrl(child.getHeadUrl(), R.drawable.icon_avatar_empty);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whole page is rebuilt on every resume, so changes made on the appointment or
        // feedback screens appear when the user returns here.
        updateView();
    }

    @Subscribe
    public void onEventMainThread(InoculateMsgFeedbackEvent event) {
        updateView();
    }

    private void markMessageRead(boolean isRead, long messageId) {
        // Only unread messages cause a request. The two null arguments are passed straight to the
        // API helper.
        if (!isRead) {
            API.markMessageRead(null, messageId, null);
        }
    }

    private void updateView() {
        // Both buttons are reset to visible first because afterRemind hides the left one, and the
        // page is rebuilt repeatedly. A type outside 1 to 4 leaves the page without a title or
        // list.
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        if (messageType == 2) {//接种前提醒
            beforeRemind();
        } else if (messageType == 4) {//接种后提醒
            afterRemind();
        } else if (messageType == 1 || messageType == 3) {//逾期提醒
            overdueRemind();
        }
    }

    private void initVaccine(List<DBVaccine> vaccines) {
        // The field is assigned before the empty check, so the notice button sees even an empty
        // result. With an empty list, no rows are rebuilt.
        vaccineList = vaccines;
        if (vaccineList == null || vaccineList.size() <= 0) {
            return;
        }
        vaccineLayout.removeAllViews();
        // The first row always shows the date. Every following row is one vaccine and can be
        // clicked.
        View timeView = inflateView(R.layout.item_vaccine_remind);
        TextView timeItemLeft = (TextView) timeView.findViewById(R.id.left_text);
        TextView timeItemRight = (TextView) timeView.findViewById(R.id.right_text);
        // Type 3 labels the date as a catch-up date and marks each row as a due vaccine. Other
        // types label each row by its completion flag.
        if (messageType == 3) {
            timeItemLeft.setText("补种日期");
        } else {
            timeItemLeft.setText("接种时间");
        }
        timeItemRight.setText(inoculateDate);
        // Removes the drawables from the date row's right-hand text, because that row is not
        // clickable.
        timeItemRight.setCompoundDrawables(null, null, null, null);
        vaccineLayout.addView(timeView);
        for (DBVaccine vaccine : vaccineList) {
            View vaccineView = inflateView(R.layout.item_vaccine_remind);
            TextView left = (TextView) vaccineView.findViewById(R.id.left_text);
            TextView right = (TextView) vaccineView.findViewById(R.id.right_text);
            View arrow = vaccineView.findViewById(R.id.right_arrow);
            arrow.setVisibility(View.VISIBLE);
            if (messageType == 3) {
                left.setText("应种疫苗");
            } else {
                left.setText(vaccine.getIsComplete() == 1 ? "已完成" : "未接种");
            }
            right.setText(vaccine.getVccName() + "第" + vaccine.getIdx() + "剂");
            // The tag carries the vaccine to the single shared click listener below.
            vaccineView.setTag(vaccine);
            vaccineView.setOnClickListener(vaccineItemListener);
            vaccineLayout.addView(vaccineView);
        }
    }

    private View.OnClickListener vaccineItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            // Rows without a DBVaccine tag, such as the date row, are ignored.
            if (object == null || !(object instanceof DBVaccine)) {
                return;
            }
            DBVaccine vaccine = (DBVaccine) object;
            // Opens the vaccine detail screen for this child, passing the vaccine's id and name.
            VaccineRouter.openVaccineDetail(InoculateRemindDetailActivity.this, child.getId(), vaccine.getVccId(), vaccine.getVccName(), getTitleHelper());
        }
    };

    /**
     * Lists the vaccines for the day that are not yet complete, narrowed to the recommended ones
     * when any exist. The left button offers the not-vaccinating-yet feedback.
     */
    private void beforeRemind() {
        title.setText("接种前提醒");
        if (!TextUtils.isEmpty(hospitalName)) {
            remindText.setText(hospitalName + "提醒你记得按时接种疫苗哦");
        } else {
            remindText.setText("请记得按时接种疫苗哦");
        }
        // from=2 makes setDelayButton show guide 1 while feedback is still possible.
        setDelayButton("暂不接种", 2);
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVaccinateNoticeData();
            }
        });
        setAppointmentButton(rightButton, "立即预约");
        // This local variable hides the field of the same name. The field is updated only when
        // initVaccine runs.
        List<DBVaccine> vaccineList = child.getVaccinesByDate(inoculateDate.substring(0, 10));
        vaccineList = getInoculateList(vaccineList, false);
        vaccineList = getRecommendList(vaccineList);
        initVaccine(vaccineList);
    }

    /**
     * Lists only the completed vaccines for the day. There is no feedback button, and the notice
     * guide (type 3) is offered on the first visit.
     */
    private void afterRemind() {
        title.setText("接种后提醒");
        remindText.setText(hospitalName + "恭喜你已完成本次接种");
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        setAppointmentButton(rightButton, "继续预约");
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVaccinateNoticeData();
            }
        });
        List<DBVaccine> vaccineList = child.getVaccinesByDate(inoculateDate.substring(0, 10));
        vaccineList = getInoculateList(vaccineList, true);
        vaccineList = getRecommendList(vaccineList);
        initVaccine(vaccineList);
        showGuideIfNeed(3);
    }

    /**
     * Works like beforeRemind, but with overdue wording and from=3, which selects guide 2 until
     * feedback has been given.
     */
    private void overdueRemind() {
        title.setText("逾期提醒");
        if (!TextUtils.isEmpty(hospitalName)) {
            remindText.setText(hospitalName + "提醒你尽快补种逾期疫苗");
        } else {
            remindText.setText("请尽快补种逾期疫苗");
        }
        setDelayButton("逾期未种反馈", 3);
        setAppointmentButton(rightButton, "立即预约");
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVaccinateNoticeData();
            }
        });
        List<DBVaccine> vaccineList = child.getVaccinesByDate(inoculateDate.substring(0, 10));
        vaccineList = getInoculateList(vaccineList, false);
        vaccineList = getRecommendList(vaccineList);
        initVaccine(vaccineList);
    }

    /**
     * Maps fromType 1, 2 and 3 to a stored flag on the user, so each guide appears once per user.
     * The flag is set before the guide is shown. Tapping the overlay hides it. When the flag is
     * already set, the container is removed from the layout (GONE).
     */
    private void showGuideIfNeed(int fromType) {
        String key = null;
        if (fromType == 1) {
            key = "guide_before_key";
        } else if (fromType == 2) {
            key = "guide_overdue_key";
        } else if (fromType == 3) {
            key = "guide_notice_key";
        }
        boolean isGuided = AccountManager.getInstance().getUser().isGuide(key);
        if (!isGuided) {
            View guide = null;
            AccountManager.getInstance().getUser().guided(key);
            // Types 1 and 2 share one layout and differ only in which tip is visible. Type 3 uses
            // the separate notice layout.
            if (fromType == 1) {
                guide = inflateView(R.layout.guide_inoculate_feedback);
                guide.findViewById(R.id.feedback_tips).setVisibility(View.VISIBLE);
                guide.findViewById(R.id.overdue_tips).setVisibility(View.INVISIBLE);
            } else if (fromType == 2) {
                guide = inflateView(R.layout.guide_inoculate_feedback);
                guide.findViewById(R.id.feedback_tips).setVisibility(View.INVISIBLE);
                guide.findViewById(R.id.overdue_tips).setVisibility(View.VISIBLE);
            } else if (fromType == 3) {
                guide = inflateView(R.layout.guide_inoculate_notice);
            }
            if (guide != null) {
                guideContainer.removeAllViews();
                guideContainer.addView(guide);
                guideContainer.setVisibility(View.VISIBLE);
                guideContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
        } else {
            guideContainer.setVisibility(View.GONE);
        }
    }

    private void setDelayButton(final String text, final int from) {
        // A feedback already stored on the child for this date shows the done state straight away.
        // Otherwise the label is set, but no click handler is attached until the server replies.
        String feedback = child.getInoculateFeedback(inoculateDate);
        if (feedback != null) {
            leftButton.setText("已反馈");
            leftButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
            leftButton.setOnClickListener(null);
            showGuideIfNeed(3);
        } else {
            leftButton.setText(text);
        }
        // The server state then overrides the local state. On error the button keeps whatever was
        // set above.
        API.getInoculateMsgFeedbackState(null, messageId, childId, 1, new ResponseListener<InoculateMsgFeedbackStateResponse>() {
            @Override
            public void onError(HError error) {

            }

            @Override
            public void onSuccess(final InoculateMsgFeedbackStateResponse response) {
                // A non-zero feedbackState means feedback has been given: the button turns grey,
                // clicks are disabled and the notice guide is offered.
                if (response.getData() != null && response.getData().feedbackState != 0) {
                    leftButton.setText("已反馈");
                    leftButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                    leftButton.setOnClickListener(null);
                    showGuideIfNeed(3);
                } else {
                    leftButton.setText(text);
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFeedbackDialog();
                        }
                    });
                    // from=2 is the before-vaccination mode and gets guide 1. Any other value (the
                    // overdue mode) gets guide 2.
                    if (from == 2) {
                        showGuideIfNeed(1);
                    } else {
                        showGuideIfNeed(2);
                    }
                }

            }
        });
    }

    private void showFeedbackDialog() {
        InoculateFeedbackDialog.show(this, child.getId(), inoculateDate, messageId);
    }

    /**
     * isComplete=true keeps vaccines whose getIsComplete() is 1. false keeps all the others. For
     * example, [A(1), B(0)] with false gives [B]. A null or empty input is returned unchanged.
     */
    private List<DBVaccine> getInoculateList(List<DBVaccine> vaccines, boolean isComplete) {
        if (vaccines == null || vaccines.size() == 0) {
            return vaccines;
        }
        List<DBVaccine> tempList = new ArrayList<>();
        for (DBVaccine vaccine : vaccines) {
            if (isComplete && vaccine.getIsComplete() == 1) {
                tempList.add(vaccine);
            } else if (!isComplete && vaccine.getIsComplete() != 1) {
                tempList.add(vaccine);
            }
        }
        return tempList;
    }

    private void setAppointmentButton(RoundRectTextView button, String text) {
        // The appointment state decides the button style. States 0 and 2 use a solid yellow
        // button, and state 2 also replaces the text with the appointed string. States 1, 4, 5 and
        // 6 use an outlined button. Any other state keeps the current colours.
        Child.AppointmentStates ras = child.checkAppointmentStates();
        button.setText(text);
        switch (ras.states) {
            case 0:
                button.setRectColor(getResources().getColor(R.color.yellow));
                button.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
            case 4:
            case 5:
            case 6:
                button.setRectColor(getResources().getColor(R.color.gray_f6f6f6));
                button.setBorderColor(getResources().getColor(R.color.yellow));
                button.setTextColor(getResources().getColor(R.color.yellow));
                break;
            case 2:
                button.setText(R.string.appointed);
                button.setRectColor(getResources().getColor(R.color.yellow));
                button.setTextColor(getResources().getColor(R.color.white));
                break;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at click time because it may have changed since the
                // button was styled. Each state either opens a screen, shows a toast or shows an
                // explanation dialog.
                Child.AppointmentStates ras = child.checkAppointmentStates();
                switch (ras.states) {
                    case 0://可以预约
                        AppointmentRouter.openMakeAppointment(InoculateRemindDetailActivity.this, child.getId(), false);
                        break;
                    case 1://不支持预约
                        ToastMaster.shortToast("本地区暂未开通预约服务");
                        break;
                    case 2://已预约
                        AppointmentRouter.openAppointmentDetail(InoculateRemindDetailActivity.this, child.getAppointment().getAppointmentId(), child.getId());
                        break;
                    case 4://距离上次预约不超过15天时
                        SimpleChooseDialog.show(InoculateRemindDetailActivity.this, getString(R.string.next_appoint_max_15day), getString(R.string.i_know_it), null);
                        break;
                    case 5://接种失败后缓冲期内可以预约
                        SimpleChooseDialog.show(InoculateRemindDetailActivity.this, getString(R.string.shensu_appoint_tip), getString(R.string.i_know_it), null);
                        break;
                    case 6://可预约的次数达到最大值
                        SimpleChooseDialog.show(InoculateRemindDetailActivity.this, getString(R.string.next_appoint_max_30day), getString(R.string.i_know_it), null);
                        break;
                }


            }
        });
    }

    /**
     * Keeps only the vaccines with getIsRecommend() equal to 1, but only if at least one
     * qualifies. For example, [A(0), B(1)] gives [B], while [A(0)] stays [A].
     */
    private List<DBVaccine> getRecommendList(List<DBVaccine> vcclist) {
        if (vcclist == null || vcclist.size() == 0) {
            return vcclist;
        }
        List<DBVaccine> tempList = new ArrayList<>();
        for (DBVaccine vaccine : vcclist) {
            if (vaccine.getIsRecommend() == 1) {
                tempList.add(vaccine);
            }
        }
        if (tempList.size() > 0) {
            vcclist = tempList;
        }
        return vcclist;
    }

    /**
     * Null until the first successful detail fetch. After that, later presses of the notice button
     * reuse it without a network call.
     */
    HashMap<String, DBVaccineDetail> vaccineDetailMap;

    private void loadVaccinateNoticeData() {
        if (vaccineDetailMap != null) {
            showNoticeDialog();
            return;
        }
        if (vaccineList == null || vaccineList.size() <= 0) {
            ToastMaster.shortToast("没有接种疫苗");
            return;
        }
        // Builds a comma-joined id list that ends with a comma, for example "12,15,".
        StringBuilder buff = new StringBuilder();
        for (DBVaccine vaccine : vaccineList) {
            buff.append(vaccine.getVccId()).append(",");
        }
        API.getVaccineDetailList(this, buff.toString(), new ResponseListener<VaccineDetailListResponse>() {
            @Override
            public void onSuccess(VaccineDetailListResponse response) {
                // An empty reply leaves the cache null, so the next press tries again.
                if (response.getData() == null || response.getData().size() <= 0) {
                    return;
                }
                vaccineDetailMap = new HashMap<>(response.getData().size());
                for (DBVaccineDetail vaccineDetail : response.getData()) {
                    vaccineDetailMap.put(vaccineDetail.getVccId(), vaccineDetail);
                }
                showNoticeDialog();
            }
        });
    }

    private void showNoticeDialog() {
        // The network callback can arrive after the page has begun closing. A dialog is not shown
        // then.
        if (isFinishing()) {
            return;
        }
        final List<String> vnameList = new ArrayList<>();
        final List<DBVaccineDetail> vaccineDetailList = new ArrayList<>();
        // Builds the names and details in the same order and drops vaccines that have no details,
        // so index i of both lists describes the same vaccine for the adapter.
        for (DBVaccine vaccine : vaccineList) {
            DBVaccineDetail vaccineDetail = vaccineDetailMap.get(vaccine.getVccId());
            if (vaccineDetail != null) {
                vnameList.add(vaccine.getVccName());
                vaccineDetailList.add(vaccineDetail);
            }
        }
        if (vnameList.size() <= 0) {
            ToastMaster.shortToast("暂未获取到注意事项");
            return;
        }
        View noticeView = inflateView(R.layout.dialog_after_remind);
        final ViewPager pager = (ViewPager) noticeView.findViewById(R.id.view_pager);
        final ImageView indicator = (ImageView) noticeView.findViewById(R.id.indicator);
        // The indicator draws one mark per page and shows the current page through its image
        // level. With a single page it is hidden.
        indicator.setImageDrawable(new IndicatorDrawable(this, vnameList.size()));
        pager.setAdapter(new NoticeAdapter(vnameList, vaccineDetailList));
        if (vaccineDetailList.size() == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against positions beyond the list by hiding the indicator instead of
                // setting an out-of-range level.
                if (position >= vnameList.size()) {
                    indicator.setVisibility(View.INVISIBLE);
                } else {
                    indicator.setImageLevel(position);
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        final Dialog dialog = new Dialog(this, R.style.RemindDialog);
        dialog.show();
        // The close button is found through the dialog, so this lookup has to come after
        // setContentView.
        dialog.setContentView(noticeView);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Pager adapter that builds one page per vaccine, showing the name and the two detail texts
     * from the matching DBVaccineDetail.
     */
    private class NoticeAdapter extends PagerAdapter {
        Map<String, View> viewMap = new HashMap<>();
        List<String> vNames;
        List<DBVaccineDetail> values;

        public NoticeAdapter(List<String> vnameList, List<DBVaccineDetail> values) {

            this.vNames = vnameList;
            this.values = values;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates a new page each time it is called. destroyItem removes the page from the
            // container.
            View view = inflateView(R.layout.dialog_after_remind_notice_item);
            TextView name = (TextView) view.findViewById(R.id.vaccine_name);
            TextView taboo = (TextView) view.findViewById(R.id.vaccine_taboo);
            TextView notice = (TextView) view.findViewById(R.id.vaccine_notice);
            name.setText(vNames.get(position));
            taboo.setText(values.get(position).getJzjjz());
            notice.setText(values.get(position).getJzblfy());
            viewMap.put(vNames.get(position), view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return vNames.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes a data-set change rebuild every page instead of reusing existing
            // ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Convenience overload that treats the message as unread, so opening the page reports it as
     * read.
     */
    static public void launch(Context context, long messageId, String inoculateDate, int type, long childId) {
        launch(context, messageId, inoculateDate, type, childId, false);
    }

    /**
     * @param context
     * @param messageId     消息ID
     * @param inoculateDate 消息日期
     * @param type          消息类型
     * @param childId       孩子ID
     * @param isRead        是否已读
     */
    static public void launch(Context context, long messageId, String inoculateDate, int type, long childId, boolean isRead) {
        Intent intent = new Intent(context, InoculateRemindDetailActivity.class);
        // NEW_TASK lets a context that is not an Activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg_id", messageId);
        intent.putExtra("message_type", type);
        intent.putExtra("child_id", childId);
        intent.putExtra("inoculate_date", inoculateDate);
        intent.putExtra("isRead", isRead);
        context.startActivity(intent);

    }

    @Override
    public void onClick(View view) {
        // Only the back button is wired to this listener. It behaves like the system back key.
        if (view.getId() == backButton.getId()) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
