/*
 * Screen that changes a child's gender using two radio buttons that it keeps mutually exclusive.
 * onCreate binds the views, loads the child from the "child_id" extra, finishes when none is
 * found, and otherwise checks the button that matches the stored gender. onCheckedChanged keeps
 * only one button checked and colours the matching label. Submit sends 1 for boy and 0 otherwise,
 * and on success stores the gender locally, sends a child-info event, shows a toast and finishes.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.rey.material.widget.RadioButton;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;

public class ModifyBabySexActivity extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.boyText)
    TextView boyText;
    @BindView(R.id.girlText)
    TextView girlText;
    @BindView(R.id.boyBtn)
    RadioButton boyBtn;
    @BindView(R.id.girlBtn)
    RadioButton girlBtn;
    private Child child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_baby_sex);
        setTitle(R.string.change_baby_sex);
        // Binding before setChecked is called below attaches the listeners first, so the initial
        // check already runs onCheckedChanged and colours the labels.
        ButterKnife.bind(this);
        long childid = getIntent().getLongExtra("child_id", -1);
        child = getUser().getChild(childid);
        if (child == null) {
            finish();
        } else {
            // Gender 1 maps to the boy button and 0 to the girl button; any other value leaves
            // both unchecked.
            boyBtn.setChecked(child.getGender() == 1);
            girlBtn.setChecked(child.getGender() == 0);
        }
    }

    @OnClick(R.id.submit)
    @Override
    public void onClick(View v) {
        // Submits 0 whenever the boy button is unchecked, which includes the case where neither
        // button is checked.
        updateChildGender(boyBtn.isChecked() ? 1 : 0);
    }

    @OnCheckedChanged({R.id.boyBtn, R.id.girlBtn})
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other button calls this method again with isChecked false, which does
        // nothing, so the calls do not keep triggering each other.
        if (isChecked) {
            boyBtn.setChecked(boyBtn == buttonView);
            girlBtn.setChecked(girlBtn == buttonView);
            int nc = getResources().getColor(R.color.gray_999999);
            int cc = getResources().getColor(R.color.blue_theme);
            // The checked side's label turns blue_theme and the other side's turns gray_999999.
            boyText.setTextColor(boyBtn == buttonView ? cc : nc);
            girlText.setTextColor(girlBtn == buttonView ? cc : nc);
        }
    }

    /**
     * The local child object is changed only in onSuccess, so a failed request leaves the stored
     * gender as it was.
     */
    public void updateChildGender(final Integer gender) {
        API.updateChildGender(this, child.getId(), gender, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse data) {
                child.setGender(gender);
                child.saveSelf();
                child.sentChildInfoEvent(2);
                ToastMaster.shortToast(R.string.modify_successful);
                finish();
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
            }
        });
    }

    public static void launch(Context context, long child) {
        Intent intent = new Intent(context, ModifyBabySexActivity.class);
        intent.putExtra("child_id", child);
        context.startActivity(intent);
    }
}
