/*
 * Edits one child's gender with two radio buttons that this screen keeps mutually exclusive
 * itself: maleRadio stands for 1 and femaleRadio for 0. onCreate loads the child from the
 * "childId" extra, finishes when it is missing and checks the radio matching the stored gender.
 * Tapping the submit view sends the checked value through ChildApi; on success the cached Child is
 * updated, saved and posts event 3002, and the screen closes unless it is already finishing.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rey.material.widget.RadioButton;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

/**
 *
 * @Description: 修改宝宝性别
 */
public class ModifyBabySexActivity extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    TextView maleLabel;
    TextView femaleLabel;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    private Child child;

    public static void start(Context context, long childId) {
        Intent intent = new Intent(context, ModifyBabySexActivity.class);
        intent.putExtra("childId", childId);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c3);
        setTitle(R.string.dr);
        maleLabel = findViewById(R.id.g0);
        femaleLabel = findViewById(R.id.q3);
        maleRadio = findViewById(R.id.fz);
        femaleRadio = findViewById(R.id.q2);

        // Only this view sends the update; checking a radio alone changes nothing on the server.
        findViewById(R.id.aec).setOnClickListener(this);
        // Listeners are attached before the initial setChecked calls below, so the stored gender
        // also colors its label through onCheckedChanged.
        maleRadio.setOnCheckedChangeListener(this);
        femaleRadio.setOnCheckedChangeListener(this);
        long childId = getIntent().getLongExtra("childId", -1);
        child = AccountManager.getInstance().getUser().getChild(childId);
        if(child == null){
            finish();
            return;
        }
        // A gender other than 1 or 0 leaves both radios unchecked; tapping submit then sends 0,
        // because onClick sends 1 only when maleRadio is checked.
        maleRadio.setChecked(child.getGender() == 1);
        femaleRadio.setChecked(child.getGender() == 0);
    }


    @Override
    public void onClick(View v) {
        // Maps the checked state to the stored value: male checked gives 1, anything else gives 0.
        updateGender(maleRadio.isChecked()?1:0);
    }

    /**
     * Only checks are handled: the other radio is unchecked, and that call arrives here with
     * isChecked false and is ignored, so there is no loop. The chosen radio's label gets the
     * selected color and the other gets the normal one.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            maleRadio.setChecked(maleRadio == buttonView);
            femaleRadio.setChecked(femaleRadio == buttonView);
            int nor = ContextCompat.getColor(getYeemiaoApp(), R.color.e5);
            int select = ContextCompat.getColor(getYeemiaoApp(), R.color.e0);
            maleLabel.setTextColor(maleRadio == buttonView ? select : nor);
            femaleLabel.setTextColor(femaleRadio == buttonView ? select : nor);
        }
    }

    /**
     * Both success paths store the gender locally, so it is kept even if the screen is already
     * finishing; only onSuccess shows the toast and closes the screen. Errors go to the base
     * callback.
     */
    public void updateGender(final Integer gender) {
        ChildApi.updateGender(this, child.getId(), gender, new TypedApiCallback<ResultModifyChildInfo>() {

            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                saveAndFinish(response);
            }

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<ResultModifyChildInfo> response) {
                saveLocally(response);
            }

            public void saveLocally(ApiResponse<ResultModifyChildInfo> response) {
                child.setGender(gender);
                child.saveSelf();
                child.sentChildInfoEvent(3002);
            }

            public void saveAndFinish(ApiResponse<ResultModifyChildInfo> response) {
                saveLocally(response);
                ToastUtils.showToast(R.string.k7);
                finish();
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }


        });
    }
}
