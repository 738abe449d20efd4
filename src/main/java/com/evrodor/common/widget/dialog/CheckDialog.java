/*
 * A DialogListener whose body shows a message, a link-capable text and a checkbox, all configured
 * through CheckBuilder. applyBuilder copies the builder's values into fields during the superclass
 * constructor, and initView then inflates the body, fills it from those fields and places it in
 * the content area.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.rey.material.widget.CheckBox;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

/**
 * <p>
 * 主Dialog，带CheckBox控制的Dialog
 */

public class CheckDialog extends DialogListener {

    /**
     * Set during the superclass constructor via applyBuilder; there are no initializers here,
     * since those would run after that call and erase the values.
     */
    private CharSequence title;
    private CharSequence content;
    private boolean checked;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private int contentGravity;

    protected CheckDialog(Context context, ConfirmBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void applyBuilder(ConfirmBuilder builder){
        super.applyBuilder(builder);
        // Throws ClassCastException unless the builder is a CheckBuilder.
        CheckBuilder cb = (CheckBuilder) builder;
        title = cb.message;
        content = cb.linkText;
        checked = cb.checked;
        checkedListener = cb.checkedListener;
        contentGravity = cb.contentGravity;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        View view = LayoutInflater.from(context).inflate(R.layout.fc, null);
        TextView titleView = (TextView) view.findViewById(R.id.zk);
        TextView contentView = (TextView) view.findViewById(R.id.agl);
        // LinkMovementMethod lets clickable spans in content respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.hk);
        // The listener is registered before setChecked applies the stored state.
        checkBox.setOnCheckedChangeListener(checkedListener);
        checkBox.setChecked(checked);
        titleView.setText(title);
        // -1 keeps the layout's own gravity.
        if (contentGravity != -1) {
            // The gravity goes to the title view, not the content view.
            titleView.setGravity(contentGravity);
        }
        contentView.setText(content);
        setBodyView(view);
    }

    public static class CheckBuilder extends ConfirmBuilder {

        private CharSequence message;
        private CharSequence linkText;
        private boolean checked;
        private CompoundButton.OnCheckedChangeListener checkedListener;
        /**
         * Stays -1 unless setContentGravity is called.
         */
        private int contentGravity = -1;

        public CheckBuilder(Activity context) {
            super(context);
        }

        @Override
        public DialogListener build() {
            // Each call builds a new dialog from the builder's current values.
            return new CheckDialog(context, this);
        }

        public CheckBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CheckBuilder setMessage(@StringRes int message) {
            // Resolves the string through CommonApp's context rather than the builder's activity.
            this.message = CommonApp.getContext().getResources().getString(message);
            return this;
        }

        public CheckBuilder setLinkText(CharSequence linkText) {
            this.linkText = linkText;
            return this;
        }

        public CheckBuilder setContentGravity(int gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public CheckBuilder setChecked(boolean value) {
            this.checked = value;
            return this;
        }

        public CheckBuilder setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
            this.checkedListener = checkedListener;
            return this;
        }

    }
}
