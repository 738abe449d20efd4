/*
 * One service cell made of a title, a remote icon, a red dot and a text badge, bound to a
 * DBHospitalService. setTool and setToolCompact store the item and pick which of its icon URLs to
 * load, using defaultIconResId as the placeholder. The badge methods switch between the red dot,
 * the text badge and nothing, never showing both. A click reports the stored item to the listener.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.module.base.widget.autorow.AutoWrapItemView;
import com.evrodor.yeemiao.R;

/**
 * 服务项目Item
 */
public class ServiceItemView extends AutoWrapItemView<DBHospitalService> implements View.OnClickListener {


    private TextView titleText;
    private RemoteImageView icon;
    private View redDot;
    private TextView badgeText;

    /**
     * This placeholder is passed with each icon load, so it has to be set before setTool or
     * setToolCompact to take effect.
     */
    @DrawableRes
    private int defaultIconResId = R.drawable.p4;

    private ItemClickListener clickListener;

    private DBHospitalService tool;

    /**
     * The given layout must contain the four views looked up below, since their fields are used
     * without null checks.
     */
    public ServiceItemView(Context context, @LayoutRes int layoutResId) {
        super(context);
        inflateLayout(layoutResId);
    }

    private void inflateLayout(@LayoutRes int layoutResId) {
        inflate(getContext(), layoutResId, this);
        titleText = (TextView) findViewById(com.umeng.R.id.text);
        icon = (RemoteImageView) findViewById(com.umeng.R.id.icon);
        redDot = findViewById(R.id.an_);
        badgeText = (TextView) findViewById(R.id.an9);
        setOnClickListener(this);
    }

    public void setDefaultIconResId(@DrawableRes int defaultIconResId) {
        this.defaultIconResId = defaultIconResId;
    }

    public void showRedDot() {
        redDot.setVisibility(VISIBLE);
        badgeText.setVisibility(GONE);
    }

    /**
     * A count of 99 or more shows "99+", so 99 itself shows "99+" and 5 shows "5". Zero or a
     * negative count hides both indicators.
     */
    public void showBadgeCount(long count) {
        if (count > 0) {
            redDot.setVisibility(GONE);
            badgeText.setVisibility(VISIBLE);
            String text;
            if (count >= 99) {
                text = "99+";
            } else {
                text = String.valueOf(count);
            }
            badgeText.setText(text);
        } else {
            redDot.setVisibility(GONE);
            badgeText.setVisibility(GONE);
        }
    }

    /**
     * Empty or null text hides both indicators, the same as a zero count.
     */
    public void showBadgeText(String text) {
        if (!TextUtils.isEmpty(text)) {
            redDot.setVisibility(GONE);
            badgeText.setVisibility(VISIBLE);
            badgeText.setText(text);
        } else {
            redDot.setVisibility(GONE);
            badgeText.setVisibility(GONE);
        }
    }

    public void hideBadge() {
        redDot.setVisibility(GONE);
        badgeText.setVisibility(GONE);
    }

    public void setOnServiceItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(DBHospitalService tool);
    }

    @Override
    public void setTool(DBHospitalService t) {
        // A null item only makes the cell INVISIBLE, so it keeps its space and its previously
        // stored item, which clicks still report.
        if (t != null) {
            this.tool = t;
            titleText.setText(tool.getTitle());
            // The big icon is used when present; otherwise the plain icon URL is loaded.
            if (!TextUtils.isEmpty(tool.getBigIcon())) {
                icon.showUrl(tool.getBigIcon(), defaultIconResId);
            } else {
                icon.showUrl(tool.getIcon(), defaultIconResId);
            }
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    public void setToolCompact(DBHospitalService t, boolean compact) {
        if (t != null) {
            this.tool = t;
            titleText.setText(tool.getTitle());
            // Compact mode prefers the small icon and the other mode the big one; both fall back
            // to the plain icon.
            if (compact) {
                if (!TextUtils.isEmpty(tool.getSmallIcon())) {
                    icon.showUrl(tool.getSmallIcon(), defaultIconResId);
                } else {
                    icon.showUrl(tool.getIcon(), defaultIconResId);
                }
            } else {
                if (!TextUtils.isEmpty(tool.getBigIcon())) {
                    icon.showUrl(tool.getBigIcon(), defaultIconResId);
                } else {
                    icon.showUrl(tool.getIcon(), defaultIconResId);
                }
            }
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    public DBHospitalService getTool() {
        return tool;
    }

    @Override
    public void onClick(View view) {
        // Before any item is bound, the listener receives null.
        if (clickListener != null) {
            clickListener.onItemClick(tool);
        }
    }
}
