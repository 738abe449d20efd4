/*
 * A loading dialog that inflates the progress_bar layout and can show a message. The message is
 * shown only when it is a positive string resource id.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class LoadingDialog extends ValidDialog {

    protected static final String TAG = "IphoneDialog";

    /**
     * This constructor sets no layout, so setMsg changes nothing unless a msg view is added later.
     */
    public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LoadingDialog(Context context, int theme, int msg) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_bar, null);
        this.setContentView(view);
        setMsg(msg);
    }

    public LoadingDialog(Context context, int msg) {
        this(context, R.style.LoadingDialog, msg);
    }

    public LoadingDialog(Context context) {
        // -1 means no message, so setMsg hides the text view.
        this(context, R.style.LoadingDialog, -1);
    }

    public void setMsg(int msg) {
        TextView view = (TextView) this.findViewById(R.id.msg);
        if (view != null) {
            // Resource ids are positive, so any value of 0 or less, such as -1, hides the text
            // with GONE and it takes no space.
            if (msg > 0) {
                view.setText(msg);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
}
