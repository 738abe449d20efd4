/*
 * Lists doctors page by page and opens the detail screen for a tapped doctor, while also fetching
 * a doctor id from the server and storing it. initEvent creates the adapter and gives it pull and
 * lazy callbacks that request a page of doctors. The callbacks pass the resulting list, or null,
 * back to the adapter, and they report network errors to it, so the adapter handles the empty and
 * error states itself. getDoctorId runs after the list is set up and writes the id, or -1 when
 * none comes back or the call fails, to the "DOCTOR" preference store.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.PreferenceStore;
import com.evrodor.yeemiao.adapter.DoctorListAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.GetDoctorIdResponse;
import com.evrodor.yeemiao.model.api.response.GetDoctorListResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.vo.GetDoctorList;
import com.evrodor.yeemiao.vo.GetDoctorListData;
import com.evrodor.yeemiao.widget.ChoiceDialog;
import com.evrodor.yeemiao.widget.list.LazyLoadPager;
import com.evrodor.common.widget.list.PtrLazyListView;

import java.util.List;

public class DoctorListActivity extends ActionBarActivity {
    /**
     * 问医生首页
     */
    protected static final String TAG = "DoctorListActivity";
    DoctorListAdapter mAdapter;
    private PtrLazyListView mListView;
    private TextView mQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initEvent builds the adapter on mListView and hooks
        // mQuestion.
        initView();
        initEvent();
        getDoctorId();
    }

    private void initView() {
        setContentView(R.layout.ask_doctor);
        mListView = (PtrLazyListView) findViewById(R.id.ptr_ask_doctor_listView);
        mQuestion = (TextView) findViewById(R.id.tv_ask_doctor_question);
        setTitle(R.string.ask_doctor);
    }

    private void initEvent() {
        mAdapter = new DoctorListAdapter(this, mListView);
        mAdapter.setOnPtrLazyLoadPagerListener(new LazyLoadPager.LazyLoadCallback() {
            @Override
            public void onPull(final int pages, int pageSizes) {
                // 调用接口获取第pages页的数据
                ApiRequests.getDoctors(DoctorListActivity.this, pages, pageSizes, new ApiCallback<GetDoctorListResponse>() {
                    @Override
                    public void onSuccess(GetDoctorListResponse response) {
                        // A null response maps to code "0" and fails the success check, so it and
                        // any other failing code reach fillPullData(null), the same as a missing
                        // data body.
                        String code = response != null ? response.getCode() : "0";
                        if ("00000".equals(code)) {
                            GetDoctorListData data = response.getData();
                            if (data != null) {
                                List<GetDoctorList> getDoctorLists = data.getObjList();
                                mAdapter.fillPullData(getDoctorLists);
                            } else {
                                mAdapter.fillPullData(null);
                            }
                        } else {
                            mAdapter.fillPullData(null);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        // Errors are passed to the adapter instead of driving an empty view here.
                        mAdapter.onPullDataError();
                    }
                });
            }

            @Override
            public void onLazy(final int pages, int pageSizes) {
                // 调用接口获取第pages页的数据
                ApiRequests.getDoctors(DoctorListActivity.this, pages, pageSizes, new ApiCallback<GetDoctorListResponse>() {

                    @Override
                    public void onSuccess(GetDoctorListResponse response) {
                        String code = response != null ? response.getCode() : "0";
                        if ("00000".equals(code)) {
                            GetDoctorListData data = response.getData();
                            if (data != null) {
                                List<GetDoctorList> getDoctorLists = data.getObjList();
                                mAdapter.fillLazyData(getDoctorLists);
                            } else {
                                mAdapter.fillLazyData(null);
                            }
                        } else {
                            mAdapter.fillLazyData(null);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        // Same split as onPull: results with no data give fillLazyData(null), and
                        // network errors call onLazyDataError.
                        mAdapter.onLazyDataError();
                    }
                });
            }
        });
        // 初始化之后，调用resetAndLoad触发第一次加载数据
        mAdapter.resetAndLoad();
        // 跳转到医生详情界面
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so the tapped position indexes the adapter directly.
                if (mAdapter == null || position < mAdapter.getCount()) {
                    DoctorDetailActivity.launch(DoctorListActivity.this, (GetDoctorList) mAdapter.getItem(position));
                }
            }
        });

        // 问医生事件
        mQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a centered choice dialog; no state from this screen is passed to it.
                new ChoiceDialog(DoctorListActivity.this, Gravity.CENTER).show();
            }
        });
    }

    private void getDoctorId() {
        // The id is saved under key "doctorId" in this store, with -1 marking that no id was
        // obtained.
        final PreferenceStore doctorStore = new PreferenceStore("DOCTOR");
        ApiRequests.getDoctorId(DoctorListActivity.this, new ApiCallback<GetDoctorIdResponse>() {

            @Override
            public void onSuccess(GetDoctorIdResponse response) {
                // Like the list callbacks, a null response is treated as having no data.
                Long data = response != null ? response.getData() : null;
                if (data != null) {
                    doctorStore.putLong("doctorId", data);
                } else {
                    doctorStore.putLong("doctorId", -1);
                }
            }

            @Override
            public void onError(ApiError error) {
                // A failed request also writes -1, overwriting any id stored earlier.
                doctorStore.putLong("doctorId", -1);
            }
        });
    }
}
