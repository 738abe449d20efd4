/*
 * Shows a hospital's appointment notice in a web view. start() opens the screen only when a
 * hospital id is given, and onCreate reads that id back (defaulting to -1). It shows the empty
 * layout, then asks HospitalManager for the appointment config. A non-null result loads its notice
 * HTML and hides the placeholder; a null result or a failure shows a load-failure error instead.
 */
package com.evrodor.module.appointment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.manager.ManagerCallbacks;
import com.evrodor.module.base.manager.HospitalManager;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

public class AppointmentNoticeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_notice);
        setTitle("预约须知");
        long hospitalId = getIntent().getLongExtra("hospitalId", -1L);
        final EmptyView emptyView = getEmptyView();
        // The placeholder covers the page until the callback either hides it or switches it to an
        // error.
        emptyView.showEmptyLayout();
        HospitalManager.getInstance().fetchAppointmentConfig(hospitalId, new ManagerCallbacks.LoadCallback<DBHospitalAppointmentConfig>() {
            @Override
            public void onSuccess(int code, DBHospitalAppointmentConfig data, boolean historical) {
                WebView webView = (WebView) findViewById(R.id.web_view);
                // The historical flag is ignored, so earlier and fresh data are shown the same
                // way.
                if (data != null) {
                    // The notice is delivered as an HTML fragment
                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    webView.loadData(data.getNotice(), "text/html; charset=UTF-8", null);
                    emptyView.hide();
                } else {
                    emptyView.showErrorStatus("数据加载失败~", null);
                }
            }

            @Override
            public void onFail(int error, String msg) {
                emptyView.showErrorStatus("数据加载失败~", null);
            }
        });

    }

    public static void start(Context context,Long hospitalId) {
        // A null id starts nothing, so the -1 default only arises when the activity is launched
        // some other way.
        if (hospitalId != null) {
            Intent intent = new Intent(context, AppointmentNoticeActivity.class);
            intent.putExtra("hospitalId", hospitalId);
            context.startActivity(intent);
        }
    }
}
