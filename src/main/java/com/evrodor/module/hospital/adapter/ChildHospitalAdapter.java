/*
 * Binds a hospital list for one child in two row styles. The hospitals block uses
 * HospitalViewHolder and the paged rows use HospitalInfoHolder, and both mark the hospital whose
 * id matches the child's child-care hospital id. bindChild sets childId and hospitalId and
 * redraws; onBindViewHolder reads them, with location from the base class, to pick the status
 * badge and distance text. Tapping a row opens hospital detail for childId with the Hospital
 * stored under R.id.kl. Tapping an unmarked status button goes to the base itemClickListener.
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

public class ChildHospitalAdapter extends BaseHospitalAdapter {


    @Override
    public void bindChild(Child user) {
        // A null child resets both ids to -1, so no row is marked and detail screens receive
        // childId -1.
        if (user == null) {
            this.childId = -1L;
            this.hospitalId = -1L;
        } else {
            this.childId = user.getId();
            if (user.getChildCareHospitalId() != null) {
                this.hospitalId = user.getChildCareHospitalId();
            } else {
                this.hospitalId = -1L;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types come from the base getItemViewType: 0 for the hospitals block, 1 for the paged
        // rows.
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
     * Both click handlers read the Hospital that onBindViewHolder stores on the row under R.id.kl
     * and open the same detail screen.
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
        AccountManager.getInstance().getUser().getChild(childId);
        // Positions below hsCount index hospitals directly; later positions are shifted, so with 3
        // hospitals position 5 binds items[2].
        if (position < hsCount) {
            Hospital hospital = hospitals.get(position);
            HospitalViewHolder hospitalHolder = (HospitalViewHolder) holder;
            hospitalHolder.nameText.setText(hospital.getName());

            // Text, drawable, colour and listener are set in both branches because a recycled
            // holder keeps them from the row it showed before.
            if (hospitalId != null && hospitalId.equals(hospital.getId())) {
                hospitalHolder.statusButton.setText(R.string.kg);
                Drawable drawable = hospitalHolder.statusButton.getResources().getDrawable(R.drawable.kr);
                if (drawable != null) {
                    // setCompoundDrawables draws nothing without bounds, so the drawable is first
                    // sized to its intrinsic width and height.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                hospitalHolder.statusButton.setCompoundDrawables(drawable, null, null, null);
                hospitalHolder.statusButton.setRectColor(hospitalHolder.statusButton.getResources().getColor(R.color.e1));
                hospitalHolder.statusButton.setOnClickListener(null);
            } else {
                hospitalHolder.statusButton.setText(R.string.oj);
                hospitalHolder.statusButton.setCompoundDrawables(null, null, null, null);
                hospitalHolder.statusButton.setRectColor(hospitalHolder.statusButton.getResources().getColor(R.color.e0));
                // The plain tag feeds the base itemClickListener, which hands this hospital to the
                // OnHospitalClickListener.
                hospitalHolder.statusButton.setTag(hospital);
                hospitalHolder.statusButton.setVisibility(View.VISIBLE);
                hospitalHolder.statusButton.setOnClickListener(itemClickListener);
            }
            // -1 means unknown and hides the distance text. It stays -1 without a location or with
            // an empty lat or lng, and a non-numeric coordinate string makes parseDouble throw
            // NumberFormatException.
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
            // Keyed tag read back by onHospitalTagClicked when the row is tapped.
            holder.itemView.setTag(R.id.kl, hospital);
        } else {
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

            // Same marking rules as the hospitals block: the matching hospital gets the kg text,
            // kr drawable and e1 colour with no click handler, and others get oj, e0 and the
            // shared click handler.
            if (hospitalId != null && hospitalId.equals(hospital.getId())) {
                infoHolder.badgeView.setVisibility(View.VISIBLE);
                infoHolder.badgeView.setText(R.string.kg);
                Drawable drawable = infoHolder.badgeView.getResources().getDrawable(R.drawable.kr);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                infoHolder.badgeView.setCompoundDrawables(drawable, null, null, null);
                infoHolder.badgeView.setRectColor(infoHolder.badgeView.getResources().getColor(R.color.e1));
                infoHolder.badgeView.setOnClickListener(null);
            } else {
                infoHolder.badgeView.setText(R.string.oj);
                infoHolder.badgeView.setCompoundDrawables(null, null, null, null);
                infoHolder.badgeView.setRectColor(infoHolder.badgeView.getResources().getColor(R.color.e0));
                infoHolder.badgeView.setTag(hospital);
                infoHolder.badgeView.setVisibility(View.VISIBLE);
                infoHolder.badgeView.setOnClickListener(itemClickListener);
            }

            infoHolder.titleView.setText(hospital.getName());

            String vaccinatedDateString = hospital.getVaccinatedDateString();
            // Null or empty date hides the arrow and clears the timeView text.
            if (!TextUtils.isEmpty(vaccinatedDateString)) {
                infoHolder.arrowView.setVisibility(View.VISIBLE);
                infoHolder.timeView.setText(vaccinatedDateString);
            } else {
                infoHolder.arrowView.setVisibility(View.GONE);
                infoHolder.timeView.setText("");
            }
            // Computed as in the hospitals block, but the result is shown in dateView.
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
