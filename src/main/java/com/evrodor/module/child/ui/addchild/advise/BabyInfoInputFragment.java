/*
 * Collects a child's name, region and birth date and hands them on once they pass validation. The
 * region comes either from a location lookup at start, run only when location permission is held,
 * or from ChooseInoculationPointAdrrActivity. A manual choice sets regionManuallySelected so that
 * a late location result cannot overwrite it. The birth date comes from a reused BirthdayPicker.
 * The next button's colour tracks whether all three fields are filled; a click validates them in
 * order, then creates the child through ChildInputPresenter when the birth date is at least 18
 * years back, or calls the finish listener otherwise.
 */
package com.evrodor.module.child.ui.addchild.advise;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.child.util.ChildInfoFormatter;
import com.evrodor.module.child.relate.ChildInputPresenter;
import com.evrodor.module.child.ui.ChooseInoculationPointAdrrActivity;
import com.evrodor.module.child.widget.BirthdayPicker;
import com.evrodor.yeemiao.R;

import java.util.Calendar;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment  宝宝信息填写UI
 *
 */
public class BabyInfoInputFragment extends BaseFragment implements View.OnClickListener, AddBabyAdviseActivity.Resettable {
    /**
     * Request code for the region picker, matched in onActivityResult.
     */
    public static int REQUEST_CODE_REGION = 1615;

    private EditText nameEdit;
    private TextView regionView;
    private TextView birthView;
    private RoundRectTextView nextButton;

    private BirthdayPicker birthPickerDialog;

    /**
     * A yyyy-MM-dd string from the picker; it stays null until one is chosen, which blocks the
     * next step.
     */
    private String birthDate;

    /**
     * -1 means no region is chosen; validation and the button colour both test for it.
     */
    private long regionId = -1;

    private OnInputFinishListener finishListener;
    private ChildInputPresenter presenter;
    /**
     * 设置完成监听器
     */
    public void setFinishListener(OnInputFinishListener finishListener) {
        // Read only when the next button passes validation for a child under 18; with a null
        // listener that click does nothing further.
        this.finishListener = finishListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gd;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // The views are looked up before the text watcher and the location lookup are set up,
        // since both write to them.
        presenter = new ChildInputPresenter(this);
        nameEdit = (EditText) view.findViewById(R.id.e8);
        regionView = (TextView) view.findViewById(R.id.e7);
        birthView = (TextView) view.findViewById(R.id.dv);
        nextButton = (RoundRectTextView) view.findViewById(R.id.a11);
        regionView.setOnClickListener(this);
        birthView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Recolours the next button on every edit of the name.
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshNextButton();
            }
        });
        // Without location permission no lookup runs, and the region stays empty until the user
        // picks one.
        if (AppUtils.isActivityValid(getActivity()) && EasyPermissions.hasPermissions(getActivity(), Permissions.locationPermissions())) {
            locateCurrentRegion();
        }
        trackEvent("qianzhiguanlian1_v", null, null);
    }

    /**
     * 定位当前地区信息
     */
    private void locateCurrentRegion() {
        // Placeholder shown while the lookup runs.
        regionView.setText("正在获取当前位置信息");
        LocationManager.getInstance().requestArea(new LocationManager.LocationCallback() {
            @Override
            public void onLocationSuccess(DBArea dbArea, LocationManager.LocationInfo locationInfo) {
                // A region picked by hand wins over any result that arrives later. On success the
                // region is set only when both the area and the location info are present.
                if (!regionManuallySelected) {
                    if (locationInfo != null && dbArea != null) {
                        regionId = dbArea.getId();
                        setRegionId(regionId);
                    }
                }
            }

            @Override
            public void onLocationFailed() {
                // On failure the placeholder is cleared, unless the user has already picked a
                // region.
                if (!regionManuallySelected) {
                    regionView.setText("");
                }
            }
        });
    }

    /**
     * Set once the region picker returns a result, and never cleared.
     */
    private boolean regionManuallySelected;

    /**
     * Skip on this step ends the whole flow through the activity's handleExit instead of clearing
     * the fields.
     */
    @Override
    public void reset() {
        ((BaseActivity) getActivity()).handleExit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.e7) {
            onSupplement();
        } else if (id == R.id.dv) {
            showBirthPicker();
        } else if (id == R.id.a11) {
            Analytics.onEvent("qianzhiguanlian_next_c");
            String name = nameEdit.getText().toString().trim();
            // The checks run in this order and stop at the first failure: empty name, a name with
            // characters other than Chinese or letters, no region (-1), no birth date. Each
            // failure shows its own toast.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(R.string.fk);
                return;
            }
            if (!StringUtils.isChineseOrLetter(name)) {
                ToastUtils.showToast(R.string.iu);
                return;
            }
            if (regionId == -1) {
                ToastUtils.showToast(R.string.ca);
                return;
            }
            if (TextUtils.isEmpty(birthDate)) {
                ToastUtils.showToast(R.string.fi);
                return;
            }
            // Adds 18 years to the birth date and compares the result with now. A birth date 20
            // years back becomes 2 years back, which is earlier than now, so the presenter creates
            // the child directly. A birth date 5 years back becomes 13 years ahead, so the values
            // go to the finish listener for the next step.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils2.parseDate(birthDate, "yyyy-MM-dd"));
            calendar.add(Calendar.YEAR, 18);
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                presenter.createChildFromAdvise(birthDate, name, regionId);
            } else if (finishListener != null) {
                finishListener.onFinish(name, regionId, birthDate);
            }
        }
    }

    /**
     * 刷新下一步的颜色
     */
    private void refreshNextButton() {
        String name = nameEdit.getText().toString().trim();
        // Only the colour changes; the button stays clickable, and the click handler re-checks
        // every field.
        if (regionId == -1 || TextUtils.isEmpty(name) || TextUtils.isEmpty(birthDate)) {
            nextButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c7));
        } else {
            nextButton.setRectColor(ContextCompat.getColor(getApp(), R.color.e0));
        }
    }

    /**
     * Tapping the region opens the region picker; its answer arrives in onActivityResult.
     */
    private void onSupplement() {
        Intent intent = new Intent(getActivity(), ChooseInoculationPointAdrrActivity.class);
        startActivityForResult(intent, REQUEST_CODE_REGION);
    }

    /**
     * 选择宝宝的出生日期
     */
    private void showBirthPicker() {
        // Built once and reused. It is preset to the current birth date each time it opens, and it
        // is not reopened while already showing.
        if (birthPickerDialog == null) {
            birthPickerDialog = new BirthdayPicker(getActivity());
            birthPickerDialog.setOnBirthdayChooseListener((date, desc) -> setBirthDate(date, desc));
        }
        if (!birthPickerDialog.isShowing()) {
            birthPickerDialog.setBirthday(birthDate);
            birthPickerDialog.show();
        }
    }

    /**
     * 设置宝宝的出生日期
     */
    private void setBirthDate(String date, String format) {
        // Keeps the yyyy-MM-dd date for validation and shows the picker's description text.
        birthDate = date;
        birthView.setText(format);
        refreshNextButton();
    }

    /**
     * 设置region地区id
     */
    protected void setRegionId(long regionId) {
        // Used by both the location lookup and the picker result; the view shows the area path for
        // the id.
        this.regionId = regionId;
        regionView.setText(ChildInfoFormatter.areaPath(regionId));
        refreshNextButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REGION) {
            if (resultCode == Activity.RESULT_OK) {
                // The flag is set before the region, so location callbacks that arrive after this
                // are ignored. A result without a regionId extra stores -1, which counts as no
                // region.
                regionManuallySelected = true;
                setRegionId(data.getLongExtra("regionId", -1));
            }
        }
    }

    /**
     * Implemented by the host activity to receive the validated name, region id and yyyy-MM-dd
     * birth date.
     */
    public interface OnInputFinishListener {
        void onFinish(String childName, long regionId, String childBirth);
    }

}
