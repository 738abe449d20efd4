/*
 * Binds hospital entries into a RecyclerView through BaseListAdapter using two item shapes: a
 * header filled from a Hospital by bindHeader, and list rows filled from AppointmentSearchHospital
 * items fetched with getItem. Holders from createViewHolder inflate layout mj and send taps to the
 * Hospital listeners, which always receive the header object. Holders from onCreateViewHolder
 * inflate layout m5 and send taps to the appointment listeners, which read the row stored under
 * tag kl. The latitude and longitude set by the caller are shared by both binders, and must be set
 * before binding for any distance to appear.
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
import com.evrodor.module.base.model.vo.AppointmentSearchHospital;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.hospital.widget.ListFooterDrawableView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class AppointmentHospitalListAdapter extends BaseListAdapter {

    /**
     * Callbacks for the header views; each is handed the adapter's header object cast to Hospital,
     * not a value read from a view tag.
     */
    public interface OnHospitalClickListener {
        void onHospitalClick(Hospital hospital);
    }

    public interface OnHospitalActionListener {
        void onHospitalAction(Hospital hospital);
    }

    private OnHospitalClickListener clickListener;
    private OnHospitalActionListener actionListener;

    /**
     * Callbacks for list rows; each is handed the AppointmentSearchHospital stored under tag kl on
     * the tapped view.
     */
    public interface OnAppointmentHospitalClickListener {
        void onAppointmentHospitalClick(AppointmentSearchHospital hospital);
    }

    public interface OnAppointmentHospitalActionListener {
        void onAppointmentHospitalAction(AppointmentSearchHospital hospital);
    }

    private OnAppointmentHospitalClickListener appointmentClickListener;
    private OnAppointmentHospitalActionListener appointmentActionListener;

    /**
     * User position; both must be non-null for a distance to be computed, and a null in either
     * hides the distance view on every row.
     */
    private Double latitude;
    private Double longitude;

    /**
     * The casts expect a HospitalViewHolder2 holder and a Hospital as data; any other type throws
     * ClassCastException.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object data) {
        bindItem((HospitalViewHolder2) holder, (Hospital) data);
    }

    /**
     * Each optional field hides its own view or layout when empty, so a rebound holder never keeps
     * text from an earlier hospital.
     */
    public void bindItem(HospitalViewHolder2 holder, Hospital hospital) {
        holder.nameView.setText(hospital.getName());

        // -1 means no distance and stays when the user position or either coordinate string is
        // missing, e.g. lat "31.2" with an empty lng keeps -1 and hides the view; non-empty
        // strings must parse as doubles or parseDouble throws NumberFormatException.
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

        // Stores the bound hospital under key kl on both clickable views, overwritten on every
        // bind because holders are reused.
        holder.actionButton.setTag(R.id.kl, hospital);
        holder.contentView.setTag(R.id.kl, hospital);
    }

    /**
     * More data is offered only according to the flag from setShowFooter; the list argument is not
     * consulted.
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

    /**
     * Holders made here use layout mj and route taps to the Hospital listeners.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createNormalHolder(parent);
    }

    /**
     * viewType is ignored, so every holder made here inflates layout m5 and is wired to the
     * appointment listeners.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFooterHolder(parent, viewType);
    }

    /**
     * Every holder is cast to HospitalViewHolder2 and bound as the AppointmentSearchHospital at
     * this position.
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

    public void setOnAppointmentHospitalClickListener(OnAppointmentHospitalClickListener listener) {
        this.appointmentClickListener = listener;
    }

    public void setOnAppointmentHospitalActionListener(OnAppointmentHospitalActionListener listener) {
        this.appointmentActionListener = listener;
    }

    /**
     * Load-more is enabled only while a header object is present.
     */
    @Override
    public boolean isLoadMoreEnabled() {
        return header != null;
    }

    public HospitalViewHolder2 createNormalHolder(ViewGroup parent) {
        View convertView = inflate(R.layout.mj, parent);
        HospitalViewHolder2 holder = new HospitalViewHolder2(convertView);
        holder.contentView.setOnClickListener(contentClickListener);
        holder.actionButton.setOnClickListener(actionClickListener);
        return holder;
    }

    @NonNull
    public HospitalViewHolder2 createFooterHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = inflate(R.layout.m5, parent);
        HospitalViewHolder2 holder = new HospitalViewHolder2(convertView);
        holder.contentView.setOnClickListener(appointmentContentClickListener);
        holder.actionButton.setOnClickListener(appointmentActionClickListener);
        return holder;
    }

    /**
     * The item at position must be an AppointmentSearchHospital; here the distance needs only the
     * user position, since the row's lat and lng fields are read directly with no emptiness check.
     */
    public void bindViewHolder(@NonNull HospitalViewHolder2 holder, int position) {
        AppointmentSearchHospital hospital = (AppointmentSearchHospital) getItem(position);

        holder.nameView.setText(hospital.name);

        double distance = -1;
        if (latitude != null && longitude != null) {
            distance = MapNavigator.distanceMeters(latitude, longitude, hospital.lat, hospital.lng);
        }

        if (distance < 0) {
            holder.distanceView.setVisibility(View.GONE);
        } else {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(NumberFormatUtils.formatDistance(distance));
        }

        if (!StringUtils.isEmpty(hospital.address)) {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.addressView.setText(hospital.address);
        } else {
            holder.addressLayout.setVisibility(View.GONE);
        }
        // The working-days text comes from Hospital.getWorkDateString with false as its second
        // argument; an empty result hides the date layout.
        String workDateString = Hospital.getWorkDateString(hospital.workingDays, false);
        if (!StringUtils.isEmpty(workDateString)) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.dateView.setText(workDateString);
        } else {
            holder.dateLayout.setVisibility(View.GONE);
        }

        // Both views carry the row under kl so the appointment click listeners can hand it back;
        // rewritten each bind because holders are reused.
        holder.actionButton.setTag(R.id.kl, hospital);
        holder.contentView.setTag(R.id.kl, hospital);


        // Color e0 is used only when a setting exists and its isSwitch equals 1; a null setting or
        // any other value, such as 0, gives color c7.
        if (hospital.setting != null && hospital.setting.isSwitch == 1) {
            holder.actionButton.setRectColor(holder.itemView.getResources().getColor(R.color.e0));
        } else {
            holder.actionButton.setRectColor(holder.itemView.getResources().getColor(R.color.c7));
        }
    }

    /**
     * The footer is a drawable footer showing string resource l1.
     */
    @Override
    protected LoadingFooterView createFooterView(ViewGroup parent) {
        return new ListFooterDrawableView(parent.getContext(), this, R.string.l1);
    }

    /**
     * Ignores the tapped view and reports the header object, so every tap on these holders yields
     * the same Hospital.
     */
    private final View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onHospitalClick((Hospital) header);
            }
        }
    };

    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                actionListener.onHospitalAction((Hospital) header);
            }
        }
    };

    /**
     * Reads the row from the tapped view's kl tag; with no listener set or a tag of another type
     * the tap does nothing.
     */
    private final View.OnClickListener appointmentContentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (appointmentClickListener != null) {
                Object tag = v.getTag(R.id.kl);
                if (tag instanceof AppointmentSearchHospital) {
                    appointmentClickListener.onAppointmentHospitalClick((AppointmentSearchHospital) tag);
                }
            }
        }
    };

    private final View.OnClickListener appointmentActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (appointmentActionListener != null) {
                Object tag = v.getTag(R.id.kl);
                if (tag instanceof AppointmentSearchHospital) {
                    appointmentActionListener.onAppointmentHospitalAction((AppointmentSearchHospital) tag);
                }
            }
        }
    };
}
