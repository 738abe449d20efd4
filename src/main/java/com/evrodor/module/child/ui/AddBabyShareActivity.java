/*
 * Reuses the share flow of ShareBabyActivity for a newly added baby. After the base class shows
 * its input page, this clears the title and sets the title view to a span built from the green
 * check icon.
 */
package com.evrodor.module.child.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.R;

@Route(path = "/child/activity/share_new_baby")
public class AddBabyShareActivity extends ShareBabyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void showInputPage() {
        super.showInputPage();
        setTitle("");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(StringUtils.appendImageSpan("", getResources().getDrawable(R.drawable.icon_green_ok)));
    }
}
