/*
 * Lists the user's appointment history, keeping only entries whose child mUser still knows, and
 * opens AppointmentDetailActivity for a tapped row. getMyAppointmentList shows the loading state
 * and fetches the history. Its onComplete filters the response into appointmentList, and onSuccess
 * builds a fresh AppointmentAdapter over that list or shows the empty status. The empty view's
 * refresh button and every AppointmentEvent received on the main thread rerun the same fetch, so a
 * cancellation posted from the detail screen reloads the list. The activity stays registered on
 * the default EventBus from onCreate until onDestroy.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.BaseListAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.AppointmentHistoryResponse;
import com.evrodor.yeemiao.event.AppointmentEvent;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.yeemiao.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约记录
 */
public class AppointmentRecordActivity extends ActionBarActivity {

    ListView appointmentListView;

    EmptyView emptyView;

    /**
     * Replaced by a new instance on every successful load; the item click listener reads rows from
     * it.
     */
    AppointmentAdapter mAdapter;

    /**
     * Holds the filtered result of the latest response; null when the response had no
     * appointments.
     */
    List<Appointment> appointmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_appoint_record);
        setTitle("预约记录");
        appointmentListView = (ListView) findViewById(R.id.appointment_list);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        getMyAppointmentList();
        emptyView.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyAppointmentList();
            }
        });
        appointmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's list, which is the filtered appointmentList, not
                // the raw response.
                Appointment appointment = mAdapter.getList().get(position);
                AppointmentDetailActivity.launch(AppointmentRecordActivity.this, appointment);
            }
        });
        // Pairs with the unregister in onDestroy; without this registration onEventMainThread
        // would never be called.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    final void getMyAppointmentList() {
        emptyView.showLoading();
        ApiRequests.getAppointmentHistory(this, new ApiCallback<AppointmentHistoryResponse>() {
            @Override
            public void onComplete(AppointmentHistoryResponse appointmentHistoryResponse) {
                // Filtering happens here, and onSuccess only reads the stored result.
                appointmentList = removeUnBindChildAppointment(appointmentHistoryResponse.getData());
            }

            @Override
            public void onSuccess(AppointmentHistoryResponse appointmentHistoryResponse) {
                // A null list, from a missing or empty response, shows the empty status; a list
                // filtered down to zero entries is non-null and is shown as an empty adapter
                // instead.
                if (appointmentList != null) {
                    emptyView.hideLoading();
                    mAdapter = new AppointmentAdapter(AppointmentRecordActivity.this);
                    mAdapter.setList(appointmentList);
                    appointmentListView.setAdapter(mAdapter);
                } else {
                    emptyView.setEmptyStatus("暂无预约信息");
                }
            }

            @Override
            public void onError(ApiError error) {
                // Keeps the base callback's error handling, then shows the same empty message as a
                // null list.
                super.onError(error);
                emptyView.setEmptyStatus("暂无预约信息");
            }
        });

    }

    /**
     * Returns null for null or empty input, otherwise a new list in the original order; for
     * example, three appointments where mUser.getChild finds no child for one childId give a list
     * of two.
     */
    final List<Appointment> removeUnBindChildAppointment(List<Appointment> appointments) {
        List<Appointment> modifyAppointment = null;
        if (appointments != null && appointments.size() != 0) {
            modifyAppointment = new ArrayList<>();
            for (Appointment appointment : appointments) {
                Child appointChild = mUser.getChild(appointment.childId);
                if (appointChild != null) {
                    modifyAppointment.add(appointment);
                }

            }

        }
        return modifyAppointment;
    }


    /**
     * Any AppointmentEvent, whatever its type or ids, triggers a full reload.
     */
    public void onEventMainThread(AppointmentEvent event) {
        getMyAppointmentList();
    }


    class AppointmentAdapter extends BaseListAdapter<Appointment> {

        public AppointmentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated and its TextViews cached in a ViewHolder tag
            // only when view is null.
            if (view == null) {
                view = inflatView(R.layout.appointment_item);
                viewHolder = new ViewHolder();
                viewHolder.appointmentNumber = (TextView) view.findViewById(R.id.appointment_number);
                viewHolder.appointmentTime = (TextView) view.findViewById(R.id.appointment_time);
                viewHolder.statue = (TextView) view.findViewById(R.id.inoculate_statue);
                viewHolder.babyName = (TextView) view.findViewById(R.id.baby_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Appointment appointment = (Appointment) getItem(i);
            Child child = mUser.getChild(appointment.childId);
            // Rows for unknown children are already dropped by removeUnBindChildAppointment, but
            // the lookup is still null-checked here.
            if (child != null) {
                viewHolder.babyName.setText(child.getDisplayName());
            }
            viewHolder.appointmentTime.setText(appointment.getDate() + " " + appointment.getRangeTime());
            viewHolder.appointmentNumber.setText(String.valueOf(appointment.appointmentId));
            // Status 1 shows appointed, 4 shows canceled, and every other value shows fail.
            if (appointment.status == 1) {
                viewHolder.statue.setText(R.string.appointed);
            } else if (appointment.status == 4) {
                viewHolder.statue.setText(R.string.canceled);
            } else {
                viewHolder.statue.setText(R.string.fail);
            }

            return view;

        }

        /**
         * Caches the four TextViews of one row so getView skips findViewById when a row is reused.
         */
        class ViewHolder {
            TextView appointmentNumber;
            TextView appointmentTime;
            TextView statue;
            TextView babyName;
        }
    }
}
