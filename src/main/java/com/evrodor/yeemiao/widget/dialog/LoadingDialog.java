/*
 * Shows the progress_bar layout as a dialog with an optional message line, set from a string
 * resource id; an id of zero or less hides the text view.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class LoadingDialog extends BaseDialog {
    protected static final String TAG = "IphoneDialog";

    public LoadingDialog(Activity context, int theme, int titleID) {
        super(context, theme);
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.progress_bar, null);

        this.setContentView(mDialogView);
         setMsg(titleID);
    }

    public LoadingDialog(Activity context) {
        this(context, R.style.LoadingDialog, -1);
    }
    /**
     * Positive values are used as string resource ids; the short constructor passes -1, so that
     * dialog shows no message, and if the layout lacks R.id.msg the call does nothing.
     */
    public void setMsg(int msg) {
        TextView msgTv=((TextView) findViewById(R.id.msg));
        if(msgTv!=null){
            if(msg>0){
                msgTv.setText(msg);
                msgTv.setVisibility(View.VISIBLE);
            }else{
                msgTv.setVisibility(View.GONE);
            }
        }

    }
}
