/*
 * Shows the app version and an upgrade button, and links to an article page and an about-us page.
 * Each time the screen resumes, it asks HospitalManager whether a newer version exists. A non-null
 * answer is kept in newVersionInfo and turns the button into an active "go upgrade" button. A null
 * answer or a failure greys the button out and makes it unclickable. Tapping the active button
 * opens VersionUpdateDialog, which can request permissions through requestStoragePermissions. The
 * system's answer then comes back through EasyPermissions into the permission callbacks at the end
 * of the class.
 */
package com.evrodor.module.setting.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.config.HospitalManager;
import com.evrodor.module.base.model.vo.NewVersionInfo;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.VersionUpdateDialog;
import com.evrodor.yeemiao.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/setting/activity/about")
public class AboutActivity extends ActionBarActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * The colour, text and clickability of this button are rewritten by every version check, so
     * its state shows the latest check rather than the layout defaults.
     */
    private RoundRectTextView upgradeButton;//升级更新
    /**
     * Set only when a check returns a non-null version. The no-update and failure paths leave it
     * unchanged and instead make the button unclickable.
     */
    private NewVersionInfo newVersionInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        setTitle(R.string.ae);
        ((TextView) findViewById(R.id.bm)).setText(String.format("V%s", YeemiaoApp.getInstance().getAppComponent().getVersionName()));
        upgradeButton = findViewById(R.id.anc);
        upgradeButton.setOnClickListener(this);
        findViewById(R.id.bi).setOnClickListener(this);
        findViewById(R.id.bl).setOnClickListener(this);
        // Sent once per creation of the screen, not on every resume.
        trackEvent("about_v", null, null);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bi:
                // Opens the article share URL in the in-app web view and passes this screen's
                // title helper along.
                WebNavigator.open(this, ArticleApi.getArticleDetailShareUrl(), getTitleHelper(), false);
                break;
            case R.id.bl:
                MotherRouter.openAboutUs(this, false);
                break;
            case R.id.anc:
                //升级更新
                showUpgradeDialog(newVersionInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the button reflects a fresh answer each time
        // the user comes back to this screen.
        checkLatestVersion();
    }

    private void checkLatestVersion() {
        HospitalManager.getInstance().checkVersion(new ResultCallback<NewVersionInfo>() {
            @Override
            public void onSuccess(int hospitalVersion, NewVersionInfo versionInfo, boolean localData) {
                // A non-null versionInfo is treated as "a newer version is available". Only this
                // branch stores it and enables the button.
                if (versionInfo != null) {
                    //有新版本
                    AboutActivity.this.newVersionInfo = versionInfo;
                    upgradeButton.setRectColor(ContextCompat.getColor(AboutActivity.this, R.color.e0));
                    upgradeButton.setText("去升级");
                    upgradeButton.setClickable(true);
                } else {
                    upgradeButton.setRectColor(ContextCompat.getColor(AboutActivity.this, R.color.c7));
                    upgradeButton.setText("已是最新版本");
                    upgradeButton.setClickable(false);
                }
            }

            // A failed check looks the same as "already the latest version": no error is shown and
            // the button stays disabled.
            @Override
            public void onFail(int errorCode, String msg) {
                upgradeButton.setRectColor(ContextCompat.getColor(AboutActivity.this, R.color.c7));
                upgradeButton.setText("已是最新版本");
                upgradeButton.setClickable(false);
            }
        }, true);
    }

    /**
     * Does nothing when given null. Otherwise it builds and shows the update dialog for the given
     * version.
     */
    public void showUpgradeDialog(NewVersionInfo newVersionInfo) {
        if (newVersionInfo != null) {
            VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(this, newVersionInfo);
            // The dialog reports the permissions it needs, and requestStoragePermissions sends
            // them out through EasyPermissions under request code 689.
            versionUpdateDialog.setPermissionListener(this::requestStoragePermissions);
            versionUpdateDialog.show();
        }
    }

    private void requestStoragePermissions(String[] permissions) {
        EasyPermissions.requestPermissions(new pub.devrel.easypermissions.PermissionRequest.Builder(this, 689, permissions).build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls back into onPermissionsGranted
        // or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A grant needs no further action in this screen.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog with message R.string.nz is shown unless Android would still show a
        // rationale for both storage permissions. If either check returns false, as it does after
        // the user chose not to be asked again, the user is pointed to the app settings instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        } else {
            new AppSettingsDialog.SettingsDialogBuilder(this)
                    .setMessage(R.string.nz)
                    .build()
                    .show();

        }
    }


}
