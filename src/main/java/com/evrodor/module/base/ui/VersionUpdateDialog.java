package com.evrodor.module.base.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.config.HospitalManager;
import com.evrodor.module.base.model.vo.NewVersionInfo;
import com.evrodor.yeemiao.R;

public class VersionUpdateDialog extends BaseDialog implements View.OnClickListener {

    private final NewVersionInfo versionInfo;


    private View laterButton;
    private View updateButton;

    public VersionUpdateDialog(Activity activity, NewVersionInfo versionInfo) {
        super(activity, R.style.de);
        this.versionInfo = versionInfo;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        initViews(activity);
    }

    public interface OnPermissionRequestListener {
        void onRequest(@NonNull @Size(min = 1) String[] permissions);
    }

    private OnPermissionRequestListener permissionListener;

    public void setPermissionListener(OnPermissionRequestListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.fa, null);
        setCanceledOnTouchOutside(false);

        laterButton = view.findViewById(R.id.go);
        updateButton = view.findViewById(R.id.jm);
        TextView titleView = (TextView) view.findViewById(R.id.aom);

        TextView contentView = view.findViewById(R.id.k0);
        contentView.setText(Html.fromHtml(versionInfo.introduce));

        // A value of 1 makes the update mandatory: the later button is hidden and has no listener,
        // and touching outside was already disabled.
        if (versionInfo.isForce == 1) {
            laterButton.setVisibility(View.GONE);
        } else {
            laterButton.setOnClickListener(this);
        }
        updateButton.setOnClickListener(this);
        titleView.setText(versionInfo.versionName);

        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == updateButton.getId()) {
            // Downloads only when the storage permissions are held. Otherwise the dialog stays
            // open and the permissions are handed to the listener to request; with no listener
            // set, nothing happens.
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), Permissions.storagePermissions())) {
                HospitalManager.getInstance().downloadApk(versionInfo.appUrl, versionInfo.versionName);
                dismiss();
            } else {
                if (permissionListener != null) {
                    permissionListener.onRequest(Permissions.storagePermissions());
                }
            }
        } else if (v.getId() == laterButton.getId()) {
            dismiss();
        }
    }

}
