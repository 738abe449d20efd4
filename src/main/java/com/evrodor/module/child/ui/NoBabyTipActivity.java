/*
 * Shows a tip page for a user with no child, with one button that opens the add-child flow through
 * ChildRouter; the title depends on the "type" extra.
 */
package com.evrodor.module.child.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/child/activity/no_baby_tip")
public class NoBabyTipActivity extends ActionBarActivity implements View.OnClickListener {

    private ImageView tipImage;
    private TextView tipText;
    private RoundRectTextView actionButton;

    /**
     * Values for the "type" extra: TYPE_DEFAULT uses title rc, TYPE_SECONDARY uses title in, and
     * any other value leaves the title unset.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SECONDARY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce);

        initViews();
        setupContent();
    }

    private void initViews() {
        tipImage = (ImageView) findViewById(R.id.ve);
        tipText = (TextView) findViewById(R.id.ajk);
        actionButton = (RoundRectTextView) findViewById(R.id.g8);

        actionButton.setOnClickListener(this);
    }

    private void setupContent() {
        // A missing extra falls back to TYPE_DEFAULT.
        int type = getIntent().getIntExtra("type", TYPE_DEFAULT);

        if (type == TYPE_DEFAULT) {
            setTitle(R.string.rc);
        } else if (type == TYPE_SECONDARY) {
            setTitle(R.string.in);
        }

        // The image, text and button label are the same for every type.
        tipImage.setImageResource(R.drawable.nk);
        tipText.setText(R.string.qk);
        actionButton.setText(R.string.pr);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.g8) {
            ChildRouter.openAdd(this);
        }
    }
}
