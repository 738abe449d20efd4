/*
 * Binds a row showing a child's hospital, name, date and vaccines from a Map tag on the RangeKey.
 * The hospital name comes from the map when it is present; otherwise it is fetched asynchronously
 * from HospitalCache. hospitalId records the last hospital shown, which lets a rebind to the same
 * hospital skip the reload. It also lets late cache callbacks detect that the holder has moved on.
 * Tapping the underlined hospital name opens the inventory detail for the stored childId and
 * hospitalId. The vaccine items are built and labelled the same way as in the other vaccine
 * holders, with clicks going to the listener from setListener.
 */
package com.evrodor.module.message.viewholder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
* 按疫苗首页，查看宝宝信息以及所有疫苗
*/
public class ChildVaccineHolder extends GenericHolder<RangeKey> {

    /**
     * 医院名称
     */
    private final TextView hospitalView;
    /**
     * 宝宝姓名
     */
    private final TextView babyNameView;
    /**
     * 接种日期
     */
    private final TextView dateView;
    /**
     * 接种疫苗List的容器
     */
    private final LinearLayout vaccineContainer;
    /**
     * 接种医院的容器
     */
    private final LinearLayout hospitalContainer;

    private List<DBNextVaccine> vaccines;
    private List<View> vaccineViews;

    /**
     * The hospital of the last bind. bindData compares it with the incoming id to decide whether
     * to refresh the name, and the cache callbacks compare against it to drop results that are out
     * of date.
     */
    private Long hospitalId;
    /**
     * Refreshed on every bind and passed to the router when the hospital is tapped.
     */
    private Long childId;

    private VaccineClickListener listener;

    public void setListener(VaccineClickListener listener) {
        this.listener = listener;
    }

    public ChildVaccineHolder(View itemView) {
        super(itemView);
        hospitalView = itemView.findViewById(R.id.tg);
        babyNameView = itemView.findViewById(R.id.tc);
        dateView = itemView.findViewById(R.id.td);
        vaccineContainer = itemView.findViewById(R.id.ao7);
        hospitalContainer = itemView.findViewById(R.id.ry);
        // This is set once here rather than per bind, because the same TextView is reused.
        // setFlags replaces all paint flags with underline plus anti-alias.
        hospitalView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        hospitalView.setOnClickListener(this::onHospitalClick);
    }

    /**
     * Until a bind supplies a non-null hospital id, a tap does nothing.
     */
    private void onHospitalClick(View view) {
        if (hospitalId != null) {
            HospitalRouter.openInventoryDetail(view.getContext(), childId, hospitalId, false);
        }
    }

    @Override
    public void bindData(int position, RangeKey item) {
        if (item.tag instanceof Map) {
            //noinspection unchecked
            Map<String, Object> dataMap = (Map<String, Object>) item.tag;
            // Casts are checked at runtime, so a map value of another type throws
            // ClassCastException here.
            childId = (Long) dataMap.get("childId");
            Long newHospitalId = (Long) dataMap.get("hospitalId");
            String babyName = (String) dataMap.get("babyName");
            String date = (String) dataMap.get("date");
            //noinspection unchecked
            vaccines = (List<DBNextVaccine>) dataMap.get("vaccineList");


            // A rebind with the same id skips both the text update and the cache lookup, keeping
            // the earlier name. For example, 5 then 5 skips, 5 then 7 refreshes, and a null
            // previous id always refreshes.
            if (hospitalId == null || !hospitalId.equals(newHospitalId)) {
                hospitalId = newHospitalId;
                String hospitalName = (String) dataMap.get("hospitalName");
                if (hospitalName == null) {
                    // No name in the map, so it is looked up from the cache; a callback that lands
                    // after this holder has been rebound to another hospital is ignored.
                    HospitalCache.getInstance().fetchHospital(newHospitalId, new ResultCallback() {
                        @Override
                        public void onSuccess(int page, Object object, boolean noMore) {
                            // The result object is cast to Hospital before handling, so the cache
                            // must deliver a Hospital or null.
                            handleHospital(page, (Hospital) object, noMore);
                        }

                        public void handleHospital(int page, Hospital object, boolean noMore) {
                            if (!isCurrentHospital(newHospitalId)) {
                                return;
                            }
                            // A null hospital hides the whole hospital block instead of showing
                            // empty text.
                            if (object != null) {
                                hospitalView.setText(object.getName());
                                hospitalContainer.setVisibility(View.VISIBLE);
                            } else {
                                hospitalContainer.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onFail(int page, String message) {
                            if (!isCurrentHospital(newHospitalId)) {
                                return;
                            }
                            // On a failed lookup, the hospital block is hidden, but only if this
                            // holder still shows the hospital it asked for.
                            hospitalContainer.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // A name present in the map is shown directly, with no cache lookup.
                    hospitalView.setText(hospitalName);
                    hospitalContainer.setVisibility(View.VISIBLE);
                }
            }


            // The visibility set here is decided again by the "vaccineList" check below, which
            // runs last.
            if (babyName != null) {
                babyNameView.setText(babyName);
                vaccineContainer.setVisibility(View.VISIBLE);
            } else {
                vaccineContainer.setVisibility(View.GONE);
            }

            // A yyyy-MM-dd date gets a space and the short weekday name. An unparseable date is
            // shown as given, and a null or empty date hides the view.
            if (!TextUtils.isEmpty(date)) {
                StringBuilder builder = new StringBuilder();
                builder.append(date);

                Date realDate = DateUtils2.parseDate(date, "yyyy-MM-dd");
                if (realDate != null) {
                    builder.append(String.format(" %s", DateUtils2.getShortWeekdayName(realDate)));
                }
                dateView.setText(builder.toString());
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.GONE);
            }


            if (vaccines != null) {
                vaccineContainer.setVisibility(View.VISIBLE);
                // Old child views from a previous row are removed before the new list is added.
                vaccineContainer.removeAllViews();
                vaccineViews = new ArrayList<>();
                for (int i = 0; i < vaccines.size(); i++) {
                    DBNextVaccine vaccine = vaccines.get(i);
                    View vaccineItem = LayoutInflater.from(itemView.getContext()).inflate(R.layout.mr, null);
                    // Every item except the last gets a bottom margin of dimen da, so a list of
                    // two puts the gap only under the first.
                    if (i < vaccines.size() - 1) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, (int) itemView.getContext().getResources().getDimension(R.dimen.da));
                        vaccineItem.setLayoutParams(layoutParams);
                    }
                    // The tag carries the vaccine to updateVaccineLabels, and the lambda captures
                    // the same vaccine for the click.
                    vaccineItem.setTag(vaccine);
                    vaccineItem.setOnClickListener(view -> onVaccineItemClick(vaccine, view));
                    vaccineViews.add(vaccineItem);
                    vaccineContainer.addView(vaccineItem);
                }
                updateVaccineLabels();
            } else {
                vaccineContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * This is a null-safe comparison in which both ids being null counts as a match. For example,
     * stored 7 with 7 gives true, and stored 7 with null gives false.
     */
    private boolean isCurrentHospital(Long id) {
        return hospitalId == null ? id == null : hospitalId.equals(id);
    }

    private void onVaccineItemClick(DBNextVaccine vaccine, View v) {
        // This forwards to the listener from setListener, which must already be set; the view
        // argument is ignored.
        listener.onVaccineClick(vaccine);
    }


    /**
     * Labels every built item from its tagged vaccine through VaccineFormatter and underlines the
     * name view ao6.
     */
    private void updateVaccineLabels() {
        if (vaccineViews != null) {
            for (View view : vaccineViews) {
                IVaccine vaccine = (IVaccine) view.getTag();
                final TextView nameView = view.findViewById(R.id.ao6);
                nameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                nameView.setText(VaccineFormatter.formatVaccineName(vaccine));
            }
        }
    }
}
