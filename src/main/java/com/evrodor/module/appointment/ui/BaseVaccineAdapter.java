/*
 * Displays a list of selectable vaccines and tracks which ones the user has picked. The selection
 * lives in selectedMap, keyed by vaccine id, and holds the exact object instance of each selected
 * vaccine. Each row gets one click listener when its holder is created. On a click, the listener
 * reads the vaccine that bindHolder stored in the row's tag, so a row must be bound before a click
 * can work. The click checks the lack rule and the capacity rule, lets a subclass release a
 * conflicting pick, updates the checkbox, tells the listener and logs analytics. Rebinds that
 * carry payloadKey only redraw the checkbox state.
 */
package com.evrodor.module.appointment.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.CheckBox;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseVaccineAdapter extends BaseRecyclerAdapter {

    /**
     * The value is the exact instance that was selected. Checks compare by reference, so a
     * different object with the same id does not count as selected.
     */
    protected Map<String, AppointmentOptionalVaccine> selectedMap = new HashMap<>();
    /**
     * When false, a click on a vaccine whose lack() is true is refused with a toast before the
     * selection changes.
     */
    protected boolean allowLack = true;


    private VaccineSelectListener listener;

    /**
     * Passed as the notifyItemChanged payload so bindHolderPayload redraws only the checkbox
     * instead of the whole row.
     */
    public final String payloadKey = "pay_loads_select";

    public BaseVaccineAdapter() {
        // The base adapter starts with no items. Subclasses supply them later through setItems.
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VaccineHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Every payload bind goes here. bindHolderPayload falls back to a full bind when the
        // payload is not payloadKey.
        bindHolderPayload((VaccineHolder) holder, position, payloads);
    }

    public void setListener(VaccineSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live map, not a copy, so a caller that changes it changes the adapter's
     * selection.
     */
    public Map<String, AppointmentOptionalVaccine> getSelectedMap() {
        return selectedMap;
    }

    public void setAllowLack(boolean allowLack) {
        this.allowLack = allowLack;
    }

    /**
     * Text placed before the preventable-disease text in bindHolder. It is empty here and
     * subclasses may override it.
     */
    protected String getTagPrefix() {
        return "";
    }

    public VaccineHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflateItemView(parent);
        final VaccineHolder holder = new VaccineHolder(itemView);
        // The checkbox ignores taps, so the row's click listener is the only place where selection
        // changes.
        holder.checkBox.setClickable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AppointmentOptionalVaccine vaccine = (AppointmentOptionalVaccine) v.getTag();

                AppointmentOptionalVaccine lastSelected = selectedMap.get(vaccine.getVccId());
                if (!allowLack && vaccine.lack()) {
                    ToastUtils.showToast("疫苗缺苗了，无法预约该疫苗");
                    return;
                }
                // A second tap on the same selected instance deselects it and reports its id as
                // changed.
                if (selectedMap.containsKey(vaccine.getVccId()) && lastSelected == vaccine) {
                    selectedMap.remove(vaccine.getVccId());
                    holder.checkBox.setChecked(false);
                    if (listener != null) {
                        listener.onVaccineCodeChanged(vaccine.getVccId());
                    }
                } else {
                    // A different instance with the same id is already selected. The subclass may
                    // release a pick in the same class; otherwise the old entry is dropped and
                    // every row is redrawn.
                    if (lastSelected != null && lastSelected != vaccine) {
                        AppointmentOptionalVaccine deselect = deselectSameClass(vaccine);
                        if (deselect != null && listener != null) {
                            listener.onVaccineCodeChanged(deselect.getVccId());
                        } else {
                            selectedMap.remove(vaccine.getVccId());
                            notifyDataSetChanged();
                        }
                    }
                    // This check runs before the add. In the base rule, with three vaccines
                    // selected a fourth is refused with a toast and the map is left as it was.
                    if (!canSelect(vaccine)) {
                        ToastUtils.showToast("最多只能选择三个疫苗~");
                        return;
                    }
                    // A subclass may release another pick from the same class, which turns this
                    // into a swap. The base version returns null, so nothing is released.
                    AppointmentOptionalVaccine deselect = deselectSameClass(vaccine);
                    if (deselect != null && listener != null) {
                        listener.onVaccineCodeChanged(deselect.getVccId());
                    }
                    //check vcc
                    selectedMap.put(vaccine.getVccId(), vaccine);
                    holder.checkBox.setChecked(true);
                    if (listener != null) {
                        listener.onVaccineSelected(vaccine);
                    }
                }
                // Analytics run on both the select and the deselect path, but not after an early
                // return.
                if (vaccine.isRecommend()) {
                    Analytics.onEvent("appointment_tuijianyimiao_c");
                }else {
                    Analytics.onEvent("appointment_qitayimiao_c");
                }
                if (!TextUtils.isEmpty(vaccine.getExplantion())) {
                    Analytics.trackEventWithValue("appointment_xuanzeyimiao_yimiaoxianyimiao_c", vaccine.getVccId());
                }
                // After every completed click, the listener receives the live values of the map.
                if (listener != null) {
                    listener.onVaccinesSelected(getSelectedMap().values());
                }
            }
        });
        return holder;
    }

    /**
     * Hook for subclasses: remove the selection that conflicts with the given vaccine and return
     * it, or return null. The base version never removes anything.
     */
    public AppointmentOptionalVaccine deselectSameClass(AppointmentOptionalVaccine vaccine) {
        return null;
    }

    /**
     * Full bind. It sets the tags that the click listener and bindHolderPayload rely on, then the
     * texts, the stock label and the fee icon, and finally the checkbox state.
     */
    public void bindHolder(VaccineHolder holder, int position) {
        AppointmentOptionalVaccine vVaccine = (AppointmentOptionalVaccine) getItem(position);

        holder.checkBox.setTag(vVaccine);
        holder.itemView.setTag(vVaccine);
        holder.titleView.setText(vVaccine.getVccName());
        holder.feeIcon.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(vVaccine.getDescr())) {
            holder.descrView.setText(vVaccine.getDescr());
            holder.descrView.setVisibility(View.VISIBLE);
        } else {
            holder.descrView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(vVaccine.getPreventableDiseases())) {
            holder.diseasesView.setText(getTagPrefix() + vVaccine.getPreventableDiseases());
            holder.diseasesView.setVisibility(View.VISIBLE);
        } else {
            holder.diseasesView.setVisibility(View.GONE);
        }

        // have() wins over lack(). When neither is true, the stock label is cleared and hidden.
        if (vVaccine.have()) {
            holder.stockView.setText("有苗");
            holder.stockView.setTextColor(holder.stockView.getResources().getColor(R.color.e0));
            holder.stockView.setVisibility(View.VISIBLE);
        } else if (vVaccine.lack()) {
            holder.stockView.setText("缺苗");
            holder.stockView.setTextColor(holder.stockView.getResources().getColor(R.color.df));
            holder.stockView.setVisibility(View.VISIBLE);
        } else {
            holder.stockView.setText("");
            holder.stockView.setVisibility(View.GONE);

        }
        // Fee types 1 and 2 each select their own icon. Any other value clears the image.
        if (vVaccine.getFeeType() == 1) {
            holder.feeIcon.setImageResource(R.drawable.oy);
        } else if (vVaccine.getFeeType() == 2) {
            holder.feeIcon.setImageResource(R.drawable.oz);
        } else {
            holder.feeIcon.setImageDrawable(null);
        }
        refreshCheck(holder, vVaccine);
    }

    public void bindHolderPayload(@NonNull BaseVaccineAdapter.VaccineHolder holder, int position, @NonNull List<Object> payloads) {
        // Only a first payload equal to payloadKey takes the light path. A null or empty payload
        // list, or any other value, falls back to the superclass bind.
        if (payloads == null || payloads.isEmpty() || !payloadKey.equals((String) payloads.get(0))) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        AppointmentOptionalVaccine vVaccine = (AppointmentOptionalVaccine) getItem(position);
        refreshCheck(holder, vVaccine);
    }

    /**
     * Matches by reference, not by equals. Returns -1 for null or for an item that is not in the
     * list. ClassVaccineAdapter uses it to find the row of a vaccine it deselects.
     */
    public int indexOfItem(AppointmentOptionalVaccine item) {
        if (item == null) {
            return -1;
        }
        List<AppointmentOptionalVaccine> dataList = getItems();
        for (int i = 0; i < dataList.size(); ++i) {
            AppointmentOptionalVaccine temp = dataList.get(i);
            if (item == temp) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Base capacity rule: with 2 vaccines selected it returns true, with 3 it returns false.
     */
    protected boolean canSelect(AppointmentOptionalVaccine vaccine) {
        return selectedMap.size() < 3;
    }

    protected View inflateItemView(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.je, parent, false);
        return itemView;
    }


    /**
     * Looks up the row's child views once when the holder is created, so binds do no view lookups.
     */
    public static class VaccineHolder extends GenericHolder {

        CheckBox checkBox;
        TextView titleView;
        ImageView feeIcon;
        TextView stockView;
        TextView descrView;
        TextView diseasesView;
        LinearLayout container;
        TextView manufacturerView;

        public VaccineHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.xp);
            checkBox = (CheckBox) itemView.findViewById(R.id.a7o);
            titleView = (TextView) itemView.findViewById(com.umeng.R.id.title);
            feeIcon = (ImageView) itemView.findViewById(R.id.pn);
            stockView = (TextView) itemView.findViewById(R.id.vx);
            descrView = (TextView) itemView.findViewById(R.id.la);
            diseasesView = (TextView) itemView.findViewById(R.id.a4v);
            manufacturerView = (TextView) itemView.findViewById(R.id.akc);
        }
    }

    /**
     * The box is checked only when the map holds this exact instance under its id. It uses the
     * immediate setter, unlike setChecked in the click path.
     */
    private void refreshCheck(BaseVaccineAdapter.VaccineHolder holder, AppointmentOptionalVaccine vVaccine) {
        AppointmentOptionalVaccine selected = selectedMap.get(vVaccine.getVccId());
        if (selectedMap.containsKey(vVaccine.getVccId()) && selected == vVaccine) {
            holder.checkBox.setCheckedImmediately(true);
        } else {
            holder.checkBox.setCheckedImmediately(false);
        }
    }
}
