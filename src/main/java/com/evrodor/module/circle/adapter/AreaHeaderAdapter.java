/*
 * Builds the header of a topic list for the user's surrounding area, on top of the shared forum
 * topic list behaviour. setArea stores the area and redraws the list; a null area, which
 * showLocating sets, selects the no-area layout. With an area, bindHeader shows the located city
 * or the area name and a label with the past-24-hour user count, fetched once through ForumApi and
 * cached in userCount. Without an area, it picks texts by location permission and forwards clicks
 * on the count view to the registered OnActionListener.
 */
package com.evrodor.module.circle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import pub.devrel.easypermissions.EasyPermissions;

import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.location.LocationManager.LocationInfo;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.circle.viewholder.TopicImageViewHolder;
import com.evrodor.yeemiao.R;

import java.util.Locale;

/**
 * 周围页面头
 *
 */
public class AreaHeaderAdapter extends ForumTopicAdapter {

    /**
     * Cached user count for the header label; -1 means not known yet, so the next bind with an
     * area requests it again.
     */
    private long userCount = -1;

    private DBArea area;

    /**
     * notifyDataSetChanged makes the header bind again, so changing the area switches between the
     * two layouts right away.
     */
    public void setArea(DBArea area) {
        this.area = area;
        notifyDataSetChanged();
    }

    /**
     * While locating there is no area yet: the header shows its no-area layout, which with the
     * location permission granted is the locating text.
     */
    public void showLocating() {
        setArea(null);
    }

    public AreaHeaderAdapter(Activity activity, DBSubjectCategory category, String source, PagerVisibilityOwner visibleOwner, PtrCheckHandler refreshChecker) {
        super(activity, category, source, visibleOwner, refreshChecker);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = inflate(R.layout.nh, parent);
        return new TopicImageViewHolder(view);
    }

    /**
     * Set through setActionListener; may stay null, in which case clicks on the no-area count view
     * do nothing.
     */
    private OnActionListener actionListener;

    @Override
    public void bindHeader(RecyclerView.ViewHolder vh, Object object) {
        final TopicImageViewHolder holder = (TopicImageViewHolder) vh;
        // With an area the label is shown and the count view hidden; the else branch does the
        // reverse, so each bind sets both visibilities.
        if (area != null) {
            LocationInfo locationInfo = LocationManager.getInstance().getLocationInfo();
            // The city from LocationManager is preferred; the area's own name is used only when no
            // location info is available.
            holder.valueView.setText(locationInfo == null ? area.getName() : locationInfo.city);
            holder.imageView.setImageResource(R.drawable.io);
            holder.labelView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.GONE);
            // Only an unknown count triggers a request; once a non-zero count is cached, later
            // binds format it directly without calling the API.
            if (userCount == -1) {
                ForumApi.getLastDayOpenCount(activity, area.getId(), new TypedApiCallback<Long>() {


                    @Override
                    public void onSuccess(ApiResponse<Long> response) {
                        // A null response, null data or a count of 0 all leave the cache at -1 and
                        // show the number 16384, so the next bind asks the API again.
                        if (response == null || response.getData() == null || response.getData() == 0) {
                            userCount = -1;
                            holder.labelView.setText(String.format(Locale.CHINESE, "过去24小时,共有%1$d名用户在这里分享生活与爱", 16384));
                        } else {
                            // A positive count is cached, so further rebinds take the else branch
                            // below.
                            userCount = response.getData();
                            holder.labelView.setText(String.format(Locale.CHINESE, "过去24小时,共有%1$d名用户在这里分享生活与爱", response.getData()));
                        }
                    }

                    @Override
                    public void onError(ApiException error) {
                        // On error the cache is reset too, so a later bind retries the request.
                        userCount = -1;
                        holder.labelView.setText(String.format(Locale.CHINESE, "过去24小时,共有%1$d名用户在这里分享生活与爱", 16384));
                    }
                });
            } else {
                holder.labelView.setText(String.format(Locale.CHINESE, "过去24小时,共有%1$d名用户在这里分享生活与爱", userCount));
            }
        } else {
            // No area yet: the texts depend only on whether the location permissions are granted.
            holder.imageView.setImageResource(R.drawable.ip);
            holder.countView.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.GONE);

            if (EasyPermissions.hasPermissions(activity, Permissions.locationPermissions())) {
                holder.valueView.setText(R.string.rk);
                holder.countView.setText(R.string.o4);
            } else {
                holder.valueView.setText(R.string.jr);
                holder.countView.setText(R.string.rf);
            }

            // The listener is installed on every no-area bind and reads actionListener when
            // clicked, so a listener set after binding is still used.
            holder.countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAction();
                    }
                }
            });
        }
    }


    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return "大家都去哪了";
    }


    public interface OnActionListener {
        void onAction();
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
