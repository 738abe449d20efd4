/*
 * A tappable summary card for one growth measurement that shows either a record (main value,
 * label, sub-value, date) or an empty state with an add button. initView inflates the layout into
 * the widget, takes the title from XML and wires the help icon and root clicks. Callers then
 * switch between showRecord and showEmpty. Root and add taps go to an
 * OnGrowArchiveTabClickListener and are dropped while none is set. The help icon opens a tip popup
 * whose text is chosen from the title and whose arrow is lined up with the icon once the popup is
 * on screen.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.widget.BubbleTextView;
import com.evrodor.yeemiao.R;

public class GrowthArchivesTabWidget extends LinearLayout {

    private TextView mainValueView;
    private TextView labelView;
    private TextView emptyHintView;
    private TextView addButton;
    private TextView subValueView;
    private TextView dateView;
    private ImageView helpIcon;
    private LinearLayout contentLayout;
    /**
     * Each help-icon tap replaces this with a new popup, so the field holds only the latest one.
     */
    private PopupWindow tipPopup;
    private OnGrowArchiveTabClickListener archiveTabListener;

    public void setOnGrowArchiveTabClickListener(OnGrowArchiveTabClickListener onGrowArchiveTabClickListener) {
        this.archiveTabListener = onGrowArchiveTabClickListener;
    }

    public GrowthArchivesTabWidget(Context context) {
        super(context);
        initView(context, null);
    }

    public GrowthArchivesTabWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public GrowthArchivesTabWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private void initView(final Context context, AttributeSet attrs) {
        // The layout is inflated with this as root, so its children are attached to this
        // LinearLayout and looked up through the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.tm, this);
        final TextView titleView = (TextView) view.findViewById(R.id.alw);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.GrowthArchivesTabWidget, 0, 0);
            // Only the first styleable attribute is read. The code-only constructor passes no
            // attrs, so the title then stays as the layout defines it.
            titleView.setText(typedArray.getString(0));
            typedArray.recycle();
        }
        mainValueView = (TextView) view.findViewById(R.id.alx);
        // Only the main value gets the custom font loaded from the app's assets.
        Typeface typeFace = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
        mainValueView.setTypeface(typeFace);
        labelView = (TextView) view.findViewById(R.id.aip);
        emptyHintView = (TextView) view.findViewById(R.id.aki);
        addButton = (TextView) view.findViewById(R.id.aio);
        subValueView = (TextView) view.findViewById(R.id.ako);
        dateView = (TextView) view.findViewById(R.id.ak9);
        contentLayout = (LinearLayout) view.findViewById(R.id.xv);
        helpIcon = (ImageView) view.findViewById(R.id.v7);
        helpIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View popupView = LayoutInflater.from(context).inflate(R.layout.fm, null);
                int width = (int) context.getResources().getDimension(R.dimen.k1);
                // The width comes from a dimension resource and the height wraps the tip text.
                tipPopup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                tipPopup.setOutsideTouchable(true);
                final BubbleTextView tipTextView = (BubbleTextView) popupView.findViewById(R.id.g_);

                // The tip string depends on which of three Chinese keywords the title contains.
                // With none of them, the bubble keeps the layout's own text.
                String textString = titleView.getText().toString();
                if (textString.contains("身高")) {
                    tipTextView.setText(R.string.qn);

                } else if (textString.contains("体重")) {
                    tipTextView.setText(R.string.qo);
                } else if (textString.contains("头围")) {
                    tipTextView.setText(R.string.qm);
                }

                int offsetX = 0;
                int offsetY = (int) context.getResources().getDimension(R.dimen.ds);
                // The popup is anchored below subValueView, not below the help icon, and shifted
                // down by a dimension resource.
                tipPopup.showAsDropDown(subValueView, offsetX, offsetY);

                // Screen positions are valid only after the popup has been laid out, so the arrow
                // is placed in a posted task. Example: an icon at x=620 and a bubble at x=400 put
                // the arrow 220 px from the bubble's left edge.
                popupView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] tipRootLocation = new int[2];
                        tipTextView.getLocationOnScreen(tipRootLocation);

                        int[] helpIconLocation = new int[2];
                        helpIcon.getLocationOnScreen(helpIconLocation);

                        tipTextView.setArrowPosition(helpIconLocation[0] - tipRootLocation[0]);
                    }
                });
            }
        });

        // Taps anywhere else on the widget go to the listener's onRootClick.
        setOnClickListener(v -> onRootClick(v));
    }


    /**
     * 点击整个控件
     */
    private void onRootClick(View view) {
        if (archiveTabListener != null) {
            archiveTabListener.onRootClick();
        }
    }

    /**
     * 显示记录
     */
    public void showRecord(String mainValue, String label, String subValue, String date, int style) {
        // Shows everything that showEmpty hides and hides its hint and add button, so the two
        // methods can be called in any order.
        labelView.setVisibility(VISIBLE);

        dateView.setVisibility(VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        emptyHintView.setVisibility(View.GONE);
        addButton.setVisibility(GONE);
        mainValueView.setText(mainValue);
        labelView.setText(label);
        subValueView.setText(subValue);
        dateView.setText(date);
        // A style of 1 selects one colour for both value and label; any other value selects the
        // other colour.
        if (style == 1) {
            mainValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.dc));
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.dc));
        } else {
            mainValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.as));
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.as));
        }

    }

    /**
     * 没有记录
     */
    public void showEmpty() {
        // A placeholder replaces the value in a muted colour. showRecord sets both the text and
        // the colour back.
        mainValueView.setText("- -");
        mainValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.e6));
        labelView.setVisibility(View.GONE);

        dateView.setVisibility(GONE);
        contentLayout.setVisibility(View.GONE);

        emptyHintView.setVisibility(VISIBLE);
        addButton.setVisibility(VISIBLE);
        // The click listener is attached on every call, and each call replaces the previous one.
        addButton.setOnClickListener(v -> onEmptyAddClick(v));
    }

    /**
     * 空时候点击增加按钮
     */
    private void onEmptyAddClick(View view) {
        if (archiveTabListener != null) {
            archiveTabListener.onAddClick();
        }
    }

    /**
     * onAddClick comes only from the add button, which is visible and wired only in the empty
     * state.
     */
    public interface OnGrowArchiveTabClickListener {
        void onRootClick();

        void onAddClick();
    }
}
