/*
 * Shows a small two-option popup just below an anchor view, with a white speech-bubble background
 * whose arrow points back at the anchor. showAbove works out the screen offsets, builds the
 * window, stores the offsets in offsetX/offsetY and then shows it. The constructor inflates the
 * layout, colours the two options by defaultIndex, and leaves the bubble to a one-shot pre-draw
 * listener, which runs only after the window is shown, once the content view has a screen location
 * and measured width. Picking an option reports 1 or 2 to the OptionListener and dismisses the
 * popup.
 */
package com.evrodor.module.circle.weight;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.R;

public class TipPopupWindow extends PopupWindow implements View.OnClickListener {

    private OptionListener listener;
    private View contentView;
    /**
     * offsetX/offsetY hold the screen position the window was shown at. showAbove sets them after
     * construction and the pre-draw listener reads them, so a window shown any other way leaves
     * them at 0.
     */
    private int offsetX;
    private int offsetY;

    public TipPopupWindow(Activity activity, int width, int height, int defaultIndex, OptionListener listener) {
        super(width, height);
        this.listener = listener;

        View view = LayoutInflater.from(YeemiaoApp.getInstance()).inflate(R.layout.sy, null);
        TextView check = (TextView) view.findViewById(R.id.l5);
        TextView uncheck = (TextView) view.findViewById(R.id.agb);

        // Only a defaultIndex of 1 gives the first option the df colour; any other value,
        // including 0, gives it to the second option.
        if (defaultIndex == 1) {
            check.setTextColor(activity.getResources().getColor(R.color.df));
            uncheck.setTextColor(activity.getResources().getColor(R.color.a4));
        } else {
            check.setTextColor(activity.getResources().getColor(R.color.a4));
            uncheck.setTextColor(activity.getResources().getColor(R.color.df));
        }

        check.setOnClickListener(this);
        uncheck.setOnClickListener(this);

        setContentView(view);
        view.setOnClickListener(this);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.lh);
        // The background is non-null so the outside-touchable setting can dismiss the window.
        setBackgroundDrawable(new BitmapDrawable());

        contentView = view.findViewById(com.huawei.updatesdk.R.id.content_layout);

        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the bubble is built once for the first
                // frame, not on every redraw.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);

                int[] loc = new int[2];
                contentView.getLocationOnScreen(loc);

                // arrowHeight holds the dimension also used for the corner and shadow radius,
                // while the drawn arrow height comes from a separate dimension. Because >> binds
                // looser than -, the whole difference is halved: with width 300, arrowHeight 10
                // and arrowWidth 20, (300-20-20)>>1 gives 130, plus offsetX - loc[0], which is 0
                // when the content starts at the window's x.
                int arrowWidth = YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dt);
                int arrowHeight = YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ey);

                // The arrow points up at the popup's x position, measured relative to the content view
                BubbleDrawable drawable = new BubbleDrawable.Builder()
                        .arrowLocation(BubbleDrawable.ArrowLocation.TOP)
                        .arrowPosition((float) (offsetX - loc[0] + (contentView.getMeasuredWidth() - arrowHeight * 2 - arrowWidth >> 1)))
                        .arrowHeight((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.cc))
                        .arrowWidth((float) arrowWidth)
                        .bubbleType(BubbleDrawable.BubbleType.COLOR)
                        .cornerRadius((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ey))
                        .bubbleColor(Color.WHITE)
                        .shadowRadius((float) arrowHeight)
                        .shadowColor(0x22000000)
                        .build();

                contentView.setBackgroundDrawable(drawable);
                // Returning true lets this first frame draw, now with the new background.
                return true;
            }
        });
        // Software rendering is forced on the content view because hardware rendering on older
        // platforms does not draw paint shadow layers on shapes, which the bubble's shadow needs.
        contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static void showAbove(Activity activity, View anchor, int defaultIndex, OptionListener listener) {
        // Nothing is shown unless the activity window has focus, so calls made while the window is
        // not ready are silently ignored.
        if (activity.hasWindowFocus()) {
            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);

            int width = activity.getResources().getDimensionPixelSize(R.dimen.jd);

            TipPopupWindow window = new TipPopupWindow(activity, width, ViewGroup.LayoutParams.WRAP_CONTENT, defaultIndex, listener);
            // The popup is centred under the anchor: an anchor at x=100 that is 40 wide, with a
            // popup 200 wide, gives 100+20-100 = 20. offsetY is the anchor's bottom edge.
            window.offsetX = loc[0] + anchor.getMeasuredWidth() / 2 - width / 2;
            window.offsetY = loc[1] + anchor.getMeasuredHeight();
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, window.offsetX, window.offsetY);
        }
    }

    @Override
    public void onClick(View v) {
        // The two options report 1 and 2 to the listener before dismissing. A view with the root
        // id only dismisses, and any other id does nothing.
        int i = v.getId();
        if (i == com.umeng.R.id.root) {
            dismiss();

        } else if (i == R.id.l5) {
            if (listener != null) listener.onOptionSelected(1);
            dismiss();
        } else if (i == R.id.agb) {
            if (listener != null)
                listener.onOptionSelected(2);
            dismiss();
        }
    }

    /**
     * Receives 1 for the first option and 2 for the second.
     */
    public interface OptionListener {
        void onOptionSelected(int index);
    }
}
