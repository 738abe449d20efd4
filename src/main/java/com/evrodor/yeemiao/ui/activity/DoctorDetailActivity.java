/*
 * Shows one doctor's profile as the header of a paged list of that doctor's questions, with a
 * button to ask a new one. The doctor arrives as a serialized DBDoctor in the DATA extra; without
 * a usable id, the screen shows a toast and closes. The adapter pages through
 * API.getDoctorQuestionList and fills pages on success or reports errors per load type, and
 * tapping an item opens QuestionDetailActivity. While alive, the activity is registered on
 * EventBus, and a DoctorQuestionEvent makes the adapter reset and load again.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.DoctorQuestionEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.QuesListResponse;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.yeemiao.ui.adapter.DoctorDetailedAdapter;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.vo.QuesContentData;
import com.evrodor.yeemiao.widget.ExpandableTextView;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.yeemiao.widget.text.ArrangeTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DoctorDetailActivity extends ActionBarActivity {

    @BindView(R.id.ptr_listView)
    PtrLazyListView listView;
    @BindView(R.id.button)
    TextView button;

    /**
     * Intent extra key for the DBDoctor that launch passes in.
     */
    public static final String DATA = "data";

    private DBDoctor doctor;
    private DoctorDetailedAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();

        // Registration comes after initUI and is balanced by unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initUI() {
        setContentView(R.layout.activity_list_and_button);
        ButterKnife.bind(this);
        setTitle(R.string.ask_doctor);

        button.setText(R.string.ask_question);

        doctor = (DBDoctor) getIntent().getSerializableExtra(DATA);
        // Null doctors and doctors with a null or zero id are rejected; returning here skips the
        // header, adapter and listeners, which all dereference doctor.
        if (doctor == null || doctor.getId() == null || doctor.getId() == 0) {
            ToastMaster.shortToast(R.string.doctor_not_existence);
            finish();
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section named 接种咨询 uses question type 2; any other section, including a null
                // name, uses 1, since equals on the literal returns false for null.
                long quickType;
                if ("接种咨询".equals(doctor.getSectionName())) {
                    quickType = 2L;
                } else {
                    quickType = 1L;
                }
                PublishDocActivity.launch(DoctorDetailActivity.this, doctor.getId(), doctor.getName(), quickType);
            }
        });
        initListHeader();
        mAdapter = new DoctorDetailedAdapter(this, listView);
        mAdapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, int page, int pageSize) {
                API.getDoctorQuestionList(DoctorDetailActivity.this, doctor.getId(), page, pageSize, new ResponseListener<QuesListResponse>() {
                    @Override
                    public void onSuccess(QuesListResponse response) {
                        // A null response or null data still completes the load through fillData,
                        // passing null instead of a list.
                        if (response != null && response.getData() != null) {
                            mAdapter.fillData(type, response.getData().objList);
                        } else {
                            mAdapter.fillData(type, null);
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        // The base listener's error handling runs first, and then the adapter is
                        // told that this load type failed.
                        super.onError(error);
                        mAdapter.onLoadError(type);
                    }
                });
            }
        });
        // The load listener is set before resetAndLoad, so the first page request goes through the
        // API call above.
        mAdapter.resetAndLoad();
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the adapter's count are ignored before getItem is called.
                if (mAdapter != null && position < mAdapter.getCount()) {
                    QuesContentData data = mAdapter.getItem(position);
                    QuestionDetailActivity.launch(DoctorDetailActivity.this, "提问详情", data, doctor.getId(), false);
                }
            }
        });
    }

    /**
     * Builds the profile header from the doctor's fields and adds it to the inner list; initUI
     * calls it before creating the adapter.
     */
    private void initListHeader() {
        View view = View.inflate(this, R.layout.docotr_detailed_header, null);
        RemoteImageView mIcon = (RemoteImageView) view.findViewById(R.id.re_doctor_detailed_icon);
        TextView mName = (TextView) view.findViewById(R.id.tv_doctor_detailed_name);
        final ArrangeTextView mTime = (ArrangeTextView) view.findViewById(R.id.tv_doctor_detailed_time);
        TextView mAddress = (TextView) view.findViewById(R.id.tv_doctor_detailed_address);
        final ExpandableTextView mInfo = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
        TextView mKeshi = (TextView) view.findViewById(R.id.tv_doctor_detailed_keshi);

        mName.setText(doctor.getName());
        mIcon.setImageUri(doctor.getPicUrl(), R.drawable.icon_avatar_empty);
        // A non-empty online time fills the time line, and if that text wraps past one line, the
        // expandable description's collapsed line limit is set to zero.
        if (!StringUtils.isEmpty(doctor.getOnlineTime())) {
            String onlineTime = "在线时间：" + doctor.getOnlineTime();
            mTime.setText(onlineTime);
            // Line count is unknown until laid out; check again before the first draw
            if (mTime.getLineCount() == 0) {
                mTime.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mTime.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Returning false cancels only this draw pass; the listener is already
                        // removed, so later passes draw normally.
                        if (mTime.getLineCount() > 1) {
                            mInfo.setMaxCollapsedLines(0);
                        }
                        return false;
                    }
                });
            } else if (mTime.getLineCount() > 1) {
                mInfo.setMaxCollapsedLines(0);
            }
        } else {
            // Without an online time only the label is shown, and the description keeps its
            // default collapsed line limit.
            mTime.setText("在线时间：");
        }
        // The section badge is hidden when the name is empty; the 接种咨询 section gets the green
        // background and text, and any other section gets the theme blue.
        if (!StringUtils.isEmpty(doctor.getSectionName())) {
            mKeshi.setVisibility(View.VISIBLE);
            mKeshi.setText(doctor.getSectionName());
            if ("接种咨询".equals(doctor.getSectionName())) {
                mKeshi.setBackgroundResource(R.drawable.btn_doctor_green_administrative);
                mKeshi.setTextColor(getResources().getColor(R.color.green_7ed321));
            } else {
                mKeshi.setBackgroundResource(R.drawable.btn_doctor_administrative);
                mKeshi.setTextColor(getResources().getColor(R.color.blue_theme));
            }
        } else {
            mKeshi.setVisibility(View.GONE);
        }
        // The description is set only when present, so otherwise the layout's default text stays.
        if (!StringUtils.isEmpty(doctor.getSpecialistDesc())) {
            mInfo.setText(doctor.getSpecialistDesc());
        }
        mAddress.setText(doctor.getHospitalName());

        // The header goes on the lazy-load list held inside the pull-to-refresh view.
        listView.getLazyLoadListView().addHeaderView(view);
    }

    @Subscribe
    public void onEventMainThread(DoctorQuestionEvent event) {
        if (mAdapter != null) {
            mAdapter.resetAndLoad();
        }
    }

    /**
     * Starts this screen with the doctor stored under DATA; DBDoctor is read back with
     * getSerializableExtra.
     */
    public static void launch(Context context, DBDoctor doctor) {
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra(DATA, doctor);
        context.startActivity(intent);
    }
}
