/*
 * Builds a collapsible two-level list. Each class has a header row, and when the class is expanded
 * its vaccine rows follow the header. The constructor copies each inventory entry into an
 * AppointmentOptionalVaccine, keeps each class's list in classVaccines, and at first shows only
 * the headers. Tapping a header inserts or removes that stored list in the adapter's items.
 * Because the same instances are reinserted each time, the base adapter's reference-based
 * selection survives collapse and expand. Selection allows at most one vaccine per class, and the
 * three-item cap lets a new pick through when it replaces one in a class that is already selected.
 */
package com.evrodor.module.appointment.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.ClassVaccine;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.hospital.tips.TipUtils;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassVaccineAdapter extends BaseVaccineAdapter {

    public static final int TYPE_CLASS = 0;
    public static final int TYPE_VACCINE = 1;

    /**
     * Maps class id to its vaccine rows. Built once; expandClass and collapseClass reuse these
     * same instances.
     */
    private HashMap<String, List<AppointmentOptionalVaccine>> classVaccines = new HashMap<>();

    public ClassVaccineAdapter(List<ClassVaccine> classVaccines) {
        super();
        List<AppointmentOptionalVaccine> dataArray = new ArrayList<>();
        if (classVaccines != null) {
            for (ClassVaccine classVaccine : classVaccines) {
                // A class whose vccs is null is skipped entirely and gets no header.
                if (classVaccine.vccs != null) {

                    // A header row is flagged with setClass(true) and carries the class name in
                    // vccName. getItemViewType uses the flag to tell it apart from vaccine rows.
                    AppointmentOptionalVaccine headerVailVaccine = new AppointmentOptionalVaccine();
                    headerVailVaccine.setClass(true);
                    headerVailVaccine.setVccName(classVaccine.clsName);
                    headerVailVaccine.setClsId(classVaccine.clsId);
                    dataArray.add(headerVailVaccine);
                    List<AppointmentOptionalVaccine> singleClassVaccines = new ArrayList<>();
                    for (VaccineInventory vaccine : classVaccine.vccs) {
                        AppointmentOptionalVaccine vailVaccine = new AppointmentOptionalVaccine();
                        vailVaccine.setVccId(vaccine.getVccId());
                        vailVaccine.setVccName(vaccine.getVccName());
                        vailVaccine.setStatus(vaccine.getStatus());
                        vailVaccine.setFeeType(vaccine.getFeeType());
                        vailVaccine.setClsType(vaccine.getClsType());
                        vailVaccine.setClsId(classVaccine.clsId);
                        vailVaccine.setManufacturerName(vaccine.getManufacturerName());
                        vailVaccine.setSpecification(vaccine.getSpecification());
                        vailVaccine.setStock(vaccine.getStock());
                        vailVaccine.setManufacturerNumber(vaccine.getManufacturerNumber());
                        vailVaccine.setPreventableDiseases(vaccine.getPreventableDiseases());
                        vailVaccine.setClass(false);
                        vailVaccine.setOnlineStockId(vaccine.getOnlineStockId());
                        vailVaccine.setDescr(vaccine.getDescr());
                        vailVaccine.setExplantion(vaccine.getExplantion());
                        singleClassVaccines.add(vailVaccine);
                    }
                    // If two classes share a clsId, the later list replaces the earlier one here,
                    // while both headers stay in the list.
                    this.classVaccines.put(classVaccine.clsId, singleClassVaccines);
                }
            }
        }
        // Only the headers go into the list. Vaccines appear after expandClass. Null or empty
        // input gives an empty list.
        setItems(dataArray);
    }

    @Override
    public int getItemViewType(int position) {
        AppointmentOptionalVaccine vailVaccine = (AppointmentOptionalVaccine) getItem(position);
        if (vailVaccine.isClass()) {
            return TYPE_CLASS;
        }
        return TYPE_VACCINE;
    }

    @Override
    public VaccineHolder createHolder(ViewGroup parent, int viewType) {
        // Headers get their own layout and a ClassHolder. Vaccine rows use the base holder, which
        // has the selection click listener.
        if (viewType == TYPE_CLASS) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jb, parent, false);
            return new ClassHolder(itemView);
        }
        return super.createHolder(parent, viewType);

    }

    @Override
    protected String getTagPrefix() {
        return "作用";
    }

    /**
     * Extends VaccineHolder so the base adapter's casts in onBindViewHolder accept it.
     */
    public static class ClassHolder extends VaccineHolder {

        public TextView titleView2;
        private ImageView iconView;

        ClassHolder(View itemView) {
            super(itemView);
            titleView2 = (TextView) itemView.findViewById(R.id.a0s);
            iconView = (ImageView) itemView.findViewById(R.id.ui);
        }

    }

    @Override
    public void bindHolder(final VaccineHolder holder, int position) {
        final AppointmentOptionalVaccine vaccine = (AppointmentOptionalVaccine) getItem(position);
        int type = getItemViewType(position);
        if (type == TYPE_CLASS) {
            ClassHolder classHolder = (ClassHolder) holder;
            classHolder.titleView2.setText(vaccine.getVccName());
            // Expands or collapses based on the current flag, then flips the flag. Both paths
            // notify the header row. That only schedules a rebind, so the rebind happens after the
            // flag has flipped and picks the matching icon.
            classHolder.titleView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vaccine.isShowFlag()) {
                        collapseClass(vaccine.getClsId());
                    } else {
                        expandClass(vaccine.getClsId());
                    }
                    vaccine.setShowFlag(!vaccine.isShowFlag());
                }
            });
            if (vaccine.isShowFlag()) {
                classHolder.iconView.setImageResource(R.drawable.l2);
            } else {
                classHolder.iconView.setImageResource(R.drawable.l3);
            }
        } else {
            super.bindHolder(holder, position);
            // Runs after super.bindHolder, so TipUtils applies its stock and title styling last,
            // using the stock, the status and allowLack.
            TipUtils.setCountColors(holder.stockView, holder.titleView, vaccine.getStock(), vaccine.getStatus(),allowLack);

            final boolean hasMedicine = !TextUtils.isEmpty(vaccine.getExplantion());

            // Also runs after the base bind, so what it writes to titleView comes after the plain
            // name set there.
            TipUtils.showHospitalText(holder.titleView.getContext(), holder.titleView, vaccine.getVccId(), vaccine.getVccName(), vaccine.getSpecification(), vaccine.getFeeType(), hasMedicine, vaccine.getExplantion());


            // Vaccine rows with a manufacturer name show it with a label prefix; otherwise the
            // view is hidden.
            if (!TextUtils.isEmpty(vaccine.getManufacturerName())) {
                holder.manufacturerView.setVisibility(View.VISIBLE);
                holder.manufacturerView.setText("厂商：" + vaccine.getManufacturerName());
            }else {
                holder.manufacturerView.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public AppointmentOptionalVaccine deselectSameClass(AppointmentOptionalVaccine vaccine) {
        // There is at most one selection per class, so the first match is the one to release.
        // Returning right after remove stops the loop from iterating the map after it has changed.
        for (Map.Entry<String, AppointmentOptionalVaccine> entry : selectedMap.entrySet()) {
            AppointmentOptionalVaccine selectedVaccine = entry.getValue();
            if (selectedVaccine.getClsId().equals(vaccine.getClsId())) {
                selectedMap.remove(selectedVaccine.getVccId());
                // A partial rebind with payloadKey unchecks the released row without rebinding the
                // whole row.
                notifyItemChanged(indexOfItem(selectedVaccine), payloadKey);
                return selectedVaccine;
            }
        }
        return null;
    }

    @Override
    protected boolean canSelect(AppointmentOptionalVaccine vaccine) {
        // Example: three vaccines are selected, from classes A, B and C. A new A vaccine is
        // allowed because deselectSameClass will release the old A pick, but a D vaccine is
        // refused.
        if (selectedMap.size() >= 3) {
            boolean hasClass = false;
            for (AppointmentOptionalVaccine selectedVaccine : selectedMap.values()) {
                if (selectedVaccine.getClsId().equals(vaccine.getClsId())) {
                    hasClass = true;
                    break;
                }
            }
            return hasClass;
        }
        return true;
    }

    @Override
    protected View inflateItemView(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ja, parent, false);
        return itemView;
    }

    /**
     * Does the same as a header tap, but sets the icon directly instead of waiting for a rebind.
     */
    public void toggleClass(int position, ImageView iconView) {
        AppointmentOptionalVaccine vaccine = (AppointmentOptionalVaccine) getItem(position);
        if (vaccine.isShowFlag()) {
            collapseClass(vaccine.getClsId());
            iconView.setImageResource(R.drawable.l3);
        } else {
            expandClass(vaccine.getClsId());
            iconView.setImageResource(R.drawable.l2);
        }
        vaccine.setShowFlag(!vaccine.isShowFlag());
    }

    private void expandClass(String classId) {
        // The first row with this clsId is the header, because a class's vaccines always follow
        // its header. The stored list is inserted right after it, and both the header and the
        // inserted range are notified.
        List<AppointmentOptionalVaccine> addVaccineList = classVaccines.get(classId);
        List<AppointmentOptionalVaccine> dataArray = getItems();
        for (int i = 0; i < dataArray.size(); ++i) {
            AppointmentOptionalVaccine vaccine = dataArray.get(i);
            if (!vaccine.getClsId().equals(classId)) {
                continue;
            }
            int insertIndex = i + 1;
            dataArray.addAll(insertIndex, addVaccineList);
            notifyItemChanged(i);
            notifyItemRangeInserted(insertIndex, addVaccineList.size());
            break;
        }
    }

    private void collapseClass(String classId) {
        List<AppointmentOptionalVaccine> removeVaccineList = classVaccines.get(classId);
        List<AppointmentOptionalVaccine> dataArray = getItems();
        for (int i = 0; i < dataArray.size(); ++i) {
            AppointmentOptionalVaccine vaccine = dataArray.get(i);
            if (!vaccine.getClsId().equals(classId)) {
                continue;
            }
            // Removes the stored rows and reports them as a range that starts just after the
            // header, where expandClass placed them.
            dataArray.removeAll(removeVaccineList);
            notifyItemChanged(i);
            notifyItemRangeRemoved(i + 1, removeVaccineList.size());
        }
    }

    private AppointmentOptionalVaccine findClassHeader(int position) {
        AppointmentOptionalVaccine vaccine = (AppointmentOptionalVaccine) getItem(position);
        if (vaccine.isClass() && vaccine.isShowFlag()) {
            return vaccine;
        }
        int index = indexOfClass(vaccine.getClsId());
        if (index >= 0) {
            return (AppointmentOptionalVaccine) getItem(index);
        }
        return null;
    }

    private int indexOfClass(String classId) {
        List<AppointmentOptionalVaccine> dataArray = getItems();
        for (int i = 0; i < dataArray.size(); ++i) {
            AppointmentOptionalVaccine vaccine = dataArray.get(i);
            if (vaccine.isClass() && vaccine.getClsId().equals(classId)) {
                return vaccine.isShowFlag() ? i : -1;
            }
        }
        return -1;
    }


}
