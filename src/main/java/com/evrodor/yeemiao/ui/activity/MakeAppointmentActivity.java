/*
 * Creates an appointment for one child, chosen by the child_id extra, at the hospital stored on
 * that child. If that hospital accepts appointments, it fetches the bookable dates and shows a
 * loading state, then an empty or error state in the empty view, or hands the dates to a booking
 * fragment. Otherwise it shows a not-open page or an other-hospital page. The tip link opens a
 * hospital picker whose result can switch hospitals and repeat that choice. A phone-binding event
 * reloads the dates.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.BindPhoneEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AppointmentDateResponse;
import com.evrodor.yeemiao.ui.fragment.AppointmentDoFragment;
import com.evrodor.yeemiao.ui.fragment.AppointmentNotOpenFragment;
import com.evrodor.yeemiao.ui.fragment.AppointmentOtherPovFragment;
import com.evrodor.yeemiao.ui.fragment.BindPhoneFragment;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.Hospital;
import com.evrodor.yeemiao.widget.EmptyView;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 创建预约
 */
public class MakeAppointmentActivity extends ActionBarActivity implements View.OnClickListener{
    /**
     * Request code checked in onActivityResult to pick out the hospital picker's result.
     */
    private final int REQUEST_SELECT_HOSPITAL=1001;
    private Hospital currentHospital;
    private long childId;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    @BindView(R.id.empty_view_layout)
    View emptyViewLayout;
    @BindView(R.id.select_other_pov)
    TextView selectOtherHospitalTips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is used when the extra is absent. The child lookup then decides whether the screen
        // can continue.
        childId = getIntent().getLongExtra("child_id", -1);
        Child child = getUser().getChild(childId);
        // A missing child or hospital closes the screen before any layout is set, so no views are
        // bound and EventBus is never registered.
        if(child ==null ||child.getHospital() ==null){
            finish();
        }else {
            setContentView(R.layout.activity_do_appointment);
            setTitle(R.string.appointment);
            ButterKnife.bind(this);
            currentHospital = child.getHospital();
            updateAppointmentView();
            EventBus.getDefault().register(this);
        }
    }

    private void updateAppointmentView() {
        if(currentHospital.isCanMakeAppointment()){
            showMakeAppointment();
        }else {
            showAppointmentNotOpen();
        }
    }

    /**
     * 展示可以预约
     */
    private void showMakeAppointment(){
        loadAvailableAppointmentDate();
    }

    /**
     *展示预约未开通
     */
    private void showAppointmentNotOpen(){
        emptyViewLayout.setVisibility(View.INVISIBLE);
        // Source type 2 gets the not-open page with only the hospital name. Any other type gets
        // the other-hospital page, which also receives childId.
        if(currentHospital.getSourceType()==2){
            Bundle args = new Bundle();
            args.putString("hospitalName",currentHospital.getName());
            showFragment(R.id.content_frame,AppointmentNotOpenFragment.class,args);
        }else {
            Bundle args = new Bundle();
            args.putLong("childId",childId);
            args.putString("hospitalName",currentHospital.getName());
            showFragment(R.id.content_frame, AppointmentOtherPovFragment.class, args);
        }
    }
    /**
     * 展示绑定手机号页面
     */
    private void showBindPhoneView(){
        showFragment(R.id.content_frame, BindPhoneFragment.class,new Bundle());
    }
    /**
     * Keyed by the first ten characters of each date string. TreeMap keeps the keys sorted, and a
     * later item with the same key replaces an earlier one. The whole map is passed to
     * AppointmentDoFragment as a Serializable.
     */
    private TreeMap<String, AppointmentDateResponse.AppointmentDate> allDateMap=new TreeMap<>();

    /**
     *加载可预约日期，并跳转到 AppointmentDoFragment
     */
    private void loadAvailableAppointmentDate(){
        // Hides the tip and shows the loading state before the request. Each callback below then
        // sets the final state.
        selectOtherHospitalTips.setVisibility(View.GONE);
        emptyViewLayout.setVisibility(View.VISIBLE);
        emptyView.setLoadingStatus();
        // The child is read again on every load, including retries and reloads after phone
        // binding.
        final Child child=getUser().getChild(childId);
        String nextInoculateDate=child.getNextVaccinateDate();
        API.getAppointmentDateListV2(this, currentHospital.getId(),child.getFchildno(), child.getBirthday(), nextInoculateDate, getUser().getPhoneNumber(), new ResponseListener<AppointmentDateResponse>() {

            @Override
            public void onComplete(AppointmentDateResponse response) {
                List<AppointmentDateResponse.AppointmentDate> data = response.getData();
                if(data!=null){
                    // The map is cleared only when data is non-null, so a null list leaves the
                    // entries from an earlier load in place.
                    allDateMap.clear();
                    for (AppointmentDateResponse.AppointmentDate item:data) {
                        allDateMap.put(item.date.substring(0,10), item);
                    }
                }
            }

            @Override
            public void onSuccess(AppointmentDateResponse response) {
                if(!isFinishing()){
                    // allDateMap is filled only in onComplete. Any of the three empty conditions
                    // shows the default message together with the other-hospital tip.
                    if(response.getData() ==null||response.getData().size()==0||allDateMap.size()==0){
                        emptyViewLayout.setVisibility(View.VISIBLE);
                        emptyView.setEmptyStatus("暂未获取到可预约时间");
                        selectOtherHospitalTips.setVisibility(View.VISIBLE);
                    }else {
                        Bundle args=new Bundle();
                        args.putLong("childId",child.getId());
                        args.putSerializable("hospital", currentHospital);
                        args.putSerializable("data", allDateMap);
                        // The booking fragment takes over the content frame, and the loading
                        // layout is hidden afterwards.
                        showFragment(R.id.content_frame,AppointmentDoFragment.class,args);
                        emptyViewLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(HError error) {
                if(!isFinishing()){
                    emptyViewLayout.setVisibility(View.VISIBLE);
                    // this error code means the user has no bound phone number
                    if("00100070002".equals(error.getErrorCode())){
                        // Hides the empty layout so the bind-phone fragment is visible. The
                        // BindPhoneEvent subscriber below reloads the dates once a phone number
                        // exists.
                        emptyViewLayout.setVisibility(View.INVISIBLE);
                        showBindPhoneView();
                    }else if(error.isNetworkError()){
                        selectOtherHospitalTips.setVisibility(View.INVISIBLE);
                        // Network failures hide the tip and offer a retry that reruns the whole
                        // load.
                        emptyView.setOnRefreshClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadAvailableAppointmentDate();
                            }
                        });
                        emptyView.setReloadState();
                    }else {
                        // Other errors show the server message, or the default text when the
                        // message is empty. Both cases show the tip so another hospital can be
                        // picked.
                        if(StringUtils.isEmpty(error.getErrorMsg())){
                            emptyView.setEmptyStatus("暂未获取到可预约时间");
                            selectOtherHospitalTips.setVisibility(View.VISIBLE);
                        }else {
                            emptyView.setEmptyStatus(error.getErrorMsg());
                            selectOtherHospitalTips.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker is used. A hospital with a different id reruns
        // updateAppointmentView, and the same id is ignored.
        if(resultCode==RESULT_OK&&requestCode==REQUEST_SELECT_HOSPITAL){
            Serializable obj=data.getSerializableExtra("hospital");
            if(obj!=null && (obj instanceof Hospital)){
                Hospital temp=(Hospital)obj;
                if(currentHospital==null||!currentHospital.getId().equals(temp.getId())){
                    currentHospital=temp;
                    updateAppointmentView();
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(BindPhoneEvent event) {
        // Reloads only for type 2 events, and only once the user has a phone number.
        if (event != null && event.type == 2 && getUser().getPhoneNumber() != null) {
            loadAvailableAppointmentDate();
        }
    }

    @OnClick(R.id.select_other_pov)
    @Override
    public void onClick(View v) {
        // The chosen hospital comes back through onActivityResult under REQUEST_SELECT_HOSPITAL.
        SelectAppointmentHospitalActivity.launch(this, childId, REQUEST_SELECT_HOSPITAL);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call made only when onCreate found a child and a hospital.
        EventBus.getDefault().unregister(this);
    }

    public static void launch(Context ctx, long childId) {
        Intent intent = new Intent(ctx, MakeAppointmentActivity.class);
        // The key must match the child_id read in onCreate.
        intent.putExtra("child_id", childId);
        ctx.startActivity(intent);
    }
}
