/*
 * Shows a region picker dialog with three wheels: province, city and district. show waits for
 * RegionDataLoader to sync and then builds the dialog. The constructor installs ArearAdapter,
 * registers the picker as its own pick listener and preselects defaultArea. The adapter fetches
 * the list for each wheel from RegionDataLoader and keeps it in currPros, currCits and currDiss,
 * so onPick can turn wheel positions back into DBArea objects. An optional 全国 entry with id -10
 * stands for the whole country.
 */
package com.evrodor.yeemiao.widget;

import android.app.Activity;
import android.content.Context;

import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.db.DBArea;

import ics.datepicker.WheelPicker;
import ics.datepicker.WheelPickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-wheel province, city and district picker. Its data is read from RegionDataLoader, so it is
 * only built after its sync finishes.
 */
public class AreaPicker extends WheelPickerDialog implements WheelPickerDialog.OnPickListener {

    /**
     * 选择回调
     *
     */
    public interface AreaPickerListener {

        /**
         * Receives the area chosen on each wheel. When the chosen province has no child cities,
         * city is that province again, and when the chosen city has no districts, district is that
         * city.
         */
        public void onPicked(DBArea province, DBArea city, DBArea district);

    }

    /**
     * Assigned by setListener, or directly by show.
     */
    private AreaPickerListener listener;

    public void setListener(AreaPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Private, so an instance is built only through show, after the region data has synced. The
     * adapter is installed before updateSelectArea runs, because preselection searches the
     * adapter's lists.
     */
    private AreaPicker(Context context, String titleStr, boolean showCountry, Long defaultArea) {
        super(context, titleStr);
        arearAdapter = new ArearAdapter(showCountry);
        setAdapter(arearAdapter);
        setOnPickListener(this);
        updateSelectArea(defaultArea);
    }

    private ArearAdapter arearAdapter;

    @Override
    public void onPick(WheelPickerDialog v, int leftPosition, int middlePosition, int rightPosition) {
        // The three positions index the lists the adapter loaded last, which are the lists shown
        // on the wheels.
        listener.onPicked(arearAdapter.currPros.get(leftPosition), arearAdapter.currCits.get(middlePosition), arearAdapter.currDiss.get(rightPosition));
    }

    private static class ArearAdapter extends WheelPicker.Adapter {

        ArearAdapter(boolean showCountry) {
            this.showCountry = showCountry;
        }

        private boolean showCountry;

        private List<DBArea> currPros;
        private List<DBArea> currCits;
        private List<DBArea> currDiss;

        /**
         * Searches linearly by id and returns -1 when the id is absent or the list is not loaded
         * yet. areaId is boxed to a Long for equals, so values are compared, not references.
         */
        public int indexOfPros(long areaId) {
            int index = -1;
            for (int i = 0; currPros != null && i < currPros.size(); i++) {
                if (currPros.get(i).getId().equals(areaId)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        public int indexOfCits(long areaId) {
            int index = -1;
            for (int i = 0; currCits != null && i < currCits.size(); i++) {
                if (currCits.get(i).getId().equals(areaId)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        public int indexOfDiss(long areaId) {
            int index = -1;
            for (int i = 0; currDiss != null && i < currDiss.size(); i++) {
                if (currDiss.get(i).getId().equals(areaId)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        @Override
        public String[] getFirstItems() {
            // The province list is fetched again on each call. With showCountry set, the country
            // entry is appended, so it is the last item on the first wheel.
            currPros = RegionDataLoader.getInstance().getProvinces();
            if (showCountry) {
                DBArea area = new DBArea();
                area.setName("全国");
                area.setParentId(null);
                area.setGrade(0);
                // The id -10 is the marker that getSecondItems checks for the country entry.
                area.setId(-10L);
                currPros.add(area);
            }
            return areaListToArray(currPros);
        }

        @Override
        public String[] getSecondItems(int leftIndex) {
            // When the country entry is selected, the city wheel shows a single blank entry that
            // carries the same -10 id.
            if (currPros.get(leftIndex).getId() == -10L) {
                currCits = new ArrayList<>();
                DBArea area = new DBArea();
                area.setName("  ");
                area.setParentId(null);
                area.setGrade(0);
                area.setId(-10L);
                currCits.add(area);
            } else {
                currCits = RegionDataLoader.getInstance().getChildren(currPros.get(leftIndex).getId());

                // A province with no child cities is repeated as its own only city. The city wheel
                // is therefore never empty, and onPick always gets an area.
                if (currCits == null || currCits.size() == 0) {
                    currCits = new ArrayList<>();
                    currCits.add(currPros.get(leftIndex));
                }
            }
            return areaListToArray(currCits);
        }

        @Override
        public String[] getThirdItems(int leftIndex, int middleIndex) {
            if (currPros.get(middleIndex).getId() == -10L) {
                currCits = new ArrayList<>();
                DBArea area = new DBArea();
                area.setName("  ");
                area.setParentId(null);
                area.setGrade(0);
                area.setId(-10L);
                currCits.add(area);
            } else {
                // Loads the districts of the city at middleIndex. A city with no districts is
                // repeated as its own only district.
                currDiss = RegionDataLoader.getInstance().getChildren(currCits.get(middleIndex).getId());
                if (currDiss == null || currDiss.size() == 0) {
                    currDiss = new ArrayList<>();
                    currDiss.add(currCits.get(middleIndex));
                }
            }
            return areaListToArray(currDiss);
        }

        /**
         * A null or empty list becomes one blank entry, so every wheel has at least one row.
         * Otherwise the names are returned in list order.
         */
        private String[] areaListToArray(List<DBArea> areas) {
            String[] array = null;
            if (areas == null || areas.size() == 0) {
                array = new String[1];
                array[0] = "  ";
            } else {
                array = new String[areas.size()];
                for (int i = 0; i < areas.size(); i++) {
                    array[i] = areas.get(i).getName();
                }
            }
            return array;
        }
    }

    /**
     * A null id, or an id RegionDataLoader does not know, leaves the default selection. Any index
     * lookup that misses falls back to 0, which selects the first entry.
     */
    private void updateSelectArea(Long areaId) {
        if (areaId != null) {
            DBArea area = RegionDataLoader.getInstance().getArea(areaId);
            if (area != null) {
                // grade: 1 province, 2 city, 3 district
                switch (area.getGrade()) {
                    case 1:
                        int proIndex = arearAdapter.indexOfPros(areaId);
                        if (proIndex < 0) {
                            proIndex = 0;
                        }
                        // A province has no city or district to match, so those wheels are set to
                        // 0.
                        setSelection(proIndex, 0, 0);
                        break;
                    case 2:
                        int proIndex2 = arearAdapter.indexOfPros(area.getParentId());
                        if (proIndex2 < 0) {
                            proIndex2 = 0;
                        }
                        // The province is selected, with city 0, before indexOfCits runs, because
                        // the list it searches is currCits, which getSecondItems fills for each
                        // province.
                        setSelection(proIndex2, 0, 0);

                        int citIndex = arearAdapter.indexOfCits(area.getId());
                        if (citIndex < 0) {
                            citIndex = 0;
                        }
                        setSelection(proIndex2, citIndex, 0);

                        break;
                    case 3:
                        // This assumes a district's parent city exists in RegionDataLoader; city is
                        // used without a null check.
                        DBArea city = RegionDataLoader.getInstance().getArea(area.getParentId());

                        // A district records only its city, so the province id comes from the
                        // city's parent id.
                        int proIndex3 = arearAdapter.indexOfPros(city.getParentId());
                        if (proIndex3 < 0) {
                            proIndex3 = 0;
                        }
                        setSelection(proIndex3, 0, 0);

                        int citIndex1 = arearAdapter.indexOfCits(city.getId());
                        if (citIndex1 < 0) {
                            citIndex1 = 0;
                        }
                        setSelection(proIndex3, citIndex1, 0);

                        int disIndex = arearAdapter.indexOfDiss(areaId);
                        if (disIndex < 0) {
                            disIndex = 0;
                        }
                        // The last call sets all three wheels. The district is searched in
                        // currDiss, after the city has been selected.
                        setSelection(proIndex3, citIndex1, disIndex);
                        break;

                }
            }
        }
    }


    /**
     * Opens the picker without the country entry and without a preselected area.
     */
    public static void show(final Activity context, final AreaPickerListener listener) {
        show(context, false, null, listener);
    }

    /**
     * A true showCountry adds the country entry. A non-null defaultArea is preselected. The
     * listener receives the final pick.
     */
    public static void show(final Activity context, final boolean showCountry, final Long defaultArea, final AreaPickerListener listener) {
        // The dialog is built only once every area has loaded, because the adapter reads
        // RegionDataLoader synchronously.
        RegionDataLoader.getInstance().sync(new RegionDataLoader.OnFinishListener() {
            @Override
            public void onFinish() {
                AreaPicker areaPicker = new AreaPicker(context, "选择地区", showCountry, defaultArea);
                areaPicker.listener = listener;
                areaPicker.show();
            }
        });
    }

}
