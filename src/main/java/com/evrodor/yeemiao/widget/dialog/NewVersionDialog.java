/*
 * Shows an upgrade prompt built from a CheckVersionResponse.Result: the version name, an HTML
 * introduction, and update and cancel buttons. Touches outside never cancel it. When isForce
 * equals 1, the cancel button is hidden, the confirm label changes and the key listener consumes
 * every key. In that case the update button, which starts the download through UpgradeManager and
 * dismisses, is the only way out. Instances come only from showCheckVersionDialog because the
 * constructor is private.
 */
package com.evrodor.yeemiao.widget.dialog;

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
import com.evrodor.module.base.model.service.UpgradeManager;
import com.evrodor.yeemiao.model.api.response.CheckVersionResponse;

public class NewVersionDialog extends BaseDialog implements View.OnClickListener{

    private View mCancelButton;
    private TextView mUpdateButton;
    private CheckVersionResponse.Result versionInfo;
    private Activity activity;
    /**
     * Returning true consumes the event, so in forced mode back and all other keys are swallowed;
     * otherwise keys get default handling.
     */
    private DialogInterface.OnKeyListener onKey = new OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            if (versionInfo.isForce == 1) {
                return true;
            }
            return false;
        }
    };

    private NewVersionDialog(Activity activity, CheckVersionResponse.Result newVersionInfo) {
        super(activity, R.style.CheckVersionDialog);

        this.activity = activity;
        // A dim amount of zero leaves the activity behind the dialog undimmed.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0F;
        getWindow().setAttributes(params);

        // versionInfo must be assigned before initViews, which reads it to fill the texts and
        // choose the forced layout.
        versionInfo = newVersionInfo;
        initViews(activity);
    }


    private void initViews(Context context) {
        View viewRoot = LayoutInflater.from(context).inflate(R.layout.dialog_check_version, null);
        setCanceledOnTouchOutside(false);

        mCancelButton = viewRoot.findViewById(R.id.cancel_btn);
        mUpdateButton = (TextView) viewRoot.findViewById(R.id.confirm_btn);
        TextView mVerInfo = (TextView) viewRoot.findViewById(R.id.version);
        TextView mUpdateContentText = (TextView) viewRoot.findViewById(R.id.content_text);

        // The introduction is parsed as HTML so markup in the release notes shows as styled text.
        mUpdateContentText.setText(Html.fromHtml(versionInfo.introduce));

        if(versionInfo.isForce == 1)
        {
            mCancelButton.setVisibility(View.GONE);
            mUpdateButton.setText( R.string.ok3 );
        }
        mVerInfo.setText( versionInfo.versionName );

        addEventListeners();

        setContentView(viewRoot);
    }


    /**
     * 添加事件监听
     */
    private void addEventListeners() {

        // In forced mode the hidden cancel button is given no click listener.
        if(versionInfo.isForce != 1)
        {
            mCancelButton.setOnClickListener(this);
        }

        mUpdateButton.setOnClickListener(this);

        setOnKeyListener(onKey);
    }

    /**显示更新版本对话框
     * @param context
     * @param newVersionInfo
     */
    public static void showCheckVersionDialog(Activity context, CheckVersionResponse.Result newVersionInfo) {
        NewVersionDialog checkVersionDialog = new NewVersionDialog(context,newVersionInfo);
        checkVersionDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; the update branch passes the download URL and version
        // name, then dismisses.
        if(v.getId() == mUpdateButton.getId())
        {
            UpgradeManager.getInstance().downloadUpdate(versionInfo.appUrl,versionInfo.versionName);

            dismiss();
        }
        else if(v.getId() == mCancelButton.getId())
        {
            dismiss();
        }
    }
}
