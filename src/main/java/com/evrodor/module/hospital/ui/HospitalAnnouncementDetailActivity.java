/*
 * Shows one hospital announcement passed in the intent, filling in its title, its content and a
 * line with the hospital name and date. It then refreshes the hospital name from HospitalCache and
 * reports the announcement as read through MessageApi. With no announcement in the intent, the
 * screen finishes at once. When the intent asks for it, back reopens the announcement list for the
 * same hospital before exiting.
 */
package com.evrodor.module.hospital.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.messaging.MessageApi;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.HospitalAnnouncement;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/hospital/activity/announcement_detail")
public class HospitalAnnouncementDetailActivity extends ActionBarActivity {
    /**
     * Read from the back_to_msg_list extra, false by default; it decides whether back reopens the
     * list.
     */
    private boolean backToMsgList;
    private HospitalAnnouncement announcement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bh);
        setTitle("门诊公告");

        backToMsgList = getIntent().getBooleanExtra("back_to_msg_list", false);
        announcement = (HospitalAnnouncement) getIntent().getSerializableExtra("data");
        if (announcement != null) {
            final TextView titleView = (TextView) findViewById(R.id.a0e);
            TextView contentView = (TextView) findViewById(R.id.a0a);
            final TextView hospitalView = (TextView) findViewById(R.id.a0b);
            titleView.setText(announcement.title);
            contentView.setText(announcement.content);
            // Shows the name carried in the announcement first, so the line is filled before the
            // cache refresh below replaces it with the fetched hospital's name.
            setHospitalInfo(hospitalView, announcement.hospitalName, announcement.updateTime);

            HospitalCache.getInstance().refreshHospital(announcement.hospitalId, new ResultCallback<Hospital>() {
                @Override
                public void onSuccess(int requestId, Hospital result, boolean isCache) {
                    if (result != null) {
                        setHospitalInfo(hospitalView, result.getName(), announcement.updateTime);
                    }
                }

                @Override
                public void onFail(int requestId, String errorMsg) {

                }
            });

            // Reports this announcement as read; the response is ignored.
            MessageApi.markAnnouncementRead(null, announcement.hospitalId, announcement.id, new TypedApiCallback<Void>() {

                @Override
                public void onSuccess(ApiResponse<Void> response) {

                }

            });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The list opens only when the flag is set and an announcement was loaded; handleExit runs
        // in every case.
        if (backToMsgList) {
            if (announcement != null) {
                HospitalRouter.openAnnouncementList(this, announcement.hospitalId);
            }
        }
        handleExit();
    }

    /**
     * 设置医院信息
     */
    private void setHospitalInfo(TextView hospitalView, String hospitalName, String updateTime) {
        String date = "";
        if (!TextUtils.isEmpty(updateTime)) {
            date = DateUtils2.convertDateFormat(updateTime, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
        }
        if (!TextUtils.isEmpty(hospitalName)) {
            hospitalView.setText(String.format("%1$s\n%2$s", hospitalName, TextUtils.isEmpty(date) ? "" : date));
        } else {
            hospitalView.setText(date);
        }
    }
}
