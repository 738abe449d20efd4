/*
 * Lets the user pick boy or girl for a child and submit the choice. onCreate loads the child by id
 * and attaches one check listener to both radio buttons, which unchecks the other button when one
 * is checked. A submit listener calls updateChildGender, and GenderCallback then saves the change
 * and closes the screen.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.materialdesign.view.RadioButton;

public class ModifyBabySexActivity extends ActionBarActivity {

    private View submitBtn;

    TextView boyText;

    TextView girlText;

    RadioButton boyBtn;

    RadioButton girlBtn;

    Child child;

    private View.OnClickListener onSubmit = new SexSubmitListener(this);

    private CompoundButton.OnCheckedChangeListener onSexCheck = new SexCheckListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_baby_sex);
        setTitle(R.string.change_baby_sex);
        long childId = getIntent().getLongExtra("child_id", -1);
        child = mUser.getChild(childId);

        // Closes the screen when no child matches the id.
        if (child == null) {
            finish();
            return;
        }
        boyText = (TextView) findViewById(R.id.boyText);
        girlText = (TextView) findViewById(R.id.girlText);
        boyBtn = (RadioButton) findViewById(R.id.boyBtn);
        girlBtn = (RadioButton) findViewById(R.id.girlBtn);
        submitBtn = findViewById(R.id.submit);

        submitBtn.setOnClickListener(onSubmit);
        boyBtn.setOnCheckedChangeListener(onSexCheck);
        girlBtn.setOnCheckedChangeListener(onSexCheck);

        // Preselects from the stored gender: 1 checks boy, 0 checks girl. These calls run after
        // the listeners are attached, so the preselected label is colored too.
        boyBtn.setChecked(child.getGender() == 1);
        girlBtn.setChecked(child.getGender() == 0);
    }

    public void updateChildGender(final Integer gender) {
        ApiRequests.updateChildGender(ModifyBabySexActivity.this, child.getId(), gender, new GenderCallback(this, gender));
    }

    public static void launch(Context context, long childId) {
        Intent intent = new Intent(context, ModifyBabySexActivity.class);
        intent.putExtra("child_id", childId);
        context.startActivity(intent);
    }

}
