/*
 * Popup window that lists the signed-in user's children as radio rows and switches the current
 * child when one is chosen. The constructor builds one of two layouts by type, both filled from
 * AccountManager with the current child pre-checked. A row click checks its radio button.
 * onCheckedChanged then records the chosen id and schedules switchRunnable, which dismisses the
 * window and calls switchChild after a short delay. The add button opens
 * ChooseInoculationPointAdrrActivity, and a click on the content view dismisses.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rey.material.widget.RadioButton;
import com.evrodor.module.child.ui.ChooseInoculationPointAdrrActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.common.widget.RemoteImageView;

import java.util.List;

public class SwitchChildWindow extends PopupWindow implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Type values for the constructor and show: SIMPLICITY builds the name-only list and
     * COMPLEXITY adds avatar and age; any other value leaves the window without content.
     */
    public static final int SIMPLICITY = 0;
    public static final int COMPLEXITY = 1;

    private Activity context;
    /**
     * Id of the child to switch to; it starts as the current child's id and is overwritten by each
     * newly checked row.
     */
    private Long selectedId;
    private LayoutInflater inflater;
    /**
     * Radio button checked when the list was built, or null when no child matches the current id.
     */
    private RadioButton currRadioBtn;

    public SwitchChildWindow(Activity ctx, int type) {
        super(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = ctx;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init(type);
    }

    /**
     * Builds the window for the given type and shows it below anchor, returning it so the caller
     * can dismiss it later.
     */
    public static SwitchChildWindow show(Activity ctx, View anchor, int type) {
        SwitchChildWindow cpw = new SwitchChildWindow(ctx, type);
        cpw.showAsDropDown(anchor);
        return cpw;
    }

    private void init(int type) {
        View contentView = null;
        switch (type) {
        case SIMPLICITY:
            contentView = createSimplicityView();
            break;
        case COMPLEXITY:
            contentView = createComplexityView();
            break;
        }
        if (contentView != null) {
            contentView.setOnClickListener(this);
            setContentView(contentView);
            setFocusable(true);
            // PopupWindow needs a background drawable for back-key and outside-touch dismissal to
            // work while focused; an empty BitmapDrawable supplies one.
            setBackgroundDrawable(new BitmapDrawable());
        }
    }

    private View createSimplicityView() {
        // 动画效果
        setAnimationStyle(R.style.QuickActionAnimationPopUpCenter);
        View contentView = inflater.inflate(
                R.layout.switch_child_simplicity_layout, null);

        View addBabyButton = contentView.findViewById(R.id.add_baby_btn);
        // 宝宝列表
        LinearLayout babyListContainer = (LinearLayout) contentView
                .findViewById(R.id.baby_list_container);

        selectedId = AccountManager.getInstance().getUser().getCurrentChildId();
        List<Child> children = AccountManager.getInstance().getUser()
                .getAllChildren();
        // A null child list is treated as empty, so only the add button appears.
        int childrenCount = children == null ? 0 : children.size();
        for (int i = 0; i < childrenCount; i++) {
            Child baby = children.get(i);
            View babyView = inflater.inflate(
                    R.layout.item_switch_child_simplicity, null);
            TextView babyNameTV = (TextView) babyView
                    .findViewById(R.id.baby_name);
            RadioButton selectBabyCheckBox = (RadioButton) babyView
                    .findViewById(R.id.select_baby_check_box);
            // These tags link the row to its radio button and the radio button to its Child;
            // onClick and onCheckedChanged follow this chain back to the selected child.
            babyView.setTag(selectBabyCheckBox);
            selectBabyCheckBox.setTag(baby);

            babyNameTV.setText(baby.getDisplayName());
            if (baby.getId().equals(selectedId)) {
                this.currRadioBtn = selectBabyCheckBox;
                selectBabyCheckBox.setChecked(true);
            } else {
                selectBabyCheckBox.setChecked(false);
            }
            babyListContainer.addView(babyView);
            babyView.setOnClickListener(this);
            selectBabyCheckBox.setOnCheckedChangeListener(this);
        }

        // At ten or more children the add button is hidden; with nine it stays visible and
        // clickable.
        if (childrenCount >= 10) {
            addBabyButton.setVisibility(View.GONE);
        } else {
            addBabyButton.setVisibility(View.VISIBLE);
            addBabyButton.setOnClickListener(this);
        }
        return contentView;
    }

    private View createComplexityView() {
        View contentView = inflater.inflate(
                R.layout.switch_child_complexity_layout, null);
        // 动画效果
        setAnimationStyle(R.style.CenterScaleUpDown);

        View addBabyButton = contentView.findViewById(R.id.add_baby_btn);
        // 宝宝列表
        LinearLayout babyListContainer = (LinearLayout) contentView
                .findViewById(R.id.baby_list_container);

        // Same selection setup as the simple view; rows here also load the avatar, with
        // icon_avatar_empty as placeholder, and show the age.
        selectedId = AccountManager.getInstance().getUser().getCurrentChildId();
        List<Child> children = AccountManager.getInstance().getUser()
                .getAllChildren();
        int childrenCount = children == null ? 0 : children.size();
        for (int i = 0; i < childrenCount; i++) {
            Child baby = children.get(i);
            View babyView = inflater.inflate(
                    R.layout.item_switch_child_complexity, null);

            RemoteImageView babyHeadImageView = (RemoteImageView) babyView
                    .findViewById(R.id.head);
            TextView babyNameTV = (TextView) babyView.findViewById(R.id.name);
            TextView babyAgeTV = (TextView) babyView.findViewById(R.id.age);
            RadioButton selectBabyCheckBox = (RadioButton) babyView
                    .findViewById(R.id.select_baby_check_box);
            babyView.setTag(selectBabyCheckBox);
            selectBabyCheckBox.setTag(baby);

            babyHeadImageView.showUrl(baby.getHeadUrl(),
                    R.drawable.icon_avatar_empty);
            babyNameTV.setText(baby.getDisplayName());

            if (baby.getId().equals(selectedId)) {
                this.currRadioBtn = selectBabyCheckBox;
                selectBabyCheckBox.setChecked(true);
            } else {
                selectBabyCheckBox.setChecked(false);
            }
            babyAgeTV.setText(baby.getAge());

            babyListContainer.addView(babyView);
            babyView.setOnClickListener(this);
            selectBabyCheckBox.setOnCheckedChangeListener(this);
        }

        if (childrenCount >= 10) {
            addBabyButton.setVisibility(View.GONE);
        } else {
            addBabyButton.setVisibility(View.VISIBLE);
            addBabyButton.setOnClickListener(this);
        }

        return contentView;
    }

    /**
     * Handler tied to the looper of the thread that builds the window, used to delay the switch.
     */
    private Handler handler = new Handler();
    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            // The window closes first, then the account switches to whatever id was last checked.
            SwitchChildWindow.this.dismiss();
            AccountManager.getInstance().getUser().switchChild(selectedId);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored; only a newly checked button sets selectedId and clears
        // currRadioBtn.
        if (isChecked) {
            Child child = (Child) buttonView.getTag();
            selectedId = child.getId();
            if (currRadioBtn != null) {
                currRadioBtn.setChecked(false);
            }
            // Removing before reposting restarts the 350 ms delay, so quick successive picks
            // switch only once, to the last one chosen.
            handler.removeCallbacks(switchRunnable);
            handler.postDelayed(switchRunnable, 350);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_baby_btn:
            context.startActivity(new Intent(context,
                    ChooseInoculationPointAdrrActivity.class));
            dismiss();
            break;
        case R.id.root:
            dismiss();
            break;
        // A row click checks its tagged radio button, which fires onCheckedChanged and so
        // schedules the switch.
        case R.id.child_item:
            RadioButton rb = (RadioButton) v.getTag();
            rb.setChecked(true);
            break;
        }
    }
}
