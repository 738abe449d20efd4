/*
 * Wraps a caller-supplied content view in one of two dialog types, stretching it with MATCH_PARENT
 * in both directions and letting a touch outside the dialog cancel it.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evrodor.yeemiao.R;

public class ActionSheetHelper {
    public static ActionSheet createDialog(Context context, View contentView) {
        ActionSheet actionSheet = ActionSheet.create(context);
        actionSheet.setActionContentView(contentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        actionSheet.setCanceledOnTouchOutside(true);
        return actionSheet;
    }

    public static ActionSheetDialog createActionDialog(Activity activity,View contentView){
        ActionSheetDialog actionSheetDialog=  new ActionSheetDialog(activity);
        // Only the activity-based variant gets a window animation, applied through the
        // MenuDialogAnimation style.
        actionSheetDialog.getWindow().setWindowAnimations(R.style.MenuDialogAnimation);
        actionSheetDialog.setActionContentView(contentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        actionSheetDialog.setCanceledOnTouchOutside(true);
        return actionSheetDialog;
    }
}
