/*
 * Shows the signed-in user's appointment history as a list. getMyAppointmentList puts the empty
 * view into loading, requests the history, keeps only the appointments whose child belongs to the
 * current user and sorts them newest first. It then either installs a fresh adapter or shows an
 * empty message. The same load runs on create, on the empty view's refresh click and whenever a
 * ChildAppointmentEvent arrives on EventBus, which is registered in onCreate and unregistered in
 * onDestroy. Tapping a row opens the detail screen for that appointment.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ChildAppointmentEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AppointmentHistoryResponse;
import com.evrodor.yeemiao.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppointmentRecordActivity extends ActionBarActivity {

    @BindView(R.id.appointment_list)
    ListView appointmentListView;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    private AppointmentAdapter mAdapter;

    /**
     * Holds the filtered, sorted result of the last load. It is null when the server returned
     * nothing or an empty list.
     */
    private List<Appointment> appointmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_appoint_record);
        setTitle("预约记录");
        ButterKnife.bind(this);

        emptyView.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyAppointmentList();
            }
        });
        appointmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's data source directly, and rows exist only after a
                // non-empty load has installed mAdapter.
                Appointment appointment = mAdapter.getDataSource().get(position);
                AppointmentDetailActivity.launch(AppointmentRecordActivity.this, appointment);
            }
        });
        EventBus.getDefault().register(this);
        getMyAppointmentList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void getMyAppointmentList() {
        emptyView.setLoadingStatus();
        API.getAppointmentHistory(this, new ResponseListener<AppointmentHistoryResponse>() {

            @Override
            public void onComplete(AppointmentHistoryResponse appointmentHistoryResponse) {
                // Stores the filtered, sorted list in the field that onSuccess reads to choose
                // between showing the list and showing the empty message.
                appointmentList = (List<Appointment>) appointmentHistoryResponse.getData();
                appointmentList = removeUnBindChildAppointment(appointmentList);
                sortAppointmentList(appointmentList);
            }

            @Override
            public void onSuccess(AppointmentHistoryResponse appointmentHistoryResponse) {
                if (appointmentList != null && appointmentList.size() != 0) {
                    emptyView.hide();
                    // A new adapter is built on every successful load rather than the old one
                    // being refreshed.
                    mAdapter = new AppointmentAdapter(AppointmentRecordActivity.this);
                    mAdapter.setDataSource(appointmentList);
                    appointmentListView.setAdapter(mAdapter);
                } else {
                    emptyView.setEmptyStatus("暂无预约信息");
                }
            }
            @Override
            public void onError(HError error) {
                // A failed request shows the same message as an empty history.
                super.onError(error);
                emptyView.setEmptyStatus("暂无预约信息");
            }
        });

    }

    /**
     * Returns the appointments to keep, meaning those whose childId resolves through
     * getUser().getChild, in a new list. Null or empty input gives null, not an empty list. For
     * example, three appointments where one child is unknown yield a new two-item list.
     */
    private List<Appointment> removeUnBindChildAppointment(List<Appointment> appointments) {

        if (appointments == null || appointments.size() == 0) {
            return null;
        }
        List<Appointment> removeAppointments = new ArrayList<>();
        for (Appointment appointment : appointments) {
            Child child = getUser().getChild(appointment.childId);
            if(child!=null){
                removeAppointments.add(appointment);
            }
        }
        return removeAppointments;
    }

    private void sortAppointmentList(List<Appointment> appointmentList) {
        if (appointmentList == null) {
            return;
        }
        // newest first, by date and then hour
        Collections.sort(appointmentList, new Comparator<Appointment>() {
            @Override
            public int compare(Appointment lhs, Appointment rhs) {
                // Compares the text of date followed by hh in descending order, so with equal
                // dates the larger hh text sorts first. The order is chronological only when both
                // parts are fixed-width text.
                return (rhs.date + rhs.hh).compareTo(lhs.date + lhs.hh);
            }
        });

    }

    /**
     * Reloads the whole list whenever a child appointment event is posted.
     */
    @Subscribe
    public void onEventMainThread(ChildAppointmentEvent childAppointmentEvent) {
        getMyAppointmentList();
    }

    class AppointmentAdapter extends ListAdapter<Appointment> {

        public AppointmentAdapter(Activity context) {
            super(context);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only new rows are inflated and given a ViewHolder; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = inflate(R.layout.appointment_item);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Appointment appointment = (Appointment) getItem(position);
            Child child = getUser().getChild(appointment.childId);
            if(child!=null){
                viewHolder.babyName.setText(child.getDisplayName());
            }
            viewHolder.appointmentTime.setText(appointment.getDate() + " " + appointment.getRangeTime());
            viewHolder.appointmentNumber.setText(String.valueOf(appointment.appointmentId));
            // Status codes map to labels as 1 appointed, 4 canceled and 6 expired, and any other
            // value shows finished.
            if (appointment.status == 1) {
                viewHolder.statue.setText(R.string.appointed);
            } else if(appointment.status == 4) {
                viewHolder.statue.setText(R.string.canceled);
            } else if(appointment.status == 6){
                viewHolder.statue.setText(R.string.expired);
            } else{
                viewHolder.statue.setText(R.string.finished);
            }


            return convertView;
        }
    }
    public static class ViewHolder {
        /**
         * Binding through the generated ViewHolder binder fills the four text views from the row
         * view.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.appointment_number)
        TextView appointmentNumber;
        @BindView(R.id.inoculate_statue)
        TextView statue;
        @BindView(R.id.baby_name)
        TextView babyName;
        @BindView(R.id.appointment_time)
        TextView appointmentTime;
    }
}
