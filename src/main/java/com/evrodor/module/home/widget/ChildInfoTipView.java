/*
 * Shows, for the bound child, a barcode-entry tip, a bind-hospital tip, or a vaccination notice
 * card fetched from VaccinationPromptService, stacked vertically. Each view is inflated on first
 * need and reused, with bindChild only toggling visibility and text. Closing a tip stores a
 * per-child flag in OccurRecordCache, and bindChild keeps that tip hidden once the flag exists.
 * The notice is requested only when neither tip condition holds, at most one request runs at a
 * time, and a result for a child that is no longer bound is dropped. A visibility tracker reports
 * an exposure event for the sync tip or the notice.
 */
package com.evrodor.module.home.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.PromptKey;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.service.user.UserService;
import com.evrodor.module.base.model.service.vaccine.VaccinationPromptService;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.VaccinationPromptInfo;
import com.evrodor.module.base.router.BarcodeRouter;
import com.evrodor.module.base.router.HospitalRouter;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.stat.StatLogger;
import com.evrodor.module.base.stat.StatTracker;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.home.ui.inoculation.ChildNoHospitalActivity;
import com.evrodor.yeemiao.R;

public class ChildInfoTipView extends LinearLayout {
    /**
     * Id of the bound child; read at tap time by the tip listeners and compared against in the
     * notice callback.
     */
    private long childId;
    /**
     * May be null; passed as the value of the notice stat events.
     */
    private Long hospitalId;
    /**
     * Tip views and the notice card stay null until first shown.
     */
    private Tip syncTip;
    private Tip addHospitalTip;
    private View noticeView;
    private RemoteImageView noticeImage;
    private TextView noticeTitle;
    private TextView noticeContent;

    /**
     * True while a notice load is pending. While it is set, bindChild starts no new load, so a
     * child bound during that time gets no notice until bindChild runs again.
     */
    private boolean requesting;

    public ChildInfoTipView(Context context) {
        this(context, null);
    }

    public ChildInfoTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The tracker calls reportExposure as this view's exposure to the user changes.
     */
    public ChildInfoTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // The context must implement PagerVisibilityOwner, otherwise the cast throws during construction.
        VisibilityTrackers.createTracker((PagerVisibilityOwner) context).setListener(this::reportExposure).attachTo(this);
    }

    /**
     * Only reports when shown to the user. The sync tip takes precedence; the notice is reported
     * only when the sync tip is absent or hidden and the notice carries its info tag. The
     * bind-hospital tip alone reports nothing.
     */
    private void reportExposure(boolean toUser) {
        if (!toUser) return;
        if (syncTip != null && syncTip.getVisibility() == VISIBLE) {
            StatLogger.onEvent("index_buchongtiaoma_s");
        } else {
            if (noticeView != null && noticeView.getVisibility() == VISIBLE && noticeView.getTag() instanceof VaccinationPromptInfo) {
                VaccinationPromptInfo info = (VaccinationPromptInfo) noticeView.getTag();
                StatTracker.event("index_vaccnotice_s")
                        .value((Object) hospitalId)
                        .label((Object) info.getMsgTypeStr())
                        .report();
            }
        }
    }

    /**
     * Inflated once and inserted at index 0, so it sits above the sync tip and the notice.
     */
    private void showAddHospitalTip() {
        if (addHospitalTip == null) {
            addHospitalTip = (Tip) inflate(getContext(), R.layout.f2, null);
            addHospitalTip.setTipText("去绑定门诊，获取门诊信息");
            addHospitalTip.setOnTipClickListener(new Tip.OnTipClickListener() {
                @Override
                public void onTipClick() {
                    // The child is looked up by the current childId when tapped, not captured at
                    // creation; if it is not found, the tap does nothing.
                    Child selectedChild = UserService.getInstance().getUser().getChild(childId);
                    // Children for which isSyncJinWeiXingOrShenSu is true go to
                    // ChildNoHospitalActivity; all others open the hospital binding screen.
                    if (selectedChild != null&&selectedChild.isSyncJinWeiXingOrShenSu()) {
                        ChildNoHospitalActivity.launch(getContext(), selectedChild.getId());
                    } else if (selectedChild != null) {

                        HospitalRouter.openBindHospital(getContext(), selectedChild.getId());
                    }
                }

                @Override
                public void onTipClose() {
                    // bindChild checks this same key and keeps the tip hidden for this child.
                    OccurRecordCache.addFlag(PromptKey.buildKey("app_home_child_add_hospital_tip", childId));
                }
            });
            addView(addHospitalTip, 0, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.fb)));
        }
        addHospitalTip.setVisibility(View.VISIBLE);
    }

    /**
     * Appended at the end, below the bind-hospital tip. Unlike that tip, its text is set again on
     * every call, since it depends on the child's current data.
     */
    private void showSyncTip(final Child child) {
        if (syncTip == null) {
            syncTip = (Tip) inflate(getContext(), R.layout.f2, null);
            syncTip.setOnTipClickListener(new Tip.OnTipClickListener() {
                @Override
                public void onTipClick() {
                    // Requires the view's context to be an Activity.
                    BarcodeRouter.openInputBarcode((Activity) getContext(), childId);
                    StatLogger.onEvent("index_buchongtiaoma_c");
                }

                @Override
                public void onTipClose() {
                    OccurRecordCache.addFlag(PromptKey.buildKey("app_home_child_sync_tip", childId));
                }
            });
            addView(syncTip, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.fb)));
        }
        final Hospital hospital = child.getVaccinationHospital();
        // The awaiting-confirmation text is chosen when the child cannot scan, the vaccination
        // hospital exists and isOpenDCR, the child has an fchildno or imuno value, and isSyncZHMZ
        // is false; any other case gets the enter-barcode text.
        if (!child.canScan()&& hospital !=null &&hospital.isOpenDCR()&&(!TextUtils.isEmpty(child.getFchildno()) || !TextUtils.isEmpty(child.getImuno())) && !child.isSyncZHMZ()){
            syncTip.setTipText("儿童信息已录入，待门诊医生确认");
        }else {
            syncTip.setTipText("请录入受种者条码");
        }
        syncTip.setVisibility(View.VISIBLE);
        // When both tips show, a bottom margin separates the bind-hospital tip from the sync tip.
        if (addHospitalTip != null && addHospitalTip.getVisibility() == VISIBLE) {
            MarginLayoutParams params = (MarginLayoutParams) addHospitalTip.getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.cc);
            addHospitalTip.requestLayout();
        }
    }

    /**
     * Inflated once with side and top margins; showing it hides both tips, so the notice never
     * appears alongside them.
     */
    private void showNoticeView() {
        if (noticeView == null) {
            noticeView = inflate(getContext(), R.layout.f3, null);
            noticeImage = noticeView.findViewById(R.id.rr);
            noticeTitle = noticeView.findViewById(R.id.title);
            noticeContent = noticeView.findViewById(R.id.afn);
            noticeView.setOnClickListener(this::onNoticeClick);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = this.getResources().getDimensionPixelSize(R.dimen.j_);
            params.leftMargin = params.rightMargin = getResources().getDimensionPixelSize(R.dimen.ig);
            addView(noticeView, params);
        }
        if (syncTip != null) {
            syncTip.setVisibility(GONE);
        }
        if (addHospitalTip != null) {
            addHospitalTip.setVisibility(GONE);
        }
        noticeView.setVisibility(VISIBLE);
    }

    private void onNoticeClick(View view) {
        // The tag is set only after a notice loads, so a tap before then does nothing. A tap
        // reports a click event, marks the prompt read for this child and opens its link.
        if (view.getTag() instanceof VaccinationPromptInfo) {
            VaccinationPromptInfo info = (VaccinationPromptInfo) view.getTag();
            StatTracker.event("index_vaccnotice_c")
                    .value((Object) hospitalId)
                    .label((Object) info.getMsgTypeStr())
                    .report();
            VaccinationPromptService.getInstance().markPromptRead(childId, info.id);
            WebNavigator.openLink(getContext(), info.linkUrl, null, false);
        }
    }

    /**
     * A null child is ignored and all views keep their state. needCheckNotice decides the sync
     * tip: it needs isSyncJinWeiXingOrShenSu false and a young child, and for a child that cannot
     * scan also a hospital with isOpenDCR and isSyncZHMZ false. needShowSync, true when the child
     * has no hospital id, decides the bind-hospital tip. Example: a 3-year-old who can scan, is
     * not synced and has a hospital shows only the sync tip, unless it was closed before.
     */
    public void bindChild(Child child) {
        if (child != null) {
            boolean needCheckNotice, needShowSync;
            this.childId = child.getId();
            this.hospitalId = child.getHospitalId();
            needCheckNotice = !child.isSyncJinWeiXingOrShenSu() && isYoungChild(child);
            if (needCheckNotice){
                if (!child.canScan()){
                    final Hospital hospital = child.getVaccinationHospital();
                    needCheckNotice =  hospital != null && hospital.isOpenDCR()&&!child.isSyncZHMZ();
                }
            }
            needShowSync = child.getHospitalId() == null;
            if (needCheckNotice && !OccurRecordCache.containsFlag(PromptKey.buildKey("app_home_child_sync_tip", childId))) {
                // 需要显示同步提示
                showSyncTip(child);
            } else {
                if (syncTip != null) {
                    syncTip.setVisibility(GONE);
                }
            }
            if (needShowSync && !OccurRecordCache.containsFlag(PromptKey.buildKey("app_home_child_add_hospital_tip", childId))) {
                showAddHospitalTip();
            } else {
                if (addHospitalTip != null) {
                    addHospitalTip.setVisibility(GONE);
                }
            }
            // The conditions, not the visible tips, decide this, so a tip closed by the user still
            // keeps the notice hidden and unrequested.
            if (needCheckNotice || needShowSync) {
                // 任一提示需要显示时，就不检测提示信息了
                if (noticeView != null) {
                    noticeView.setVisibility(GONE);
                }
            } else {
                if (!requesting) {
                    requesting = true;
                    // Captured so the callback can tell whether the bound child changed while
                    // loading.
                    final long requestChildId = child.getId();
                    VaccinationPromptService.getInstance().loadPrompt(child.getId(), child.getHospitalId(), new DataCallback<VaccinationPromptInfo>() {
                        @Override
                        public void onSuccess(int id, VaccinationPromptInfo data, boolean fromCache) {
                            onNoticeLoaded(id, data, fromCache);
                        }

                        public void onNoticeLoaded(int id, VaccinationPromptInfo data, boolean fromCache) {
                            // Stale result: the flag is cleared and nothing is shown.
                            if (requestChildId != childId) {
                                requesting = false;
                                return;
                            }

                            // Null data hides a notice shown for an earlier bind.
                            if (data != null) {
                                showNoticeView();
                                // Only overdue notices show the source image, loading
                                // sourceHeadUrl with a placeholder drawable.
                                if (data.isOverdueType()) {
                                    noticeImage.setVisibility(VISIBLE);
                                    noticeImage.loadUrl(data.sourceHeadUrl, R.drawable.sr);
                                } else {
                                    noticeImage.setVisibility(GONE);
                                }

                                noticeTitle.setText(data.sourceName);
                                noticeContent.setText(data.content);
                                // The tag is what onNoticeClick and reportExposure read.
                                noticeView.setTag(data);
                            } else {
                                if (noticeView != null) {
                                    noticeView.setVisibility(GONE);
                                }
                            }


                            // Cleared on every path, failure included, so the next bindChild may
                            // load again.
                            requesting = false;
                        }

                        @Override
                        public void onFail(int id, String message) {
                            requesting = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Young means the first element of getYmd is below 7; null or empty arrays and a null child
     * give false. Example: {6, 11, 3} is young, {7, 0, 0} is not.
     */
    private boolean isYoungChild(Child child) {
        if (child != null) {
            int[] age = child.getYmd();
            boolean isYoung = age != null && age.length > 0 && age[0] < 7;
            return isYoung;
        }
        return false;
    }
}
