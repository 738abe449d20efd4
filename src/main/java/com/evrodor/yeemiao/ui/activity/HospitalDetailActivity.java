/*
 * Shows one hospital's name, address, opening time and phone over a Baidu map for one child of the
 * current user, marks it and nearby hospitals on the map, and lets the user dial the number or
 * switch hospital. onCreate checks the child, binds views, hides the zoom controls and sets the
 * zoom. handleIntent then takes the hospital from an intent object, from a database row looked up
 * by id, or from saved state. A fresh launch also requests the details from the server; the reply
 * redraws the screen and then requests nearby hospitals for the extra markers. updateUIByHospital
 * is the single place that stores mHospitalVo and redraws, and ChildHospitalEvent also goes
 * through it.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ChildHospitalEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.HospitalDetailResponse;
import com.evrodor.yeemiao.model.api.response.HospitalListResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBHospitalDao;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.Hospital;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HospitalDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys shared by launch, handleIntent and onSaveInstanceState, so intent extras and saved
     * state are read under the same names.
     */
    private static final String HOSPITAL_DETAIL = "hospital_detail";
    private static final String SWTCH_ENABLE = "swith_enalble";
    private static final String HOSPITAL_ID = "hospitalId";

    @BindView(R.id.hospital_top_bar)
    RelativeLayout mHospitalTopBar;

    @BindView(R.id.hospital_name)
    TextView mHospitalName;

    @BindView(R.id.hospital_address)
    TextView mHospitalAddress;

    @BindView(R.id.hospital_opentime)
    TextView mHospitalOpenTime;

    @BindView(R.id.hospital_telephone)
    TextView mHospitalTelephone;

    @BindView(R.id.right_btn)
    TextView mSwitchHospital;

    @BindView(R.id.hospital_map)
    MapView mMapView;

    /**
     * Marker of the shown hospital. It is removed and replaced on each redraw, so only one is on
     * the map.
     */
    private Marker mCurrMarker;
    private BaiduMap mBaiduMap;
    private Hospital mHospitalVo;
    /**
     * When true, the switch button is visible and the current marker is labelled with the
     * my_vaccinated_address string instead of the hospital name.
     */
    private boolean switchEnable;
    /**
     * Read by dispatchTouchEvent; it stays false until the map view is attached, or on older APIs
     * until its first pre-draw.
     */
    private boolean isTouchable = false;
    /**
     * Markers of nearby hospitals, created lazily and emptied before each new batch is drawn.
     */
    private List<Marker> mMarks = null;
    /**
     * Child id from the "child_id" extra, -1 when the extra is absent. It selects which
     * ChildHospitalEvent is applied and is passed on to hospital search.
     */
    private long childId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childId = getIntent().getLongExtra("child_id", -1);

        // The activity closes before setting a layout if the user has no child with this id, so no
        // views are bound and mMapView stays null.
        if(!getUser().hasChild(childId)){
           finish();
           return;
        }

        isTouchable = false;
        setContentView(R.layout.hospital_location_detal);
        setTitle(R.string.map_view);
        // Binding must come before initUI and initBaiduMapSDK, since both use mMapView.
        ButterKnife.bind(this);
        initUI();
        initBaiduMapSDK();
        handleIntent(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SWTCH_ENABLE, switchEnable);
        outState.putSerializable(HOSPITAL_DETAIL, mHospitalVo);
    }

    private void initBaiduMapSDK() {
        mBaiduMap = mMapView.getMap();
        // The zoom is set once here. Later updates only move the centre with newLatLng, so this
        // zoom level is kept.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.2f);
        mBaiduMap.setMapStatus(msu);
    }

    private void handleIntent(Bundle bundle) {
        // A null bundle means a fresh launch that reads the intent; otherwise the screen is
        // restored from saved state.
        if (bundle == null) {
            Long hospitalId = getIntent().getLongExtra(HOSPITAL_ID, -1);
            // Defaults to true when the extra is absent.
            switchEnable = getIntent().getBooleanExtra(SWTCH_ENABLE, true);
            mHospitalVo = (Hospital)getIntent().getSerializableExtra(HOSPITAL_DETAIL);
            mSwitchHospital.setVisibility(switchEnable ? View.VISIBLE : View.INVISIBLE);

            // A Hospital object from the intent takes priority and supplies the id. Otherwise a
            // valid id loads the stored row; if the load throws, the error is printed and
            // mHospitalVo stays null.
            if (mHospitalVo != null){
                hospitalId = mHospitalVo.getId();
            }else if(hospitalId != -1){
                try{
                    DBHospitalDao hospitalDetailDao = DBFactory.sharedSessions().getDBHospitalDao();
                    mHospitalVo = new Hospital(hospitalDetailDao.load(hospitalId));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Draws whatever is known now (the top bar is hidden when it is null), then requests
            // fresh details. The flag passed is true only when nothing was available locally.
            updateUIByHospital(mHospitalVo);
            loadHospitalInfo(hospitalId, mHospitalVo == null);

        } else {
            // On restore the switch button's visibility comes from the restored flag.
            switchEnable = bundle.getBoolean(SWTCH_ENABLE);
            mSwitchHospital.setVisibility(switchEnable ? View.VISIBLE : View.INVISIBLE);
            mHospitalVo = (Hospital)bundle.getSerializable(HOSPITAL_DETAIL);
            // No server request happens on restore, so nearby markers are not redrawn.
            updateUIByHospital(mHospitalVo);
        }
    }

    private void initUI() {
        // Scans the MapView's direct children and hides the built-in ZoomControls.
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mMapView.getChildAt(i);
            if (view instanceof ZoomControls) {
                view.setVisibility(View.GONE);
            }
        }

        initMapTouchState();
    }

    @Override
    @OnClick({R.id.back, R.id.hospital_telephone, R.id.right_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_btn:
                SearchHospitalActivity.launch(this, childId);
                break;
            case R.id.hospital_telephone:
                TextView textView = (TextView) view;
                try {
                    // Opens the dialer prefilled with the displayed number rather than placing the
                    // call. A missing dialer app is caught and logged.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + textView.getText()));
                    startActivity(intent);
                } catch (ActivityNotFoundException activityException) {
                    activityException.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(ChildHospitalEvent event){
        // Only events for this screen's child are applied. The hospital is read from the user's
        // stored child, not from the event itself.
        if(childId == event.getChildId()){
            Child child = getUser().getChild(event.getChildId());
            if(child != null){
                updateUIByHospital(child.getHospital());
            }
        }
    }

    private void loadHospitalInfo(Long hospitalId, boolean showClickable) {
        API.getHospitalDetail(this, hospitalId, showClickable, new ResponseListener<HospitalDetailResponse>() {
            @Override
            public void onSuccess(HospitalDetailResponse response) {
                // The reply can arrive after the activity has started closing; it is ignored then,
                // so finished views are not updated.
                if(isFinishing()){return;}

                final Hospital hos = response.getData();
                if(hos != null){
                    updateUIByHospital(hos);

                    // Chained after the detail request, so the nearby search is centred on the
                    // server's coordinates rather than on local data.
                    API.getNearHospital(HospitalDetailActivity.this, hos.getLat(), hos.getLng(), 2.0f,
                            new ResponseListener<HospitalListResponse>() {
                        @Override
                        public void onSuccess(HospitalListResponse response) {
                            addNearHospitalMarks(response.getData());
                        }
                    });
                }
            }
        });
    }

    private void updateUIByHospital(Hospital detail){
        // Stored before drawing because addCurrHospitalMarks reads mHospitalVo rather than taking
        // a parameter.
        mHospitalVo = detail;
        if (detail == null) {
            mHospitalTopBar.setVisibility(View.GONE);
        } else {
            mHospitalTopBar.setVisibility(View.VISIBLE);
            mHospitalName.setText(detail.getName());
            // A null address is formatted as an empty string into the hospital_address template
            // instead of the text "null".
            mHospitalAddress.setText(getString(R.string.hospital_address,
                            detail.getAddress() != null ? detail.getAddress() : ""));

            if (TextUtils.isEmpty(detail.getTelephone())) {
                mHospitalTelephone.setVisibility(View.GONE);
            } else {
                mHospitalTelephone.setVisibility(View.VISIBLE);
                mHospitalTelephone.setText(detail.getTelephone());
            }

            // The opening-time text and the map move share one try block. If formatting the time
            // throws, the map is not recentred, but the marker below is still added.
            try {
                setHospatilOpenTime(detail.getVaccinatedDateString(true));
                LatLng marker = new LatLng(detail.getLat(), detail.getLng());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker);
                mBaiduMap.animateMapStatus(u);
            } catch (Exception e) {
                e.printStackTrace();
            }

            addCurrHospitalMarks();
        }
    }

    public void addCurrHospitalMarks() {
        // Needs mHospitalVo to be non-null; updateUIByHospital calls this only in its non-null
        // branch.
        LatLng marker = new LatLng(mHospitalVo.getLat(), mHospitalVo.getLng());
        String currHosName;
        if (switchEnable) {
            currHosName = getString(R.string.my_vaccinated_address);
        } else {
            currHosName = mHospitalVo.getName();
        }

        // The old marker is removed first so that repeated redraws do not stack current-hospital
        // markers.
        if (mCurrMarker != null) {
            try{
                mCurrMarker.remove();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // zIndex 9999 keeps the current hospital above the nearby markers, which get 1, 2, 3 and
        // so on.
        mCurrMarker = addMapOverlay(marker,
                BitmapDescriptorFactory.fromBitmap(getMarkBitmap(R.drawable.icon_hospital, currHosName, R.drawable.toast_popup_win_bg_2)), 9999);
    }


    public void addNearHospitalMarks(List<Hospital> nearHospitals) {
        if(mMarks == null){mMarks = new ArrayList<>();}

        try{
            for(Marker mark: mMarks){
                mark.remove();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The list is emptied even if a removal threw, so markers that failed to be removed are no
        // longer tracked.
        mMarks.clear();

        int count = 0;
        if(nearHospitals != null){
            for(Hospital nearHos: nearHospitals){
                // Skips the hospital already shown, matched by id. For example, with nearby ids 5,
                // 7 and 9 and shown id 7, markers go to 5 with zIndex 1 and to 9 with zIndex 2.
                if(mHospitalVo != null &&
                        mHospitalVo.getId() != null &&
                        mHospitalVo.getId().equals(nearHos.getId())){
                    continue;
                }

                count++;
                LatLng marker = new LatLng(nearHos.getLat(), nearHos.getLng());
                Marker m = addMapOverlay(marker,
                        BitmapDescriptorFactory.fromBitmap(getMarkBitmap(R.drawable.icon_nearby, nearHos.getName(), R.drawable.toast_popup_win_bg)), count);
                mMarks.add(m);
            }
        }
    }



    /**
     * Renders the marker layout (an icon plus the name on a bubble background) into a bitmap to
     * use as a map icon.
     */
    private Bitmap getMarkBitmap(int resource, String name, int bgResourceId) {
        View viewMark = LayoutInflater.from(this).inflate(R.layout.baidu_map_mark, null);
        TextView tvName = (TextView) viewMark.findViewById(R.id.tv_name);
        ImageView ivImage = (ImageView) viewMark.findViewById(R.id.iv_mark);

        tvName.setBackgroundResource(bgResourceId);
        tvName.setText(name);
        ivImage.setImageResource(resource);
        viewMark.setDrawingCacheEnabled(true);
        // The inflated view is never attached, so it is measured with UNSPECIFIED specs to get its
        // natural size and laid out at that size before its drawing cache is built.
        viewMark.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewMark.layout(0, 0, viewMark.getMeasuredWidth(), viewMark.getMeasuredHeight());
        viewMark.buildDrawingCache();
        Bitmap cacheBitmap = viewMark.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        return bitmap;
    }

    private void setHospatilOpenTime(String openTime) {
        if (TextUtils.isEmpty(openTime)) {
            mHospitalOpenTime.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(openTime)) {
            mHospitalOpenTime.setVisibility(View.VISIBLE);
            // The time is placed on its own line inside the hospital_service_time template.
            mHospitalOpenTime.setText(getString(R.string.hospital_service_time, "\n" + openTime));
        } else {
            mHospitalOpenTime.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null without touching the map when either the position or the icon is null.
     * Otherwise it adds a draggable marker at zIndex zInde and returns it.
     */
    public Marker addMapOverlay(LatLng marker, BitmapDescriptor mark, int zInde) {
        Marker m = null;
        if (marker == null || mark == null) {
            return m;
        }

        //构建Marker图标
        BitmapDescriptor rebate = mark;
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions ooA = new MarkerOptions().position(marker).icon(rebate).zIndex(zInde).draggable(true);
        //在地图上添加Marker，并显示
        m = (Marker) mBaiduMap.addOverlay(ooA);
        return m;
    }

    public void initMapTouchState() {
        // Above SDK 12 it waits for the map view's attach; otherwise it waits for its first
        // pre-draw. Either listener enables touch once and then removes itself.
        if (Build.VERSION.SDK_INT > 12) {
            mMapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewDetachedFromWindow(View view) {
                    isTouchable = false;
                }

                @Override
                public void onViewAttachedToWindow(View view) {
                    isTouchable = true;
                    mMapView.removeOnAttachStateChangeListener(this);
                }
            });
        } else {
            mMapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    isTouchable = true;
                    mMapView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While isTouchable is false, touches are reported as consumed without being dispatched,
        // so no view receives them. An exception during dispatch also leaves the result true.
        boolean bRet = true;
        if (isTouchable) {
            try{
                bRet = super.dispatchTouchEvent(event);
            }catch (Exception e){

            }
        }
        return bRet;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view is forwarded the activity's pause and resume so it follows the lifecycle.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // mMapView is null when onCreate finished early before binding; it is nulled after destroy
        // so this runs only once.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    public static void launch(Context context, long childid, Long hospitalid, boolean canswitch) {
        // Starts the screen only when an id is given; a null id does nothing.
        if (hospitalid != null) {
            Intent intent = new Intent(context, HospitalDetailActivity.class);
            intent.putExtra("child_id", childid);
            intent.putExtra(HOSPITAL_ID, hospitalid);
            intent.putExtra(SWTCH_ENABLE, canswitch);
            context.startActivity(intent);
        }
    }

    /**
     * Passing the Hospital object lets handleIntent draw it immediately, without the database
     * load.
     */
    public static void launch(Context context, long childid, Hospital hospital, boolean canswitch) {
        if (hospital != null) {
            Intent intent = new Intent(context, HospitalDetailActivity.class);
            intent.putExtra("child_id", childid);
            intent.putExtra(HOSPITAL_DETAIL, hospital);
            intent.putExtra(SWTCH_ENABLE, canswitch);
            context.startActivity(intent);
        }
    }
}
