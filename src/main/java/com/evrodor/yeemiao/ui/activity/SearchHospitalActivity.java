/*
 * Lets the user find and pick a vaccination point for the child whose id arrives in the "child_id"
 * extra, and closes at once if that child is not found. Startup binds views, builds a lazily paged
 * hospital adapter and requests the device location. The location, or the child's region as
 * fallback, sets mAreaId and calls tryFillList. That resets the adapter, whose pager callback then
 * calls loadHospitalList, and puts the history block on top. The search bar slides up (popUp) for
 * typing with live suggestions, and back down (popBack) for results. Picking a hospital checks the
 * child's sync state and then saves the choice through the API.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.hospital.ui.HospitalDetailActivity;
import com.evrodor.module.base.ui.BaseActivity;

import android.animation.Animator;
import android.animation.ValueAnimator;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.MapManager;
import com.evrodor.module.base.manager.PlaceManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.HospitalListResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.hospital.adapter.HospitalListAdapter;
import com.evrodor.yeemiao.ui.adapter.SuggestHospitalListAdapter;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.widget.AreaPicker;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.SearchInput;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;
import com.evrodor.yeemiao.widget.list.LazyloadListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索接种点
 */
public class SearchHospitalActivity extends BaseActivity implements HospitalListAdapter.OnVaccinatedHospitalClickListener, View.OnClickListener {

    /*****
     * TopBar部分
     */
    // 搜索框
    @BindView(R.id.search_input)
    SearchInput mSearchInput;
    // 取消按钮
    @BindView(R.id.search_close)
    View mCloseBtn;
    // 搜索框Layout
    @BindView(R.id.search_input_layout)
    View mSearchInputLayout;
    // 搜索框+取消按钮的Layout
    @BindView(R.id.search_top_bar_layout)
    RelativeLayout mTopBarLayout;
    // 搜索提示列表
    @BindView(R.id.search_input_hint_list)
    ListView searchTextHintListView;
    // 接种点列表
    @BindView(R.id.search_hospital_list)
    LazyLoadListView mHospitalListView;
    // 无结果显示区域
    @BindView(R.id.hospital_empty_view)
    EmptyView mHospitalEmptyView;
    // 区域选择
    @BindView(R.id.search_area_text)
    TextView searchAreaText;
    @BindView(R.id.my_pov_text)
    TextView myPovText;
    @BindView(R.id.my_pov_layout)
    LinearLayout myPovLayout;
    View noArea;

    // 搜索提示的适配器
    SuggestHospitalListAdapter mAreaNameListAdapter;
    // 接种点适配器
    private HospitalListAdapter mHospitalListAdapter;
    // 选择被操作的宝宝
    private Child child;
    // 当前搜索的区域Id
    private Long mAreaId = null;
    //当前位置经纬度
    private LatLng currentLatLng;
    //当前搜索的接种点名称
    private String mHosName;
    //选中的提示接种点编码，只用于下一次加载
    private String hospitalCode;
    //历史接种点
    private List<Hospital> historyList;

    // 动画播放
    private ValueAnimator mAnimation;
    // 搜索框是否已弹出
    private boolean isPopUp = false;
    // 搜索提示的回调
    private ResponseListener<HospitalListResponse> onSuggestHospital = new ResponseListener<HospitalListResponse>() {
        // On the first response the adapter is created once and its pick listener is set. Every
        // later response only swaps in the new data.
        @Override
        public void onSuccess(HospitalListResponse response) {
            List<Hospital> hospitals = response.getData();
            if (mAreaNameListAdapter == null) {
                mAreaNameListAdapter = new SuggestHospitalListAdapter(SearchHospitalActivity.this);
                mAreaNameListAdapter.setListener(new SuggestHospitalListAdapter.AreaSelectedListener() {
                    @Override
                    public void onItem(Hospital hospital) {
                        // A picked suggestion closes the bar and stores the name as the search
                        // term. It also stores the code, which loadHospitalList reads and clears
                        // on its next call. The results list is then reloaded.
                        popBack();
                        mHosName = hospital.getName();
                        hospitalCode = hospital.getCode();
                        searchTextHintListView.setVisibility(View.GONE);
                        mSearchInput.setText(mHosName);
                        tryFillList();
                    }
                });
            }
            mAreaNameListAdapter.setDataSource(hospitals);
            // The adapter is set on the hint list again after each data swap, so the list shows
            // the new suggestions.
            searchTextHintListView.setAdapter(mAreaNameListAdapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_vaccinated_hospital);
        // A missing extra gives -1. Any id the user has no child for makes getChild return null,
        // and the activity finishes before binding, so no view field is touched.
        long childId = getIntent().getLongExtra("child_id", -1);
        child = getUser().getChild(childId);
        if (child == null) {
            finish();
        } else {
            // Binding must come before the init calls, since they all read the bound view fields
            // and the child.
            ButterKnife.bind(this);
            initUI();
            initHospitalList();
            getCurrentLocation();
        }
    }

    private void getCurrentLocation() {
        // 获取当前地区 并在list中显示
        mHospitalListAdapter.setLoadingStatus(R.string.loading_location);
        MapManager.getDefault().requestLocation(new MapManager.LocationListener() {
            @Override
            public void onGetLocation(DBArea area, LatLng latLng) {
                // The success path skips updating if the activity is already closing. The error
                // path has no such check.
                if (!isFinishing()) {
                    currentLatLng = latLng;
                    mAreaId = area.getId();
                    updateAreaText(area.getName());
                    tryFillList();
                }
            }

            @Override
            public void onError() {
                // The fallback uses the child's region id as the area. If PlaceManager cannot
                // resolve it, mAreaId goes back to null, so requests carry no area id and the area
                // text stays unchanged.
                mAreaId = child.getRegionId();
                DBArea area = PlaceManager.getInstance().getAreaById(mAreaId);
                if (area == null) {
                    mAreaId = null;
                } else {
                    updateAreaText(area.getName());
                }
                tryFillList();
            }
        });
    }

    private void initUI() {
        TextView title = (TextView) findViewById(R.id.title);
        // A synchronized child gets the search title, and any other child gets the switch title.
        // onHospitalClicked makes the same split.
        if (child.isSynchronized()) {
            title.setText(R.string.search_hospital_title);
        } else {
            title.setText(R.string.switch_hospital_title);
        }
        noArea = LayoutInflater.from(this).inflate(R.layout.no_area, null);
        addEventListeners();
    }

    private void addEventListeners() {
        // The input starts unfocusable, so a tap does not raise the keyboard directly. The inner
        // input's click runs popUp instead, and only the end of that animation makes the input
        // focusable and shows the keyboard.
        mSearchInput.setFocusable(false);
        mSearchInput.setFocusableInTouchMode(false);
        mSearchInput.getInput().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUp();
            }
        });
        mSearchInput.setOnTextChangedListener(new SearchInput.OnTextChangedListener() {
            @Override
            public void onChangedText(String value) {
                // Every text change sends a new suggestion request for the current input.
                suggestHospital();
            }
        });
        mSearchInput.setOnSearchListener(new SearchInput.OnSearchListener() {
            @Override
            public void onSearch(String value) {
                // Submitting closes the bar first, then runs the search on the typed text.
                popBack();
                searchHospital();
            }
        });
    }

    private void initHospitalList() {
        Hospital childHospital = child.getHospital();
        // The adapter starts with an empty list. Rows only arrive later, through the lazy pager or
        // through the history request, which is sent only when the child already has a hospital.
        mHospitalListAdapter = new HospitalListAdapter(this, child, mHospitalListView, mHospitalEmptyView, true);
        ArrayList<HospitalListAdapter.HospitalItem> hospitals = new ArrayList<>();
        if (childHospital != null) {
            updateMyHospitalLabel(childHospital.getName(), childHospital.getId());
            getHistoryHospital(child.getId());
        } else {
            myPovLayout.setVisibility(View.GONE);
        }
        mHospitalListAdapter.setDataSource(hospitals);
        mHospitalListAdapter.setOnVaccinatedHospitalClickListener(this);
        mHospitalListAdapter.setOnLazyPagerListener(new LazyloadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                // The adapter calls back with the page it needs. Page 1 is handled specially in
                // loadHospitalList.
                loadHospitalList(page, pageSize);
            }
        });
    }

    private void suggestHospital() {
        String searchText = mSearchInput.getText();
        // Suggestions ask for page 1 with 20 rows. Coordinates are sent only once a location fix
        // is known. Empty input clears any shown suggestions instead of sending a request.
        if (!TextUtils.isEmpty(searchText)) {
            Double lat = null;
            Double lng = null;
            if (currentLatLng != null) {
                lat = currentLatLng.latitude;
                lng = currentLatLng.longitude;
            }
            API.getHospitalList(this, searchText, null, mAreaId, lat, lng, 1, 20, onSuggestHospital, false);
        } else {
            if (mAreaNameListAdapter != null)
                mAreaNameListAdapter.clear();
        }
    }

    private void loadHospitalList(final int page, int pageSize) {
        // The code is read and cleared before the request, so it filters only the one load right
        // after a suggestion pick. Later pages and reloads use the name alone.
        String code = hospitalCode;
        hospitalCode = null;
        // Unlike suggestions, this request sends no coordinates, only name, optional code and
        // area.
        API.getHospitalList(this, mHosName, code, mAreaId, null, null, page, pageSize, new ResponseListener<HospitalListResponse>() {
            @Override
            public void onSuccess(HospitalListResponse response) {
                List<Hospital> hospitalList = response.getData();
                // On page 1 a divider (type 3) goes in after whatever the adapter already holds,
                // such as history rows, and before the fresh results.
                if (page == 1) {
                    if (historyList != null && historyList.size() > 0) {
                        // 3: 分隔项
                        mHospitalListAdapter.add(new HospitalListAdapter.HospitalItem(3));
                    }
                }
                List<HospitalListAdapter.HospitalItem> list = new ArrayList<>();
                Hospital myHospital = child.getHospital();
                // The child's own hospital heads page 1. Matching results are then skipped by id
                // on every page, so it never appears twice.
                if (page == 1 && myHospital != null) {
                    list.add(new HospitalListAdapter.HospitalItem(0, myHospital));
                }
                if (hospitalList != null) {
                    for (Hospital hos : hospitalList) {
                        if (myHospital != null
                                && myHospital.getId() != null
                                && myHospital.getId().equals(hos.getId())) {
                            continue;
                        }
                        list.add(new HospitalListAdapter.HospitalItem(0, hos));
                    }
                }
                boolean hasMoreData = true;
                // A short page ends paging. For example, with pageSize 20 and 13 rows returned,
                // hasMoreData is false. A null list also ends paging.
                if (hospitalList == null || hospitalList.size() < pageSize) {
                    hasMoreData = false;
                }
                mHospitalListAdapter.fillLazyData(list, hasMoreData);
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                // A failed page is passed to the adapter's lazy-error handling.
                mHospitalListAdapter.onLazyDataError();
            }
        }, false);
    }

    private void getHistoryHospital(Long childId) {
        API.getChildHistoryHospitals(this, childId, new ResponseListener<HospitalListResponse>() {
            @Override
            public void onSuccess(HospitalListResponse response) {
                // Only a non-empty history replaces historyList. An empty or null response leaves
                // the previous value and adds no rows.
                if (response.getData() != null && response.getData().size() > 0) {
                    historyList = response.getData();
                    addHistoryHospital();
                }
            }
        });
    }

    /**
     * Removes the child's current hospital from historyList for good (only the first match by id),
     * then inserts a title (type 2) at index 0 and the history rows (type 1) from index 1. A
     * divider (type 3) follows only if the adapter held rows before. For example, with 2 history
     * rows and 5 existing rows, the rows end up as title, history, history, divider, then the old
     * five.
     */
    private void addHistoryHospital() {
        if (historyList == null || historyList.size() == 0) {
            return;
        }
        if (child.getHospital() != null) {
            for (Iterator<Hospital> iterator = historyList.iterator(); iterator.hasNext(); ) {
                Hospital hospital = iterator.next();
                // Every history hospital needs a non-null id here, since equals is called on it.
                if (hospital.getId().equals(child.getHospital().getId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (historyList.size() == 0) {
            return;
        }
        boolean needDivider = false;
        if (mHospitalListAdapter.getCount() > 0) {
            needDivider = true;
        }
        // 2: 历史标题, 1: 历史接种点, 3: 分隔项
        mHospitalListAdapter.add(0, new HospitalListAdapter.HospitalItem(2));
        int i = 1;
        for (Hospital h : historyList) {
            mHospitalListAdapter.add(i, new HospitalListAdapter.HospitalItem(1, h));
            i++;
        }
        if (needDivider) {
            mHospitalListAdapter.add(i, new HospitalListAdapter.HospitalItem(3));
        }
        mHospitalListAdapter.notifyDataSetChanged();
    }

    @Override
    @OnClick({R.id.back, R.id.search_close, R.id.search_area_text, R.id.edit_area_btn})
    public void onClick(View v) {
        // Only the four ids bound to this method reach the switch. The area text and the edit
        // button both open the picker.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.search_close:
                popBack();
                break;
            case R.id.search_area_text:
            case R.id.edit_area_btn:
                showAreaPicker();
                break;
        }
    }

    /**
     * 执行搜索，这里主要是处理搜索框的内容
     */
    private void searchHospital() {
        mHosName = mSearchInput.getText();
        if (!TextUtils.isEmpty(mHosName)) {
            tryFillList();
        } else {
            tryFillList();
        }
    }

    private void showAreaPicker() {
        // The picker opens on the current area.
        AreaPicker.show(this, true, mAreaId, new AreaPicker.AreaPickerListener() {
            @Override
            public void onPicked(DBArea province, DBArea city, DBArea area) {
                String name = "";
                // -10 表示选择了全国
                if (province.getId() != -10L) {
                    if (area != null) {
                        if (area.getId().equals(mAreaId)) {
                            return;
                        }
                        name = area.getName();
                        mAreaId = area.getId();
                    }
                } else {
                    mAreaId = null;
                    name = "全国";
                }
                // The bar is closed before the search reruns under the new area.
                popBack();
                searchHospital();
                updateAreaText(name);
            }
        });
    }

    private void updateAreaText(String name) {
        // Names longer than 4 characters are cut to their first 4, so a 6-character name shows
        // only its first 4.
        if (name != null && name.length() > 4) {
            name = name.substring(0, 4);
        }
        searchAreaText.setText(name);
    }

    private void popUp() {
        // isPopUp is set before animating, so repeated taps start only one slide.
        if (isPopUp) {
            return;
        } else {
            isPopUp = true;
        }
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.cancel();
        }
        // Moving the top margin from 0 to minus the bar's measured height slides the bar out of
        // view above. The results list hides as the slide starts, and the hint list plus keyboard
        // appear only when it ends.
        mAnimation = createPopAnimator(0, -mTopBarLayout.getMeasuredHeight());
        if (mAnimation != null) {
            mAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mHospitalListView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    searchTextHintListView.setVisibility(View.VISIBLE);
                    mSearchInput.setFocusable(true);
                    mSearchInput.setFocusableInTouchMode(true);
                    mSearchInput.requestFocus();
                    mSearchInput.showSoftInputFormWindow();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            mAnimation.start();
        }
    }

    private void popBack() {
        // This mirrors popUp: it runs only when the bar is up, and clears the flag before
        // animating.
        if (isPopUp) {
            isPopUp = false;
        } else {
            return;
        }
        mSearchInput.hideSoftInputFromWindow();
        mHospitalListView.clearFocus();
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.cancel();
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopBarLayout.getLayoutParams();
        // Starting from the current top margin lets the slide back begin wherever a canceled popUp
        // left the bar.
        int from = lp.topMargin;
        int to = 0;
        mAnimation = createPopAnimator(from, to);
        if (mAnimation != null) {
            mAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The hint list hides as the slide starts. The input becomes unfocusable again
                    // and the results list returns only when it ends.
                    searchTextHintListView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSearchInput.setFocusable(false);
                    mSearchInput.setFocusableInTouchMode(false);
                    mHospitalListView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            mAnimation.start();
        }
    }

    private ValueAnimator createPopAnimator(int from, int to) {
        ValueAnimator animator = null;
        // Equal endpoints give null and no animation; for example, a bar measured at height 0
        // makes popUp's range 0 to 0. Callers check for null, so no listener runs, and the
        // visibility and focus changes tied to animation start and end do not happen.
        if (from == to) {
            return animator;
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(350);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopBarLayout.getLayoutParams();
                // The animated value is written straight into the bar's top margin on every frame.
                lp.topMargin = value;
                mTopBarLayout.setLayoutParams(lp);
                mTopBarLayout.requestLayout();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSearchInputLayout.getLayoutParams();
                // The value's fraction of the slide range scales the w55 dimension. For example,
                // with a bar height of 120 and a value of -60, -60 / -120 = 0.5, which gives half
                // of w55. The fraction rises from 0 to 1 on popUp and falls back to 0 on popBack.
                rlp.leftMargin = (int) (value / (float) (from + to) * getResources().getDimensionPixelSize(R.dimen.w55));
                mCloseBtn.requestLayout();
            }
        });
        return animator;
    }

    private void tryFillList() {
        // Resetting the adapter comes first, so the history block is inserted into the freshly
        // reset list rather than a stale one.
        mHospitalListAdapter.resetAndLoad();
        addHistoryHospital();
    }

    @Override
    public void onHospitalClicked(final Hospital hospital) {
        // A synchronized child cannot change hospital, so only a notice is shown. A child that
        // already has a hospital must confirm first, and a child without one switches at once.
        if (child.isSynchronized()) {
            SimpleChooseDialog.show(this, R.string.forbid_change_hospital_tips, null, 1);
        } else {
            if (child.getHospital() != null) {
                SimpleChooseDialog.show(this, R.string.change_hospital_tips, new View.OnClickListener() {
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

    private void changeBabyHospital(final Hospital detail) {
        API.updateChildHospital(this, child.getId(), detail.getId(), new ResponseListener<NullDataResponse>() {
            @Override
            public void onComplete(NullDataResponse response) {
                super.onComplete(response);
            }

            // On success the label, the child's stored hospital and the list rows are updated.
            // child.syncAll() is called last, with the child already holding the new hospital.
            @Override
            public void onSuccess(NullDataResponse response) {
                updateMyHospitalLabel(detail.getName(), detail.getId());
                child.updateHospital(detail, true);
                mHospitalListAdapter.notifyDataSetChanged();
                child.syncAll();
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
            }
        });
    }

    private void updateMyHospitalLabel(String hospitalName, final Long hospitalId) {
        myPovLayout.setVisibility(View.VISIBLE);
        // The label also becomes a link that opens the detail screen for this hospital id. It is
        // visible from then on, even if initHospitalList had hidden it.
        myPovText.setText("我的接种点:" + hospitalName);
        myPovLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalDetailActivity.launch(SearchHospitalActivity.this, child.getId(), hospitalId, false);
            }
        });
    }

    public static void launch(Context context, long childId) {
        Intent intent = new Intent(context, SearchHospitalActivity.class);
        // Stores the id under the same "child_id" key that onCreate reads.
        intent.putExtra("child_id", childId);
        context.startActivity(intent);
    }
}
