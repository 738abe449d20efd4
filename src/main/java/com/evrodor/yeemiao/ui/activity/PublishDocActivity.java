/*
 * Lets the user write a question either to one chosen doctor (COMMON) or as a quick question in a
 * topic (QUICK), using the editing screen that PublishContentActivity provides. The launch helpers
 * put the ask type and topic into the Intent. handIntent reads them back to choose the hint, tip,
 * title and saved draft. editChanged keeps the draft current per doctor id or per topic, and
 * submit sends the text and images through API. On success the draft is deleted and a
 * DoctorQuestionEvent is posted before the screen closes; on error the publish button is enabled
 * again so the user can retry.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.DoctorQuestionEvent;
import com.evrodor.yeemiao.manager.DraftManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.QuestionResponse;
import com.evrodor.module.base.model.db.DBDraft;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublishDocActivity extends PublishContentActivity {

    /**
     * Topic ids for quick questions; they are passed to API.quickQuestion and also key the
     * quick-question drafts.
     */
    public static final long QUICK_TYPE_CHILD_HEALTH = 1;//儿童健康
    public static final long QUICK_TYPE_VACCINUM = 2;//疫苗百科
    /**
     * Values of the ask_type extra: COMMON asks the doctor given by doctor_id, QUICK asks by
     * topic.
     */
    private static final int COMMON = 1;
    private static final int QUICK = 2;
    private static final String DOCTOR_ID = "doctor_id";
    private static final String DOCTOR_NAME = "doctor_name";
    private static final String TYPE = "ask_type";
    private static final String QUICK_TYPE = "quick_type";
    private static final String HINT = "hint";
    /**
     * These defaults match the Intent fallbacks in handIntent, so missing extras behave as a
     * common question in the child-health topic.
     */
    private int type = 1;
    private long quickType = 1;
    /**
     * Set only for COMMON; it is -1 when the doctor_id extra is absent, and that -1 then also keys
     * the draft.
     */
    private long doctorId;
    private String doctorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handIntent() {
        MAX_WORDS = 300;
        DBDraft draft;
        type = getIntent().getIntExtra(TYPE, COMMON);
        quickType = getIntent().getLongExtra(QUICK_TYPE, QUICK_TYPE_CHILD_HEALTH);
        String hint;
        // Any topic other than child health, including unknown values, gets the vaccine hint and
        // tip.
        if(quickType == QUICK_TYPE_CHILD_HEALTH){
            hint = getResources().getString(R.string.hint_childHealth);
            showTip(R.string.ask_question_child_hint);
        }else{
            hint = getResources().getString(R.string.hint_vaccinumGenera);
            showTip(R.string.ask_question_vaccine_hint);
        }
        editView.setHint(hint);
        // The title and the draft source depend on the ask type: a common question uses the
        // doctor's name and a per-doctor draft, a quick question a per-topic draft. For example, a
        // doctor name N gives the title "N医生".
        if (type == COMMON) {
            doctorId = getIntent().getLongExtra(DOCTOR_ID, -1);
            doctorName = getIntent().getStringExtra(DOCTOR_NAME);
            setTitle(String.format("%s医生", doctorName));
            draft = DraftManager.getDefault().getQuesDraft(doctorId);
        } else {
            //如果是快速提问
            setTitle("快速提问");
            draft = DraftManager.getDefault().getQuickQuesDraft(quickType);
        }

        // The draft is restored after the hint and title are set, so the editor opens on the
        // earlier unsent text for this doctor or topic.
        setDraft(draft);
        editView.requestFocus();
    }

    @Override
    protected void editChanged(String text, List<String> uris) {
        // Each edit overwrites the stored draft for this doctor or topic, with the image uris
        // joined by commas, so leaving the screen keeps the text.
        if (type == QUICK) {
            //快速提问
            DraftManager.getDefault().addQuickQuesDraft(quickType, text, StringUtils.join(uris, ","));
        } else {
            DraftManager.getDefault().addQuesDraft(doctorId, text, StringUtils.join(uris, ","));
        }
    }

    @Override
    protected boolean checkInputContent(String text) {
        // Empty text and text shorter than 10 characters are rejected with different toasts; for
        // example, a 9-character question shows question_describe and returns false.
        if (TextUtils.isEmpty(text)) {
            ToastMaster.shortToast(R.string.publish_empty);
        } else if (text.length() < 10) {
            ToastMaster.shortToast(R.string.question_describe);
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void submit(String text, List<String> uris, final View mPublishBtn) {
        // images stays null when there are no uris, so API receives null rather than an empty
        // array.
        String[] images = null;
        if (uris != null && uris.size() > 0) {
            images = new String[uris.size()];
            for (int i = 0; i < uris.size(); i++) {
                images[i] = uris.get(i);
            }
        }
        // Avatar, region and hospital come from the current child when one is set and are null
        // otherwise; region and hospital are sent only with quick questions.
        Child child = getUser().getCurrentChild();
        String headUrl = null;
        Long regionId = null;
        Long hospitalId = null;
        if (child != null) {
            headUrl = child.getHeadUrl();
            regionId = child.getRegionId();
            hospitalId = child.getHospitalId();
        }
        if (type == COMMON) {
            //普通提问
            API.question(this, text, doctorId, images, getUser().getDisplayName(), headUrl, new ResponseListener<QuestionResponse>() {
                @Override
                public void onSuccess(QuestionResponse data) {
                    dismissLoadingDialog();
                    ToastMaster.shortToast(R.string.publish_success);
                    // Only this doctor's draft is cleared, and only after the request succeeded;
                    // the event then notifies EventBus subscribers.
                    DraftManager.getDefault().delQuesDraft(doctorId);
                    EventBus.getDefault().post(new DoctorQuestionEvent(1));
                    finish();
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    ToastMaster.shortToast(R.string.publish_error);
                    dismissLoadingDialog();
                    // Enables the publish button again so the user can retry while the draft is
                    // still stored.
                    setRepeatSubmit(mPublishBtn, true);
                }
            });
        } else {
            //快速提问

            API.quickQuestion(this, text, quickType, images, getUser().getDisplayName(), headUrl, regionId, hospitalId, new ResponseListener<QuestionResponse>() {
                @Override
                public void onSuccess(QuestionResponse data) {
                    dismissLoadingDialog();
                    ToastMaster.shortToast(R.string.publish_success);
                    // The response data is the new question's id; the detail is requested only
                    // when an id came back, and finish() runs right after in either case.
                    Long qid = data.getData();
                    if(qid != null){
                        requestQuestionDetail(qid);
                    }
                    DraftManager.getDefault().delQuickQuesDraft(quickType);
                    EventBus.getDefault().post(new DoctorQuestionEvent(1));
                    finish();
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    ToastMaster.shortToast(R.string.publish_error);
                    dismissLoadingDialog();
                    setRepeatSubmit(mPublishBtn, true);
                }
            });
        }
    }

    /**
     * Starts a question to one doctor; quickType here chooses only the hint and tip, because the
     * draft and the request use doctorId.
     */
    public static void launch(Context context, long doctorId, String doctorName, long quickType) {
        Intent intent = new Intent(context, PublishDocActivity.class);
        intent.putExtra(TYPE, COMMON);
        intent.putExtra(DOCTOR_ID, doctorId);
        intent.putExtra(DOCTOR_NAME, doctorName);
        intent.putExtra(QUICK_TYPE, quickType);
        context.startActivity(intent);
    }

    /**
     * Starts a quick question in the child-health topic; no doctor extras are set.
     */
    public static void launchChildHealth(Context context) {
        Intent intent = new Intent(context, PublishDocActivity.class);
        intent.putExtra(TYPE, QUICK);
        intent.putExtra(QUICK_TYPE, QUICK_TYPE_CHILD_HEALTH);
        context.startActivity(intent);
    }

    /**
     * Same as launchChildHealth but for the vaccine topic.
     */
    public static void launchVaccine(Context context) {
        Intent intent = new Intent(context, PublishDocActivity.class);
        intent.putExtra(TYPE, QUICK);
        intent.putExtra(QUICK_TYPE, QUICK_TYPE_VACCINUM);
        context.startActivity(intent);
    }
}
