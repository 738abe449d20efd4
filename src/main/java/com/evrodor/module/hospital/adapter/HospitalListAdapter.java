/*
 * Binds Hospital objects into a RecyclerView through BaseListAdapter, with one fill routine shared
 * by the header (bindHeader) and list rows (getItem). Holders from createViewHolder inflate layout
 * mj, and holders from onCreateViewHolder inflate layout m5 with the action button hidden. On
 * both, taps go through a single listener that reads the Hospital stored under tag kl, so a tap on
 * the button and on the content produce the same callback. The caller's latitude and longitude
 * feed the distance shown on every row.
 */
package com.evrodor.module.hospital.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.list.BaseListAdapter;
import com.evrodor.common.widget.list.LoadingFooterView;
import com.evrodor.module.base.camera.MapNavigator;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.hospital.widget.ListFooterDrawableView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class HospitalListAdapter extends BaseListAdapter {

    /**
     * Single callback for content and button taps alike; called only when the tapped view holds a
     * Hospital tag.
     */
    public interface OnHospitalClickListener {

        void onHospitalClick(Hospital hospital);

    }

    private OnHospitalClickListener clickListener;

    /**
     * User position; both must be set for distances to appear.
     */
    private Double latitude;
    private Double longitude;

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object data) {
        bindItem((HospitalViewHolder2) holder, (Hospital) data);
    }

    public void bindItem(HospitalViewHolder2 holder, Hospital hospital) {
        fillHospitalInfo(holder, hospital);
    }

    /**
     * More data is offered only according to the setShowFooter flag, whatever the list holds.
     */
    @Override
    protected boolean hasMoreData(List list) {
        return showFooter;
    }

    private boolean showFooter;

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createNormalHolder(parent);
    }

    /**
     * viewType is ignored, so every holder made here uses layout m5.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFooterHolder(parent, viewType);
    }

    /**
     * Expects every holder to be a HospitalViewHolder2, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HospitalViewHolder2) holder, position);
    }

    public void setOnHospitalClickListener(OnHospitalClickListener listener) {
        this.clickListener = listener;
    }


    public HospitalViewHolder2 createNormalHolder(ViewGroup parent) {
        View convertView = inflate(R.layout.mj, parent);
        HospitalViewHolder2 holder = new HospitalViewHolder2(convertView);
        holder.actionButton.setOnClickListener(itemClickListener);
        holder.contentView.setOnClickListener(itemClickListener);
        return holder;
    }

    @NonNull
    public HospitalViewHolder2 createFooterHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = inflate(R.layout.m5, parent);
        HospitalViewHolder2 holder = new HospitalViewHolder2(convertView);
        // With the button hidden, only the content view of these rows can be tapped.
        holder.actionButton.setVisibility(View.GONE);
        holder.contentView.setOnClickListener(itemClickListener);
        return holder;
    }

    /**
     * Shared by both holder kinds; it reads the tag written in fillHospitalInfo, so a recycled
     * holder reports the hospital it currently shows.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                Object tag = v.getTag(R.id.kl);
                if (tag instanceof Hospital) {
                    clickListener.onHospitalClick((Hospital) tag);
                }
            }
        }
    };

    /**
     * Load-more is enabled only while a header object is present.
     */
    @Override
    public boolean isLoadMoreEnabled() {
        return header != null;
    }

    public void bindViewHolder(@NonNull HospitalViewHolder2 holder, int position) {
        Hospital hospital = (Hospital) getItem(position);
        fillHospitalInfo(holder, hospital);
    }


    /**
     * Writes every field and hides views whose data is empty, so reused holders keep no stale
     * text; distance stays -1 and hidden unless both user coordinates are set and both hospital
     * coordinate strings are non-empty, in which case those strings must parse as doubles.
     */
    private void fillHospitalInfo(HospitalViewHolder2 holder, Hospital hospital) {
        holder.nameView.setText(hospital.getName());

        double distance = -1;
        if (latitude != null && longitude != null && !StringUtils.isEmpty(hospital.getLat()) && !StringUtils.isEmpty(hospital.getLng())) {
            distance = MapNavigator.distanceMeters(latitude, longitude, Double.parseDouble(hospital.getLat()), Double.parseDouble(hospital.getLng()));
        }

        if (distance < 0) {
            holder.distanceView.setVisibility(View.GONE);
        } else {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(NumberFormatUtils.formatDistance(distance));
        }

        if (!StringUtils.isEmpty(hospital.getAddress())) {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.addressView.setText(hospital.getAddress());
        } else {
            holder.addressLayout.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(hospital.getVaccinatedDateString())) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.dateView.setText(hospital.getVaccinatedDateString());
        } else {
            holder.dateLayout.setVisibility(View.GONE);
        }

        // Both views get the same hospital, which itemClickListener reads back.
        holder.actionButton.setTag(R.id.kl, hospital);
        holder.contentView.setTag(R.id.kl, hospital);
    }

    /**
     * The footer is a drawable footer showing string resource pu.
     */
    @Override
    protected LoadingFooterView createFooterView(ViewGroup parent) {
        return new ListFooterDrawableView(parent.getContext(), this, R.string.pu);
    }
}
