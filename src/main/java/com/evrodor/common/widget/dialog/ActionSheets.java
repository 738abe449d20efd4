/*
 * Static factories that build an ActionSheetDialog with window animation style eh and
 * cancel-on-outside-touch enabled, filled with either a custom view or a menu list. They return
 * the dialog without calling show, so the caller must call show on the result.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;
import android.view.View;

import com.evrodor.yeemiao.R;

import java.util.List;

public class ActionSheets {

    /**
     * 显示自定义内容
     */
    public static ActionSheetDialog showCustomView(Activity activity,
                                                   View customView) {
        ActionSheetDialog dlg = new ActionSheetDialog(activity);
        dlg.getWindow().setWindowAnimations(R.style.eh);
        dlg.setCustomView(customView);
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    /**
     * 显示菜单
     */
    public static ActionSheetDialog showItems(Activity activity,
                                              String[] items,
                                              ActionSheetDialog.OnItemClickListener listener) {
        // Items built from an array get their positions as ids, through Item.createList.
        return showItems(activity, ActionSheetDialog.Item.createList(items),
                listener);
    }

    /**
     * 显示菜单
     */
    public static ActionSheetDialog showItems(Activity activity,
                                              List<ActionSheetDialog.Item> items,
                                              ActionSheetDialog.OnItemClickListener listener) {
        ActionSheetDialog dlg = new ActionSheetDialog(activity);
        dlg.getWindow().setWindowAnimations(R.style.eh);
        dlg.setItems(items);
        dlg.setOnItemClickListener(listener);
        // This covers touches outside the dialog window. Taps on the dialog's own backdrop view
        // are handled inside ActionSheetDialog.
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

}
