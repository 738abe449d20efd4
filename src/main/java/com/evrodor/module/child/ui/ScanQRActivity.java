/*
 * Lets the user supply a QR code by camera scan, manual entry or skipping, and returns the outcome
 * through setResult. start() packs the allowed modes, a preset code and extra options into the
 * intent; onCreate reads them, shows a button for each allowed mode and enters the first allowed
 * one in scan, input, skip order. switchMode routes the modes: scanning passes the EasyPermissions
 * camera check and puts a CaptureFragment in R.id.jr, while manual entry and skip put
 * ChildListFragment there and open a dialog. Each result intent carries an int "type" extra, and
 * returnFromSettings links the settings shortcut to onResume.
 */
package com.evrodor.module.child.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dtr.zxing.activity.BaseCaptureActivity;
import com.dtr.zxing.activity.CaptureFragment;
import com.ixlefen.KeyboardUtils;
import com.google.zxing.Result;
import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.child.widget.PermissionDialogs;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class ScanQRActivity extends BaseCaptureActivity implements View.OnClickListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    // 模式 1-扫码  2-手工输入  3-跳过
    public static final int TYPE_SCAN = 1;
    public static final int TYPE_INPUT = 2;
    public static final int TYPE_SKIP = 3;
    private final static int SCANNERREQUESTCODE = 123;

    private ImageView tabScan;
    private ImageView tabManual;
    private ImageView tabSkip;
    /**
     * Passed through to CaptureFragment as its "tips" argument; it is null when the caller gave
     * none.
     */
    private String tips;
    /**
     * Starting mode, chosen once in onCreate and -1 until then. switchMode takes its own parameter
     * and never updates this field, so it keeps the initial mode for the cancel path of the skip
     * dialog.
     */
    private int mode = -1;
    /**
     * Defaults to true; when false, the skip mode returns at once without the confirmation dialog.
     */
    private boolean showNoInputConfirmDialog;
    /**
     * The current manual-entry dialog, kept so that a later call to showManualInput can dismiss
     * the earlier one first.
     */
    private ManualInputDialog inputDialog;
    /**
     * Preset code from the caller. It prefills the manual dialog and decides whether confirming
     * that dialog finishes with a result or without one.
     */
    private String code;
    /**
     * Allowed modes. The manual dialog's confirm handler reads this list after onCreate, so it
     * must stay non-null.
     */
    protected List<Integer> types;

    // 从系统设置页返回时需要重新切换到扫码模式
    private boolean returnFromSettings = false;

    /**
     * 返回结果中二维码内容的key
     */
    public static final String QRCODE = "QRCode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d0);
        tabScan = findViewById(R.id.vc);
        tabManual = findViewById(R.id.v0);
        tabSkip = findViewById(R.id.v4);
        findViewById(R.id.aia).setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.aif);
        // getIntegerArrayListExtra returns null when the caller put no list, and the default below
        // covers that case.
        types = getIntent().getIntegerArrayListExtra("type");
        code = getIntent().getStringExtra("code");
        showNoInputConfirmDialog = getIntent().getBooleanExtra("show_no_input_confirm_dialog", true);
        String title = getIntent().getStringExtra("title");
        tips = getIntent().getStringExtra("tips");
        tvTitle.setText(title == null ? "" : title);

        // Without a list the activity offers scan and manual input, but no skip.
        if (types == null) {
            types = new ArrayList<>();
            types.add(TYPE_SCAN);
            types.add(TYPE_INPUT);
        }
        // Each of the three checks sets mode only while it is still -1, so the first allowed mode
        // in scan, input, skip order wins; for example, types [3, 2] starts in manual input. An
        // empty list leaves mode at -1, and switchMode's default then sends it to showCameraMode.
        if (types.contains(TYPE_SCAN)) {
            if (mode == -1) {
                mode = TYPE_SCAN;
            }
            findViewById(R.id.aaj).setVisibility(View.VISIBLE);
            findViewById(R.id.aaj).setOnClickListener(this);
        }


        if (types.contains(TYPE_INPUT)) {
            if (mode == -1) {
                mode = TYPE_INPUT;
            }
            findViewById(R.id.tq).setVisibility(View.VISIBLE);
            findViewById(R.id.tq).setOnClickListener(this);
        }

        if (types.contains(TYPE_SKIP)) {
            if (mode == -1) {
                mode = TYPE_SKIP;
            }
            findViewById(R.id.a1m).setVisibility(View.VISIBLE);
            findViewById(R.id.a1m).setOnClickListener(this);
        }

        // 只有一个被展示
        if (types.size() == 1) {
            findViewById(R.id.amm).setVisibility(View.GONE);
        } else {
            findViewById(R.id.amm).setVisibility(View.VISIBLE);
        }

        switchMode(mode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before switching so that later resumes do not reopen the scanner
        // again. Only the two open-settings actions set it.
        if (returnFromSettings) {
            returnFromSettings = false;
            switchMode(TYPE_SCAN);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aaj) {
            switchMode(TYPE_SCAN);
        } else if (id == R.id.tq) {
            switchMode(TYPE_INPUT);
        } else if (id == R.id.a1m) {
            switchMode(TYPE_SKIP);
        } else if (id == R.id.aia) {
            finish();
        }
    }

    /**
     * The parameter shadows the mode field. Scan goes through openCamera so that the permission
     * check comes first; only unknown values reach showCameraMode directly, and that path still
     * checks permission inside startScanner.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case TYPE_SCAN://扫码
                //检查相机权限
                openCamera();
                break;
            case TYPE_INPUT://手工输入
                showManualInput();
                break;
            case TYPE_SKIP://跳过
                showNoInputDialog();
                break;
            default:
                showCameraMode();
                break;
        }
    }

    /**
     * 显示摄像头扫码
     */
    private void showCameraMode() {
        // Inactive buttons get a fixed gray tint and the active one gets the theme color;
        // showManualInput and showNoInputDialog follow the same pattern.
        tabManual.setColorFilter(0xffc0c0c0);
        tabSkip.setColorFilter(0xffc0c0c0);
        tabScan.setColorFilter(ContextCompat.getColor(this, R.color.e0));
        startScanner();
    }

    /**
     * Both branches fill the same container R.id.jr. Without camera permission ChildActionFragment
     * goes there instead; its button opens app settings and sets returnFromSettings, so onResume
     * retries scanning.
     */
    private void startScanner() {
        // 检查权限
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            Bundle args = new Bundle();
            args.putString("tips", tips);
            // The cast relies on replaceFragment returning an instance of the class it was given.
            Fragment fragment = replaceFragment(R.id.jr, CaptureFragment.class, args);
            ((CaptureFragment) fragment).setOnScanListener(new CaptureFragment.OnScanListener() {
                @Override
                public void onScanSuccess(Result rawResult) {
                    ScanQRActivity.this.handleDecode(rawResult);
                }

                @Override
                public void onScanError(int errorType) {
                    // 1: 相机打开出错
                    if (errorType == 1) {
                        showCameraError();
                    } else {
                        ToastUtils.showToast("扫描出错，请稍后重试");
                        finish();
                    }
                }
            });
        } else {
            Fragment fragment = replaceFragment(R.id.jr, ChildActionFragment.class, null);
            ((ChildActionFragment) fragment).setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openAppSettings(ScanQRActivity.this);
                    returnFromSettings = true;
                }
            });
        }
    }

    /**
     * EasyPermissions calls this method again once the camera request with SCANNERREQUESTCODE is
     * granted, which is why onPermissionsGranted has nothing to do.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(SCANNERREQUESTCODE)
    public void openCamera() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            showCameraMode();
        } else {
            // Asks for the camera permission; the answer arrives in onRequestPermissionsResult.
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(new pub.devrel.easypermissions.PermissionRequest.Builder(this, SCANNERREQUESTCODE, new String[]{Manifest.permission.CAMERA}).build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity and reruns the annotated openCamera after a grant.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings prompt appears only when PermissionDialogs.wasShownToday() is false;
        // otherwise a denial goes straight to manual input. Declining the prompt also leads to
        // manual input.
        if (!PermissionDialogs.wasShownToday()) {
            PermissionDialogs.buildCameraPermissionDialog(this).setCallback(new DialogListener.DialogCallback() {
                @Override
                public boolean onConfirm() {
                    AppUtils.openAppSettings(ScanQRActivity.this);
                    returnFromSettings = true;
                    return super.onConfirm();
                }

                @Override
                public boolean onCancel() {
                    showManualInput();
                    return super.onCancel();
                }
            }).build().show();
        } else {
            showManualInput();
        }
    }

    /**
     * Confirm moves to manual entry; cancel closes the activity without a result.
     */
    private void showCameraError() {
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(this)
                .setText("相机打开出错，请手动输入")
                .setConfirmText("")
                .setTitle("")
                .setConfirmStyle(R.style.g4)
                .setCancelText("")
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        showManualInput();
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        finish();
                        return super.onCancel();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Clears the capture container first, then highlights the manual button and replaces any
     * dialog still showing with a fresh one prefilled from code.
     */
    private void showManualInput() {
        showPlaceholder();
        tabScan.setColorFilter(0xffc0c0c0);
        tabSkip.setColorFilter(0xffc0c0c0);
        tabManual.setColorFilter(ContextCompat.getColor(this, R.color.e0));
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
        inputDialog = new ManualInputDialog(this, this.code);
        inputDialog.setListener(new OnInputListener() {
            @Override
            public void onInput(String code) {
                // The dialog has already trimmed the text, which may be empty; it is returned
                // as-is under QRCODE with type TYPE_INPUT.
                ScanQRActivity.this.finishWithResult(TYPE_INPUT, code);
            }

            @Override
            public void onConfirm() {
                if (!types.contains(TYPE_SCAN)) {
                    ScanQRActivity.this.finishWithResult(TYPE_INPUT, "");
                    return;
                }

                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(ScanQRActivity.this, new String[]{Manifest.permission.CAMERA})) {
                    ScanQRActivity.this.switchMode(TYPE_SCAN);
                    return;
                }

                if (TextUtils.isEmpty(ScanQRActivity.this.code)) {
                    if (types.contains(TYPE_SKIP)) {
                        switchMode(TYPE_SKIP);
                        return;
                    }

                    ScanQRActivity.this.finishWithResult(TYPE_INPUT, "");
                } else {
                    ScanQRActivity.this.finish();
                }
            }
        });
        inputDialog.show();
    }

    private void showNoInputDialog() {
        // Callers that turned the confirmation off get the skip result straight away, with an
        // empty code.
        if (!showNoInputConfirmDialog) {
            ScanQRActivity.this.finishWithResult(TYPE_SKIP, "");
            return;
        }

        showPlaceholder();
        tabScan.setColorFilter(0xffc0c0c0);
        tabManual.setColorFilter(0xffc0c0c0);
        tabSkip.setColorFilter(ContextCompat.getColor(this, R.color.e0));
        // Built with setCancelable(false), so the outcome rests on the two callbacks below.
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(this)
                .setText(AppConfig.getInstance().getUnbindChildImunoTip())
                .setTitle(R.string.l_)
                .setConfirmText("")
                .setCancelText("")
                .setCancelable(false)
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        ScanQRActivity.this.finishWithResult(TYPE_SKIP, "");
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        // Returns to the mode chosen in onCreate, not to the one shown last; if
                        // skip was that initial mode, this dialog opens again.
                        switchMode(mode);
                        return super.onCancel();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Swaps out whatever R.id.jr holds, such as a CaptureFragment, while a dialog covers the
     * screen.
     */
    private void showPlaceholder() {
        replaceFragment(R.id.jr, ChildListFragment.class, null);
    }

    /**
     * Starting for result from the fragment makes the result arrive in that fragment's
     * onActivityResult.
     */
    public static void start(Fragment fragment, List<Integer> type, String code, int requestCode, Bundle args) {
        Intent intent = new Intent(fragment.getActivity(), ScanQRActivity.class);
        fillIntent(intent, type, code, args);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, List<Integer> type, String code, int requestCode, Bundle args) {
        Intent intent = new Intent(activity, ScanQRActivity.class);
        fillIntent(intent, type, code, args);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void fillIntent(Intent intent, List<Integer> type, String code, Bundle args) {
        // The cast means callers must pass an ArrayList or null; any other List type fails here
        // with ClassCastException.
        intent.putIntegerArrayListExtra("type", (ArrayList<Integer>) type);
        intent.putExtra("code", code);
        if (args != null) {
            // The args are merged after "type" and "code", so keys such as "title", "tips" and
            // "show_no_input_confirm_dialog" come from here. A "type" or "code" entry in args
            // replaces the value just set.
            intent.putExtras(args);
        }
    }

    @Override
    protected void handleDecode(Result rawResult) {
        // buildResultIntent comes from BaseCaptureActivity. The mode is added under "type" so that
        // callers can tell a scan apart from manual input or skip.
        Intent intent = buildResultIntent(rawResult);
        intent.putExtra("type", TYPE_SCAN);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void finishWithResult(int type, String qrCode) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // A null code leaves the QRCODE extra out entirely; any non-null code, even an empty one,
        // is put.
        if (qrCode != null) {
            intent.putExtra(QRCODE, qrCode);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Dialog with an edit box and two buttons. R.id.g6 sends the trimmed text through onInput, and
     * R.id.go calls onConfirm; both buttons dismiss the dialog. The owning activity sets the
     * listener before show().
     */
    public static class ManualInputDialog extends BaseDialog implements View.OnClickListener {
        private OnInputListener listener;

        private EditText inputView;

        private String initialCode;

        ManualInputDialog(Activity activity, String initialCode) {
            super(activity);
            this.initialCode = initialCode;
        }

        void setListener(OnInputListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fh);
            findViewById(R.id.go).setOnClickListener(this);
            findViewById(R.id.g6).setOnClickListener(this);
            inputView = findViewById(R.id.m_);

            // Only an alphanumeric preset code is prefilled; anything else leaves the box empty.
            // The selection then puts the cursor after whatever text is there.
            if (StringUtils.isAlphanumeric(initialCode)) {
                inputView.setText(initialCode);
            }
            inputView.setSelection(inputView.getText().toString().length());
            // Posted 50 ms later, so focus and the keyboard are requested after onCreate has
            // returned rather than while the content is still being set up.
            CommonApp.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputView.requestFocus();
                    KeyboardUtils.showKeyboard(inputView);
                }
            }, 50);
            BubbleDrawable.Builder builder = new BubbleDrawable.Builder();
            BubbleDrawable bubbleDrawable = builder
                    .bubbleType(BubbleDrawable.BubbleType.COLOR)
                    .shadowDy((float) getContext().getResources().getDimensionPixelSize(R.dimen.jz))
                    .cornerRadius((getContext().getResources().getDimensionPixelSize(R.dimen.ii)))
                    .bubbleColor(0x12000000)
                    .build();
            inputView.setBackground(bubbleDrawable);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.go) {
                // The listener runs before dismiss, so its switchMode or finish happens while the
                // dialog is still showing. The keyboard is hidden explicitly only on this path.
                if (listener != null) {
                    listener.onConfirm();
                }
                KeyboardUtils.hideKeyboard(getContext(), inputView);
                dismiss();
            } else if (v.getId() == R.id.g6) {
                // Surrounding spaces are removed, so " AB12 " reaches onInput as "AB12".
                String id = inputView.getText().toString().trim();

                if (listener != null) {
                    listener.onInput(id);
                }
                dismiss();
            }
        }
    }

    /**
     * Callback pair for ManualInputDialog: onInput carries the typed code, and onConfirm signals
     * the other button.
     */
    interface OnInputListener {
        void onInput(String code);

        void onConfirm();
    }
}
