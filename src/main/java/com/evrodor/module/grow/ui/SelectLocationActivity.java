/*
 * onCreate builds a list whose first row is the hide choice, followed by the non-empty, distinct
 * places from LocationManager's current location info. select turns the tapped row into the result
 * and closes the page.
 */
package com.evrodor.module.grow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.ui.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks where a growth moment was recorded: not shown, or one of the places of the current
 * location (address, district, city). The result holds "isShow", and when shown "location" and
 * "locationId" (the current area's id, or -1 without one).
 */
public class SelectLocationActivity extends ActionBarActivity {

    /**
     * The adapter is backed by this list, so a row's position is also its index here; index 0 is
     * always the hide row.
     */
    private final List<String> places = new ArrayList<>();

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectLocationActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("所在位置");
        places.add("不显示位置");
        LocationManager.LocationInfo info = LocationManager.getInstance().getLocationInfo();
        // Without location info only the hide row is shown.
        if (info != null) {
            addPlace(info.address);
            addPlace(info.district);
            addPlace(info.city);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, places));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        setContentView(listView);
    }

    private void addPlace(String place) {
        // Empty places and repeats are skipped, so when the district and the city have the same
        // name only one row appears.
        if (!TextUtils.isEmpty(place) && !places.contains(place)) {
            places.add(place);
        }
    }

    private void select(int position) {
        Intent data = new Intent();
        if (position == 0) {
            data.putExtra("isShow", false);
        } else {
            // The id comes from the current area at the moment of the tap, not from the chosen
            // row, so all three places send the same id.
            DBArea area = LocationManager.getInstance().getCurrentArea();
            data.putExtra("isShow", true);
            data.putExtra("location", places.get(position));
            // A missing area, or an area without an id, gives -1.
            data.putExtra("locationId", area != null && area.getId() != null ? area.getId() : -1L);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
