/*
 * Shows an upgrade prompt built from a CheckVersionResponse.Result; the only way to open it is
 * showCheckVersionDialog. It shows the HTML introduction and the version name and never closes on
 * an outside touch. When isForce is 1, the cancel button is hidden and left unwired, the update
 * button gets the ok3 label, and every key event is consumed. Clicking update passes appUrl and
 * versionName to UpgradeManager and then dismisses the dialog.
 */
package com.evrodor.yeemiao.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.CheckVersionResponse;
import com.evrodor.module.base.manager.UpgradeManager;

public class NewVersionDialog extends ValidDialog implements View.OnClickListener
{
    private Activity activity;
    private View     mCancelButton;
    private TextView mUpdateButton;
    private CheckVersionResponse.Result versionInfo;

    private NewVersionDialog(Activity activity, CheckVersionResponse.Result newVersionInfo) {
        super(activity, R.style.CheckVersionDialog);
        this.activity = activity;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A dimAmount of 0 leaves the activity behind the dialog undimmed.
        layoutParams.dimAmount = 0.0F;
        getWindow().setAttributes(layoutParams);
        // versionInfo has to be set before initViews, because the view setup and the listener
        // setup both read it.
        versionInfo = newVersionInfo;
        initViews(activity);
    }

    private void initViews(Context context) {
        View layoutView             = LayoutInflater.from(context).inflate(R.layout.dialog_check_version, null);
        setCanceledOnTouchOutside(false);
        mCancelButton = layoutView.findViewById(R.id.cancel_btn);
        mUpdateButton = ((TextView)layoutView.findViewById(R.id.confirm_btn));
        TextView    mVerInfo          = (TextView)layoutView.findViewById(R.id.version);
        TextView mUpdateContentText = (TextView)layoutView.findViewById(R.id.content_text);
        // introduce is parsed as HTML, so tags in the text show as formatting.
        mUpdateContentText.setText(Html.fromHtml(versionInfo.introduce));
        // Only the exact value 1 forces the update; any other value keeps it optional.
        if (versionInfo.isForce == 1) {
            mCancelButton.setVisibility(View.GONE);
            mUpdateButton.setText(R.string.ok3);
        }
        mVerInfo.setText(versionInfo.versionName);
        addEventListeners();
        setContentView(layoutView);
    }

    private void addEventListeners() {
        if (versionInfo.isForce != 1) {
            mCancelButton.setOnClickListener(this);
        }
        mUpdateButton.setOnClickListener(this);
        // The onKey field is set by its initializer before the constructor body runs, so it is not
        // null here.
        setOnKeyListener(onKey);
    }

    public static void showCheckVersionDialog(Activity context, CheckVersionResponse.Result newVersionInfo) {
        NewVersionDialog dialog =new  NewVersionDialog(context, newVersionInfo);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mUpdateButton.getId()) {
            // The dialog also closes for a forced update, right after the update is handed to
            // UpgradeManager.
            UpgradeManager.getInstance().update(activity, versionInfo.appUrl, versionInfo.versionName);
            dismiss();
        } else if (v.getId() == mCancelButton.getId()) {
            dismiss();
        }
    }

    private DialogInterface.OnKeyListener onKey = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // For a forced update this returns true for every key, back included, so keys cannot
            // dismiss the dialog. Otherwise it returns false and keys get normal handling.
            return versionInfo.isForce == 1;
        }
    };

}
