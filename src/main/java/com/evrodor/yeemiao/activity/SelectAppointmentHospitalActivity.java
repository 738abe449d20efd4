/*
 * Lets the user pick the hospital for a child's appointment and hands it back to the calling
 * screen. onCreate resolves the child from the "child_id" extra and finishes at once if it is
 * unknown. Otherwise it pins the child's current hospital, if any, as a header row marked as the
 * default. It then pages further hospitals from the API into HospitalAdapter, with the first page
 * driving the loading, empty and error states. Tapping a row's body opens the hospital detail
 * screen, while its select button returns that Hospital with RESULT_OK and closes the screen.
 */
package com.evrodor.yeemiao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.HospitalListResponse;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.Hospital;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.RoundRectTextView;
import com.evrodor.yeemiao.widget.list.LazyLoadAdapter;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;

public class SelectAppointmentHospitalActivity extends ActionBarActivity {

    /**
     * Resolved once in onCreate; every listener and the paging callback read it, so it is non-null
     * whenever they run.
     */
    Child child;
    HospitalAdapter adapter;
    LazyLoadListView listView;

    EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id comes from the extra that launch writes; a missing extra passes -1 to
        // mUser.getChild.
        child = mUser.getChild(getIntent().getLongExtra("child_id", -1));
        // Finishing before setContentView means no views, adapter or listeners exist, so nothing
        // below can touch a null child.
        if (child == null) {
            finish();
            return;
        }
        setTitle("预约其他门诊");
        setContentView(R.layout.activity_select_appointment_hospital);
        listView = (LazyLoadListView) findViewById(R.id.list_view);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        adapter = new HospitalAdapter(this, listView);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        addDefaultHospital();
        listView.setAdapter(adapter);
        adapter.setOnLazyPagerListener(new LazyLoadAdapter.LazyPageListener() {
            @Override
            public void onLazy(final int page, int pageSize) {
                // Only the first page switches the empty view to loading, so later page loads
                // leave the visible list alone.
                if (page == 1) {
                    emptyView.showLoading();
                }
                // Like addDefaultHospital, this tolerates a child without a hospital: the
                // hospital id is then null.
                ApiRequests.getHospitalList(null, child.getHospital() != null ? child.getHospital().getId() : null, page, pageSize, new ApiCallback<HospitalListResponse>() {
                    @Override
                    public void onSuccess(HospitalListResponse hospitalListResponse) {
                        // A null or empty page adds nothing and leaves the current views as they
                        // are.
                        if (hospitalListResponse.getData() != null && hospitalListResponse.getData().size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            adapter.fillLazyData(hospitalListResponse.getData());
                            emptyView.hide();
                        }
                        // Checked after the fill. If page 1 returns 0 items, the list is hidden
                        // and the empty message is shown. If it returns 3, the list stays visible.
                        // The header row is not part of adapter.getList().
                        if (page == 1&&adapter.getList().size()==0) {
                            listView.setVisibility(View.INVISIBLE);
                            emptyView.setEmptyStatus("暂无其他可预约门诊");
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Failures on later pages are ignored here. Only a failed first page shows
                        // an error, whose refresh click calls doLazyLoad again.
                        if (page == 1) {
                            emptyView.setOnRefreshClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    adapter.doLazyLoad();
                                }
                            });
                            if (error.isNetworkError()) {
                                emptyView.showNetworkError();
                            } else {
                                emptyView.showError();
                            }
                        }
                    }
                });
            }
        });
        // Triggers the first page request; the page and size arrive through onLazy.
        adapter.doLazyLoad();
    }

    /**
     * Builds the header row by hand from the same layout the adapter uses. It has a green button
     * labelled as the default, and the Hospital is in its tag so selectListener can return it like
     * any other row.
     */
    private void addDefaultHospital() {
        if (child.getHospital() != null) {
            final Hospital hospital = child.getHospital();
            View view = inflaterView(R.layout.hospital_item);
            TextView name = (TextView) view.findViewById(R.id.hospital_name);
            TextView address = (TextView) view.findViewById(R.id.hospital_address);
            TextView serviceTime = (TextView) view.findViewById(R.id.service_time);
            RoundRectTextView select = (RoundRectTextView) view.findViewById(R.id.select_button);
            name.setText(hospital.getName());
            address.setText(getString(R.string.hospital_address, hospital.getAddress()));
            String vaccinationDataString = hospital.getVaccinatedDateString();
            // No else branch is needed because this view is freshly inflated and never recycled.
            if (!TextUtils.isEmpty(vaccinationDataString)) {
                serviceTime.setText(getString(R.string.hospital_service_time,vaccinationDataString));
            }
            select.setRectColor(getResources().getColor(R.color.green));
            select.setText("默认");
            select.setTag(hospital);
            select.setOnClickListener(selectListener);
            listView.addHeaderView(view);
            view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HospitalDetailActivity.launch(SelectAppointmentHospitalActivity.this, child.getId(), hospital, false);
                }
            });
        }
    }

    /**
     * Shared by every row: the Hospital travels in the clicked view's tag, so one listener
     * instance serves the whole list.
     */
    private View.OnClickListener hospitalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Hospital hospital = (Hospital) view.getTag();
            HospitalDetailActivity.launch(SelectAppointmentHospitalActivity.this, child.getId(), hospital, false);
        }
    };
    /**
     * Returns the tagged Hospital under the "hospital" extra and finishes, which delivers the
     * result to the caller of launch.
     */
    private View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Hospital hospital = (Hospital) view.getTag();
            Intent intent = new Intent();
            intent.putExtra("hospital", hospital);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Renders each loaded Hospital with the hospital_item layout; paging and the backing list come
     * from LazyLoadAdapter.
     */
    class HospitalAdapter extends LazyLoadAdapter<Hospital> {

        public HospitalAdapter(Context context, LazyLoadListView lazyLoadListView) {
            super(context, lazyLoadListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout and caches its child views in a ViewHolder on the
            // row's tag; a recycled row reuses that holder.
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = inflaterView(R.layout.hospital_item);
                holder = new ViewHolder();
                holder.content = view.findViewById(R.id.content);
                holder.name = (TextView) view.findViewById(R.id.hospital_name);
                holder.address = (TextView) view.findViewById(R.id.hospital_address);
                holder.serviceTime = (TextView) view.findViewById(R.id.service_time);
                holder.button = (RoundRectTextView) view.findViewById(R.id.select_button);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Hospital hospital = getItem(position);
            holder.name.setText(hospital.getName());
            holder.address.setText(getString(R.string.hospital_address, hospital.getAddress()));
            String vaccinationDataString = hospital.getVaccinatedDateString();
            // When the date is empty, serviceTime is cleared so a recycled row does not keep the
            // previous hospital's service time.
            if (!TextUtils.isEmpty(vaccinationDataString)) {
                holder.serviceTime.setText(getString(R.string.hospital_service_time,vaccinationDataString));
            } else {
                holder.serviceTime.setText("");
            }
            // Tags and listeners are set on every bind because a recycled row still carries the
            // previous hospital's tag.
            holder.content.setTag(hospital);
            holder.button.setTag(hospital);
            holder.content.setOnClickListener(hospitalClickListener);
            holder.button.setOnClickListener(selectListener);
            return view;
        }

        private class ViewHolder {
            View content;
            TextView name;
            TextView address;
            TextView serviceTime;
            RoundRectTextView button;
        }
    }

    /**
     * Starts this screen for a result; the chosen hospital comes back in onActivityResult under
     * the requestCode passed here.
     */
    public static void launch(Activity activity, long childId, int requestCode) {
        Intent intent = new Intent(activity, SelectAppointmentHospitalActivity.class);
        intent.putExtra("child_id", childId);
        activity.startActivityForResult(intent, requestCode);
    }
}
