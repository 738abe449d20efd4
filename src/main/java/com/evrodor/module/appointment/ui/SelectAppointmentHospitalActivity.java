/*
 * Lets the user pick an appointment hospital for one child, with a paged main list and a paged
 * keyword-search list that share one empty view. onCreate reads the child id, finishes at once if
 * the user has no such child, and otherwise wires both adapters and starts loading the main list.
 * Each search text change restarts the search list from its first page. The `searching` flag and
 * two 350 ms animations move the screen in and out of search mode. A row's choose button returns
 * the Hospital to the caller under the "hospital" extra with RESULT_OK. Tapping the row body opens
 * the hospital detail screen.
 */
package com.evrodor.module.appointment.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.KeyboardUtils;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.LazyListAdapter;
import com.evrodor.common.widget.list.ListPageLoader;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.ListStyle;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.BlurBackgroundView;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * Acts as its own text watcher for the search input, click listener for the header buttons, and
 * location callback for the area request sent in onCreate.
 */
public class SelectAppointmentHospitalActivity extends BaseActivity implements TextWatcher, View.OnClickListener, LocationManager.LocationCallback {

    LazyListView listView;
    BlurBackgroundView blurBackground;
    LazyListView searchHospitalList;
    EmptyView emptyView;
    RelativeLayout topTitleLayout;
    View clearSearchButton;
    EditText searchInput;
    TextView searchTips;
    TextView cancelButton;
    private HospitalAdapter adapter;
    private HospitalAdapter searchAdapter;//搜索list
    /**
     * Guards expandSearch and collapseSearch so each runs only when the mode actually changes;
     * onBackPressed also reads it to leave search mode before closing the screen.
     */
    private boolean searching = false;
    /**
     * Read from the intent with -1 as the default; every page load calls
     * getUser().getChild(childId) again, so these loads rely on the child still being present.
     */
    private long childId;
    /**
     * Retries only the main list; it is attached to the empty view only when the main list's first
     * page fails.
     */
    private View.OnClickListener netRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.retry();
        }
    };
    /**
     * Reads the Hospital that bindHospital stored under the R.id.data tag and sets its appointment
     * flag on that same object before opening the detail screen, so the flag stays set on the list
     * item.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Hospital hospital = (Hospital) v.getTag(R.id.data);
            hospital.setIsAppointment(1);
            HospitalRouter.openHospitalDetail(SelectAppointmentHospitalActivity.this, childId, hospital, false);
        }
    };
    /**
     * Ends the screen with the tapped row's Hospital as the result, for the caller started through
     * start2.
     */
    private View.OnClickListener chooseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Hospital hospital = (Hospital) v.getTag(R.id.data);
            Intent dataIntent = new Intent();
            dataIntent.putExtra("hospital", hospital);
            setResult(RESULT_OK, dataIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "childId" extra the id is -1, and the flow relies on getChild returning null for
        // it so the screen closes below.
        childId = getIntent().getLongExtra("childId", -1);
        Child child = getUser().getChild(childId);
        // Returning before setContentView means no view fields are bound, so nothing later in
        // onCreate may run for a missing child.
        if (child == null) {
            finish();
            return;
        }
        setShowActionBar(false);
        setContentView(R.layout.activity_select_appointment_hospital);
        // The area result arrives later through onLocationSuccess or onLocationFailed.
        LocationManager.getInstance().requestArea(this);
        initViews();
        if (StatusBarUtils.isTranslucentSupported()) {
            StatusBarUtils.fitStatusBar(findViewById(R.id.content_layout));
        }

        blurBackground.setBackgroundUrl(child.getHeadUrl());

        // The main list starts loading inside setupHospitalList, while the search list only gets
        // its loader here and first loads on a text change.
        setupHospitalList();
        setupSearchList();

        Analytics.onEvent("e029");
    }

    private void initViews() {
        // Must run after setContentView; it binds every view field that the listeners and
        // animations below use.
        blurBackground = findViewById(R.id.blur_bg_view);
        listView = (LazyListView) findViewById(R.id.list_view);
        searchHospitalList = (LazyListView) findViewById(R.id.search_hospital_list);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        topTitleLayout = findViewById(R.id.top_title_layout);
        clearSearchButton = findViewById(R.id.clear_search_text_btn);
        searchInput = findViewById(R.id.search_input_edit);
        searchTips = findViewById(R.id.search_tips);
        cancelButton = findViewById(R.id.cancel_btn);

        findViewById(R.id.search_input_layout).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.clear_search_text_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);

        // Every edit, including the programmatic setText("") calls, reaches afterTextChanged.
        searchInput.addTextChangedListener(this);
    }

    /**
     * Rebinding the search rows makes bindHospital ask LocationManager.getDistance again, so
     * distances can appear now that the area is known; the main list is not rebound here.
     */
    @Override
    public void onLocationSuccess(DBArea dbArea, LocationManager.LocationInfo locationInfo) {
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocationFailed() {

    }

    private void setupHospitalList() {
        adapter = new HospitalAdapter(this, listView);
        listView.setAdapter(adapter);
        emptyView.setLoadingStatus();
        adapter.setPageLoadListener(new ListPageLoader.PageLoadListener() {
            @Override
            public void loadPage(final int page, int pageSize) {
                // No keyword is sent (second argument null); the child's current hospital id goes
                // along with the page number and page size.
                ApiClient.getAppointmentHospitals(null, null, getUser().getChild(childId).getHospitalId(), page, pageSize, new TypedApiCallback<List<Hospital>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<Hospital>> response) {
                        List<Hospital> hospitals = response.getData();
                        if (page == 1) {//吧默认预约的医院放在列表头部
                            // When page 1 returns null data, nothing is pinned and null is passed
                            // on to addPageData.
                            if (hospitals != null) {
                                Hospital oldHospital = getUser().getChild(childId).getHospital();
                                if (oldHospital != null) {
                                    // Marks the pinned hospital so bindHospital shows it with the
                                    // light-blue default label. For example, a first page of 10
                                    // results becomes 11 rows, with the child's hospital at index
                                    // 0.
                                    adapter.setSelectedHospitalId(oldHospital.getId());
                                    hospitals.add(0, oldHospital);
                                }
                            }
                        }

                        adapter.addPageData(hospitals);
                        // getItemCount covers every page loaded so far, so the empty message
                        // appears only when nothing at all has loaded, including the pinned
                        // hospital.
                        if (adapter.getItemCount() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.hide();
                        } else {
                            listView.setVisibility(View.INVISIBLE);
                            emptyView.setEmptyStatus("暂无其他可预约门诊");
                        }
                    }

                    @Override
                    public void onError(ApiException error) {
                        adapter.onLoadFailed();
                        // Later-page failures only notify the adapter through onLoadFailed, so
                        // rows already shown stay visible.
                        if (page == 1) {
                            emptyView.setErrorStatus(error.getDetail(), netRetryListener);
                        }
                    }
                });
            }
        });
        adapter.refresh();
    }

    private void setupSearchList() {
        searchAdapter = new HospitalAdapter(this, searchHospitalList);
        searchHospitalList.setAdapter(searchAdapter);
        searchAdapter.setPageLoadListener(new ListPageLoader.PageLoadListener() {
            @Override
            public void loadPage(final int page, int pageSize) {
                // The keyword is read and trimmed at each page load, so later pages use whatever
                // text is current; input of only spaces is sent as an empty string.
                ApiClient.getAppointmentHospitals(null, searchInput.getText().toString().trim(), getUser().getChild(childId).getHospitalId(), page, pageSize, new TypedApiCallback<List<Hospital>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<Hospital>> response) {
                        List<Hospital> hospitals = response.getData();
                        // Unlike the main list, search results get no pinned hospital, and this
                        // adapter never sets a selected id.
                        searchAdapter.addPageData(hospitals);
                        if (searchAdapter.getItemCount() > 0) {
                            searchHospitalList.setVisibility(View.VISIBLE);
                            emptyView.hide();
                        } else {
                            searchHospitalList.setVisibility(View.INVISIBLE);
                            emptyView.setEmptyStatus(R.string.search_not_found);
                        }
                    }

                    @Override
                    public void onError(ApiException error) {
                        searchAdapter.onLoadFailed();
                        // On a first-page failure: a network error offers a retry of the search, a
                        // server detail message is shown as the empty text, and anything else
                        // shows the default error.
                        if (page == 1) {
                            if (error.isNetworkError()) {
                                emptyView.setNetErrorStatus(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        searchAdapter.retry();
                                    }
                                });
                            } else if (!StringUtils.isEmpty(error.getDetail())) {
                                emptyView.setEmptyStatus(error.getDetail());
                            } else {
                                emptyView.setDefaultErrorStatus();
                            }
                        }
                    }
                });

            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each non-empty change restarts the search from page 1 and hides the result list until
     * onSuccess shows it again. Typing "ab" therefore starts two refreshes, one per character.
     * Empty text starts no load and only hides the clear button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && s.length() > 0) {
            searchAdapter.refresh();
            searchHospitalList.setVisibility(View.INVISIBLE);
            clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            clearSearchButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_input_layout) {
            expandSearch();
        } else if (id == R.id.cancel_btn) {
            collapseSearch();
        } else if (id == R.id.clear_search_text_btn) {
            // Clearing the text goes through afterTextChanged with empty input, which hides the
            // clear button and starts no search.
            searchInput.setText("");
        } else if (id == R.id.back_btn) {
            finish();
        }
    }

    /**
     * Widens the cancel button from 0 to the w80 dimension and slides the title bar up by its
     * measured height, for example a topMargin from 0 to -120 over 350 ms. The input stays hidden
     * until that slide ends, when the end listener shows it, focuses it and opens the keyboard.
     */
    private void expandSearch() {
        if (!searching) {
            searching = true;
            ValueAnimator anim = animateCancelWidth(0, (int) getResources().getDimension(R.dimen.w80));
            if (anim != null) {
                anim.start();
            }
            searchInput.setVisibility(View.GONE);
            anim = animateTopLayout(0, -topTitleLayout.getMeasuredHeight());
            anim.start();
            listView.setVisibility(View.INVISIBLE);
            searchHospitalList.setVisibility(View.VISIBLE);
        }
    }

    private void collapseSearch() {
        if (searching) {
            // Clearing the text before clearing the adapter means afterTextChanged sees empty text
            // and does not start a new search that would fill the list again.
            searchInput.setText("");
            topTitleLayout.setVisibility(View.VISIBLE);
            searchTips.setVisibility(View.VISIBLE);

            searchAdapter.clear();
            clearSearchButton.setVisibility(View.INVISIBLE);
            ValueAnimator anim = animateCancelWidth((int) getResources().getDimension(R.dimen.w80), 0);
            if (anim != null) {
                anim.start();
            }
            // Runs the slide in reverse; its end listener hides the keyboard and the input and
            // shows the tips again.
            anim = animateTopLayout(-topTitleLayout.getMeasuredHeight(), 0);
            anim.start();
            searching = false;

            listView.setVisibility(View.VISIBLE);
            searchHospitalList.setVisibility(View.INVISIBLE);
            // If the main list has no rows, the empty view is left showing whatever status it had.
            if (adapter.getDataList().size() > 0) {
                emptyView.hide();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (searching) {
            collapseSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns null when from equals to. Otherwise it animates the title bar's topMargin, which
     * requires the title bar's parent to use LinearLayout params.
     */
    private ValueAnimator animateTopLayout(int from, int to) {
        ValueAnimator anim = null;
        if (from != to) {
            anim = ValueAnimator.ofInt(from, to);
            anim.setDuration(350L);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topTitleLayout.getLayoutParams();
                    layoutParams.topMargin = value;
                    topTitleLayout.setLayoutParams(layoutParams);
                    topTitleLayout.requestLayout();
                }
            });

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // A start of 0 means the bar is sliding up into search mode; a collapse starts
                    // from a negative margin and takes the else branch.
                    if (from == 0) {
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                        searchTips.setVisibility(View.INVISIBLE);
                        KeyboardUtils.showKeyboard(SelectAppointmentHospitalActivity.this);
                    } else {
                        KeyboardUtils.hideKeyboard(SelectAppointmentHospitalActivity.this, searchInput);
                        searchInput.setVisibility(View.GONE);
                        // The empty view is hidden only when the main list has rows, so an empty
                        // or error status for the main list survives leaving search.
                        if (adapter.getDataList().size() > 0) {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        searchTips.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        return anim;
    }

    /**
     * Returns null when from equals to. Otherwise it animates the cancel button's width through
     * LinearLayout params, over the same 350 ms as the title slide.
     */
    private ValueAnimator animateCancelWidth(int from, int to) {
        ValueAnimator anim = null;
        if (from != to) {
            anim = ValueAnimator.ofInt(from, to);
            anim.setDuration(350L);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
                    layoutParams.width = value;
                    cancelButton.setLayoutParams(layoutParams);
                    cancelButton.requestLayout();
                }
            });

        }
        return anim;
    }


    /**
     * One instance backs each list. selectedHospitalId starts at 0, so no row is marked as default
     * until setSelectedHospitalId is called, which only the main list does.
     */
    private class HospitalAdapter extends LazyListAdapter {

        private long selectedHospitalId;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHospital((HospitalViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHospitalViewHolder(parent, viewType);
        }

        HospitalAdapter(Activity activity, LazyListView listView) {
            super(activity, listView);
            listView.setListStyle(ListStyle.createDefault());
        }

        void setSelectedHospitalId(long selectedHospitalId) {
            this.selectedHospitalId = selectedHospitalId;
        }

        /**
         * Only forwards to the base class.
         */
        @Override
        public void addPageData(List l) {
            super.addPageData(l);
        }
        public HospitalViewHolder createHospitalViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.hospital_item, parent);
            return new HospitalViewHolder(view);
        }

        public void bindHospital(HospitalViewHolder holder, int position) {
            Hospital hospital = (Hospital) getItem(position);
            holder.nameView.setText(hospital.getName());
            // A negative distance means no usable position, and the distance text is then removed
            // from the row layout.
            double distance = LocationManager.getDistance(hospital.getLat(), hospital.getLng());
            if (distance < 0) {
                holder.distanceView.setVisibility(View.GONE);
            } else {
                holder.distanceView.setVisibility(View.VISIBLE);
                holder.distanceView.setText(com.evrodor.common.util.FormatUtils.formatDistance(distance));
            }
            if (!StringUtils.isEmpty(hospital.getAddress())) {
                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressView.setText(getString(R.string.hospital_address, hospital.getAddress()));
            } else {
                holder.addressView.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(hospital.getVaccinatedDateString())) {
                holder.serviceTimeView.setVisibility(View.VISIBLE);
                holder.serviceTimeView.setText(getString(R.string.hospital_service_time, hospital.getVaccinatedDateString()));
            } else {
                holder.serviceTimeView.setVisibility(View.GONE);
            }

            // A hospital with a null id never matches. A hospital with id 42 matches when
            // selectedHospitalId is 42, because the long is boxed to a Long for equals.
            if (hospital.getId() != null && hospital.getId().equals(selectedHospitalId)) {
                holder.chooseButton.setRectColor(getResources().getColor(R.color.theme_light_blue));
                holder.chooseButton.setText(R.string.default_str);
            } else {
                holder.chooseButton.setRectColor(getResources().getColor(R.color.theme_color));
                holder.chooseButton.setText(R.string.choose);
            }
            // The tags carry each row's Hospital to the two shared listeners, so one listener
            // instance serves every row.
            holder.chooseButton.setTag(R.id.data, hospital);
            holder.contentView.setTag(R.id.data, hospital);
            holder.contentView.setOnClickListener(itemClickListener);
            holder.chooseButton.setOnClickListener(chooseClickListener);
        }
    }

    /**
     * Looks up each row's child views once per inflated row, so rebinding only sets text,
     * visibility and tags.
     */
    public static class HospitalViewHolder extends RecyclerView.ViewHolder {

        View contentView;
        TextView nameView;
        TextView distanceView;
        TextView addressView;
        TextView serviceTimeView;
        RoundRectTextView chooseButton;

        HospitalViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            nameView = itemView.findViewById(R.id.hospital_name);
            distanceView = itemView.findViewById(R.id.dis);
            addressView = itemView.findViewById(R.id.hospital_address);
            serviceTimeView = itemView.findViewById(R.id.service_time);
            chooseButton = itemView.findViewById(R.id.select_button);
        }
    }


    /**
     * The caller gets the chosen Hospital in onActivityResult under selectHospitalRequest, with
     * the "hospital" extra. The screen closes on its own if childId names no child of the current
     * user.
     */
    public static void start2(Activity activity, long childId, int selectHospitalRequest) {
        Intent intent = new Intent(activity, SelectAppointmentHospitalActivity.class);
        intent.putExtra("childId", childId);
        activity.startActivityForResult(intent, selectHospitalRequest);
    }
}
