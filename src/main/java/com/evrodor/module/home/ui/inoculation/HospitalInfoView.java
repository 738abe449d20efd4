/*
 * Shows the child's bound vaccination clinic: its name, plus a marquee that rotates the clinic's
 * newest message and announcement. refresh reacts to a change of the child's clinic id by loading
 * the hospital and its notices, and it hides the whole view when there is no child or no clinic.
 * Message and announcement results are stored in fields, and updateMarquee then merges them into
 * the marquee's data list. Each time the view becomes visible in the pager, the notices are
 * requested again and the visibility is passed on to the marquee.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.HospitalAnnouncement;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.home.widget.HospitalNoticeMarqueeView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class HospitalInfoView extends BaseInoculationView {
    private TextView nameView;
    private TextView detailView;

    private View clickArea;
    private HospitalNoticeMarqueeView noticeMarquee;
    private Msg newestMsg;
    private long lastNoticeTime;
    private HospitalAnnouncement announcement;
    /**
     * Boxed so that null can mean nothing has been loaded yet; refresh compares it with the
     * child's clinic id to detect a change.
     */
    private Long hospitalId;
    private MsgCallback msgCallback;
    private AnnouncementCallback announcementCallback;

    public HospitalInfoView(Context context, long childId) {
        super(context, childId);
    }


    @Override
    void initViews() {
        nameView = (TextView) findViewById(R.id.agx);
        detailView = (TextView) findViewById(R.id.aeq);
        clickArea = findViewById(R.id.f4);
        clickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalInfoView.this.onHospitalClick(v);
            }
        });
        noticeMarquee = (HospitalNoticeMarqueeView) findViewById(R.id.a21);
    }


    private void onHospitalClick(View view) {
        Child child = getChild();
        if (child != null) {
            // With a bound clinic, a tap opens its detail page. Without one, the tap goes to a
            // help page or to clinic selection, depending on whether the child is synchronized.
            if (hospitalId != null) {
                Analytics.trackEventWithValue("index_hospital_detail_c", hospitalId);
                HospitalRouter.openHospitalDetail(getContext(), childId, hospitalId, true);
            } else {
                Analytics.onEvent("index_hospital_add_c");
                if (child.isSynchronized()) {
                    // 已同步的宝宝，如果没有绑定门诊，跳转到宝宝页的绑定门诊(无门诊帮助页)
                    ChildNoHospitalActivity.start(getContext(), child.getId());
                } else {
                    HospitalRouter.openSelectVaccinationHospital(getContext(), child.getId());
                }
            }
        }
    }


    @Override
    public void refresh() {
        Child child = getChild();
        if (child != null) {
            if (child.getHospitalId() != null) {
                // Work happens only when the clinic id differs from the one last loaded, so
                // repeated refreshes for the same clinic do nothing. Pending callbacks are flagged
                // cancelled so that late results for the previous clinic are dropped. Setting
                // lastNoticeTime to -1 lets the next message fetch pass the throttle.
                if (!child.getHospitalId().equals(hospitalId)) {
                    lastNoticeTime = -1;
                    if (msgCallback != null) {
                        msgCallback.cancelled = true;
                        msgCallback = null;
                    }
                    if (announcementCallback != null) {
                        announcementCallback.cancelled = true;
                        announcementCallback = null;
                    }
                    hospitalId = child.getHospitalId();
                    loadHospital();
                    loadAnnouncementAndNotice();
                    setVisibility(VISIBLE);
                }
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    private void loadHospital() {
        if (hospitalId == null) {
            nameView.setText("未获取到门诊信息");
            detailView.setVisibility(GONE);
        } else {
            nameView.setText("正在获取到门诊信息...");
            HospitalCache.getInstance().fetchHospital(hospitalId, new ResultCallback<Hospital>() {

                @Override
                public void onSuccess(int requestCode, Hospital result, boolean cache) {
                    nameView.setText(result.getName());
                    detailView.setVisibility(VISIBLE);
                }

                @Override
                public void onFail(int requestCode, String error) {
                    nameView.setText("获取到门诊信息失败");
                    detailView.setVisibility(VISIBLE);
                }
            });
        }
        clickArea.setClickable(true);
    }


    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        // Every time the view becomes visible, the announcement is requested again; the message
        // request is still throttled by getNewestNotice.
        if (visible) {
            loadAnnouncementAndNotice();
        }
        super.onPagerViewVisibleChanged(visible);
        if (noticeMarquee != null) {
            noticeMarquee.onPagerViewVisibleChanged(visible);
        }
    }

    private void loadAnnouncementAndNotice() {
        if (hospitalId != null) {
            getNestAnnouncement();
            getNewestNotice();
        }
    }

    public void updateMarquee() {
        // A new message replaces the first Msg already in the list, and a null message removes it;
        // the announcement is handled the same way with HospitalAnnouncement. A missing list is
        // created only when there is something to add. Example: with [oldMsg, ann] and a new m2,
        // oldMsg is removed and m2 appended, giving [ann, m2].
        List<Object> items = noticeMarquee.getDataSource();
        if (newestMsg != null) {
            if (items == null || !items.contains(newestMsg)) {
                if (items == null) {
                    items = new ArrayList<>();
                } else {
                    removeMsg(items);
                }
                items.add(newestMsg);
            }
        } else {
            removeMsg(items);
        }

        if (announcement != null) {
            if (items == null || !items.contains(announcement)) {
                if (items == null) {
                    items = new ArrayList<>();
                } else {
                    removeAnnouncement(items);
                }
                items.add(announcement);
            }
        } else {
            removeAnnouncement(items);
        }


        if (items != null && items.size() > 0) {
            noticeMarquee.setDataSource(items);
            noticeMarquee.setVisibility(VISIBLE);
            noticeMarquee.start();
        } else {
            noticeMarquee.setVisibility(GONE);
            noticeMarquee.stop();
        }

    }

    private void removeMsg(List<Object> list) {
        if (list != null) {
            // Only the first Msg is removed, and returning at once stops the loop over a list that
            // has just changed.
            for (Object object : list) {
                if (object instanceof Msg) {
                    list.remove(object);
                    return;
                }
            }
        }
    }

    private void removeAnnouncement(List<Object> list) {
        if (list != null) {
            for (Object object : list) {
                if (object instanceof HospitalAnnouncement) {
                    list.remove(object);
                    break;
                }
            }
        }
    }

    public void getNewestNotice() {
        // A fetch happens only when there is no message yet or the last one was read, and at least
        // 120000 ms have passed since the last successful fetch. Example: fetched at t and still
        // unread, nothing is fetched; read at t+60000, still nothing; read at t+120000, a fetch
        // runs. Otherwise the marquee is rebuilt from the stored fields.
        if ((newestMsg == null || newestMsg.read) && System.currentTimeMillis() - lastNoticeTime >= 120000) {
            if (msgCallback == null) {
                msgCallback = new MsgCallback();
            }
            HospitalCache.getInstance().fetchMessages(msgCallback);
        } else {
            updateMarquee();
        }
    }

    public void getNestAnnouncement() {
        if (announcementCallback == null) {
            announcementCallback = new AnnouncementCallback();
        }
        // Unlike messages, the announcement is fetched on every call, with no throttle.
        HospitalCache.getInstance().fetchAnnouncement(hospitalId, announcementCallback);
    }

    /**
     * Only a success that was not cancelled updates lastNoticeTime, so after a failure the next
     * call can fetch again.
     */
    private class MsgCallback implements ResultCallback<Msg> {
        private boolean cancelled;

        @Override
        public void onSuccess(int requestCode, Msg result, boolean cache) {
            if (!cancelled) {
                lastNoticeTime = System.currentTimeMillis();
                newestMsg = result;
                updateMarquee();
            }
        }

        @Override
        public void onFail(int requestCode, String error) {
        }

    }

    private class AnnouncementCallback implements ResultCallback<HospitalAnnouncement> {

        private boolean cancelled;

        @Override
        public void onSuccess(int requestCode, HospitalAnnouncement result, boolean cache) {
            if (!cancelled) {
                announcement = result;
                updateMarquee();
            }
        }

        @Override
        public void onFail(int requestCode, String error) {
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ep;
    }
}
