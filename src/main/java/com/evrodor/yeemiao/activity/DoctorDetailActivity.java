/*
 * Shows one doctor's profile as a list header above a paged list of questions put to that doctor,
 * and lets the user open a question or ask a new one. onCreate builds the views and reads the
 * doctor from the intent extra. It then wires a lazy-load adapter whose lazy and pull callbacks
 * each request a page of questions for doctorId and then either fill the adapter or show the empty
 * view. The doctor must be read before the adapter's first resetAndLoad, since every request sends
 * doctorId, and doctorName, set while building the header, is what the ask button passes on. A
 * QuestionAddedEvent posted on the EventBus reloads the list.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.LazyLoadAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.api.response.AskMyQuestionResponse;
import com.evrodor.yeemiao.event.QuestionAddedEvent;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.vo.GetDoctorList;
import com.evrodor.yeemiao.vo.GetDoctorQuestionList;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;
import com.evrodor.yeemiao.widget.ptr.PtrClassicFrameLayout;

import com.umeng.socialize.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DoctorDetailActivity extends ActionBarActivity {
    /**
     * 医生详情
     */
    protected static final String TAG = "DoctorDetailActivity";
    LazyLoadAdapter mAdapter;
    PtrClassicFrameLayout mPull;
    EmptyView mEmpty;
    private LazyLoadListView mListView;
    private TextView mQuestion;
    /**
     * Id sent with every question request; it stays at its default 0 when the intent carries no
     * doctor, and is -1 when the doctor record has no id.
     */
    long doctorId;
    /**
     * Filled while building the header and passed to the new-question screen; null when the intent
     * carries no doctor.
     */
    String doctorName;
    /**
     * Intent extra key for the doctor record; launch writes it and initView reads it back with
     * getSerializableExtra.
     */
    public static final String DATA = "data";
    private GetDoctorList doctorInfo;
    /**
     * Holds the last question row opened from the list.
     */
    GetDoctorQuestionList.DoctorQuestionList questionList;
    private View listHeader;
    /**
     * Page used by the empty view's retry button; it is 1 as set here and is not reassigned in
     * this class, so a retry requests the first page.
     */
    int pages = 1;
    /**
     * Page size for that retry request; the adapter passes its own page size to onLazy and onPull.
     */
    int pageSizes = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView finds the views and sets doctorId and the header before
        // initDataInfo calls resetAndLoad, which starts the first request, and initEvent hooks
        // listeners onto views that initView found.
        initView();
        initDataInfo();
        initEvent();

        // Registered only after setup, so onEventMainThread can't be reached before mAdapter
        // exists; it is unregistered in onDestroy to release this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initDataInfo() {
        mListView.setDividerHeight(0);
        // The listener set next supplies the data for each page the adapter asks for, through
        // onLazy and onPull with a page number and size.
        mAdapter = new LazyLoadAdapter(this, mListView, null, mPull);
        mAdapter.setLazyLoadAdapterListener(new LazyLoadAdapter.LazyLoadAdapterListener() {
            @Override
            public void onLazy(final int pages, int pageSizes) {
                // 调用接口获取第pages页的数据
                ApiRequests.getDoctorQuestions(DoctorDetailActivity.this, doctorId, pages, pageSizes, new
                        ApiCallback<AskMyQuestionResponse>() {
                            @Override
                            public void onSuccess(AskMyQuestionResponse response) {
                                // A null response becomes code "0", which fails the success check
                                // below, so it is handled like any other failing code.
                                String code = response != null ? response.getCode() : "0";
                                if ("00000".equals(code)) {
                                    GetDoctorQuestionList data = response.getData();
                                    if (data != null) {
                                        List<GetDoctorQuestionList.DoctorQuestionList> lists = data.getObjList();
                                        if (lists != null && lists.size() > 0) {
                                            // An empty or null page is handled the same way as a
                                            // missing data body.
                                            mEmpty.setVisibility(View.GONE);
                                            // Non-empty page: hide the empty view and hand the
                                            // rows to the adapter.
                                            mAdapter.fillLazyData(lists);
                                        } else if (1 == pages) {
                                            // An empty first page means this doctor has no
                                            // questions, so the no-data message is shown; on later
                                            // pages the adapter is given null instead.
                                            mEmpty.setVisibility(View.VISIBLE);
                                            mEmpty.setEmptyStatus(R.string.no_data);
                                        } else {
                                            mAdapter.fillLazyData(null);
                                        }
                                    } else {
                                        if (1 == pages) {
                                            mEmpty.setVisibility(View.VISIBLE);
                                            mEmpty.setEmptyStatus(R.string.no_data);
                                        } else {
                                            mAdapter.fillLazyData(null);
                                        }
                                    }

                                } else {
                                    // A failing code changes the empty view only on page 1; later
                                    // pages get no adapter call here.
                                    if (1 == pages) {
                                        mEmpty.setVisibility(View.VISIBLE);
                                        mEmpty.setEmptyStatus(R.string.no_data);
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiError error) {
                                super.onError(error);
                                // The error screen appears only when the first page fails and
                                // nothing is listed yet, so a failed reload keeps the rows already
                                // shown.
                                if (1 == pages && mAdapter.getCount() <= 0) {
                                    mEmpty.showError();
                                }
                            }
                        });

            }

            @Override
            public void onPull(final int pages, int pageSizes) {
                // 调用接口获取第pages页的数据
                ApiRequests.getDoctorQuestions(DoctorDetailActivity.this, doctorId, pages, pageSizes, new
                        ApiCallback<AskMyQuestionResponse>() {
                            @Override
                            public void onSuccess(AskMyQuestionResponse response) {
                                // Same null-response rule as in onLazy.
                                String code = response != null ? response.getCode() : "0";
                                if ("00000".equals(code)) {
                                    GetDoctorQuestionList data = response.getData();
                                    if (data != null) {
                                        List<GetDoctorQuestionList.DoctorQuestionList> lists = data.getObjList();
                                        if (lists != null && lists.size() > 0) {
                                            mEmpty.setVisibility(View.GONE);
                                            // An empty list leaves the adapter untouched; the
                                            // empty view is shown instead on the first page.
                                            mAdapter.fillPullData(lists);
                                        } else {
                                            // Each path that doesn't pass a list to fillPullData
                                            // stops the pull-refresh indicator itself, so the pull
                                            // layout isn't left refreshing.
                                            mPull.refreshComplete();
                                            if (1 == pages) {
                                                mEmpty.setVisibility(View.VISIBLE);
                                                mEmpty.setEmptyStatus(R.string.no_data);
                                            }
                                        }
                                    } else {
                                        mPull.refreshComplete();
                                        if (1 == pages) {
                                            mEmpty.setVisibility(View.VISIBLE);
                                            mEmpty.setEmptyStatus(R.string.no_data);
                                        }
                                    }
                                } else {
                                    mPull.refreshComplete();
                                    if (1 == pages) {
                                        mEmpty.setVisibility(View.VISIBLE);
                                        mEmpty.setEmptyStatus(R.string.no_data);
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiError error) {
                                super.onError(error);
                                // A failed pull only ends the refresh; the rows and the empty view
                                // stay as they were.
                                mPull.refreshComplete();
                            }
                        });

            }
        });
        // 初始化之后，调用resetAndLoad触发第一次加载数据
        mAdapter.resetAndLoad();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到提问详情
                if (mAdapter == null || position <= mAdapter.getCount()) {
                    // Position 0 is the header view added in initView, so list position p maps to
                    // adapter item p - 1; tapping position 3, for example, opens item 2.
                    if (position != 0) {
                        questionList = (GetDoctorQuestionList.DoctorQuestionList) mAdapter.getItem(
                                position - 1);
                        // The question detail screen gets the tapped row and this doctor's id.
                        QuestionDetailActivity.launch(DoctorDetailActivity.this, "提问详情", questionList, doctorId
                                , false);
                    }

                }
            }
        });
    }

    private void initEvent() {
        // 无数据时的刷新点击
        mEmpty.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button first puts the empty view in its loading state, then requests
                // the page held in the pages field.
                mEmpty.setVisibility(View.VISIBLE);
                mEmpty.showLoading();
                // Copied into a final local so the callback can test it; with pages at 1, the
                // no-data branches below apply.
                final int pages = DoctorDetailActivity.this.pages;
                ApiRequests.getDoctorQuestions(DoctorDetailActivity.this, doctorId, pages, pageSizes, new
                        ApiCallback<AskMyQuestionResponse>() {
                            @Override
                            public void onSuccess(AskMyQuestionResponse response) {
                                String code = response != null ? response.getCode() : "0";
                                if ("00000".equals(code)) {
                                    GetDoctorQuestionList data = response.getData();
                                    if (data != null) {
                                        List<GetDoctorQuestionList.DoctorQuestionList> lists = data.getObjList();
                                        if (lists != null && lists.size() > 0) {
                                            mEmpty.setVisibility(View.GONE);
                                            mAdapter.fillLazyData(lists);
                                        } else {
                                            // Unlike onLazy, an empty list here shows the no-data
                                            // message whatever the page.
                                            mEmpty.setVisibility(View.VISIBLE);
                                            mEmpty.setEmptyStatus(R.string.no_data);
                                        }
                                    } else {
                                        if (1 == pages) {
                                            mEmpty.setVisibility(View.VISIBLE);
                                            mEmpty.setEmptyStatus(R.string.no_data);
                                        }
                                    }
                                } else {
                                    if (1 == pages) {
                                        mEmpty.setVisibility(View.VISIBLE);
                                        mEmpty.setEmptyStatus(R.string.no_data);
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiError error) {
                                super.onError(error);
                                // A failed retry always shows the error screen again, even if rows
                                // are already listed.
                                mEmpty.showError();
                            }
                        });
            }
        });

        // 提问按钮点击事件
        mQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到发布新问题页面
                PublishQuestionActivity.launchForQuestion(DoctorDetailActivity.this, doctorId, doctorName);
            }
        });
    }

    private void initView() {
        setContentView(R.layout.doctor_detailed);
        setTitle(R.string.ask_doctor);

        mPull = (PtrClassicFrameLayout) findViewById(R.id.ptr_doctor_detailed_pull);
        mListView = (LazyLoadListView) findViewById(R.id.lv_doctor_detailed_data);
        mEmpty = (EmptyView) findViewById(R.id.emp_doctor_detailed_empty);
        mQuestion = (TextView) findViewById(R.id.tv_doctor_question);

        // 加载数据状态
        mEmpty.setVisibility(View.VISIBLE);
        // The empty view starts in its loading state until the first response decides whether it
        // hides or shows no-data or error.
        mEmpty.showLoading();
        mListView.setVisibility(View.VISIBLE);

        // The doctor record passed by launch; when it is missing, doctorId keeps its default 0 and
        // the header keeps its layout defaults.
        doctorInfo = (GetDoctorList) getIntent().getSerializableExtra(DATA);
        if (doctorInfo != null) {
            // A null id becomes -1 rather than being unboxed, which would throw.
            Long dcotorId = doctorInfo.getDcotorId();
            if (dcotorId != null) {
                doctorId = dcotorId;
            } else {
                doctorId = -1;
            }
        }
        // Built after doctorInfo is read, since the header is filled from it and sets doctorName.
        listHeader = getListHeader();
        mListView.addHeaderView(listHeader);
    }

    /**
     * Makes the header's pre-draw padding change run only once; it is shared with the listener in
     * getListHeader.
     */
    boolean LINE_FLAG = false;

    /**
     * Inflates the doctor header and fills it from doctorInfo when present; empty values leave the
     * name and hospital at their layout text, put a placeholder avatar in place of the image, and
     * hide the section line.
     */
    private View getListHeader() {
        View headerView = View.inflate(this, R.layout.docotr_detailed_header, null);
        RemoteImageView icon = (RemoteImageView) headerView.findViewById(R.id
                .re_doctor_detailed_icon);
        TextView name = (TextView) headerView.findViewById(R.id.tv_doctor_detailed_name);
        TextView time = (TextView) headerView.findViewById(R.id.tv_doctor_detailed_time);
        TextView address = (TextView) headerView.findViewById(R.id.tv_doctor_detailed_address);
        final TextView info = (TextView) headerView.findViewById(R.id.tv_doctor_detailed_info);
        TextView keshi = (TextView) headerView.findViewById(R.id.tv_doctor_detailed_keshi);
        if (doctorInfo != null) {
            doctorName = doctorInfo.getDoctorName();
            String doctorAvatar = doctorInfo.getDoctorAvatar();
            String onlineTime = doctorInfo.getOnlineTime();
            String doctorSections = doctorInfo.getDoctorSections();
            String specialistDescription = doctorInfo.getSpecialistDescription();
            String hospitalName = doctorInfo.getHospitalName();
            if (!StringUtils.isEmpty(doctorName)) {
                name.setText(doctorName);
            }
            if (StringUtils.isEmpty(doctorAvatar)) {
                icon.setImageResource(R.drawable.icon_avatar_empty);
            } else {
                icon.setPostProcessor(new ImagePostProcessor());
                icon.setImageUri(doctorAvatar);
            }
            if (!StringUtils.isEmpty(onlineTime)) {
                // The label is kept even when no time is given, so the row still shows the
                // online-time label with no value.
                time.setText("在线时间：" + onlineTime);
            } else {
                time.setText("在线时间：");
            }
            if (!StringUtils.isEmpty(doctorSections)) {
                keshi.setVisibility(View.VISIBLE);
                keshi.setText(doctorSections);
            } else {
                keshi.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(specialistDescription)) {
                info.setText(specialistDescription);
                // The line count is only known after layout, so the padding is set during the
                // first pre-draw pass.
                info.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!LINE_FLAG) {
                            LINE_FLAG = true;
                            int lineCount = info.getLineCount();
                            Log.d(TAG, lineCount + "行数");
                            // Two or more lines get 11 px of bottom padding and a single line gets
                            // 51 px; zero lines leave the padding unchanged.
                            if (lineCount >= 2) {
                                info.setPadding(0, 0, 0, 11);
                            } else if (lineCount == 1) {
                                info.setPadding(0, 0, 0, 51);
                            }
                        }
                        // Returning true lets the draw go ahead; the listener stays registered but
                        // does nothing after the first pass.
                        return LINE_FLAG;
                    }
                });
            }
            if (!StringUtils.isEmpty(hospitalName)) {
                address.setText(hospitalName);
            }
        }
        return headerView;
    }

    /**
     * EventBus calls this on the main thread when a question is added, and the list is reloaded
     * through resetAndLoad, the same call that started the first load.
     */
    public void onEventMainThread(QuestionAddedEvent e) {
        mAdapter.resetAndLoad();
    }

    /**
     * Starts this screen for one doctor; the record travels in the intent under DATA and is read
     * back in initView.
     */
    public static void launch(Context context, GetDoctorList data) {
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra(DATA, data);
        context.startActivity(intent);
    }
}
