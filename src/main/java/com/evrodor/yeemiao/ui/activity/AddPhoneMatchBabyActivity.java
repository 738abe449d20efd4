/*
 * Turns the shared baby-matching screen into its phone-number variant. It shows the phone field,
 * rejects numbers that fail StringUtils.validatePhoneNumber with a toast, and submits through the
 * inherited relate call using the phone number and relate type 0. Switching modes opens
 * AddCodeMatchBabyActivity with the current child, birthday, code text and region, then closes
 * this screen.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.child.ui.AddMatchBabyActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;

public class AddPhoneMatchBabyActivity extends AddMatchBabyActivity {

    @Override
    protected void initUI() {
        super.initUI();
        pnum.setVisibility(View.VISIBLE);
        setSwitchMatchText("用编码或条码同步");
    }


    @Override
    protected boolean checkContent() {
        boolean success = false;
        String phoneNumber = pnum.getText().toString();
        if (!StringUtils.validatePhoneNumber(phoneNumber, false)) {
            ToastMaster.shortToast("请输入有效的手机号~");
        } else {
            success = true;
        }
        return success;
    }

    @Override
    protected void submit() {
        // 用手机号进行关联
        String phoneNumber = pnum.getText().toString();
        int relateType = 0;//默认关联
        // No code value is sent because this variant matches by phone only.
        relate(phoneNumber, null, relateType);
    }


    @Override
    protected void switchMatchWay() {
        // 切换到编码或条码
        AddCodeMatchBabyActivity.launch(this, childId, babyBirthday, code.getText().toString(), regionId,regionType);
        // Finishing keeps only one of the two match screens on the back stack.
        finish();
    }


    public static void launch(final Activity context, final long regionId,int regionType) {
        // A child id of -1 and null birthday and number start the screen with no existing child
        // details.
        AddPhoneMatchBabyActivity.launch(context, -1L, null, null, regionId,regionType);
    }

    public static void launch(final Activity context, final long childId, final String birthDay, final String fchildno, final long regionId , final int regionType) {
        Intent intent = new Intent(context, AddPhoneMatchBabyActivity.class);
        intent.putExtra("child_id", childId);
        intent.putExtra("child_birth", birthDay);
        intent.putExtra("child_fchildno", fchildno);
        intent.putExtra("region_id", regionId);
        intent.putExtra("region_type", regionType);
        context.startActivity(intent);
    }

}
