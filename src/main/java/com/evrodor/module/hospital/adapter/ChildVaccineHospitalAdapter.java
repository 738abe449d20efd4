/*
 * Binds a hospital list for one child's vaccination choice, laid out like ChildHospitalAdapter:
 * the hospitals block uses HospitalViewHolder rows and the paged rows use HospitalInfoHolder rows.
 * bindChild takes the marked hospital from the child's hospital id. onBindViewHolder also looks
 * the child up in AccountManager by childId; when that child is synchronized, it hides the status
 * button on unmarked rows and removes its listener. Row taps open hospital detail with the
 * Hospital under R.id.kl, and status button taps go to the base itemClickListener.
 */
package com.evrodor.module.hospital.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.camera.MapNavigator;
import com.evrodor.yeemiao.R;

public class ChildVaccineHospitalAdapter extends BaseHospitalAdapter {

    @Override
    public void bindChild(Child user) {
        // With no child both ids drop to -1: no row is marked and detail screens receive childId
        // -1.
        if (user == null) {
            this.childId = -1L;
            this.hospitalId = -1L;
        } else {
            this.childId = user.getId();
            if (user.getHospitalId() != null) {
                this.hospitalId = user.getHospitalId();
            } else {
                this.hospitalId = -1L;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType 0 is a row of the hospitals block and 1 a paged row, following the base
        // getItemViewType.
        switch (viewType) {
            case 0:
                View hospitalTagView = inflate(R.layout.io, parent);
                viewHolder = new HospitalViewHolder(hospitalTagView);
                hospitalTagView.setOnClickListener(v -> onHospitalTagClicked(v));
                break;
            case 1:
                View retryView = inflate(R.layout.ql, parent);
                viewHolder = new HospitalInfoHolder(retryView);
                retryView.setOnClickListener(v -> onRetryClick(v));
                break;
        }
        return viewHolder;
    }

    /**
     * Both handlers open detail for the Hospital stored on the row under R.id.kl, passing the
     * childId current at tap time.
     */
    private void onHospitalTagClicked(@NonNull View view) {
        Hospital hospital = (Hospital) view.getTag(R.id.kl);
        HospitalRouter.openHospitalDetail(view.getContext(), childId, hospital, false);
    }

    private void onRetryClick(@NonNull View view) {
        Hospital hospital = (Hospital) view.getTag(R.id.kl);
        HospitalRouter.openHospitalDetail(view.getContext(), childId, hospital, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int hsCount = hospitals != null ? hospitals.size() : 0;
        // Looked up once per bind; a null result counts as not synchronized, which keeps unmarked
        // status buttons visible and clickable.
        Child user = AccountManager.getInstance().getUser().getChild(childId);
        // Example: with 2 hospitals, positions 0 and 1 bind from hospitals and position 4 binds
        // items[2].
        if (position < hsCount) {
            Hospital hospital = hospitals.get(position);
            HospitalViewHolder hospitalHolder = (HospitalViewHolder) holder;
            hospitalHolder.nameText.setText(hospital.getName());

            if (hospitalId != null && hospitalId.equals(hospital.getId())) {
                // Visibility is reset here because a recycled holder may come from an unmarked row
                // whose button was hidden for a synchronized child.
                hospitalHolder.statusButton.setVisibility(View.VISIBLE);
                hospitalHolder.statusButton.setText(R.string.kq);

                Drawable drawable = hospitalHolder.statusButton.getResources().getDrawable(R.drawable.kr);
                // Bounds must be set before setCompoundDrawables, which does not size the drawable
                // itself.
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                hospitalHolder.statusButton.setCompoundDrawables(drawable, null, null, null);
                hospitalHolder.statusButton.setRectColor(hospitalHolder.statusButton.getResources().getColor(R.color.e1));
                hospitalHolder.statusButton.setOnClickListener(null);
            } else {
                hospitalHolder.statusButton.setText(R.string.op);
                hospitalHolder.statusButton.setCompoundDrawables(null, null, null, null);
                hospitalHolder.statusButton.setRectColor(hospitalHolder.statusButton.getResources().getColor(R.color.e0));
                hospitalHolder.statusButton.setTag(hospital);
                // A synchronized child gets no way to pick another hospital from this row, since
                // the button is hidden and its listener removed; otherwise a tap reaches
                // OnHospitalClickListener with this hospital.
                if (user != null && user.isSynchronized()) {
                    hospitalHolder.statusButton.setVisibility(View.GONE);
                    hospitalHolder.statusButton.setOnClickListener(null);
                } else {
                    hospitalHolder.statusButton.setVisibility(View.VISIBLE);
                    hospitalHolder.statusButton.setOnClickListener(itemClickListener);
                }
            }
            // -1 stands for unknown and hides distanceText. It is replaced only when a location
            // and both coordinates are present, and parseDouble throws NumberFormatException for a
            // non-numeric coordinate.
            double distance = -1;
            if (location != null && !TextUtils.isEmpty(hospital.getLat()) && !TextUtils.isEmpty(hospital.getLng())) {
                distance = MapNavigator.distanceMeters(location.latitude, location.longitude, Double.parseDouble(hospital.getLat()), Double.parseDouble(hospital.getLng()));
            }
            if (distance < 0) {
                hospitalHolder.distanceText.setVisibility(View.GONE);
            } else {
                hospitalHolder.distanceText.setVisibility(View.VISIBLE);
                hospitalHolder.distanceText.setText(NumberFormatUtils.formatDistance(distance));
            }
            // Keyed tag read back by onHospitalTagClicked on a row tap.
            holder.itemView.setTag(R.id.kl, hospital);
        } else {
            // Paged rows index items after the hospitals block, hence position minus hsCount.
            Hospital hospital = items.get(position - hsCount);
            HospitalInfoHolder infoHolder = (HospitalInfoHolder) holder;
            // Only null hides the divider; any non-null address, even an empty one, shows it with
            // the address as subtitle.
            if (hospital.getAddress() != null) {
                infoHolder.dividerView.setVisibility(View.VISIBLE);
                infoHolder.subtitleView.setText(hospital.getAddress());
            } else {
                infoHolder.dividerView.setVisibility(View.GONE);
            }

            // Marked and unmarked paged rows follow the same rules as the hospitals block,
            // including the synchronized check, with badgeView in place of statusButton.
            if (hospitalId != null && hospitalId.equals(hospital.getId())) {
                infoHolder.badgeView.setVisibility(View.VISIBLE);
                infoHolder.badgeView.setText(R.string.kq);

                Drawable drawable = infoHolder.badgeView.getResources().getDrawable(R.drawable.kr);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                infoHolder.badgeView.setCompoundDrawables(drawable, null, null, null);
                infoHolder.badgeView.setRectColor(infoHolder.badgeView.getResources().getColor(R.color.e1));
                infoHolder.badgeView.setOnClickListener(null);
            } else {
                infoHolder.badgeView.setText(R.string.op);
                infoHolder.badgeView.setCompoundDrawables(null, null, null, null);
                infoHolder.badgeView.setRectColor(infoHolder.badgeView.getResources().getColor(R.color.e0));
                infoHolder.badgeView.setTag(hospital);
                if (user != null && user.isSynchronized()) {
                    infoHolder.badgeView.setVisibility(View.GONE);
                    infoHolder.badgeView.setOnClickListener(null);
                } else {
                    infoHolder.badgeView.setVisibility(View.VISIBLE);
                    infoHolder.badgeView.setOnClickListener(itemClickListener);
                }
            }

            infoHolder.titleView.setText(hospital.getName());

            String vaccinatedDateString = hospital.getVaccinatedDateString();
            // A null or empty date hides the arrow and blanks timeView, so a recycled row shows no
            // stale date.
            if (!TextUtils.isEmpty(vaccinatedDateString)) {
                infoHolder.arrowView.setVisibility(View.VISIBLE);
                infoHolder.timeView.setText(vaccinatedDateString);
            } else {
                infoHolder.arrowView.setVisibility(View.GONE);
                infoHolder.timeView.setText("");
            }
            // The paged row's distance is shown in dateView, which is hidden while the value stays
            // -1.
            double distance = -1;
            if (location != null && !TextUtils.isEmpty(hospital.getLat()) && !TextUtils.isEmpty(hospital.getLng())) {
                distance = MapNavigator.distanceMeters(location.latitude, location.longitude, Double.parseDouble(hospital.getLat()), Double.parseDouble(hospital.getLng()));
            }
            if (distance < 0) {
                infoHolder.dateView.setVisibility(View.GONE);
            } else {
                infoHolder.dateView.setVisibility(View.VISIBLE);
                infoHolder.dateView.setText(NumberFormatUtils.formatDistance(distance));
            }
            holder.itemView.setTag(R.id.kl, hospital);
        }
    }
}
