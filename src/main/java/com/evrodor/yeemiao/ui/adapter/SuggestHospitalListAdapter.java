/*
 * Lists hospitals as tappable rows, or a single placeholder row when there are none. getCount
 * reports one row for an empty list, and getView fills that row with the no_area layout. Each
 * hospital row keeps its Hospital as its tag, and a tap passes that tag to the listener if one is
 * set.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.widget.list.ListAdapter;

public class SuggestHospitalListAdapter extends ListAdapter<Hospital> {

    /**
     * listener
     */
    private AreaSelectedListener listener;

    /**
     * 构造
     *
     * @param context 所属的Activity
     */
    public SuggestHospitalListAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        // With no hospitals this still returns 1, so the list shows the placeholder row.
        return dataSource.size() > 0 ? dataSource.size() : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Positions past the data only occur in the empty case and get the no_area layout, which
        // is inflated fresh and is not reused for data rows.
        if (dataSource.size() > position) {
            Hospital item = dataSource.get(position);

            // A recycled view may be the placeholder layout, which lacks area_name, so it is
            // replaced with a fresh row layout.
            if (convertView == null || convertView.findViewById(R.id.area_name) == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_area, null);
                // The listener is attached only when a row is inflated; it reads the tag at click
                // time, so it follows whatever item was bound last.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItem((Hospital) v.getTag());
                        }
                    }
                });
            }

            // Setting the tag on every bind keeps clicks on recycled rows pointing at the current
            // hospital.
            convertView.setTag(item);

            TextView areaName = (TextView) convertView.findViewById(R.id.area_name);
            areaName.setText(item.getName());

            view = convertView;

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.no_area, null);
        }

        return view;
    }


    /**
     * 得到listener
     */
    public AreaSelectedListener getListener() {
        return listener;
    }

    /**
     * 设置listener
     */
    public void setListener(AreaSelectedListener listener) {
        // May be set at any time or set to null; clicks check for null when they happen.
        this.listener = listener;
    }


    /**
     * 地址选择listener
     */
    public interface AreaSelectedListener {

        /**
         * 选择一条回调
         */
        void onItem(Hospital hospital);

    }
}
