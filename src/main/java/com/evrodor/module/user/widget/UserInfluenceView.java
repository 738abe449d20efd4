/*
 * Horizontal row of four count items (follow, fans, likes, visitors), each inflated from one
 * layout with a title, a count text and a badge that starts hidden. Each item's tag holds its
 * latest count, written by updateItem, and the click handlers read that tag to decide whether to
 * clear the badge and notify the listener with the item's type code. Counts start at -1, shown as
 * "--", until a caller sets them.
 */
package com.evrodor.module.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.yeemiao.R;

import java.util.Locale;

/**
 * 描述:用户影响力
 */
public class UserInfluenceView extends LinearLayout {
    /**
     * These are the type codes passed to OnInfluenceClickListener; UserHomeFragment checks for
     * FOLLOW and FANS.
     */
    public static int FOLLOW = 1;
    public static int FANS = 2;
    public static int LIKE = 3;
    public static int VISITOR = 4;

    private View followView;
    private View fansView;
    private View likeView;
    private View visitorView;
    private OnInfluenceClickListener listener;

    public UserInfluenceView(Context context) {
        super(context);
        initViews();
    }

    public UserInfluenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserInfluenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnInfluenceClickListener(OnInfluenceClickListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        followView = createCountItem("关注");
        followView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow and fans clear their badge on any tap but notify only when the stored
                // count is above zero. The int cast needs a tag, and the set call right after each
                // item is created provides it.
                setBadge(followView, 0);
                if ((int) v.getTag() > 0 && listener != null) {
                    listener.onInfluenceClick(FOLLOW);
                }
            }
        });
        setFollowCount(-1);

        fansView = createCountItem("粉丝");
        fansView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBadge(fansView, 0);
                if ((int) v.getTag() > 0 && listener != null) {
                    listener.onInfluenceClick(FANS);
                }
            }
        });
        setFansCount(-1, -1);

        likeView = createCountItem("获赞");
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the item's count, not its badge. For likes and visitors, a count
                // of 0 or below means a tap neither clears the badge nor notifies.
                int badge = (int) v.getTag();
                if (badge > 0){
                    setBadge(likeView, 0);
                    if(listener != null) {
                        listener.onInfluenceClick(LIKE);
                    }
                }
            }
        });
        setLikeCount(-1, -1);

        visitorView = createCountItem("访客");
        visitorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int badge = (int) v.getTag();
                if (badge > 0){
                    setBadge(visitorView, 0);
                    if(listener != null) {
                        listener.onInfluenceClick(VISITOR);
                    }
                }
            }
        });
        setVisitorCount(-1, -1);

    }

    public void setFollowCount(int count) {
        // Follow passes badge -1, so its badge always stays hidden.
        updateItem(followView, count, -1);
    }

    public void setFansCount(int count, int badge) {
        updateItem(fansView, count, badge);
    }

    public void setLikeCount(int count, int badge) {
        updateItem(likeView, count, badge);
    }

    public void setVisitorCount(int count, int badge) {
        updateItem(visitorView, count, badge);
    }

    private View createCountItem(String title) {
        View item = inflate(getContext(), R.layout.qf, null);
        TextView titleView = item.findViewById(R.id.t6);
        titleView.setText(title);
        TextView countView = item.findViewById(R.id.t4);
        countView.setText("--");
        TextView badgeView = item.findViewById(R.id.t5);
        badgeView.setVisibility(GONE);
        // Each item is added to the row as soon as it is created, so the creation order in
        // initViews sets the left-to-right order.
        this.addView(item, new LayoutParams(getResources().getDimensionPixelSize(R.dimen.i7), getResources().getDimensionPixelSize(R.dimen.cm)));
        return item;
    }

    /**
     * Stores count as the tag for the click checks, then forces the badge to 0 when count is 0 or
     * negative. For example, count 0 with badge 5 hides the badge, while count 12 with badge 5
     * shows "+5".
     */
    public void updateItem(View item, int count, int badge) {
        item.setTag(count);
        setCountText(item, count);
        setBadge(item, count <= 0 ? 0 : badge);
    }

    private void setCountText(View item, int count) {
        TextView countView = item.findViewById(R.id.t4);
        // Negative counts, such as the initial -1, show "--"; others go through NumberFormatUtils
        // with 999 as the limit.
        if (count >= 0) {
            countView.setText(NumberFormatUtils.formatCountLimit(count, 999L));
        } else {
            countView.setText("--");
        }
    }

    private void setBadge(View item, int count) {
        TextView badgeView = item.findViewById(R.id.t5);
        // Above 99 shows "99+", 1 to 99 shows "+n", and 0 or below hides the badge; for example,
        // 150 gives "99+" and 7 gives "+7".
        if (count > 99) {
            badgeView.setText("99+");
            badgeView.setVisibility(VISIBLE);
        } else if (count > 0) {
            badgeView.setText(String.format(Locale.CHINESE, "+%d", count));
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }
    }

    public interface OnInfluenceClickListener {
        void onInfluenceClick(int type);
    }
}
