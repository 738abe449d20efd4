/*
 * Shows the hospitals where a given child can book an appointment, in two lazily paged lists that
 * share one empty-status view: a main list that starts loading at once, and a search list driven
 * by the text box. Tapping the search area slides the title bar away, widens the cancel button and
 * swaps to the search list. Cancel or back reverses this. Tapping a row opens that hospital's
 * detail screen, and tapping its button hands the hospital back to the caller as the activity
 * result. Callers start it through launch with the child id and a request code.
 */
package com.evrodor.yeemiao.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.HospitalListResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ViewUtils;
import com.evrodor.yeemiao.vo.Hospital;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;
import com.evrodor.yeemiao.widget.list.LazyloadListAdapter;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import java.util.ArrayList;
import java.util.List;

public class SelectAppointmentHospitalActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.cancel_btn)
    TextView cancelTextButton;
    @BindView(R.id.clear_search_text_btn)
    View clearSearchButton;
    @BindView(R.id.bottom_content_layout)
    FrameLayout contentLayout;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    @BindView(R.id.list_view)
    LazyLoadListView listView;
    @BindView(R.id.search_input_edit)
    EditText searchInputEdit;
    @BindView(R.id.search_tips)
    TextView searchTips;
    @BindView(R.id.search_hospital_list)
    LazyLoadListView searchListView;
    @BindView(R.id.top_title_layout)
    RelativeLayout topTitleLayout;
    /**
     * This is the main list's adapter. Its first page is preceded by the child's current hospital,
     * shown with the default style.
     */
    private HospitalAdapter adapter;
    /**
     * True while search mode is open. It keeps hideTopLayout and showTopLayout from running twice
     * and decides what back does.
     */
    private boolean popUp = false;
    /**
     * The content area's base top margin while the title animates. It is set in hideTopLayout
     * before the first animation reads it, and the reverse animation reuses the same value.
     */
    private int contentMarginTop;
    /**
     * Read from the launching intent, with -1 when the extra is absent. It selects the child for
     * the hospital lookups and the detail screen.
     */
    private long childId;
    private View.OnClickListener hospitalClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // getView stores the row's Hospital under the R.id.item tag, so the click needs no
            // position lookup.
            Hospital tag = (Hospital) view.getTag(R.id.item);
            HospitalDetailActivity.launch(SelectAppointmentHospitalActivity.this, childId, tag, false);
        }
    };
    private View.OnClickListener selectListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Hospital tag = (Hospital) view.getTag(R.id.item);
            Intent intent = new Intent();
            // The chosen hospital goes back under the "hospital" extra with RESULT_OK, and finish
            // returns control to the caller's onActivityResult.
            intent.putExtra("hospital", tag);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    private HospitalAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childId = getIntent().getLongExtra("child_id", -1);
        // Returning before setContentView matters: no views are bound on this path, so the adapter
        // setup below would touch null fields.
        if (!getUser().hasChild(childId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_select_appointment_hospital);
        ButterKnife.bind(this);
        // Both adapters need the list views bound just above. Only the main list starts a load
        // here; the search list waits for typed text.
        setListAdapter();
        setSearchListAdapter();
    }

    private void setSearchListAdapter() {
        searchAdapter = new HospitalAdapter(this, searchListView);
        searchListView.setAdapter(searchAdapter);
        searchAdapter.setOnLazyPagerListener(new LazyloadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(final int page, int pagerSize) {
                // The keyword is read when each page is requested, so later pages follow whatever
                // text is in the box at that moment.
                String keyword = searchInputEdit.getText().toString().trim();
                API.getAppointmentHospitalList(null, keyword, getUser().getChildHospitalId(childId), page, pagerSize, new ResponseListener<HospitalListResponse>() {
                    @Override
                    public void onSuccess(HospitalListResponse hospitalListResponse) {
                        // Pages are appended, so getCount reflects all results loaded so far. For
                        // example, an empty first page leaves the count at 0 and shows the
                        // not-found status.
                        searchAdapter.fillLazyHospitals(hospitalListResponse.getData());
                        if (searchAdapter.getCount() > 0) {
                            searchListView.setVisibility(View.VISIBLE);
                            emptyView.hide();
                        } else {
                            searchListView.setVisibility(View.INVISIBLE);
                            emptyView.setEmptyStatus(R.string.search_not_found);
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        searchAdapter.onLazyDataError();
                        // Only a failed first page takes over the empty view with a retry button.
                        // Errors on later pages are left to the adapter's onLazyDataError.
                        if (page == 1) {
                            emptyView.setOnRefreshClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retry asks the adapter to load again, which brings the
                                    // request back into onLazy.
                                    searchAdapter.doLazyLoad();
                                }
                            });
                            if (error.isNetworkError()) {
                                emptyView.setNetErrorStatus();
                            } else {
                                emptyView.setReloadState();
                            }
                        }
                    }
                });
            }
        });
    }

    private void setListAdapter() {
        adapter = new HospitalAdapter(this, listView);
        listView.setAdapter(adapter);
        emptyView.setLoadingStatus();
        adapter.setOnLazyPagerListener(new LazyloadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(final int page, int pagerSize) {
                // This is the child's current hospital id, passed with no keyword so the full
                // bookable list comes back.
                Long hospitalId = getUser().getChildHospitalId(childId);
                API.getAppointmentHospitalList(null, null, hospitalId, page, pagerSize, new ResponseListener<HospitalListResponse>() {
                    @Override
                    public void onSuccess(HospitalListResponse hospitalListResponse) {
                        if (page == 1) {
                            // The child's own hospital is inserted at the top only with page 1, so
                            // it appears once per load. A null own hospital is skipped by
                            // addMyHospital.
                            adapter.addMyHospital(getUser().getChildHospital(childId));
                        }
                        adapter.fillLazyHospitals(hospitalListResponse.getData());
                        // The count includes the own-hospital row, so the list still shows when
                        // that row exists but the server returned no other hospitals.
                        if (adapter.getCount() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.hide();
                        } else {
                            listView.setVisibility(View.INVISIBLE);
                            // With nothing at all to list, the fixed empty message replaces the
                            // list.
                            emptyView.setEmptyStatus("暂无其他可预约门诊");
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        adapter.onLazyDataError();
                        if (page == 1) {
                            emptyView.setOnRefreshClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    adapter.doLazyLoad();
                                }
                            });
                            if (error.isNetworkError()) {
                                emptyView.setNetErrorStatus();
                            } else {
                                emptyView.setReloadState();
                            }
                        }
                    }
                });
            }
        });
        // Starts loading the first page right away, while the loading status set above is showing.
        adapter.resetAndLoad();
    }

    /**
     * Despite its name, this runs on every text change, including the setText("") calls made by
     * clear and cancel.
     */
    @OnTextChanged(R.id.search_input_edit)
    public void afterTextChanged(Editable s) {
        if (s != null && s.length() > 0) {
            // Any non-empty text restarts the search from page 1 and hides the list until
            // onSuccess reveals it again. Empty text only hides the clear button and leaves
            // earlier results in place.
            searchAdapter.resetAndLoad();
            searchListView.setVisibility(View.INVISIBLE);
            clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            clearSearchButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @OnClick({R.id.back_btn, R.id.search_input_layout, R.id.cancel_btn, R.id.clear_search_text_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.search_input_layout:
                hideTopLayout();
                break;
            case R.id.cancel_btn:
                showTopLayout();
                break;
            case R.id.clear_search_text_btn:
                // Clearing the text goes back through afterTextChanged with empty text, which
                // hides the clear button.
                searchInputEdit.setText("");
                break;
            default:
                break;
        }
    }


    /**
     * Enters search mode. The cancel button widens from 0 to w80 while the title's top margin goes
     * from 0 to minus its measured height. The search box stays hidden until the title animation
     * ends.
     */
    private void hideTopLayout() {
        if (!popUp) {
            popUp = true;
            ValueAnimator animator = createCancelButtonAnimator(0, (int) getResources().getDimension(R.dimen.w80));
            // The cancel animator is null when both widths are equal, for example if w80 resolves
            // to 0, so nothing is started then.
            if (animator != null) {
                animator.start();
            }
            searchInputEdit.setVisibility(View.GONE);
            // This must be set before the title animation starts, because its update listener
            // places the content at this margin plus the title offset. For example, if h180 is 180
            // and the title is 120 high, the content margin ends at 60.
            contentMarginTop = (int) getResources().getDimension(R.dimen.h180);
            animator = createTitleLayoutAnimator(0, -topTitleLayout.getMeasuredHeight());
            animator.start();
            listView.setVisibility(View.INVISIBLE);
            // The search list is shown before any results exist. The empty view handles the
            // not-found case once a search finishes.
            searchListView.setVisibility(View.VISIBLE);
        }
    }

    private void showTopLayout() {
        if (popUp) {
            // Clearing the text triggers afterTextChanged with empty text. Clearing the adapter
            // drops old results so the next search opens empty.
            searchInputEdit.setText("");
            searchTips.setVisibility(View.VISIBLE);
            searchAdapter.clear();
            clearSearchButton.setVisibility(View.INVISIBLE);
            ValueAnimator animator = createCancelButtonAnimator((int) getResources().getDimension(R.dimen.w80), 0);
            if (animator != null) {
                animator.start();
            }
            // This is the reverse slide. Because the start value is non-zero, the end listener
            // takes the branch that hides the keyboard and the search box.
            animator = createTitleLayoutAnimator(-topTitleLayout.getMeasuredHeight(), 0);
            animator.start();
            popUp = false;
            listView.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.INVISIBLE);
            // The shared empty view is hidden only when the main list has data. Otherwise it keeps
            // showing the main list's empty or error status.
            if (adapter.getDataSource().size() > 0) {
                emptyView.hide();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, back leaves search mode instead of closing the screen.
        if (popUp) {
            showTopLayout();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Builds a 350 ms animator that moves the title bar (in a LinearLayout) and the content (in a
     * FrameLayout) by the same top-margin value. It returns null when from equals to.
     */
    private ValueAnimator createTitleLayoutAnimator(final int from, final int to) {
        ValueAnimator animator = null;
        if (from != to) {
            animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(350);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topTitleLayout.getLayoutParams();
                    lp.topMargin = value;
                    topTitleLayout.setLayoutParams(lp);
                    topTitleLayout.requestLayout();
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                    // The content is offset by the same value as the title, so it follows the
                    // title upward and keeps its place below it.
                    flp.topMargin = contentMarginTop + value;
                    contentLayout.setLayoutParams(flp);
                    contentLayout.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Starting from 0 means the title slid away and search mode is entered
                    if (from == 0) {
                        // The box is made visible and focused before the keyboard is requested,
                        // because the soft input attaches to the focused field.
                        searchInputEdit.setVisibility(View.VISIBLE);
                        searchInputEdit.requestFocus();
                        searchTips.setVisibility(View.INVISIBLE);
                        ViewUtils.showSoftInputFormWindow(SelectAppointmentHospitalActivity.this, searchInputEdit);
                    } else {
                        // The keyboard is hidden while the field is still visible and then the
                        // field is hidden.
                        ViewUtils.hideSoftInputFromWindow(SelectAppointmentHospitalActivity.this, searchInputEdit);
                        searchInputEdit.setVisibility(View.GONE);
                        // Hides any search status left in the shared empty view once search mode
                        // closes, unless the main list is empty and still needs its status.
                        if (adapter.getDataSource().size() > 0) {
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
        return animator;
    }

    /**
     * Builds a 350 ms animator of the cancel button's width inside its LinearLayout. It returns
     * null when from equals to, so callers check before starting it.
     */
    private ValueAnimator createCancelButtonAnimator(final int from, final int to) {
        ValueAnimator animator = null;
        if (from != to) {
            animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(350);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cancelTextButton.getLayoutParams();
                    lp.width = value;
                    cancelTextButton.setLayoutParams(lp);
                    cancelTextButton.requestLayout();
                }
            });
        }
        return animator;
    }

    /**
     * Wraps a Hospital with its row type. The two type constants double as the adapter's view-type
     * ids, which must fall within 0 to getViewTypeCount() - 1.
     */
    private static class Item {
        public static final int MY_HOSPITAL = 0;
        public static final int HOSPITAL = 1;
        public int type = HOSPITAL;
        public Hospital hospital;

        public Item(int type, Hospital hospital) {
            this.type = type;
            this.hospital = hospital;
        }
    }

    private class HospitalAdapter extends LazyloadListAdapter<Item> {

        public HospitalAdapter(Activity context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        /**
         * A null own hospital adds nothing. Otherwise it goes to index 0, ahead of any loaded
         * page.
         */
        public void addMyHospital(Hospital myHospital) {
            if (myHospital != null) {
                add(0, new Item(Item.MY_HOSPITAL, myHospital));
            }
        }

        public void fillLazyHospitals(List<Hospital> list) {
            List<Item> hospitals = new ArrayList<>();
            if (list != null && list.size() > 0) {
                for (Hospital hospital : list) {
                    // Each fetched hospital object is marked with setIsAppointment(1) before
                    // display, so the same marked object reaches the detail screen or the returned
                    // result.
                    hospital.setIsAppointment(1);
                    hospitals.add(new Item(Item.HOSPITAL, hospital));
                }
            }
            // This is called even when the response list is null or empty, in which case an empty
            // page is passed on.
            fillLazyData(hospitals);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types match MY_HOSPITAL (0) and HOSPITAL (1).
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Item item = (Item) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            Item item = (Item) getItem(position);
            // Both types inflate the same row layout, and the holder is cached in the view's tag
            // so recycled rows skip the lookups.
            if (view == null) {
                view = inflaterView(R.layout.hospital_item);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Hospital hospital = item.hospital;
            holder.name.setText(hospital.getName());
            // Visibility is set on both branches because a recycled row still carries the previous
            // hospital's state.
            if (!StringUtils.isEmpty(hospital.getAddress())) {
                holder.address.setVisibility(View.VISIBLE);
                holder.address.setText(getString(R.string.hospital_address, hospital.getAddress()));
            } else {
                holder.address.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(hospital.getVaccinatedDateString())) {
                holder.serviceTime.setVisibility(View.VISIBLE);
                holder.serviceTime.setText(getString(R.string.hospital_service_time,
                        hospital.getVaccinatedDateString()));
            } else {
                holder.serviceTime.setVisibility(View.GONE);
            }
            // Only the button styling differs by type: green with the default label for the
            // child's own hospital, and the theme blue with the choose label for others.
            switch (item.type) {
                case Item.MY_HOSPITAL:
                    holder.button.setRectColor(getResources().getColor(R.color.green));
                    holder.button.setText(R.string.default_str);
                    break;
                case Item.HOSPITAL:
                    holder.button.setRectColor(getResources().getColor(R.color.blue_theme));
                    holder.button.setText(R.string.choose);
                    break;
            }
            // These tags are what hospitalClickListener and selectListener read back. They are
            // rewritten on each bind so recycled rows point at the current hospital.
            holder.button.setTag(R.id.item, hospital);
            holder.content.setTag(R.id.item, hospital);
            holder.content.setOnClickListener(hospitalClickListener);
            holder.button.setOnClickListener(selectListener);
            return view;
        }
    }

    public static class ViewHolder {
        @BindView(R.id.content)
        View content;
        @BindView(R.id.hospital_name)
        TextView name;
        @BindView(R.id.hospital_address)
        TextView address;
        @BindView(R.id.service_time)
        TextView serviceTime;
        @BindView(R.id.select_button)
        RoundRectTextView button;

        /**
         * Binding the holder to the row view fills the five fields through the holder's view
         * binder.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Sends the child id under "child_id", which onCreate checks against the user's children.
     * Results come back under the given request code.
     */
    public static void launch(Activity activity, long childId, int requestCode) {
        Intent intent = new Intent(activity, SelectAppointmentHospitalActivity.class);
        intent.putExtra("child_id", childId);
        activity.startActivityForResult(intent, requestCode);
    }
}
