/*
 * Shows a three-wheel province, city and district picker over the region data from
 * RegionDataLoader and reports the chosen areas to an OnAreaSelectListener. The static show method
 * first syncs that data behind a loading indicator, then builds the dialog, whose inner adapter
 * fills each wheel from the area chosen on the wheel to its left. An optional initialId locks
 * wheels to one area and its ancestors, while selectedId only moves the wheels to a starting
 * position. onPick reads the areas back from the lists the adapter last built.
 */
package com.evrodor.module.base.widget;

import android.content.Context;

import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.ui.BaseActivity;

import ics.datepicker.WheelPicker;
import ics.datepicker.WheelPickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分级下拉省市区选择框
 */
public class AreaPickerDialog extends WheelPickerDialog implements WheelPickerDialog.OnPickListener {


    /**
     * Kept so onPick and initSelection can read the lists the adapter built for the current wheel
     * positions.
     */
    private AreaWheelAdapter adapter;

    public interface OnAreaSelectListener {

        /**
         * 选中回调
         */
        void onAreaSelected(DBArea province, DBArea city, DBArea district);

    }

    /**
     * onPick calls this without a null check, so it has to be set before the user can pick; show
     * sets it right after construction.
     */
    private OnAreaSelectListener listener;

    private static class AreaWheelAdapter extends WheelPicker.Adapter {

        /**
         * Lists last built for each wheel; a wheel index passed back by the dialog is an index
         * into these.
         */
        private List<DBArea> provinces;
        private List<DBArea> cities;
        private List<DBArea> districts;
        /**
         * When non-null, the matching wheel is locked to this single area instead of listing all
         * its siblings.
         */
        private Long selectedProvinceId = null;
        private Long selectedCityId = null;
        private Long selectedDistrictId = null;
        private Long initialId;
        private boolean showAll;

        /**
         * Works out which wheels are locked from the grade of initialId: grade 1 locks only the
         * province wheel, grade 2 locks the city and its parent province, and grade 3 locks all
         * three. Any other grade, or a null initialId, leaves every wheel free.
         */
        AreaWheelAdapter(boolean showAll, Long initialId) {
            this.showAll = showAll;
            this.initialId = initialId;
            if (initialId != null) {
                DBArea iArea = RegionDataLoader.getInstance().getArea(initialId);
                DBArea parentArea;
                switch (iArea.getGrade()) {
                    case 1:
                        selectedProvinceId = initialId;
                        selectedCityId = null;
                        selectedDistrictId = null;
                        break;
                    case 2:
                        selectedProvinceId = iArea.getParentId();
                        selectedCityId = initialId;
                        selectedDistrictId = null;
                        break;
                    case 3:
                        parentArea = RegionDataLoader.getInstance().getArea(iArea.getParentId());
                        if (parentArea != null) {
                            selectedProvinceId = parentArea.getParentId();
                            selectedCityId = parentArea.getId();
                        } else {
                            // If the district's city cannot be found, only the district wheel is
                            // locked and the province and city wheels list normally.
                            selectedProvinceId = null;
                            selectedCityId = null;
                        }
                        selectedDistrictId = initialId;
                        break;
                }
            }
        }

        /**
         * Linear search by area id, giving -1 when the id is absent or the list has not been built
         * yet; the long argument is boxed, so Long.equals compares values.
         */
        public int indexOfProvince(long id) {
            if (provinces != null) {
                for (int i = 0; i < provinces.size(); i++) {
                    if (provinces.get(i).getId().equals(id)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        public int indexOfCity(long id) {
            if (cities != null) {
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).getId().equals(id)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        public int indexOfDistrict(long id) {
            if (districts != null) {
                for (int i = 0; i < districts.size(); i++) {
                    if (districts.get(i).getId().equals(id)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        private String[] toNames(List<DBArea> data) {
            // An empty or missing list still yields one blank entry, so a wheel is never given
            // zero items.
            if (data == null || data.size() == 0) {
                return new String[]{"  "};
            }
            String[] names = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                names[i] = data.get(i).getName();
            }
            return names;
        }

        @Override
        public String[] getFirstItems() {
            if (selectedProvinceId != null) {
                provinces = new ArrayList<>();
                provinces.add(RegionDataLoader.getInstance().getArea(selectedProvinceId));
            } else {
                // With showAll, the -10 whole-country sentinel is appended after the real
                // provinces, so it is always the last province entry.
                provinces = RegionDataLoader.getInstance().getProvinces();
                if (showAll) {
                    DBArea dbArea = new DBArea();
                    dbArea.setName("全国");
                    dbArea.setParentId(null);
                    dbArea.setGrade(0);
                    dbArea.setId(-10L);
                    provinces.add(dbArea);
                }
            }
            return toNames(provinces);
        }

        @Override
        public String[] getSecondItems(int province) {
            // The whole-country sentinel gets a single blank city with the same -10 id, so onPick
            // still receives an area for every wheel; the Long id is unboxed for this comparison.
            if(provinces.get(province).getId() == -10L){
                cities = new ArrayList<>();
                DBArea dbArea = new DBArea();
                dbArea.setName("  ");
                dbArea.setParentId(null);
                dbArea.setGrade(0);
                dbArea.setId(-10L);
                cities.add(dbArea);
            }else if (selectedCityId != null) {
                cities = new ArrayList<>();
                cities.add(RegionDataLoader.getInstance().getArea(selectedCityId));
            } else {
                cities = RegionDataLoader.getInstance().getChildren(provinces.get(province));
                // A province without children is repeated as its own city; for example, a province
                // with no cities shows its own name on the city wheel, and getThirdItems then
                // repeats it once more on the district wheel.
                if (cities == null || cities.size() == 0) {
                    cities = new ArrayList<>();
                    cities.add(provinces.get(province));
                }
            }
            return toNames(cities);
        }

        @Override
        public String[] getThirdItems(int province, int city) {
            // Under the -10 sentinel city, the district wheel shows one blank entry that carries
            // the same -10 id.
            if(cities.get(city).getId() == -10L){
                districts = new ArrayList<>();
                DBArea dbArea = new DBArea();
                dbArea.setName("  ");
                dbArea.setParentId(null);
                dbArea.setGrade(0);
                dbArea.setId(-10L);
                districts.add(dbArea);
            } else if (selectedDistrictId != null) {
                districts = new ArrayList<>();
                districts.add(RegionDataLoader.getInstance().getArea(selectedDistrictId));
            } else {
                districts = RegionDataLoader.getInstance().getChildren(cities.get(city));
                // Same fallback one level down: a city without districts is reported as its own
                // district.
                if (districts == null || districts.size() == 0) {
                    districts = new ArrayList<>();
                    districts.add(cities.get(city));
                }
            }
            return toNames(districts);
        }
    }

    public void setOnAreaSelectListener(OnAreaSelectListener listener) {
        this.listener = listener;
    }

    private AreaPickerDialog(Context context, String title, boolean showAll, Long selectedId, Long initialId) {
        super(context, title);
        adapter = new AreaWheelAdapter(showAll, initialId);
        setAdapter(adapter);
        setOnPickListener(this);
        initSelection(selectedId);
    }

    @Override
    public void onPick(WheelPickerDialog picker, int province, int city, int district) {
        // With the whole-country option picked, all three areas passed on are sentinels with id
        // -10; for a childless province, the same area may arrive in two or three arguments.
        listener.onAreaSelected(adapter.provinces.get(province), adapter.cities.get(city), adapter.districts.get(district));
    }

    /**
     * Moves the wheels to selectedId without restricting them; ids that are unknown or not present
     * in the current lists fall back to index 0, and a grade-3 area whose city is missing leaves
     * the wheels untouched.
     */
    private void initSelection(Long selectedId) {
        if (selectedId == null) {
            return;
        }
        DBArea preArea = RegionDataLoader.getInstance().getArea(selectedId);
        if (preArea != null) {
            int fIndex;
            int sIndex;
            int tIndex;
            switch (preArea.getGrade()) {
                case 1:
                    fIndex = adapter.indexOfProvince(selectedId);
                    setSelection(fIndex < 0 ? 0 : fIndex, 0, 0);
                    break;
                case 2:
                    fIndex = adapter.indexOfProvince(preArea.getParentId());
                    // The province is set before the city index is looked up, because indexOfCity
                    // searches whatever cities list the adapter last built; the district step
                    // below follows the same order.
                    setSelection(fIndex < 0 ? 0 : fIndex, 0, 0);
                    sIndex = adapter.indexOfCity(preArea.getId());
                    setSelection(fIndex < 0 ? 0 : fIndex, sIndex < 0 ? 0 : sIndex, 0);
                    break;
                case 3:
                    DBArea parentArea = RegionDataLoader.getInstance().getArea(preArea.getParentId());
                    if (parentArea != null) {
                        fIndex = adapter.indexOfProvince(parentArea.getParentId());
                        setSelection(fIndex < 0 ? 0 : fIndex, 0, 0);
                        sIndex = adapter.indexOfCity(parentArea.getId());
                        setSelection(fIndex < 0 ? 0 : fIndex, sIndex < 0 ? 0 : sIndex, 0);
                        tIndex = adapter.indexOfDistrict(selectedId);
                        setSelection(fIndex < 0 ? 0 : fIndex, sIndex < 0 ? 0 : sIndex, tIndex < 0 ? 0 : tIndex);
                    }
                    break;
            }
        }
    }

    /**
     * Plain picker: no whole-country option, no preselection and no locked wheels.
     */
    public static void show(final BaseActivity activity, final OnAreaSelectListener listener) {
        AreaPickerDialog.show(activity, false, null, null, listener);
    }

    /**
     * selectedId 为初始选中的地区，initialId 限定可选的上级地区
     */
    public static void show(final BaseActivity activity, final boolean showAll, final Long selectedId, final Long initialId, final OnAreaSelectListener listener) {
        // The adapter constructor and the wheels read areas from the loader immediately, so the
        // dialog is only built once sync reports completion; the loading indicator covers the
        // wait.
        activity.showLoading();
        RegionDataLoader.getInstance().sync(new RegionDataLoader.OnFinishListener() {
            @Override
            public void onFinish() {
                activity.hideLoading();
                AreaPickerDialog dialog = new AreaPickerDialog(activity, "选择地区", showAll, selectedId, initialId);
                dialog.setOnAreaSelectListener(listener);
                dialog.show();
            }
        });
    }
}
