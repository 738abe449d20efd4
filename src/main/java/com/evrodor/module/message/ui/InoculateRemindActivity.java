/*
 * Base screen for a vaccination reminder message. It turns the message's inoculation extra into
 * list rows: a date header, the vaccine names, and optional replaced-vaccine and note rows. It
 * then appends contraindication and adverse-reaction sections fetched for those vaccines. Two
 * buttons let the user decline, sent as feedback whose kind depends on the message type, or open
 * an appointment. Subclasses supply loadVaccines and may override the hook methods to change texts
 * and sections.
 */
package com.evrodor.module.message.ui;

import android.view.View;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultArticleDetail;
import com.evrodor.module.base.model.service.AppointmentService;
import com.evrodor.module.base.manager.FeedbackManager;
import com.evrodor.module.base.manager.VaccineManager;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提醒接种
 */
public abstract class InoculateRemindActivity extends MsgDetailActivity implements View.OnClickListener {

    /**
     * Rows are added through the adapter, not directly to this view.
     */
    protected LazyListView listView;

    protected RoundRectTextView leftButton;
    protected RoundRectTextView rightButton;

    /**
     * These three values are captured from the message in showInoculateMessage and read later by
     * onResume and onClick.
     */
    protected int messageType;
    protected long childId;
    protected String inoculateDate;

    /**
     * Position of the next adapter row. Every insert post-increments it, so rows keep the order
     * they were added, including those added from the network callback.
     */
    private int itemIndex;
    protected MessageAdapter adapter;
    /**
     * Vaccine id to name, filled from the message's vaccines. The keys are the codes sent with
     * decline feedback; the values label the detail rows.
     */
    protected Map<String, String> vaccineNames = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inoculate_remind;
    }

    @Override
    protected void initViews() {
        listView = (LazyListView) findViewById(R.id.recyclerView);
        leftButton = (RoundRectTextView) findViewById(R.id.left_button);
        rightButton = (RoundRectTextView) findViewById(R.id.right_button);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // The adapter holds the list view and receives every row.
        adapter = new MessageAdapter(this, listView);
    }

    @Override
    protected void showInoculateMessage(Msg msg) {
        Msg.InoculateExtra extra = msg.getExtra(Msg.InoculateExtra.class);
        // A message without an inoculation extra, or whose child is no longer in the session, is
        // reported as unbound or expired and closes the screen.
        if (extra == null) {
            ToastUtils.show("小孩已解绑或消息已过期");
            finishActivity();
            return;
        }
        childId = extra.childId;
        messageType = msg.messageType;
        // A missing date falls back to the current date. It is written back into the extra, so the
        // header and loadVaccines both use it.
        if (extra.inoculateDate == null) {
            extra.inoculateDate = DateUtils2.getCurrentDate();
        }
        inoculateDate = extra.inoculateDate;
        Child child = getUserSession().getChild(extra.childId);
        if (child == null) {
            ToastUtils.show("小孩已解绑或消息已过期");
            finishActivity();
            return;
        }

        // The date is parsed here and re-formatted with the same pattern before it reaches
        // loadVaccines and the header.
        Date inoculateDate = DateUtils2.parseDate(extra.inoculateDate, "yyyy-MM-dd");

        // Vaccines come from the message when it has any; otherwise the subclass loads them for
        // this child and date.
        if (extra.vaccines == null || extra.vaccines.size() == 0) {
            extra.vaccines = loadVaccines(child, DateUtils2.formatDate(inoculateDate, "yyyy-MM-dd"));
        }
        StringBuilder replacingVccIds = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        // Builds ids joined by commas and names joined by newlines, with no separator after the
        // last. For example, ids A and B give "A,B". The null check in the loop condition covers
        // loadVaccines returning null.
        for (int i = 0; extra.vaccines != null && i < extra.vaccines.size(); i++) {
            DBVaccine vaccine = extra.vaccines.get(i);
            replacingVccIds.append(vaccine.getVccId());
            sb.append(vaccine.getVccName());
            // A repeated id keeps the last name seen.
            vaccineNames.put(vaccine.getVccId(), vaccine.getVccName());
            if (i != extra.vaccines.size() - 1) {
                sb.append("\n");
                replacingVccIds.append(",");
            }
        }

        String extraText = getExtraText();
        // Default header when no subclass text is given: the yyyy-MM-dd date followed by the short
        // weekday name.
        if (StringUtils.isEmpty(extraText)) {
            String dayOfWeek = DateUtils2.getShortWeekdayName(inoculateDate);
            extraText = String.format("本次接种（%1$s %2$s)", DateUtils2.formatDate(inoculateDate, "yyyy-MM-dd"), dayOfWeek);
        }
        adapter.addItem(itemIndex++, extraText);
        // All vaccine names go into a single multi-line row.
        adapter.addItem(itemIndex++, sb.toString(), false);

        if (shouldShowVaccineList()) {
            // Vaccines recorded as replaced for this child and these vaccines are added as one
            // row, and only when there are any.
            List<DBVaccine> replacedVaccines = VaccineManager.getInstance().queryReplacedVaccines(childId, extra.vaccines);
            if (!replacedVaccines.isEmpty()) {
                String replaces = VaccineManager.buildDisplayText(replacedVaccines, true, false);
                adapter.addItem(itemIndex++, replaces);
            }
        }

        // When this section is shown, the note row follows a divider and comes before the detail
        // sections.
        if (shouldShowAppointmentSection()) {
            adapter.addDivider(itemIndex++);
            adapter.addNote(itemIndex++, getDetailNote());
        }

        // Requested last, so its rows land after every row added synchronously above.
        loadVaccineReactions(replacingVccIds.toString());
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the right button label follows the child's
        // current appointment state.
        super.onResume();

        // 如果该小孩有预约信息，也进行显示
        updateAppointmentButtons(AppointmentService.buildAppointmentOptions(getUserSession().getChild(childId)));
    }

    /**
     * Both labels are first reset to their defaults. Only status 2 switches the right button to
     * the detail text; status 0 and any other status keep the default.
     */
    protected void updateAppointmentButtons(AppointmentService.AppointmentPlan appointmentStatus) {
        leftButton.setText(getLeftButtonTextRes());
        rightButton.setText(getRightButtonTextRes());
        switch (appointmentStatus.status) {
            case 0:
                // 预约
                rightButton.setText(getRightButtonTextRes());
                break;
            case 2:
                // 预约详情
                rightButton.setText(getRightButtonDetailTextRes());
                break;
            default:
                break;
        }
    }

    /**
     * The button label hooks return string resource ids, which are applied on every resume.
     */
    protected int getLeftButtonTextRes() {
        return R.string.do_not_inoculate;
    }

    protected int getRightButtonTextRes() {
        return R.string.do_appointment;
    }

    protected int getRightButtonDetailTextRes() {
        return R.string.appointment_detail;
    }

    /**
     * Default hooks: no appointment section, no extra section, the replaced-vaccine row shown, the
     * built-in header and an empty note.
     */
    protected boolean shouldShowAppointmentSection() {
        return false;
    }

    protected boolean shouldShowExtraSection() {
        return false;
    }

    protected boolean shouldShowVaccineList() {
        return true;
    }

    protected String getExtraText() {
        return null;
    }

    protected String getDetailNote() {
        return "";
    }

    /**
     * Used only when the message carries no vaccines; the date arrives as yyyy-MM-dd. A null
     * return is tolerated by the name loop.
     */
    protected abstract List<DBVaccine> loadVaccines(Child child, String inoculateDate);

    /**
     * Appends the article when the response holds one; a missing article or an error leaves the
     * list unchanged.
     */
    protected void loadArticleDetail(long articleId) {
        ApiClient.getArticleDetail(this, articleId, false, false, new TypedApiCallback<ResultArticleDetail>() {
            @Override
            public void onSuccess(ApiResponse<ResultArticleDetail> response) {
                ResultArticleDetail result = response.getData();
                if (result != null && result.article != null) {
                    adapter.addArticle(result.article);
                }
            }

            @Override
            public void onError(ApiException error) {

            }
        });
    }

    /**
     * Fetches details for the comma-separated ids and appends two sections. Each section is a
     * divider, a heading, then one row per detail in response order. The first pairs each name
     * with getJzjjz, the second with getJzblfy. Two vaccines give 2 × (2 + 2) = 8 rows. An empty
     * or null result, or an error, adds nothing.
     */
    private void loadVaccineReactions(String vccIds) {
        ApiClient.getVaccineDetails(this, vccIds, new TypedApiCallback<List<DBVaccineDetail>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBVaccineDetail>> response) {
                if (response.getData() != null && response.getData().size() > 0) {
                    // 头部
                    adapter.addDivider(itemIndex++);
                    adapter.addItem(itemIndex++, "接种禁忌");
                    for (int i = 0; i < response.getData().size(); i++) {
                        DBVaccineDetail info = response.getData().get(i);
                        // Names are looked up by the detail's id in vaccineNames.
                        String vccName = vaccineNames.get(info.getVccId());
                        adapter.addItem(itemIndex++, vccName, info.getJzjjz());
                    }

                    adapter.addDivider(itemIndex++);
                    adapter.addItem(itemIndex++, "不良反应");
                    for (int i = 0; i < response.getData().size(); i++) {
                        DBVaccineDetail info = response.getData().get(i);
                        String vccName = vaccineNames.get(info.getVccId());
                        adapter.addItem(itemIndex++, vccName, info.getJzblfy());
                    }
                }
            }

            @Override
            public void onError(ApiException error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Decline sends all vaccine ids from the message. Type 2 sends type-3 feedback, types 1
        // and 3 send type-4 feedback, and any other type sends the plain feedback.
        int id = v.getId();
        if (id == R.id.left_button) {
            // 不接种
            Analytics.onEvent("e0400");
            FeedbackManager manager = new FeedbackManager();
            List<String> codes = new ArrayList<>();
            codes.addAll(vaccineNames.keySet());
            if (messageType == 2) {
                manager.sendFeedbackType3(this, childId, inoculateDate, codes);
            } else if (messageType == 1
                    || messageType == 3) {
                manager.sendFeedbackType4(this, childId, inoculateDate, codes);
            } else {
                manager.sendFeedback(this, childId, inoculateDate, codes);
            }
        } else if (id == R.id.right_button) {
            // 创建预约
            Analytics.onEvent("e026");
            // The analytics event is fired first, then the appointment opens for this child.
            AppointmentService.openAppointmentById(this, childId);
        }
    }
}
