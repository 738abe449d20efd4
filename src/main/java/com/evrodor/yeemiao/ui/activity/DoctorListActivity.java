/*
 * Shows a paged list of doctors for the current child's region and hospital, with a local cache
 * and a regional recommendation line. initUI binds the views, reads the child's region and
 * hospital ids and wires the adapter: onLocal fills the list from the cached doctor table, and
 * onLoad fetches a page, with page 1 replacing that cache. On page 1, recommendDoctor compares
 * region id prefixes of the child and the first two doctors. cityMateInfo, getCityRegionId and
 * getCityName then turn a match into an area label and a count, sharing the dbDoctors list.
 * onCreate also fetches the user's doctor id into preferences.
 */
package com.evrodor.yeemiao.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.doctor.ui.DoctorDetailActivity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.SP;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.GetDoctorIdResponse;
import com.evrodor.yeemiao.model.api.response.GetDoctorListResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.dao.DBAreaDao;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.yeemiao.ui.adapter.DoctorAdapter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.dialog.AdministrativeDialog;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/doctor/activity/list")
public class DoctorListActivity extends ActionBarActivity {
    @BindView(R.id.ptr_listView)
    PtrLazyListView listView;
    private DoctorAdapter mAdapter;

    @BindView(R.id.button)
    TextView button;
    /**
     * Preference key under which getDoctorIdFormToken stores the fetched doctor id, or -1.
     */
    private final String DOCTOR_ID = "doctorId";

    /**
     * Both stay 0 when there is no current child or its id is null. A 0 is still sent with the
     * list request, and a regionId of 0 turns off the recommendation in recommendDoctor.
     */
    private long regionId = 0;
    private long hospitalId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        //每次进入该页面的时候获得医生ID号
        getDoctorIdFormToken();
    }

    private void initUI() {
        setContentView(R.layout.activity_list_and_button);
        // Must follow setContentView, since binding looks up listView and button in the inflated
        // layout.
        ButterKnife.bind(this);
        setTitle(R.string.ask_doctor);

        button.setText(R.string.ask_doctor_question);

        mAdapter = new DoctorAdapter(this, listView);
        int childCount = AccountManager.getInstance().getUser().getChildCount();
        // With no children only a hint is shown, and the list still loads with both ids at 0.
        if (childCount == 0) {
            ToastMaster.shortToast(R.string.hint_not_body);
        } else {
            Child currentChild = AccountManager.getInstance().getUser().getCurrentChild();
            if (currentChild != null) {
                regionId = currentChild.getRegionId() != null ? currentChild.getRegionId() : 0;
                hospitalId = currentChild.getHospitalId() != null ? currentChild.getHospitalId() : 0;
            }
        }

        mAdapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLocal() {
                super.onLocal();
                // Every cached row is shown as offline; network pages keep whatever online flag
                // they arrive with.
                List<DBDoctor> list = DBFactory.sharedSessions().getDBDoctorDao().loadAll();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setIsOnline(false);
                }
                mAdapter.fillLocalData(list);
            }

            @Override
            public void onLoad(final int type, final int page, int pageSize) {
                API.getDoctorList(DoctorListActivity.this, page, pageSize, regionId, hospitalId, new ResponseListener<GetDoctorListResponse>() {
                    @Override
                    public void onSuccess(GetDoctorListResponse response) {
                        if (response != null && response.getData() != null) {
                            List<DBDoctor> data = response.getData();

                            //如果有推荐的医生,根据医生的地区ID和孩子的地区ID推测城市的模糊信息.
                            recommendDoctor(data, page);

                            // recommendDoctor has already set the recommend label and count by the
                            // time this page is handed to the adapter.
                            mAdapter.fillData(type, data);
                            // Only the first page is cached: the table is emptied, then page 1 is
                            // written in a transaction, so the cache holds just the latest first
                            // page.
                            if (page == 1) {
                                DBFactory.sharedSessions().getDBDoctorDao().deleteAll();
                                DBFactory.sharedSessions().getDBDoctorDao().insertOrReplaceInTx(data);
                            }
                        } else {
                            mAdapter.fillData(type, null);
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        mAdapter.onLoadError(type);
                    }
                });
            }
        });
        mAdapter.resetAndLoad();
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A detail screen opens only for a position below the adapter's item count.
                if (mAdapter == null || position < mAdapter.getCount()) {
                    DoctorDetailActivity.start(DoctorListActivity.this, mAdapter.getItem(position), 2);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdministrativeDialog mDialog = new AdministrativeDialog(DoctorListActivity.this);
                mDialog.show();
            }
        });
    }

    /**
     * Collects the doctors matched in recommendDoctor. getCityRegionId reads its size, and
     * cityMateInfo publishes that size as the recommend count and then clears the list.
     */
    private List<DBDoctor> dbDoctors = new ArrayList<>();

    /**
     * Runs only for page 1, first resetting the label to null and the count to -1. These reset
     * values stay unless at least two doctors came back, the child has a nonzero region, and the
     * first doctor's region shares its first two digits with the child's. Example: child 330106
     * and first doctor 330102 both give "33", so the first doctor is collected and cityMateInfo
     * runs; a doctor in 110101 gives "11" and leaves the reset values.
     */
    private void recommendDoctor(List<DBDoctor> data, int page) {
        if (page == 1) {
            mAdapter.setRecommendStringInfo(null);
            mAdapter.setRecommendCount(-1);
            if (data != null && data.size() >= 2 && regionId != 0) {
                //获取前两位医生.
                DBDoctor dbDoctor = data.get(0);
                Long doctorRegionId = dbDoctor.getRegionId();
                // String.valueOf on a null Long yields "null", so a doctor without a region id
                // gives the prefix "nu", which cannot equal the child's digit prefix.
                String childRegionIdString = String.valueOf(regionId);
                String doctorRegionIdString = String.valueOf(doctorRegionId);
                String subChildRegionId = null;
                String subDoctorRegionId = null;
                if (childRegionIdString.length() > 2) {
                    subChildRegionId = childRegionIdString.substring(0, 2);
                }
                // Tests the doctor's id length, so a doctor region id shorter than two digits
                // leaves no prefix.
                if (doctorRegionIdString.length() >= 2) {
                    subDoctorRegionId = doctorRegionIdString.substring(0, 2);
                }
                if (subChildRegionId != null && subChildRegionId.equals(subDoctorRegionId)) {
                    //第一位医生地区ID包含前两位
                    dbDoctors.add(dbDoctor);
                    //获取第二位医生的ID
                    DBDoctor secondDoctor = data.get(1);
                    Long secondRegionId = secondDoctor.getRegionId();
                    String secondRegionIdString = String.valueOf(secondRegionId);
                    String subSecondRegionId = null;
                    if (childRegionIdString.length() >= 2) {
                        subSecondRegionId = secondRegionIdString.substring(0, 2);
                    }
                    if (subChildRegionId.equals(subSecondRegionId)) {
                        //第二位医生地区ID包含前两位
                        dbDoctors.add(dbDoctor);
                    }
                    cityMateInfo(doctorRegionIdString, secondRegionIdString, childRegionIdString);
                }
            }
        }
    }

    /**
     * Publishes the page 1 result. The label is null when no area id was found or the area lookup
     * gave nothing, and the count is the number of collected doctors. The list is then emptied for
     * the next first-page load.
     */
    private void cityMateInfo(String doctorRegionIdString, String secondRegionIdString, String childRegionIdString) {
        Long cityRegionId = getCityRegionId(doctorRegionIdString, secondRegionIdString, childRegionIdString);
        String recommendStringInfo = null;
        if (cityRegionId != null) {
            recommendStringInfo = getCityName("医生推荐", cityRegionId);
        }
        mAdapter.setRecommendStringInfo(recommendStringInfo);
        mAdapter.setRecommendCount(dbDoctors.size());
        dbDoctors.clear();
    }

    /**
     * Picks the area id for the label from the region digit strings. It returns null when nothing
     * was collected or when the first doctor's or the child's id has four digits or fewer. If the
     * first doctor matches the child on the first four digits the result is a city-level id,
     * otherwise a two-digit province-level id. Example: doctor 330102 and child 330106 share
     * "3301", giving 330100; with child 331002 only "33" is shared, giving 330000.
     */
    private Long getCityRegionId(String doctorRegionIdString, String secondRegionIdString, String childRegionIdString) {
        Long result = null;
        if (doctorRegionIdString != null && childRegionIdString != null) {
            if (dbDoctors.size() > 0) {
                //如果有两个满足地区ID的医生.则不需要步进一级
                if (doctorRegionIdString.length() <= 4 || childRegionIdString.length() <= 4) {
                    return result;
                }
                String multiDoctorRegionIdString = doctorRegionIdString.substring(0, 4);
                String multiRegionIdString = childRegionIdString.substring(0, 4);
                // With two collected doctors and a second id longer than four digits, the
                // city-level id also needs the second doctor's first four digits to equal the
                // child's. Otherwise the first doctor's two-digit prefix plus "0000" is used.
                if (dbDoctors.size() >= 2 && secondRegionIdString != null && secondRegionIdString.length() > 4) {
                    String substring = secondRegionIdString.substring(0, 4);
                    if (multiDoctorRegionIdString.equals(multiRegionIdString) && substring.equals(multiRegionIdString)) {
                        result = Long.valueOf(multiDoctorRegionIdString + "00");
                    } else {
                        multiDoctorRegionIdString = doctorRegionIdString.substring(0, 2);
                        result = Long.valueOf(multiDoctorRegionIdString + "0000");
                    }
                } else {
                    //如果地区ID满足城市特征截至到市.反之截至到省.
                    if (multiDoctorRegionIdString.equals(multiRegionIdString)) {
                        result = Long.valueOf(multiDoctorRegionIdString + "00");
                    } else {
                        multiDoctorRegionIdString = doctorRegionIdString.substring(0, 2);
                        result = Long.valueOf(multiDoctorRegionIdString + "0000");
                    }
                }
            }
        }
        return result;
    }

    /**
     * Looks up the area row by id and appends s to its path, or to its name when the path is
     * empty. Returns null for a null or zero id, a missing row, or a row with neither path nor
     * name.
     */
    private String getCityName(String s, Long cityRegionId) {
        String result = null;
        if (cityRegionId == null || cityRegionId == 0) {
            return result;
        }
        DBArea unique = DBFactory.sharedSessions().getDBAreaDao().queryBuilder().where(DBAreaDao.Properties.Id.eq(cityRegionId)).unique();
        if (unique != null) {
            String path = unique.getPath();
            if (!StringUtils.isEmpty(path)) {
                result = path + s;
            } else {
                String name = unique.getName();
                if (!StringUtils.isEmpty(name)) {
                    result = name + s;
                }
            }
        } else {
            return result;
        }
        return result;
    }

    /*
     *从网络获取医生ID
     */
    private void getDoctorIdFormToken() {
        // Stores the id from the response under DOCTOR_ID in the "DOCTOR" preferences. It stores
        // -1 when the response, its data or the id is missing, or when the request fails, so each
        // completed request overwrites the stored value.
        final SP sp = new SP("DOCTOR");
        API.getDoctorId(this, new ResponseListener<GetDoctorIdResponse>() {
            @Override
            public void onSuccess(GetDoctorIdResponse response) {
                if (response != null && response.getData() != null) {
                    GetDoctorIdResponse.Result data = response.getData();
                    if (data.id != null) {
                        sp.putLong(DOCTOR_ID, data.id);
                    } else {
                        sp.putLong(DOCTOR_ID, -1);
                    }
                } else {
                    sp.putLong(DOCTOR_ID, -1);
                }
            }

            @Override
            public void onError(HError error) {
                sp.putLong(DOCTOR_ID, -1);
            }
        });
    }
}
