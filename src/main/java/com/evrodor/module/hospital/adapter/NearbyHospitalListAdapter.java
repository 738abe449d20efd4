/*
 * Binds Hospital objects into a RecyclerView through BaseListAdapter, filling the header
 * (bindHeader) and list rows (getItem) with the same fillHospitalInfo routine. Holders from
 * createViewHolder use layout mj and those from onCreateViewHolder use layout m5, but both wire
 * the content view to the click listener and the action button to the action listener. Each
 * listener reads the Hospital stored under tag kl on the tapped view, so taps on recycled holders
 * match the row shown. The caller's latitude and longitude drive the distance text.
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

public class NearbyHospitalListAdapter extends BaseListAdapter {

    /**
     * Called for taps on a row's content view with that row's Hospital.
     */
    public interface OnHospitalClickListener {
        void onHospitalClick(Hospital hospital);
    }

    /**
     * Called for taps on a row's action button with that row's Hospital.
     */
    public interface OnHospitalActionListener {
        void onHospitalAction(Hospital hospital);
    }

    private OnHospitalClickListener clickListener;
    private OnHospitalActionListener actionListener;

    /**
     * User position; a null in either hides the distance on every row.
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
     * More data is offered only according to the setShowFooter flag; the list is not consulted.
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
     * viewType is ignored; every holder made here uses layout m5 with the same listeners as
     * createNormalHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFooterHolder(parent, viewType);
    }

    /**
     * Every holder is cast to HospitalViewHolder2 and filled from getItem(position), which must be
     * a Hospital.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HospitalViewHolder2) holder, position);
    }

    public void setOnHospitalClickListener(OnHospitalClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnHospitalActionListener(OnHospitalActionListener listener) {
        this.actionListener = listener;
    }


    /**
     * Load-more is enabled only while a header object exists.
     */
    @Override
    public boolean isLoadMoreEnabled() {
        return header != null;
    }

    public HospitalViewHolder2 createNormalHolder(ViewGroup parent) {
        View convertView = inflate(R.layout.mj, parent);
        HospitalViewHolder2 holder = new HospitalViewHolder2(convertView);
        holder.contentView.setOnClickListener(contentClickListener);
        holder.actionButton.setOnClickListener(actionButtonClickListener);
        return holder;
    }

    @NonNull
    public HospitalViewHolder2 createFooterHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = inflate(R.layout.m5, parent);
        HospitalViewHolder2 holder = new HospitalViewHolder2(convertView);
        holder.contentView.setOnClickListener(contentClickListener);
        holder.actionButton.setOnClickListener(actionButtonClickListener);
        return holder;
    }

    public void bindViewHolder(@NonNull HospitalViewHolder2 holder, int position) {
        Hospital hospital = (Hospital) getItem(position);
        fillHospitalInfo(holder, hospital);
    }

    /**
     * With no listener set or a tag that is not a Hospital, the tap is dropped.
     */
    private final View.OnClickListener contentClickListener = new View.OnClickListener() {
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

    private final View.OnClickListener actionButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                Object tag = v.getTag(R.id.kl);
                if (tag instanceof Hospital) {
                    actionListener.onHospitalAction((Hospital) tag);
                }
            }
        }
    };

    /**
     * Empty fields hide their view or layout, so a reused holder never keeps another hospital's
     * text; e.g. with user coordinates set and hospital lat "30.5", lng "114.3", the
     * distanceMeters result is formatted and shown, but with an empty lng the value stays -1 and
     * the view is hidden.
     */
    private void fillHospitalInfo(HospitalViewHolder2 holder, Hospital hospital) {
        holder.nameView.setText(hospital.getName());

        double distance = -1;
        // Non-empty coordinate strings must parse as doubles, or parseDouble throws
        // NumberFormatException.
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

        // These tags are what both click listeners read; they are rewritten on every bind.
        holder.actionButton.setTag(R.id.kl, hospital);
        holder.contentView.setTag(R.id.kl, hospital);
    }

    /**
     * The footer is a drawable footer showing string resource pv.
     */
    @Override
    protected LoadingFooterView createFooterView(ViewGroup parent) {
        return new ListFooterDrawableView(parent.getContext(), this, R.string.pv);
    }
}
