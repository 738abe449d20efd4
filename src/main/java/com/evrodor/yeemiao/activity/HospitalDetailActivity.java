/*
 * Shows one hospital for one child: its name, address, phone and opening time, plus a map with a
 * marker for it and markers for hospitals near it. onCreate checks that the child exists, builds
 * the views and the map, and then handleIntent chooses where the hospital comes from: the launch
 * extras, a database lookup by id, or saved state. updateUIByHospital draws whichever hospital is
 * current. loadHospitalInfo then asks the server for fresh details and for nearby hospitals.
 * ChildChangeEvent posts from EventBus redraw the screen when this child's hospital changes.
 * Touches are dropped until the map view has been attached or drawn once.
 */
package com.evrodor.yeemiao.activity;

import android.annotation.SuppressLint;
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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.HospitalDetailResponse;
import com.evrodor.yeemiao.model.api.response.HospitalListResponse;
import com.evrodor.yeemiao.event.ChildChangeEvent;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.db.DbManager;
import com.evrodor.module.base.model.db.dao.DBHospitalDao;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.Hospital;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HospitalDetailActivity extends BaseActivity {

	/**
	 * These keys serve both as launch extras and as saved-state keys, so launch and restore read
	 * the same names.
	 */
	private static final String SWTCH_ENABLE = "swith_enalble";

	private static final String HOSPITAL_ID = "hospitalId";

	private static final String HOSPITAL_DETAIL = "hospital_detail";

	MapView mMapView = null;

	private BaiduMap mBaiduMap;

	boolean isFirstLoc = true;
	
	/**
	 * Gates dispatchTouchEvent: it stays false until initMapTouchState sees the map view attached,
	 * or drawn, for the first time.
	 */
	boolean isTouchable = false;

	LayoutInflater mInflater = null;
	
	private TextView mHospitalName;

	private TextView mHospitalAddress;

	private TextView mHospitalOpenTime;

	private TextView mHospitalTelephone;

	private RelativeLayout mHospitalTopBar;

	private RelativeLayout mHospitalBottomBar;

	private TextView mSwitchHospital;

	/**
	 * The hospital currently shown. updateUIByHospital overwrites it on every call; the marker
	 * code and onActivityResult read it, and it is saved in instance state.
	 */
	private Hospital mHospitalVo;

	private boolean switchEnable;
	

	/**
	 * The marker for the shown hospital. It is kept so the next redraw can remove it before adding
	 * a new one.
	 */
	private Marker mCurrMarker;

	/**
	 * Markers for nearby hospitals. It is created lazily, and the whole list is replaced on each
	 * nearby-hospital load.
	 */
	private List<Marker> mMarks = null;

	/**
	 * Holds -1 when the extra is missing. It is used to check the child, to filter change events
	 * and to start the hospital search.
	 */
	long childId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		childId = getIntent().getLongExtra("child_id", -1);
		Child child = mUser.getChild(childId);
		// An unknown child ends the screen before any view or map is set up, and before EventBus
		// registration.
		if(child==null) {
			finish();
			return;
		}
		
		isTouchable=false;
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.hospital_location_detal);
		setTitle(R.string.map_view);
		initUI();
		initBaiduMapSDK();
		// Must follow initUI and initBaiduMapSDK, because it uses mSwitchHospital and mBaiduMap.
		handleIntent(savedInstanceState);
		// Registration comes last, so an event can reach updateUIByHospital only after the views
		// and the map exist.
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
		// Zoom is set once here; updateUIByHospital later only pans to the hospital and keeps this
		// zoom level.
		MapStatusUpdate zoomTo = MapStatusUpdateFactory.zoomTo(16.2f);
		mBaiduMap.setMapStatus(zoomTo);
	}

	/**
	 * With no saved state, a hospital object extra takes priority over a bare id. For example,
	 * launched with only id 7, the hospital is loaded from the database, drawn, and then requested
	 * from the server. Restored state redraws the saved hospital without any network request or
	 * nearby markers.
	 */
	private void handleIntent(Bundle bundle) {
		if (bundle == null) {
			Long id = getIntent().getLongExtra(HOSPITAL_ID, -1);
			// With no extra, the switch button shows by default.
			switchEnable = getIntent().getBooleanExtra(SWTCH_ENABLE, true);
			mHospitalVo = (Hospital) getIntent().getSerializableExtra(
					HOSPITAL_DETAIL);

			if (switchEnable) {
				mSwitchHospital.setVisibility(View.VISIBLE);
				mSwitchHospital.setOnClickListener(onSearchHospital);
			} else {
				mSwitchHospital.setVisibility(View.INVISIBLE);
				mSwitchHospital.setOnClickListener(null);
			}
			if (mHospitalVo != null) {
				id = mHospitalVo.getId();
			} else if (id != -1) {
				// Any exception in the lookup leaves mHospitalVo null, and the server request is
				// still sent.
				try {
					DBHospitalDao dbHospitalDao = DbManager.getInstance()
							.getDBHospitalDao();
					mHospitalVo = new Hospital(dbHospitalDao.load(id));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The cached or passed hospital is drawn at once; the server reply replaces it when it
			// arrives.
			updateUIByHospital(mHospitalVo);
			loadHospitalInfo(id, mHospitalVo == null);

		} else {
			switchEnable = bundle.getBoolean(SWTCH_ENABLE);
			mSwitchHospital.setVisibility(switchEnable ? View.VISIBLE : View.INVISIBLE);
			mSwitchHospital.setOnClickListener(switchEnable ? onSearchHospital : null);
			mHospitalVo = (Hospital) bundle
					.getSerializable(HOSPITAL_DETAIL);
			updateUIByHospital(mHospitalVo);
		}
	}

	private void initUI() {
		initBack();
		mHospitalTopBar = (RelativeLayout) findViewById(R.id.hospital_top_bar);
		mSwitchHospital = (TextView) findViewById(R.id.right_btn);
		mHospitalName = (TextView) findViewById(R.id.hospital_name);
		mHospitalAddress = (TextView) findViewById(R.id.hospital_address);
		mHospitalOpenTime = (TextView) findViewById(R.id.hospital_opentime);
		mHospitalTelephone = (TextView) findViewById(R.id.hospital_telephone);
		mMapView = (MapView) findViewById(R.id.hospital_map);
		mHospitalTelephone.setOnClickListener(onCallHospital);
		// Hides the map's built-in zoom buttons by searching the MapView's direct children.
		int count = mMapView.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);

			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);

			}
		}

		initMapTouchState();
	}

	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private View.OnClickListener onSearchHospital = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SearchHospitalActivity.launch(HospitalDetailActivity.this, childId);
		}
	};
	

	/**
	 * EventBus delivers to this method on the main thread. Only changes for the child shown here
	 * redraw the screen, using that child's own hospital.
	 */
	public void onEventMainThread(ChildChangeEvent changeEvent) {
		if(childId==changeEvent.getChildId()) {
			Child child = mUser.getChild(changeEvent.getChildId());
			if(child!=null) {
				updateUIByHospital(child.getHospital());
			}
		}
	}
	
	
	/**
	 * Two requests run in a chain. The nearby search uses the detail reply's coordinates with a
	 * radius of 2, so it runs only when the detail reply has data. No failure handler is
	 * overridden here.
	 */
	private void loadHospitalInfo(Long id, boolean loadAround) {
		ApiRequests.getHospitalDetail(HospitalDetailActivity.this, id, new ApiCallback<HospitalDetailResponse>() {

			@Override
			public void onSuccess(HospitalDetailResponse response) {
				Hospital hospital = response.getData();
				if(hospital!=null) {
					updateUIByHospital(hospital);
					ApiRequests.getNearbyHospitals(HospitalDetailActivity.this,
							hospital.getLat(), hospital.getLng(),
							2f, new ApiCallback<HospitalListResponse>() {
								@Override
								public void onSuccess(HospitalListResponse response) {
									addNearHospitalMarks(response.getData());
								}
							});
				}
			}
		});
		
	}

	final void updateUIByHospital(Hospital hospital) {
		// Stored first, because addCurrHospitalMarks reads mHospitalVo rather than its argument.
		this.mHospitalVo = hospital;
		if (hospital == null) {
			mHospitalTopBar.setVisibility(View.GONE);
			if (mHospitalBottomBar != null) {
				mHospitalBottomBar.setVisibility(View.GONE);
			}
		} else {
			mHospitalTopBar.setVisibility(View.VISIBLE);
			mHospitalName.setText(hospital.getName());
			mHospitalAddress.setText(getString(R.string.hospital_address,
					hospital.getAddress() != null ? hospital.getAddress() : ""));
			if (TextUtils.isEmpty(hospital.getTelephone())) {
				mHospitalTelephone.setVisibility(View.GONE);
			} else {
				mHospitalTelephone.setVisibility(View.VISIBLE);
				mHospitalTelephone.setText(hospital.getTelephone());
			}
			// A failure in the opening time or in the map pan is printed and skipped; the marker
			// is still added below.
			try {
				setHospatilOpenTime(hospital.getVaccinatedDateString(true));
		        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(hospital.getLat(), hospital.getLng())); 
		        mBaiduMap.animateMapStatus(u); 
			} catch (Exception e) {
				e.printStackTrace();
			}

			addCurrHospitalMarks();

		}
	}

	/**
	 * Requires mHospitalVo to be non-null. The label reads "my vaccinated address" when switching
	 * is enabled and the hospital name otherwise. The marker's z-index of 9999 draws it above the
	 * nearby markers, which get 1, 2 and so on.
	 */
	public void addCurrHospitalMarks() {
		LatLng l = new LatLng(mHospitalVo.getLat(), mHospitalVo.getLng());
		String name = switchEnable ? getString(R.string.my_vaccinated_address)
				: mHospitalVo.getName();
		if (mCurrMarker != null) {
			try {
				mCurrMarker.remove();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mCurrMarker = addMapOverlay(
				l,
				BitmapDescriptorFactory.fromBitmap(getMarkBitmap(
						R.drawable.icon_hospital, name, R.drawable.toast_popup_win_bg_2)), 9999);
	}

	public void addNearHospitalMarks(List<Hospital> hospitals) {
		if (mMarks == null) {
			mMarks = new ArrayList<Marker>();
		}
		try {
			for (Marker marker : mMarks) {
				marker.remove();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMarks.clear();
		if (hospitals != null) {
			int i = 0;
			for (Hospital h : hospitals) {
				// Skips the shown hospital by id, so it has no second marker. For example, with
				// three results where the second matches, the markers get z-index 1 and 2.
				if(mHospitalVo==null||mHospitalVo.getId()==null||!mHospitalVo.getId().equals(h.getId())) {
					Marker m = addMapOverlay(new LatLng(h.getLat(), h.getLng()),
							BitmapDescriptorFactory.fromBitmap(getMarkBitmap(
									R.drawable.icon_nearby, h.getName(), R.drawable.toast_popup_win_bg)), ++i);			
					mMarks.add(m);
				}
			
			}
		}
	}

	private Bitmap getMarkBitmap(int resId, String name, int bgId) {

		// Marker icons are views drawn to bitmaps: the view is inflated, measured with no size
		// limit, laid out at its measured size, and copied from its drawing cache.
		View select = mInflater.inflate(R.layout.baidu_map_mark, null);
		TextView tv_name = (TextView) select.findViewById(R.id.tv_name);
		ImageView iv_mark = (ImageView) select.findViewById(R.id.iv_mark);
		tv_name.setBackgroundResource(bgId);
		tv_name.setText(name);
		iv_mark.setImageResource(resId);

		// 启用绘图缓存
		select.setDrawingCacheEnabled(true);
		// 调用下面这个方法非常重要，如果没有调用这个方法，得到的bitmap为null
		// 实际上measure完后，后续并未对其显式调用layout，因此需要手动调用layout（0，0，w，h）。
		select.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		select.layout(0, 0, select.getMeasuredWidth(),
				select.getMeasuredHeight());
		// 这个绘图缓存一定要调用，否则下面获取的bitmap就一直为null了
		select.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(select.getDrawingCache());
		return bitmap;

	}

	/**
	 * Opens the dialer with the number shown in the phone view; ACTION_DIAL only fills in the
	 * number and does not place the call. A device with no dialer just prints the error.
	 */
	private View.OnClickListener onCallHospital = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView telephone = (TextView) v;
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + telephone.getText()));
				startActivity(intent);
			} catch (ActivityNotFoundException activityException) {
				activityException.printStackTrace();
			}
		}
	};

	/**
	 * A null or empty time hides the row; any other value is shown on a new line inside the
	 * service-time string.
	 */
	private void setHospatilOpenTime(String openTime) {
		if (TextUtils.isEmpty(openTime)) {
			mHospitalOpenTime.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(openTime)) {
			mHospitalOpenTime.setVisibility(View.VISIBLE);
			mHospitalOpenTime.setText(getString(
					R.string.hospital_service_time, "\n" + openTime));
		} else {
			mHospitalOpenTime.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null and adds nothing when the position or the icon is null; otherwise it returns
	 * the marker that the map created.
	 */
	public Marker addMapOverlay(LatLng point, BitmapDescriptor bitmap, int index) {

		// If All Argument Is Not Null
		if (null != point && null != bitmap) {

			// Set Option
			MarkerOptions option = new MarkerOptions().position(point)
					.icon(bitmap).zIndex(index).draggable(true);

			// Add To BaiDu Map
			return (Marker) mBaiduMap.addOverlay(option);

		} else {
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful result for request code 1 reloads the current hospital from the server,
		// which also redraws the nearby markers.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (mHospitalVo != null) {
				loadHospitalInfo(mHospitalVo.getId(), false);
			}
		}

	}

	@SuppressLint("NewApi")
	public void initMapTouchState() {
		// On API 13 and up, the first attach to a window enables touches; on older versions, the
		// first pre-draw does. Each listener removes itself after it fires. A detach before the
		// first attach keeps touches off.
		if (Build.VERSION.SDK_INT > 12) {
			// 高版本跳转到此
			mMapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewDetachedFromWindow(View v) {
					isTouchable = false;
				}

				@Override
				public void onViewAttachedToWindow(View v) {
					isTouchable = true;
					mMapView.removeOnAttachStateChangeListener(this);
				}
			});
		} else {
			mMapView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							isTouchable = true;
							mMapView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							return true;
						}
					});
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While touches are off, every event is reported as handled without reaching any view. An
		// exception thrown during dispatch is printed nowhere and also counts as handled.
		if (isTouchable) {
			try {
				return super.dispatchTouchEvent(ev);
			} catch (Exception e) {return true;}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView is told of each pause and resume so that its map rendering follows this
		// activity's lifecycle.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering comes first so no event arrives mid-teardown. mMapView is null-checked
		// because a missing child ends the screen before the map is set up.
		EventBus.getDefault().unregister(this);
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

	/**
	 * Starts this screen by hospital id, with b as the switch flag. A null id starts nothing.
	 */
	public static void launch(Context context, long childId, Long hospitalId, boolean b) {
		if (hospitalId != null) {
			Intent intent = new Intent(context, HospitalDetailActivity.class);
			intent.putExtra("child_id", childId);
			intent.putExtra(HOSPITAL_ID, hospitalId);
			intent.putExtra(SWTCH_ENABLE, b);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Starts this screen with a hospital object, which handleIntent prefers over an id. A null
	 * hospital starts nothing.
	 */
	public static void launch(Context context,long childId,  Hospital hospital, boolean b) {
		if (hospital != null) {
			Intent intent = new Intent(context, HospitalDetailActivity.class);
			intent.putExtra("child_id", childId);
			intent.putExtra(HOSPITAL_DETAIL, hospital);
			intent.putExtra(SWTCH_ENABLE, b);
			context.startActivity(intent);
		} 
	}
	
}
