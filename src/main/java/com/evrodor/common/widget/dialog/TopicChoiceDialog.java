/*
 * A bottom-anchored dialog offering two choices and a close view; the caller sets the texts with
 * setTexts and receives the choice through ChoiceListener.
 */
package com.evrodor.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

/**
 * <p>
 * 话题选择界面
 */

public class TopicChoiceDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView titleView;
    private TextView firstView, secondView;
    private ChoiceListener listener;

    public TopicChoiceDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Both constructors call initView, so the views exist before setTexts or setListener is
     * called.
     */
    public TopicChoiceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }
    private void initView() {
        setContentView(R.layout.fn);
        final WindowManager.LayoutParams attr = getWindow().getAttributes();
        // The attributes are read, changed and written back; setAttributes is what applies them to
        // the window.
        attr.gravity = Gravity.BOTTOM;
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Width is 92% of the display width, truncated: a 1080-pixel display gives 993 (1080 ×
        // 0.92 = 993.6).
        attr.width = (int) (display.getWidth() * 0.92);
        getWindow().setAttributes(attr);
        titleView = (TextView) findViewById(R.id.am3);
        firstView = (TextView) findViewById(R.id.alr);
        secondView = (TextView) findViewById(R.id.akk);
        findViewById(R.id.us).setOnClickListener(this);
        firstView.setOnClickListener(this);
        secondView.setOnClickListener(this);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * A null string shows as empty text.
     */
    public void setTexts(String title, String first, String second) {
        titleView.setText(title);
        firstView.setText(first);
        secondView.setText(second);
    }

    public interface ChoiceListener{
        void onFirstClick();
        void onSecondClick();
    }



    @Override
    public void onClick(View v) {
        // Each choice dismisses the dialog before telling the listener; with no listener set, a
        // choice only closes it. The us view closes the dialog without a callback.
        switch (v.getId()){
            case R.id.akk:
                this.dismiss();
                if (listener != null) {
                    listener.onSecondClick();
                }
                break;
            case R.id.alr:
                this.dismiss();
                if (listener != null) {
                    listener.onFirstClick();
                }
                break;
            case R.id.us:
                this.dismiss();
                break;
        }

    }



}
