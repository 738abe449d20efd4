/*
 * Lets the user find a vaccination hospital for one child and make it that child's hospital.
 * onCreate loads the child, wires the views, then asks for the current location, whose result sets
 * the area and calls tryFillList. That call restarts lazy paging through loadHospitalList and puts
 * the child's visit history at the top of the list. Typing in the search box slides the top bar up
 * with popUp and fills a separate suggestion list; popBack reverses this. The fields mAreaId,
 * mHosName and hospitalCode are shared by every search request. Clicking a hospital goes through
 * onHospitalClicked to changeBabyHospital.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.a_2;
import com.b.a.af;
import com.baidu.mapapi.model.LatLng;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.HospitalListAdapter;
import com.evrodor.yeemiao.adapter.HospitalListAdapter.HospitalListItem;
import com.evrodor.yeemiao.adapter.SuggestHospitalAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.api.response.ChildRelativeInfoResponse;
import com.evrodor.yeemiao.model.api.response.HospitalListResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.yeemiao.manager.AreaManager;
import com.evrodor.yeemiao.manager.LocationManager;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.widget.AreaPicker;
import com.evrodor.yeemiao.widget.ConfirmDialog;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.yeemiao.widget.SearchInput;
import com.evrodor.yeemiao.widget.list.LazyLoadAdapter;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索医院页
 */


public class SearchHospitalActivity extends BaseActivity implements
        View.OnClickListener, HospitalListAdapter.HospitalClickListener {

	private af mAnimation;

	// 返回键
	private View mBack;

	/**
	 * True while search mode is shown; popUp and popBack return at once when it already has the
	 * wanted value, so each transition runs once.
	 */
	private boolean isPopUp = false;
	AreaManager placeManager;
	/**
	 * Set only when the history response holds at least one entry; addHistoryHospital removes the
	 * child's own hospital from this list in place.
	 */
	List<Hospital> historyList;
	/**
	 * Snapshot of the child's hospital taken in initHospitalList and never reassigned, so later it
	 * still tells whether the child had no hospital when the page opened.
	 */
	Hospital childHospital;
	/**
	 * 搜索输入框
	 */
	SearchInput mSearchInput;
	/**
	 * 搜索关闭按钮
	 */
	View mCloseBtn;
	View mSearchInputLayout;
	/**
	 * 顶部bar布局
	 */
	RelativeLayout mTopBarLayout;
	/**
	 * 联想列表
	 */
	ListView searchTextHintListView;
	/**
	 * 搜索医院列表
	 */
	LazyLoadListView mHospitalListView;
	private EmptyView mHospitalEmptyView;
	View noArea;

	HospitalListAdapter mHospitalListAdapter;
	SuggestHospitalAdapter mAreaNameListAdapter;
	Child child;

	/**
	 * Set only when location succeeds; only suggestion requests send it, and paged searches pass
	 * null instead.
	 */
	LatLng currentLatLng;
	/** 所选的区ID */
	Long mAreaId = null;
	/** 医院名称搜索关键字 */
	String mHosName;

	/** 联想医院名称之后编码 */
	String hospitalCode;

	private AreaPicker areaPicker;
	private TextView searchAreaText;
	private View editAreaButton;
	private TextView myPovText;
	private LinearLayout myPovLayout;

	/**
	 * Shared callback for suggestion requests; the adapter and its item listener are created on
	 * the first response and reused after that.
	 */
	private ApiCallback<HospitalListResponse> onSuggestHospital = new ApiCallback<HospitalListResponse>() {
		@Override
		public void onSuccess(HospitalListResponse hospitalList) {
			List<Hospital> data = hospitalList.getData();
			if (mAreaNameListAdapter == null) {
				mAreaNameListAdapter = new SuggestHospitalAdapter(
						SearchHospitalActivity.this);
				mAreaNameListAdapter
						.setItemListener(new SuggestHospitalAdapter.SuggestItemListener() {
							@Override
							public void onItem(Hospital hospital) {
								popBack();
								// mHosName is assigned before setText, so if setText fires the
								// text-changed listener, the text equals mHosName and hospitalCode
								// is kept.
								mHosName = hospital.getName();
								hospitalCode = hospital.getCode();
								searchTextHintListView
										.setVisibility(View.GONE);
								mSearchInput.setText(mHosName);
								tryFillList();
							}
						});
			}
			// Each response replaces the adapter's list and sets the adapter on the list view
			// again.
			mAreaNameListAdapter.setList(data);
			searchTextHintListView.setAdapter(mAreaNameListAdapter);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_vaccinated_hospital);

		Intent intent = getIntent();
		// -1 is the fallback when no id was passed; a child not found for the id ends the activity
		// before any UI setup runs.
		long childId = intent.getLongExtra("child_id", -1);
		child = mUser.getChild(childId);
		if (child == null) {
			finish();
			return;
		}
		placeManager = AreaManager.getInstance();
		// Order matters: initHospitalList uses views found in initUI, and getCurrentLocation uses
		// the adapter made in initHospitalList.
		initUI();
		initHospitalList();
		getCurrentLocation();
	}

	private void getCurrentLocation() {
		// The loading text stays until one of the location callbacks calls tryFillList.
		mHospitalListAdapter.setLoadingStatus(R.string.loading_location);
		LocationManager.getInstance().requestLocation(
				new LocationManager.LocationListener() {
					@Override
					public void onGetLocation(DBArea area, LatLng currentLatLng) {
						// Skips the update if the activity is closing by the time the location
						// arrives.
						if (!isFinishing()) {
							SearchHospitalActivity.this.currentLatLng = currentLatLng;
							mAreaId = area.getId();
							updateAreaText(area.getName());
							tryFillList();
						}
					}

					@Override
					public void onError() {
						// Without a location, falls back to the child's own region; if that id is
						// not a known area, searches run with a null area.
						mAreaId = child.getRegionId();
						DBArea area = placeManager.findArea(mAreaId);
						if (area == null) {
							mAreaId = null;
						} else {
							updateAreaText(area.getName());
						}
						tryFillList();
					}
				});
	}

	/**
	 * 初始化布局和点击事件
	 */
	private void initUI() {
		TextView title = (TextView) findViewById(R.id.title);
		// A synchronized child gets the search title, any other child gets the switch title.
		if(child.isSynchronized()){
			title.setText(R.string.search_hospital_title);
		}else{
			title.setText(R.string.switch_hospital_title);
		}

		mBack = findViewById(R.id.back);
		mSearchInput = (SearchInput) findViewById(R.id.search_input);
		mCloseBtn = findViewById(R.id.search_close);
		mSearchInputLayout = findViewById(R.id.search_input_layout);
		searchTextHintListView = (ListView) findViewById(R.id.search_input_hint_list);
		mHospitalListView = (LazyLoadListView) findViewById(R.id.search_hospital_list);

		mHospitalEmptyView = (EmptyView) findViewById(R.id.hospital_empty_view);
		searchAreaText = (TextView) findViewById(R.id.search_area_text);
		editAreaButton = findViewById(R.id.edit_area_btn);

		myPovText = (TextView) findViewById(R.id.my_pov_text);
		myPovLayout = (LinearLayout) findViewById(R.id.my_pov_layout);
		mTopBarLayout = (RelativeLayout) findViewById(R.id.search_top_bar_layout);
		noArea = LayoutInflater.from(this).inflate(R.layout.no_area, null);

		addEventListeners();
	}

	private void addEventListeners() {
		mBack.setOnClickListener(this);

		// 搜索框处理
		mSearchInput.setFocusable(false);
		mSearchInput.setFocusableInTouchMode(false);
		// Tapping the inner input enters search mode; focus and the keyboard are only turned on
		// when the popUp animation ends.
		mSearchInput.getInput().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popUp();
			}
		});
		mSearchInput
				.setOnTextChangedListener(new SearchInput.OnTextChangedListener() {
					@Override
					public void onChangedText(String text) {
						// Typing anything other than the chosen suggestion drops its code, so
						// later requests do not filter by a stale code.
						if (!TextUtils.equals(text, mHosName)) {
							hospitalCode = null;
						}
						suggestHospital();
					}
				});
		mSearchInput.setOnSearchListener(new SearchInput.OnSearchListener() {
			@Override
			public void onSearch(String text) {
				// Submitting leaves search mode first, then reloads the list with the typed text.
				popBack();
				searchHospital();
			}
		});
		mCloseBtn.setOnClickListener(this);

		// 地区选择
		searchAreaText.setOnClickListener(this);
		editAreaButton.setOnClickListener(this);
	}

	/**
	 * 初始化医院列表
	 */
	private void initHospitalList() {
		childHospital = child.getHospital();
		mHospitalListAdapter = new HospitalListAdapter(this, child,
				mHospitalListView, mHospitalEmptyView, true);
		// The list starts empty; rows come from lazy paging and from addHistoryHospital.
		List<HospitalListItem> list = new ArrayList<HospitalListItem>();
		if (childHospital != null) {
			updateMyHospitalLabel(childHospital.getName(), childHospital.getId());
			// History is fetched only when the child already has a hospital.
			getHistoryHospital(child.getId());
		} else {
			myPovLayout.setVisibility(View.GONE);
		}
		mHospitalListAdapter.setList(list);
		mHospitalListAdapter.setHospitalClickListener(this);

		mHospitalListAdapter
				.setOnLazyPagerListener(new LazyLoadAdapter.LazyPageListener() {

					@Override
					public void onLazy(final int page, int pageSize) {
						loadHospitalList(page, pageSize);
					}
				});
	}

	/**
	 * 联想词输入，展现医院列表
	 */
	final void suggestHospital() {
		String hintString = mSearchInput.getText();
		// Non-empty text asks for page 1 with 20 results near the current position; empty text
		// just clears any existing suggestions.
		if (!TextUtils.isEmpty(hintString)) {
			ApiRequests.searchHospitals(this, hintString, hospitalCode, mAreaId, currentLatLng, 1, 20,
                    onSuggestHospital, false);
		} else if (mAreaNameListAdapter != null) {
			mAreaNameListAdapter.clear();
		}
	}

	final void loadHospitalList(final int page, int pageSize) {
		// Uses mHosName, the last submitted or chosen name, not the live text in the box.
		ApiRequests.searchHospitals(this, mHosName, hospitalCode,
				mAreaId, null, page, pageSize,
				new ApiCallback<HospitalListResponse>() {
					@Override
					public void onSuccess(HospitalListResponse hospitalList) {

						List<Hospital> data = hospitalList.getData();
						synchronized (mHospitalListAdapter) {
							// On page 1 a type-3 item goes first when history exists, ahead of the
							// child's own hospital.
							if (page == 1 && historyList != null
									&& historyList.size() > 0) {
								HospitalListItem item = new HospitalListItem();
								item.setType(3);
								mHospitalListAdapter.add(item);
							}
							Hospital hospital = child.getHospital();
							if (page == 1 && hospital != null) {
								HospitalListItem item = new HospitalListItem();
								item.setHospital(hospital);
								item.setType(0);
								mHospitalListAdapter.add(item);
							}
							List<HospitalListItem> itemList = null;

							if (data != null) {
								itemList = new ArrayList<HospitalListItem>(
										data.size());
								// The child's hospital is already pinned on page 1, so it is
								// skipped in every page; e.g. with child hospital id 7 and results
								// 3, 7, 9, only 3 and 9 are added.
								for (Hospital h : data) {
									if (hospital != null
											&& hospital.getId() != null
											&& hospital.getId().equals(
													h.getId())) {
										continue;
									}
									HospitalListItem item = new HospitalListItem();
									item.setHospital(h);
									item.setType(0);
									itemList.add(item);
								}
							}
							// itemList stays null when the response has no data.
							mHospitalListAdapter.fillLazyData(itemList);
						}

					}

					@Override
					public void onError(ApiError error) {
						super.onError(error);
						// Lets the adapter leave its loading state for this page.
						mHospitalListAdapter.onLazyDataError();
					}
				}, false);
	}

	/**
	 * 获取历史就诊记录
	 */
	private void getHistoryHospital(Long childId) {
		ApiRequests.getHospitalHistory(this, childId,
				new ApiCallback<HospitalListResponse>() {
					@Override
					public void onSuccess(HospitalListResponse response) {
						// An empty or null history leaves historyList unchanged and inserts
						// nothing.
						if (response.getData() != null
								&& response.getData().size() > 0) {
							historyList = response.getData();
							addHistoryHospital();
						}
					}
				});
	}

	/**
	 * 添加历史就诊
	 */
	final void addHistoryHospital() {
		// Locks the same adapter as the page callback, so history insertion and page filling do
		// not interleave.
		synchronized (mHospitalListAdapter) {
			if (historyList == null || historyList.size() == 0)
				return;

			// 判断“我的接种点”
			if (child.getHospital() != null) {
				// Removes only the first entry whose id matches the child's hospital.
				Iterator<Hospital> iterator = historyList.iterator();
				while (iterator.hasNext()) {
					Hospital history = iterator.next();
					if (history.getId().equals(child.getHospital().getId())) {
						iterator.remove();
						break;
					}
				}
			}

			if (historyList.size() == 0) {
				return;
			}

			// Checked before the header goes in, so it reflects rows already loaded. E.g. history
			// A, B with two loaded rows gives [type 2, A, B, type 3, row, row]; with none loaded
			// it gives [type 2, A, B].
			boolean hasEleSetting = mHospitalListAdapter.getCount() > 0;
			// 历史就诊头部
			HospitalListItem item = new HospitalListItem();
			item.setType(2);
			mHospitalListAdapter.add(0, item);
			int position = 1;
			for (Hospital ho : historyList) {
				HospitalListItem historyItem = new HospitalListItem();
				historyItem.setType(1);
				historyItem.setHospital(ho);
				mHospitalListAdapter.add(position++, historyItem);
			}
			if (hasEleSetting) {
				item = new HospitalListItem();
				item.setType(3);
				mHospitalListAdapter.add(position, item);
			}
			mHospitalListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.clear_text:
			mSearchInput.setText("");
			break;
		case R.id.search_area_text:
		case R.id.edit_area_btn:
			showAreaPicker();
			break;
		case R.id.search_close:
			popBack();
			break;
		}
	}

	/**
	 * Starts this screen for one child; the id is read back in onCreate under the same key.
	 */
	public static void launch(Context context, long childId) {
		Intent intent = new Intent(context, SearchHospitalActivity.class);
		intent.putExtra("child_id", childId);
		context.startActivity(intent);
	}

	/**
	 * 搜索医院
	 */
	final void searchHospital() {
		// Copies the current box text into mHosName, then restarts the list.
		mHosName = mSearchInput.getText().toString();
		if (!TextUtils.isEmpty(mHosName)) {
			tryFillList();
		} else {
			tryFillList();
		}
	}

	private void showAreaPicker() {
		// The picker is built once and reused; setShowAll is only applied at creation.
		if (areaPicker == null) {
			areaPicker = new AreaPicker(this);
			areaPicker.setShowAll(true);
			areaPicker
					.setOnAreaPickListener(new AreaPicker.AreaPickListener() {
						@Override
						public void onPicked(DBArea top, DBArea mid,
								DBArea bottom) {
							String showText;
							// -10 表示全国
							if (top.getId() != -10) {
								// Picking the same bottom-level area again returns without
								// reloading; two null ids also count as the same.
								if (bottom != null
										&& (bottom.getId() != null ? bottom.getId().equals(mAreaId) : mAreaId == null)) {
									return;
								}
								// Uses the most specific level picked: bottom, else mid, else top.
								DBArea area = bottom != null ? bottom : (mid != null ? mid : top);
								showText = area.getName();
								// A new area clears the typed name, and hospitalCode is cleared
								// below for both branches.
								mSearchInput.setText("");
								mAreaId = area.getId();
							} else {
								mAreaId = null;
								showText = "全国";
							}
							hospitalCode = null;
							popBack();
							searchHospital();
							updateAreaText(showText);
						}
					});
		}
		// Opens with the area currently used for searches selected.
		areaPicker.setSelectedArea(mAreaId);
		areaPicker.show();
	}

	final void updateAreaText(String text) {
		// 区县截取四个字
        if (text != null && text.length() > 4) {
            // E.g. a six-character name shows only its first four characters.
            text = text.substring(0, 4);
        }
		searchAreaText.setText(text);
	}

	final void popUp() {
		if (isPopUp) {
			return;
		}
		isPopUp = true;
		if (mAnimation != null && mAnimation.f()) {
			mAnimation.b();
		}
		// Moves the top bar's topMargin from 0 to minus its measured height, e.g. 0 to -120 for a
		// 120 px bar, sliding it out of view.
		mAnimation = createPopAnimator(0, -mTopBarLayout.getMeasuredHeight());
		if (mAnimation != null) {
			mAnimation.a(new a_2.a_3() {
				@Override
				public void onAnimationStart(a_2 animator) {
					// Results are hidden as the slide starts; the suggestion list appears and gets
					// focus only when it ends.
					mHospitalListView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(a_2 animator) {
					searchTextHintListView.setVisibility(View.VISIBLE);
					mSearchInput.setFocusable(true);
					mSearchInput.setFocusableInTouchMode(true);
					mSearchInput.requestFocus();
					mSearchInput.showKeyboard();
				}

				@Override
				public void onAnimationCancel(a_2 animator) {

				}

				@Override
				public void onAnimationRepeat(a_2 animator) {

				}
			});

			mAnimation.a();
		}
	}

	final void popBack() {
		if (!isPopUp) {
			return;
		}
		isPopUp = false;
		// The keyboard is hidden before the slide starts.
		mSearchInput.hideKeyboard();
		mHospitalListView.clearFocus();
		if (mAnimation != null && mAnimation.f()) {
			mAnimation.b();
		}
		// Starts from the current topMargin, not a fixed value, so it also works from a partly
		// moved bar.
		mAnimation = createPopAnimator(
				((LinearLayout.LayoutParams) mTopBarLayout.getLayoutParams()).topMargin,
				0);
		if (mAnimation != null) {
			mAnimation.a(new a_2.a_3() {
				@Override
				public void onAnimationStart(a_2 animator) {
					searchTextHintListView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(a_2 animator) {
					// Turning focus off again means the next tap on the input goes back through
					// popUp.
					mSearchInput.setFocusable(false);
					mSearchInput.setFocusableInTouchMode(false);
					mHospitalListView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(a_2 animator) {

				}

				@Override
				public void onAnimationRepeat(a_2 animator) {

				}
			});

			mAnimation.a();
		}
	}

	private af createPopAnimator(final int from, final int to) {
		af animator = null;

		// Returns null when there is no distance to move; callers then skip the listener, so no
		// visibility changes run.
		if (from == to) {
			return null;
		}
		animator = af.b(from, to);
		animator.d(350);
		animator.a(new af.b() {
			@Override
			public void onAnimationUpdate(af animation) {
				int value = (int) animation.u();
				// 更改顶部栏的位置
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTopBarLayout
						.getLayoutParams();
				layoutParams.topMargin = value;
				mTopBarLayout.setLayoutParams(layoutParams);
				mTopBarLayout.requestLayout();

                RelativeLayout.LayoutParams imemargin = (RelativeLayout.LayoutParams) mSearchInputLayout
                        .getLayoutParams();
                // For popUp (0 to -120) and popBack (-120 to 0) this is -120, so
                // value/parentHeight runs 0 to 1 and back, scaling the left margin up to the w55
                // size.
                int parentHeight = from + to;
                imemargin.leftMargin = (int) (((float) value / parentHeight) * getResources()
                        .getDimensionPixelSize(R.dimen.w55));
                mCloseBtn.requestLayout();
			}
		});
		return animator;
	}

	/**
	 * Resets paging and loads again, then puts any history at the top of the adapter.
	 */
	final void tryFillList() {
		mHospitalListAdapter.resetAndLoad();
		addHistoryHospital();
	}

	@Override
	public void onHospitalClicked(final Hospital hospital) {
		// A synchronized child cannot change hospital; the dialog only shows a notice.
		if (child.isSynchronized()) {
			ConfirmDialog.show(this, R.string.forbid_change_hospital_tips,
					null, 1);
		} else {
			// Replacing an existing hospital needs confirmation; a child without one changes at
			// once.
			if (child.getHospital() != null) {
				ConfirmDialog.show(this, R.string.change_hospital_tips,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								changeBabyHospital(hospital);
							}
						});
			} else {
				changeBabyHospital(hospital);
			}

		}

	}

	final void changeBabyHospital(final Hospital hospital) {
		ApiRequests.changeChildHospital(this,
				child.getId(), hospital.getId(),
				new ApiCallback<NullDataResponse>() {
					@Override
					public void onComplete(NullDataResponse response) {
						super.onComplete(response);
					}

					@Override
					public void onSuccess(NullDataResponse t) {
						// After the server accepts, the label, the child object and the list are
						// updated, then related info is fetched again.
						updateMyHospitalLabel(hospital.getName(),hospital.getId());
						child.updateHospital(hospital, true);
						mHospitalListAdapter.notifyDataSetChanged();
						ApiRequests.getChildRelativeInfo(null, child.getId(), false, new ApiCallback<ChildRelativeInfoResponse>() {
							@Override
							public void onSuccess(ChildRelativeInfoResponse childRelativeInfoResponse) {
								if (childRelativeInfoResponse.getData() != null) {
									// childHospital==null tells the update whether the child had
									// no hospital when this page opened.
									child.updateRelativeInfo(childRelativeInfoResponse.getData(), childHospital == null);
								}
							}
						});
					}
					
					@Override
					public void onError(ApiError error) {
						super.onError(error);
						
					}
				});
	}

	final void updateMyHospitalLabel(String hospitalName,final Long hospitalId) {
		myPovLayout.setVisibility(View.VISIBLE);
		myPovText.setText("我的接种点:" + hospitalName);
		// Each call replaces the click listener, so the detail page opens for the latest hospital
		// id.
		myPovLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HospitalDetailActivity.launch(SearchHospitalActivity.this,
						child.getId(), hospitalId, false);
			}
		});
	}
}
