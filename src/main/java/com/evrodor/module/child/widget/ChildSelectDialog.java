/*
 * Builds an action sheet that lists every child of the current account, one row per child with
 * avatar, display name and age. The caller's listener gets the tapped child's id together with the
 * dialog. The static method inflates the container, shows it through ActionSheets, fills in the
 * rows and then calls show. Only the go view closes the sheet by itself, so the listener decides
 * whether a row tap dismisses it.
 */
package com.evrodor.module.child.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;

import java.util.Date;
import java.util.List;

public class ChildSelectDialog {

    public interface OnChildClickListener {

        void onChildClick(ActionSheetDialog dialog, Long childId);
    }

    /**
     * 弹出用于选择孩子的弹出框
     *
     * @param title    弹窗的标题
     */
    public static void showChildSelectDialog(final Activity activity, String title, final OnChildClickListener listener) {
        // 加载选择框的View
        View customLayoutView = LayoutInflater.from(activity).inflate(R.layout.fb, null);
        // The dialog is created before the rows so that each row's click handler can capture it
        // and hand it to the listener.
        final ActionSheetDialog dialog = ActionSheets.showCustomView(activity, customLayoutView);
        // 将列表添加进入
        LinearLayout contentLayout = (LinearLayout) customLayoutView.findViewById(R.id.hw);

        TextView titleView = (TextView) customLayoutView.findViewById(com.umeng.R.id.title);
        titleView.setText(title);

        // This view only dismisses the sheet and does not notify the listener.
        customLayoutView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rows follow the order of getAllChildren. With no children, the sheet holds only the
        // title and the go view.
        List<Child> allChild = AccountManager.getInstance().getUser().getAllChildren();
        for (Child child : allChild) {
            View layout = LayoutInflater.from(activity).inflate(R.layout.kb, null);
            RemoteImageView icon = (RemoteImageView) layout.findViewById(R.id.r1);
            TextView nameTv = (TextView) layout.findViewById(R.id.a0s);
            TextView ageTv = (TextView) layout.findViewById(R.id.b0);

            icon.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
            nameTv.setText(child.getDisplayName());
            // Age is counted from the stored yyyy-MM-dd birthday up to the current time.
            ageTv.setText(DateUtils2.getAge(DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd"), new Date()));

            contentLayout.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.c7)));
            // The child id travels as the row's tag. The click handler casts it back to Long
            // instead of capturing the loop variable.
            layout.setTag(child.getId());

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChildClick(dialog, (Long) v.getTag());
                    }
                }
            });
        }
        dialog.show();
    }

}
