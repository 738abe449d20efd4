/*
 * Shows a bottom action sheet where the user picks one of two feedback groups, ticks tag options
 * in a two-column grid, types free text and submits it for a growth record. The constructor
 * inflates the layout and builds the dialog once. show(type, listener) picks a group through
 * selectType and then displays the dialog. Header taps call selectType again, which clears every
 * option flag of the chosen group and rebinds the adapter. Option taps flip Option.isSelected
 * directly on the passed-in model objects. Submitting collects the ticked ids, logs an event and
 * sends updateGrowRecordBatch; on success it toasts, dismisses and notifies the listener.
 */
package com.evrodor.module.grow.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.GraphContent;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;

/**
 * 测评结果评价反馈弹窗
 */

public class FeedBackDialog implements TextWatcher, View.OnClickListener {
    /**
     * Values for show and selectType that choose which group is active; any other value keeps the
     * current group and icons, but its flags are still cleared and it is rebound.
     */
    public static final long TYPE_FIRST = 1;
    public static final long TYPE_SECOND = 2;

    private final BaseActivity activity;
    private GraphContent.FeedBack firstFeedBack;
    private GraphContent.FeedBack secondFeedBack;

    private ActionSheetDialog dialog;

    private View contentView;

    private ImageView firstIconView;
    private ImageView secondIconView;

    private TextView firstLabelView;
    private TextView titleView;
    private EditText inputView;

    private TextView countView;

    private RecyclerView optionList;

    private OptionAdapter optionAdapter;

    /**
     * The group currently shown; it stays null until selectType picks a non-null feedback, and
     * while null submitFeedBack does nothing.
     */
    private GraphContent.FeedBack selectedFeedBack;

    /**
     * Set on every show call, replacing the previous listener; it is read only after a successful
     * submit.
     */
    private FeedBackListener callback;

    private long babyId;

    private long recordId;

    /**
     * Fixed at construction and sent as the type of both the analytics event and the update
     * request; it is separate from the long type that picks the shown group.
     */
    private int type;

    /**
     * Builds the views and the dialog at once; the dialog only becomes visible through show().
     * Either feedback may be null; selecting a null one shows no options and submits nothing.
     */
    public FeedBackDialog(BaseActivity activity, GraphContent.FeedBack firstFeedBack, GraphContent.FeedBack secondFeedBack, long babyId, long recordId, int type) {
        this.activity = activity;
        this.firstFeedBack = firstFeedBack;
        this.secondFeedBack = secondFeedBack;
        this.babyId = babyId;
        this.recordId = recordId;
        this.type = type;
        initViews();
    }

    /**
     * Flags are cleared on every switch, so ticks made under one group are lost, e.g. first, then
     * second, then first again shows the first group with nothing ticked. The two icon backgrounds
     * swap so the highlight follows the picked header.
     */
    private void selectType(long type) {
        if (type == TYPE_FIRST) {
            selectedFeedBack = firstFeedBack;
            firstIconView.setBackgroundResource(R.drawable.jk);
            secondIconView.setBackgroundResource(R.drawable.jj);
        } else if (type == TYPE_SECOND) {
            selectedFeedBack = secondFeedBack;
            firstIconView.setBackgroundResource(R.drawable.jl);
            secondIconView.setBackgroundResource(R.drawable.ji);
        }
        if (selectedFeedBack != null) {
            if (selectedFeedBack.options != null) {
                for (int i = 0; i < selectedFeedBack.options.size(); i++) {
                    GraphContent.Option option = selectedFeedBack.options.get(i);
                    option.isSelected = false;
                }
            }
        }
        // A null feedback for the chosen type shows no options.
        optionAdapter.setItems(selectedFeedBack != null ? selectedFeedBack.options : null);
    }

    private void initViews() {
        // Inflated with no parent, so the root's layout params are not applied; the view is handed
        // to ActionSheets below.
        contentView = LayoutInflater.from(activity).inflate(R.layout.fd, null);
        titleView = (TextView) contentView.findViewById(R.id.a4u);
        firstIconView = (ImageView) contentView.findViewById(R.id.a4s);
        firstLabelView = (TextView) contentView.findViewById(R.id.eo);
        secondIconView = (ImageView) contentView.findViewById(R.id.em);
        optionList = (RecyclerView) contentView.findViewById(R.id.a8r);
        inputView = (EditText) contentView.findViewById(R.id.mk);
        countView = (TextView) contentView.findViewById(R.id.a2b);
        RoundRectTextView closeButton = (RoundRectTextView) contentView.findViewById(R.id.gq);
        RoundRectTextView submitButton = (RoundRectTextView) contentView.findViewById(R.id.aeg);
        LinearLayout firstLayout = (LinearLayout) contentView.findViewById(R.id.a4t);
        LinearLayout secondLayout = (LinearLayout) contentView.findViewById(R.id.en);

        // This object is the single listener for text, close, submit and both header rows; onClick
        // tells them apart by view id.
        inputView.addTextChangedListener(this);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);

        // The adapter must exist before any selectType call, since selectType always calls
        // setItems on it.
        optionAdapter = new OptionAdapter();
        optionList.setAdapter(optionAdapter);
        optionList.setLayoutManager(new GridLayoutManager(activity, 2));
        // The dialog is built once here; show, dismiss and isShowing all guard against it being
        // null.
        dialog = ActionSheets.showCustomView(activity, contentView);

    }

    /**
     * selectType runs before the dialog appears, so the group's flags are already cleared and
     * bound; text typed earlier in inputView is kept across show calls.
     */
    public void show(long type, FeedBackListener listener) {
        selectType(type);
        this.callback = listener;

        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reports false when no dialog was built.
     */
    public boolean isShowing(){
        if(dialog!=null){
            return dialog.isShowing();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gq) {
            dismiss();
        } else if (v.getId() == R.id.aeg) {
            submitFeedBack();
        } else if (v.getId() == R.id.a4t) {
            selectType(TYPE_FIRST);
        } else if (v.getId() == R.id.en) {
            selectType(TYPE_SECOND);
        }
    }

    /**
     * Ids are collected in option list order, e.g. options 11 (ticked), 12 and 13 (ticked) give
     * [11, 13]; the list is empty when nothing is ticked or options is null. The typed text is
     * sent as it is, with no length check here.
     */
    private void submitFeedBack() {
        if (selectedFeedBack == null) {
            return;
        }
        ArrayList<Long> ids = new ArrayList<>();
        if (selectedFeedBack.options != null) {
            for (int i = 0; i < selectedFeedBack.options.size(); i++) {
                GraphContent.Option option = selectedFeedBack.options.get(i);
                if (option.isSelected) {
                    ids.add(option.id);
                }
            }
        }

        String content = inputView.getText().toString();
        // The event is sent before the request, whatever its outcome.
        EventBuilder.create("cepingjieguo_pingjiatankuang_c").withType(type).withChildId(babyId).withId(selectedFeedBack.id).send();
        // Only onSuccess is overridden here, so nothing in this class reacts to a failed request
        // and the dialog stays as it is.
        GrowService.getInstance().updateGrowRecordBatch(babyId, recordId, type, selectedFeedBack.id, ids, content, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                ToastUtils.showToast("感谢您的反馈，我们将持续优化");
                // The dismiss and the notification happen only when show was given a listener.
                if (callback != null) {
                    FeedBackDialog.this.dismiss();
                    callback.onFeedBackSubmitted();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The counter shows the current length over 200, e.g. 37 characters gives "37/200"; this
     * method does not cap the input.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            countView.setText(String.format("%1$s/200", s.length()));
        } else {
            countView.setText("0/200");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Keeps the tag view of one grid cell.
     */
    private static class OptionHolder extends RecyclerView.ViewHolder {

        public RoundRectTextView tagView;

        public OptionHolder(View itemView) {
            super(itemView);

            tagView = (RoundRectTextView) itemView.findViewById(R.id.aim);
        }
    }

    /**
     * Binds Option titles and selection styles. It is static and holds no dialog reference, so a
     * tap changes only the shared Option model and the tapped view.
     */
    private static class OptionAdapter extends BaseRecyclerAdapter<OptionHolder, GraphContent.Option> {

        @NonNull
        @Override
        public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            OptionHolder view = new OptionHolder(inflate(R.layout.kv, parent));
            // The listener is attached once per holder and reads its Option from the view tag set
            // in onBindViewHolder, so a recycled holder acts on the item it currently shows. The
            // tapped view is restyled in place, without notifying the adapter.
            view.tagView.setOnClickListener(v -> {
                GraphContent.Option option = (GraphContent.Option) v.getTag();
                option.isSelected = !option.isSelected;
                RoundRectTextView textView = (RoundRectTextView) v;
                applyStyle(textView, option.isSelected);
            });

            return view;
        }

        @Override
        public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
            GraphContent.Option option = getItems().get(position);
            holder.tagView.setText(option.title);
            // The tag is the link the click listener uses to reach this Option.
            holder.tagView.setTag(option);
            applyStyle(holder.tagView, option.isSelected);
        }

        /**
         * Selected cells use one color for the fill and a second for border and text; unselected
         * cells share one color for fill and border, so they show no separate outline.
         */
        private void applyStyle(RoundRectTextView textView, boolean isSelected) {
            if (isSelected) {
                textView.setRectColor(ContextCompat.getColor(textView.getContext(), R.color.av));
                textView.setBorderColor(ContextCompat.getColor(textView.getContext(), R.color.as));
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.as));
            } else {
                textView.setRectColor(ContextCompat.getColor(textView.getContext(), R.color.cc));
                textView.setBorderColor(ContextCompat.getColor(textView.getContext(), R.color.cc));
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.e4));
            }
        }
    }


    /**
     * Called after a successful submit, right after the dialog is dismissed.
     */
    public interface FeedBackListener {
        void onFeedBackSubmitted();
    }
}
