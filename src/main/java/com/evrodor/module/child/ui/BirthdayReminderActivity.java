package com.evrodor.module.child.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultChildBirthdayReminder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.Date;

/**
 * 生日祝福: the child's birthday greeting, opened from the health tab's birthday card; the
 * birthday art for the child's new age comes from ChildApi.birthdayWish.
 */
@Route(path = "/child/activity/birthday_reminder")
public class BirthdayReminderActivity extends ActionBarActivity {

    private RemoteImageView artImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_reminder);
        setTitle(R.string.birthday_reminder_title);

        long childId = getIntent().getLongExtra("childId", -1);
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            finish();
            return;
        }
        RemoteImageView headImage = findViewById(R.id.birthday_reminder_head);
        TextView contentText = findViewById(R.id.birthday_reminder_text);
        artImage = findViewById(R.id.birthday_reminder_art);

        // The age in whole years, worked out as the health tab's card does.
        int age = DateUtils2.getDateDifference(DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd"), new Date())[0];
        headImage.loadUrl(child.getHeadUrl(), R.drawable.i2);
        contentText.setText(getString(R.string.birthday_reminder_text, child.getDisplayName(), age));

        ChildApi.birthdayWish(this, age, new TypedApiCallback<ResultChildBirthdayReminder>() {
            @Override
            public void onSuccess(ApiResponse<ResultChildBirthdayReminder> response) {
                if (response.getData() != null) {
                    artImage.showUrl(response.getData().artUrl, 0);
                }
            }
        });
    }
}
