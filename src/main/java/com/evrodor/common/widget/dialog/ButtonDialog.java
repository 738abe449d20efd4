/*
 * A DialogListener whose body is a single text view that forwards its clicks to a ClickListener
 * supplied through ButtonBuilder; setMessage changes that text after construction.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

/**
 * 内容为可点击文本的Dialog
 */
public class ButtonDialog extends DialogListener {

    /**
     * Both fields are assigned during the superclass constructor through applyBuilder and
     * initView, so they carry no initializer, which would run afterwards and reset them.
     */
    private ClickListener clickListener;
    private TextView messageView;

    protected ButtonDialog(Context context, ConfirmBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void applyBuilder(ConfirmBuilder builder) {
        super.applyBuilder(builder);
        // The builder must be a ButtonBuilder; otherwise the cast throws ClassCastException.
        clickListener = ((ButtonBuilder) builder).clickListener;

    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        View view = LayoutInflater.from(context).inflate(R.layout.fe, null);

        messageView = (TextView) view.findViewById(R.id.pz);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        // super.initView ran first, so contentLayout exists and receives this view.
        setBodyView(view);
    }

    public void setMessage(String s) {
        messageView.setText(s);
    }


    public static class ButtonBuilder extends ConfirmBuilder {

        /**
         * build and create return the same kind of new dialog; create gives the narrower
         * ButtonDialog type.
         */
        @Override
        public DialogListener build() {
            return create();
        }

        public ButtonBuilder(Activity context) {
            super(context);
        }


        private ClickListener clickListener;

        public ButtonBuilder setCallback(ClickListener listener) {
            clickListener = listener;
            return this;
        }

        public ButtonDialog create() {
            return new ButtonDialog(context, this);
        }

    }

    public interface ClickListener {
        /**
         * 点击文本时回调
         */
        void onClick(View view);
    }

}
