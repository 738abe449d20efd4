/*
 * Lists the current user's appointment records in a RecyclerView, with loading, empty and error
 * states shown in an EmptyView. loadAppointments shows the loading layout and calls
 * AppointmentApi. onComplete builds the filtered, sorted list in the appointments field, and
 * onSuccess reads that field to choose between the empty prompt and a fresh RecordAdapter. Tapping
 * a row reads the Appointment stored in the row's tag and opens its detail. The activity stays
 * registered on EventBus from onCreate to onDestroy and reloads when a ValueMessage with code 3010
 * arrives.
 */
package com.evrodor.module.appointment.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentApi;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预约记录
 */
@Route(path = "/appointment/activity/record_list")
public class AppointmentRecordActivity extends ActionBarActivity {

    private RecyclerView recyclerView;
    private EmptyView emptyView;
    /**
     * Rebuilt from scratch by filterAppointments on each load; it is null before the first reply,
     * and showAppointments treats null as empty.
     */
    private List<Appointment> appointments;
    private RecordAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);
        setTitle("预约记录");
        trackEvent("mine_appointment_list_v", null, null);
        recyclerView = (RecyclerView) findViewById(R.id.cf);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.mt);
        // Pairs with the unregister in onDestroy; while registered, onEventMainThread can trigger
        // reloads.
        EventBus.getDefault().register(this);

        loadAppointments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadAppointments() {
        // Every load, including a retry or an event-driven reload, first returns the empty view to
        // its loading layout.
        emptyView.showEmptyLayout();
        AppointmentApi.fetchAppointmentList(this, new TypedApiCallback<List<Appointment>>() {
            @Override
            public void onComplete(ApiResponse<List<Appointment>> response) {
                filterAppointments(response);
            }

            @Override
            public void onSuccess(ApiResponse<List<Appointment>> response) {
                showAppointments(response);
            }

            public void filterAppointments(ApiResponse<List<Appointment>> response) {
                // A new list replaces the old one, so entries from a previous load never survive;
                // null or empty data leaves it empty.
                appointments = new ArrayList<>();
                if (response.getData() != null && response.getData().size() > 0) {
                    for (Appointment appointment : response.getData()) {
                        // Keeps only appointments whose child id resolves to a child of the
                        // current user; the others are dropped silently.
                        if (AccountManager.getInstance().getUser().getChild(appointment.getChildId()) != null) {
                            appointments.add(appointment);
                        }
                    }
                    Collections.sort(appointments, new Comparator<Appointment>() {
                        @Override
                        public int compare(Appointment appointment, Appointment t1) {
                            // The operands are reversed (t1 against appointment), so the sort is
                            // descending. The key is getDate() joined with getHh() and compared as
                            // a plain string, so keys "B1" and "A9" end up ordered "B1" then "A9".
                            return (t1.getDate() + t1.getHh()).compareTo(appointment.getDate() + appointment.getHh());
                        }
                    });
                }
            }

            public void showAppointments(ApiResponse<List<Appointment>> response) {
                // Reads the list built in onComplete. If none was built or every entry was
                // filtered out, the prompt's button opens booking for the current child.
                if (appointments == null || appointments.size() == 0) {
                    emptyView.showStatusWithButton(R.drawable.r2, "您还未使用过预约服务，暂无预约记录", "预约", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppointmentRouter.openMakeAppointment(AppointmentRecordActivity.this,
                                    AccountManager.getInstance().getUser().getCurrentChildId(),false);
                        }
                    });
                } else {
                    emptyView.hide();
                    // A new adapter is created per load rather than updating the old one, so the
                    // rows always match the latest filtered list.
                    adapter = new RecordAdapter();
                    adapter.setItems(appointments);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(ApiException e) {
                // Errors show the API detail text with an action that reruns loadAppointments.
                emptyView.showStatusAction(R.drawable.r3, e.getDetail(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAppointments();
                    }
                });
            }
        });
    }

    /**
     * Binds Appointment items to rows; onCreateViewHolder and onBindViewHolder only delegate to
     * the two helpers below.
     */
    class RecordAdapter extends BaseRecyclerAdapter<RecordViewHolder, Appointment> {
        RecordAdapter() {
            super(null);
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        public RecordViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.e0, parent);
            // One listener per row view. It reads the appointment from the view tag, which
            // bindItemViewHolder sets on every bind, so a recycled row opens the record it
            // currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Appointment appointment = (Appointment) view.getTag();
                    Analytics.trackEventWithValue("mine_appointment_check_c", appointment.getAppointmentId());
                    AppointmentRouter.openAppointmentDetail(AppointmentRecordActivity.this, appointment.getAppointmentId(), appointment.getChildId());
                }
            });
            return new RecordViewHolder(view);
        }

        public void bindItemViewHolder(RecordViewHolder holder, int position) {
            Appointment appointment = getItem(position);
            // The child is looked up again at bind time, and the name view is only written when
            // the lookup succeeds.
            Child child = AccountManager.getInstance().getUser().getChild(appointment.getChildId());
            if (child != null) {
                holder.nameView.setText(child.getDisplayName());
            }
            holder.dateView.setText(appointment.getAppointmentDisplayDateTime());
            holder.codeView.setText(appointment.getFormatAppointmentCode());
            // Each listed status code maps to its own string resource; any other value gets the
            // default string.
            switch (appointment.getStatus()) {
                case 4:
                    holder.statusView.setText(R.string.dn);
                    break;
                case 1:
                    holder.statusView.setText(R.string.be);
                    break;
                case 3:
                    holder.statusView.setText(R.string.ph);
                    break;
                case 0:
                    holder.statusView.setText(R.string.sg);
                    break;
                case 6:
                    holder.statusView.setText(R.string.h5);
                    break;
                case 2:
                    holder.statusView.setText(R.string.h6);
                    break;
                default:
                    holder.statusView.setText(R.string.hi);
                    break;
            }
            // Needed by the click listener in createItemViewHolder, which casts the tag back to
            // Appointment.
            holder.itemView.setTag(appointment);
        }
    }

    /**
     * Holds the four text views of a row, found once per view so that binding does no lookups.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView codeView;
        TextView statusView;
        TextView nameView;
        TextView dateView;

        RecordViewHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.ci);
            statusView = (TextView) itemView.findViewById(R.id.to);
            nameView = (TextView) itemView.findViewById(R.id.e8);
            dateView = (TextView) itemView.findViewById(R.id.d4);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ValueMessage event) {
        // Other message codes are ignored. Delivery is on the main thread, so the reload can touch
        // views directly.
        if (event.code == 3010) {
            loadAppointments();
        }
    }
}
