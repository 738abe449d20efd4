/*
 * Shows a QR code for one child, with a caption passed by the caller, and closes on a tap on the
 * content area or when the child's observation ends. onCreate reads the childId and data extras,
 * which launch writes. Each onResume posts an ObservationSyncTask, which asks the account's Child
 * to sync its observation and then either polls again after 5 seconds or finishes the screen.
 * onDestroy removes any pending run of the task.
 */
package com.evrodor.module.base.ui;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Observation;
import com.evrodor.module.base.widget.ChildQrcodeView;
import com.evrodor.yeemiao.R;

@Route(path = "/child/activity/qrcode")
public class ObserverQRCodeActivity extends BaseActivity implements View.OnClickListener {
    private long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNoStatusBar(true);
        super.onCreate(savedInstanceState);
        // A missing extra gives -1; that value still reaches the QR view and the child lookup in
        // the sync task.
        childId = getIntent().getLongExtra("childId", -1);
        String data = getIntent().getStringExtra("data");
        setContentView(R.layout.activity_baby_qrcode);

        ChildQrcodeView qrcodeView = (ChildQrcodeView) findViewById(R.id.qrcodeView);
        findViewById(R.id.content).setOnClickListener(this);
        TextView descView = (TextView) findViewById(R.id.qr_desc);

        qrcodeView.setChildId(childId);
        descView.setText(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content:
                finish();
                break;
        }
    }

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void launch(Context context, long childId, String data) {
        Intent intent = new Intent(context, ObserverQRCodeActivity.class);
        intent.putExtra("childId", childId);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    private ObservationSyncTask observationTask;

    @Override
    protected void onResume() {
        super.onResume();
        if (observationTask == null) {
            observationTask = new ObservationSyncTask();
        }
        // Removing before posting keeps repeated resumes from queueing more than one pending run
        // of the same task.
        removeRunnable(observationTask);
        postRunnable(observationTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (observationTask != null) {
            removeRunnable(observationTask);
        }
    }

    /**
     * Polls the observation state of the child until it is finished.
     */
    private class ObservationSyncTask implements DataCallback, Runnable {
        @Override
        public void onSuccess(int flag, Object result, boolean isCache) {
            handleObservation(flag, (Observation) result, isCache);
        }

        @Override
        public void run() {
            // If the current user has no child with this id, nothing is scheduled and polling
            // stops.
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child != null) {
                child.syncObservation(this);
            }

        }

        /**
         * A null observation or state 2 finishes the screen, and state 1 polls again after 5000
         * ms. Any other state neither reposts nor finishes, so polling simply stops.
         */
        public void handleObservation(int flag, Observation observation, boolean isCache) {
            if (observation == null) {
                removeRunnable(this);
                finish();
            } else {
                if (observation.state == 1) {
                    postRunnableDelayed(this, 5000);
                } else if (observation.state == 2) {
                    removeRunnable(this);
                    finish();
                }
            }
        }

        @Override
        public void onFail(int flag, String msg) {
            // Failures retry on the same 5000 ms delay, with no limit on the number of retries.
            postRunnableDelayed(this, 5000);
        }
    }

}
