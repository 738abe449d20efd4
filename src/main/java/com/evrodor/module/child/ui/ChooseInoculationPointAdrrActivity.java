/*
 * Lets the user pick an area and returns its id to the caller. Cities from RegionDataLoader fill
 * an indexed list: a location row at the top, a hot-city block in rows of three, then cities
 * grouped by the first letter of their spelling, with sticky letter headers and a side index. A
 * search box opens when tapped and ranks cities against the typed text in a second list. Tapping a
 * city either returns it at once or, if it has child areas, opens a picker of those and returns
 * the chosen child. The location row is one shared AreaItem that the location callbacks rewrite in
 * place.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.sticky.header.StickyHeaderDecoration;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.IndexListView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.LocationPermissionHelper;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.yeemiao.R;

import ics.datepicker.SimplePickerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChooseInoculationPointAdrrActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener {

    private IndexListView indexListView;
    private EditText searchEdit;
    private View cancelView;
    private RecyclerView resultList;
    private EmptyView emptyView;
    /**
     * Two instances of the same adapter class: areaAdapter backs the indexed list with its
     * sections and sticky headers, and searchAdapter holds only the ranked search hits.
     */
    private ChooseInoculationPointAdrrActivity.AreaListAdapter areaAdapter;
    private ChooseInoculationPointAdrrActivity.AreaListAdapter searchAdapter;

    /**
     * Shared with areaAdapter and rewritten by the location callbacks. Its id is 0 while locating
     * and -1 after a failure or cancel. areaClickListener treats any id of 0 or less as a request
     * to ask for location permission again.
     */
    private ChooseInoculationPointAdrrActivity.AreaItem locatingItem;

    /**
     * Flat list of every city item built in dismissLoading. The search scans only this list, so it
     * never holds title or group rows.
     */
    private final List<ChooseInoculationPointAdrrActivity.AreaItem> allAreas = new ArrayList<>();

    private LocationPermissionHelper locationHelper;
    /**
     * 当前的子区域
     */
    private List<DBArea> subAreas = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aq);
        setTitle(R.string.e2);

        indexListView = (IndexListView) findViewById(R.id.xn);
        searchEdit = (EditText) findViewById(R.id.ab_);
        cancelView = findViewById(R.id.ab3);
        resultList = (RecyclerView) findViewById(R.id.abe);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        emptyView = (EmptyView) findViewById(R.id.mt);

        searchEdit.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        findViewById(R.id.abd).setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        indexListView.setOnTouchListener(this);
        resultList.setOnTouchListener(this);

        // The field starts unfocusable, so touching it does not raise the keyboard. onClick makes
        // it focusable only when search mode is opened.
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);

        areaAdapter = new ChooseInoculationPointAdrrActivity.AreaListAdapter();
        indexListView.setIndexAdapter(areaAdapter);
        indexListView.addItemDecoration(new StickyHeaderDecoration(areaAdapter));
        searchAdapter = new ChooseInoculationPointAdrrActivity.AreaListAdapter();
        resultList.setAdapter(searchAdapter);

        // Placeholder row of type TYPE_LOCATING with id 0. setLocatingItem inserts it before any
        // city rows are appended, so it sits at position 0 of areaAdapter.
        locatingItem = new ChooseInoculationPointAdrrActivity.AreaItem(ChooseInoculationPointAdrrActivity.AreaItem.TYPE_LOCATING, 0,
                "定位中...", null, null, null, -1);
        areaAdapter.setLocatingItem(locatingItem);

        locationHelper = new LocationPermissionHelper(this);
        locationHelper.setCallback(new LocationPermissionHelper.LocationListener() {
            @Override
            public void onLocation(DBArea dbArea, LocationManager.LocationInfo locationInfo) {
                ChooseInoculationPointAdrrActivity.this.onLocation(dbArea, locationInfo);
            }

            @Override
            public void onError() {
                onLocationError();
            }

            @Override
            public void onLocatingStarted() {
                onLocationStart();
            }

            @Override
            public void onCancel() {
                onLocationCancel();
            }
        });
        // Location is requested before the areas load. The callbacks only rewrite locatingItem and
        // refresh the list, so either request may finish first.
        locationHelper.requestLocation();

        loadAreas();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel hides the results and clears the text, which also empties searchAdapter
            // through afterTextChanged. It then shrinks the field back to its content width and
            // makes it unfocusable again.
            case R.id.ab3: {
                resultList.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                searchEdit.setText("");
                searchEdit.setFocusable(false);
                searchEdit.setFocusableInTouchMode(false);
                searchEdit.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                searchEdit.requestLayout();
                // Hiding is posted 20 ms later, so it runs after the focus and layout changes
                // above have been handled.
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                    }
                }, 20);
                break;
            }
            case R.id.ab_:
            // Tapping the field or the abd view opens search mode. The results show, the field
            // widens to full width and takes focus, and the keyboard is shown 20 ms later.
            case R.id.abd: {
                resultList.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                searchEdit.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                searchEdit.requestLayout();
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard();
                    }
                }, 20);
                break;
            }
        }
    }

    /**
     * showSoftInput acts on a view that holds focus; onClick gives searchEdit focus before posting
     * this call.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = searchEdit.getText().toString();
        // An empty query clears the hits but leaves the visibility of resultList as it is.
        if (StringUtils.isEmpty(query)) {
            searchAdapter.clear();
            return;
        }
        // Name is tried first, then spelling, then the short spelling. Only the first match
        // counts, so each city appears at most once. Spelling has no "contains" tier. If spelling
        // or shortSpelling is null for a city, it is treated as empty.
        query = query.toLowerCase(Locale.CHINESE);
        List<ChooseInoculationPointAdrrActivity.AreaItem> result = new ArrayList<>();
        // match rank: 0 exact, 1 prefix, 2 contains
        for (int index = 0; index < allAreas.size(); index++) {
            ChooseInoculationPointAdrrActivity.AreaItem area = allAreas.get(index);
            String name = area.name.toLowerCase(Locale.CHINESE);
            String spelling = area.spelling == null ? "" : area.spelling.toLowerCase(Locale.CHINESE);
            String shortSpelling = area.shortSpelling == null ? "" : area.shortSpelling.toLowerCase(Locale.CHINESE);
            // Example for a city with spelling "beijing" and short spelling "bj", where the name
            // does not match: query "bj" equals the short spelling and gets rank 0. Query "beij"
            // is a spelling prefix and gets rank 1. Query "j" is only contained in the short
            // spelling and gets rank 2.
            if (name.equals(query)) {
                result.add(new ChooseInoculationPointAdrrActivity.MatchedAreaItem(area, 0));
            } else if (name.startsWith(query)) {
                result.add(new ChooseInoculationPointAdrrActivity.MatchedAreaItem(area, 1));
            } else if (name.indexOf(query) != -1) {
                result.add(new ChooseInoculationPointAdrrActivity.MatchedAreaItem(area, 2));
            } else if (spelling.equals(query)) {
                result.add(new ChooseInoculationPointAdrrActivity.MatchedAreaItem(area, 0));
            } else if (spelling.startsWith(query)) {
                result.add(new ChooseInoculationPointAdrrActivity.MatchedAreaItem(area, 1));
            } else if (shortSpelling.equals(query)) {
                result.add(new ChooseInoculationPointAdrrActivity.MatchedAreaItem(area, 0));
            } else if (shortSpelling.startsWith(query)) {
                result.add(new ChooseInoculationPointAdrrActivity.MatchedAreaItem(area, 1));
            } else if (shortSpelling.indexOf(query) != -1) {
                result.add(new ChooseInoculationPointAdrrActivity.MatchedAreaItem(area, 2));
            }
        }
        // MatchedAreaItem ordering puts rank 0 first, then 1, then 2. Ties fall back to the
        // initial, then sortOrder.
        Collections.sort(result);
        // The result list is made visible whenever the query is non-empty.
        resultList.setVisibility(View.VISIBLE);
        // Each change rebuilds the hits from scratch rather than filtering the previous ones.
        searchAdapter.clear();
        searchAdapter.appendItems(result);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on either list hides the keyboard 20 ms later.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboardOnTouch();
            }
        }, 20);
        // Returning false leaves the event to the list, so scrolling and item clicks still work.
        return false;
    }

    private void hideKeyboardOnTouch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Resets the shared row to the locating state. An id of 0 still lets a tap act as a permission
     * retry.
     */
    public void onLocationStart() {
        locatingItem.id = 0;
        locatingItem.name = "定位中...";
        areaAdapter.notifyDataSetChanged();
    }

    public void onLocation(DBArea area, LocationManager.LocationInfo info) {
        // Ignored once the activity is finishing.
        if (isFinishing()) return;

        // The row shows the reported area's parent. Tapping it then opens that parent's children,
        // just as tapping a city row does.
        DBArea cityArea = RegionDataLoader.getInstance().getArea(area.getParentId());

        locatingItem.id = cityArea.getId();
        locatingItem.name = cityArea.getName();
        locatingItem.initial = cityArea.getShortSpelling();
        locatingItem.spelling = cityArea.getSpelling();

        areaAdapter.notifyDataSetChanged();
    }

    public void onLocationCancel() {
        // Cancel and error both leave the same failed state, id -1, which the click handler turns
        // into a new permission request.
        locatingItem.id = -1;
        locatingItem.name = "定位失败";
        areaAdapter.notifyDataSetChanged();
    }

    public void onLocationError() {
        locatingItem.id = -1;
        locatingItem.name = "定位失败";
        areaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission results on to locationHelper, which made the request.
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void loadAreas() {
        // The empty view serves as the loading state until sync calls back.
        emptyView.showEmptyLayout();
        // The callback runs dismissLoading; the list stays empty until then.
        RegionDataLoader.getInstance().sync(() -> dismissLoading());
    }

    private void dismissLoading() {
        emptyView.setVisibility(View.GONE);

        List<DBArea> cities = RegionDataLoader.getInstance().getCities();

        List<ChooseInoculationPointAdrrActivity.AreaItem> items = new ArrayList<>();
        List<ChooseInoculationPointAdrrActivity.AreaItem> hots = new ArrayList<>();

        ChooseInoculationPointAdrrActivity.AreaItem item;
        DBArea city;
        for (int index = 0; index < cities.size(); ++index) {
            city = cities.get(index);
            String spelling = city.getSpelling();
            // The initial is the first character of the spelling, so "beijing" gives "b", which
            // shows as header "B". A null or empty spelling gives a null initial, so that city
            // gets no letter section and sorts after the lettered cities.
            item = new ChooseInoculationPointAdrrActivity.AreaItem(ChooseInoculationPointAdrrActivity.AreaItem.TYPE_AREA, city.getId(),
                    city.getName(), spelling == null || spelling.length() <= 0 ? null : String.valueOf(spelling.charAt(0)),
                    city.getShortSpelling(), spelling, city.getSort());

            items.add(item);
            // Each call adds every city to allAreas again; the list is not cleared first.
            allAreas.add(item);
            // A getHot() value of 1 marks a hot city. Hot cities also stay in the lettered list,
            // so they appear twice.
            if (city.getHot() == 1) {
                hots.add(item);
            }
        }

        ChooseInoculationPointAdrrActivity.AreaItem hotGroup = null;
        if (hots.size() > 0) {
            // A single title row is added, and only when there is at least one hot city.
            items.add(new ChooseInoculationPointAdrrActivity.AreaItem(ChooseInoculationPointAdrrActivity.AreaItem.TYPE_HOT_TITLE));
        }
        for (int index = 0; index < hots.size(); index++) {
            // Every third hot city starts a new group, so 7 hot cities give groups of 3, 3 and 1.
            // A group is created before its first child, so hotGroup is set by the time addChild
            // runs.
            if (index % 3 == 0) {
                hotGroup = new ChooseInoculationPointAdrrActivity.AreaItem(ChooseInoculationPointAdrrActivity.AreaItem.TYPE_HOT_GROUP);
                items.add(hotGroup);
            }
            hotGroup.addChild(hots.get(index));
        }

        // Title and group rows have a null name and initial, so compareWith puts them ahead of
        // every city. Collections.sort is stable, so the title stays before its groups. After the
        // locating row the order is: title, groups, then cities by initial and sortOrder.
        Collections.sort(items);
        // These rows go after the locating row, which already sits at position 0.
        areaAdapter.appendItems(items);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Adapter for both lists. The item list comes from the IndexAdapter base. sectionTitles maps a
     * list position to the letter, or the hot label, whose section starts there, and feeds both
     * the side index and the sticky headers.
     */
    public class AreaListAdapter extends IndexListView.IndexAdapter<RecyclerView.ViewHolder, ChooseInoculationPointAdrrActivity.AreaItem> implements StickyHeaderAdapter {

        private SparseArray<String> sectionTitles = new SparseArray<>();
        private boolean hasHotSection;
        private ChooseInoculationPointAdrrActivity.AreaItem locatingItem;

        AreaListAdapter() {
            // Constructed with null data. rebuildSections here relies on the base class giving a
            // usable items.
            super(null);
            rebuildSections();
        }

        /**
         * The first call inserts the row at position 0, and a later call with a different item
         * replaces position 0. Passing the same item again only rebuilds the sections and
         * refreshes.
         */
        void setLocatingItem(ChooseInoculationPointAdrrActivity.AreaItem locatingItem) {
            if (this.locatingItem != locatingItem) {
                if (this.locatingItem == null) {
                    items.add(0, locatingItem);
                } else {
                    items.set(0, locatingItem);
                }
                this.locatingItem = locatingItem;
            }
            rebuildSections();
            notifyDataSetChanged();
        }

        void appendItems(List<ChooseInoculationPointAdrrActivity.AreaItem> items) {
            if (items != null) {
                this.items.addAll(items);
            }
            rebuildSections();
            notifyDataSetChanged();
        }

        @Override
        public void clear() {
            if (items != null) {
                items.clear();
            }
            rebuildSections();
            notifyDataSetChanged();
        }

        /**
         * Keys are list positions. The hot title always registers under key 0, so its index entry
         * jumps to the very top, including the locating row. Each letter registers at the first
         * position where it appears. Example: locating, title, two groups, then cities a, a, b
         * give keys 0 for hot, 4 for a and 6 for b.
         */
        void rebuildSections() {
            sectionTitles.clear();
            hasHotSection = false;
            List<String> indexAdded = new ArrayList<>();
            for (int index = 0; index < items.size(); ++index) {
                ChooseInoculationPointAdrrActivity.AreaItem info = items.get(index);
                if (info.type == ChooseInoculationPointAdrrActivity.AreaItem.TYPE_HOT_TITLE) {
                    hasHotSection = true;
                    sectionTitles.put(0, "热门");
                } else if (info.initial != null && !indexAdded.contains(info.initial)) {
                    indexAdded.add(info.initial);
                    sectionTitles.put(index, info.initial);
                }
            }
        }

        @Override
        public long getHeaderId(int position) {
            long hIndex = -1;
            for (int index = hasHotSection ? 1 : 0; index < sectionTitles.size(); ++index) {
                int key = sectionTitles.keyAt(index);
                if (position < key) {
                    break;
                }
                hIndex = key;
            }
            return hIndex;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
            // The title TextView is stored as the view's tag, so bindHeaderHolder reaches it
            // without another lookup.
            View headerView = inflate(R.layout.np, parent);
            TextView titleView = (TextView) headerView.findViewById(R.id.aka);
            headerView.setTag(titleView);
            return new ItemViewHolder(headerView);
        }

        @Override
        public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
            TextView headerView = (TextView) holder.itemView.getTag();
            // Cleared first, so a reused header shows nothing when no section covers the position.
            headerView.setText(null);
            // Same walk as getHeaderId: the last section at or before position wins, and its title
            // is upper-cased.
            for (int index = hasHotSection ? 1 : 0; index < sectionTitles.size(); ++index) {
                int key = sectionTitles.keyAt(index);
                if (position >= key) {
                    headerView.setText(sectionTitles.valueAt(index).toUpperCase(Locale.CHINESE));
                } else {
                    break;
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each type keeps its child views in the root view's tag for onBindViewHolder. All
            // clickable views share areaClickListener, which reads the item from tag kl.
            switch (viewType) {
                case ChooseInoculationPointAdrrActivity.AreaItem.TYPE_LOCATING: {
                    View contentView = inflate(R.layout.ka, parent);
                    TextView titleView = (TextView) contentView.findViewById(R.id.aja);
                    contentView.setTag(titleView);
                    titleView.setOnClickListener(areaClickListener);
                    return new ItemViewHolder(contentView);
                }
                case ChooseInoculationPointAdrrActivity.AreaItem.TYPE_HOT_TITLE: {
                    return new ItemViewHolder(inflate(R.layout.mn, parent));
                }
                case ChooseInoculationPointAdrrActivity.AreaItem.TYPE_HOT_GROUP: {
                    View contentView = inflate(R.layout.mm, parent);
                    // Three fixed cells per hot row, matching the groups of three built in
                    // dismissLoading.
                    TextView[] views = new TextView[3];
                    views[0] = (TextView) contentView.findViewById(R.id.aja);
                    views[1] = (TextView) contentView.findViewById(R.id.ajb);
                    views[2] = (TextView) contentView.findViewById(R.id.ajc);
                    views[0].setOnClickListener(areaClickListener);
                    views[1].setOnClickListener(areaClickListener);
                    views[2].setOnClickListener(areaClickListener);
                    contentView.setTag(views);
                    return new ItemViewHolder(contentView);
                }
                case ChooseInoculationPointAdrrActivity.AreaItem.TYPE_AREA: {
                    View contentView = inflate(R.layout.k2, parent);
                    View[] views = new View[2];
                    views[0] = contentView.findViewById(R.id.aja);
                    views[1] = contentView.findViewById(R.id.ie);
                    contentView.setTag(views);
                    // For city rows the whole row is clickable. For the locating and hot rows only
                    // the text views are.
                    contentView.setOnClickListener(areaClickListener);
                    return new ItemViewHolder(contentView);
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChooseInoculationPointAdrrActivity.AreaItem info = items.get(position);
            // TYPE_HOT_TITLE has no case here; its layout is static and needs no data.
            switch (info.type) {
                case ChooseInoculationPointAdrrActivity.AreaItem.TYPE_LOCATING: {
                    TextView headerView = (TextView) holder.itemView.getTag();
                    // The item goes under tag kl on the text view, the same view that carries the
                    // click listener.
                    headerView.setTag(R.id.kl, info);
                    headerView.setText(info.name);
                    break;
                }
                case ChooseInoculationPointAdrrActivity.AreaItem.TYPE_HOT_GROUP: {
                    TextView[] views = (TextView[]) holder.itemView.getTag();
                    // Cells with no child are hidden. Cells with a child are made visible again,
                    // since a reused holder may have hidden them.
                    if (info.children.size() > 0) {
                        // The first cell is never hidden, because a group is only created when a
                        // child is about to be added.
                        views[0].setTag(R.id.kl, info.children.get(0));
                        views[0].setText(info.children.get(0).name);
                    }
                    if (info.children.size() > 1) {
                        views[1].setVisibility(View.VISIBLE);
                        views[1].setTag(R.id.kl, info.children.get(1));
                        views[1].setText(info.children.get(1).name);
                    } else {
                        views[1].setVisibility(View.INVISIBLE);
                    }
                    if (info.children.size() > 2) {
                        views[2].setVisibility(View.VISIBLE);
                        views[2].setTag(R.id.kl, info.children.get(2));
                        views[2].setText(info.children.get(2).name);
                    } else {
                        views[2].setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                case ChooseInoculationPointAdrrActivity.AreaItem.TYPE_AREA: {
                    // Here the tag goes on itemView, because the whole row is the clickable view.
                    holder.itemView.setTag(R.id.kl, info);
                    View[] views = (View[]) holder.itemView.getTag();
                    TextView titleView = (TextView) views[0];
                    titleView.setText(info.name);
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            ChooseInoculationPointAdrrActivity.AreaItem item = items.get(position);
            return item.type;
        }

        @Override
        public int getCount() {
            // The side index shows one entry per section, the hot entry included.
            return sectionTitles.size();
        }

        @Override
        public String getTitle(int position) {
            return sectionTitles.valueAt(position).toUpperCase(Locale.CHINESE);
        }

        @Override
        public int getPositionForIndex(int position) {
            // Maps an index entry to the list position where its section starts; the hot entry
            // maps to 0.
            return Math.max(sectionTitles.keyAt(position), 0);
        }
    }

    /**
     * One row of the list: a city, the locating row, the hot title, or a hot group whose children
     * are city items. Rows are ordered by compareWith.
     */
    public static class AreaItem implements Comparable {
        /**
         * These type values also serve as the RecyclerView view types.
         */
        static final int TYPE_LOCATING = 2;
        static final int TYPE_HOT_TITLE = 3;
        static final int TYPE_HOT_GROUP = 4;

        static final int TYPE_AREA = 5;

        long id;
        String initial;
        String shortSpelling;
        String name;
        String spelling;
        /**
         * Holds the city's getSort() value and orders cities that share an initial.
         */
        int sortOrder;

        /**
         * Only hot groups get children, and addChild creates the list on first use. Other items
         * leave it null.
         */
        List<ChooseInoculationPointAdrrActivity.AreaItem> children;

        int type;

        AreaItem(int type) {
            this.type = type;
        }

        AreaItem(int type, long id, String name, String initial, String shortSpelling, String spelling, int sort) {
            this.type = type;
            this.name = name;
            this.initial = initial;
            this.shortSpelling = shortSpelling;
            this.spelling = spelling;
            this.sortOrder = sort;
            this.id = id;
        }

        void addChild(ChooseInoculationPointAdrrActivity.AreaItem child) {
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(child);
        }

        /**
         * Casts without checking, so only AreaItem instances can be compared.
         */
        public int compareTo(Object another) {
            ChooseInoculationPointAdrrActivity.AreaItem item = (ChooseInoculationPointAdrrActivity.AreaItem) another;
            return compareWith(item);
        }

        /**
         * Sorts by initial, then by sortOrder. Rows without an initial come after those with one
         * and fall back to name. Null names sort first.
         */
        public int compareWith(ChooseInoculationPointAdrrActivity.AreaItem item) {
            if (initial != null && item.initial != null) {
                int comp = initial.compareTo(item.initial);
                if (comp == 0) {
                    // Example: two "b" cities with sortOrder 3 and 1 put the one with 1 first.
                    if (this.sortOrder > item.sortOrder) {
                        comp = 1;
                    } else if (this.sortOrder < item.sortOrder) {
                        comp = -1;
                    }
                }
                return comp;
            } else if (name != null && item.name != null) {
                return initial != null ? -1 : item.initial != null ? 1 : name.compareTo(item.name);
            }
            return name == null && item.name != null ? -1 : name != null && item.name == null ? 1 : 0;
        }

    }

    /**
     * A copy of a city item carrying its search rank. The copy is always TYPE_AREA and shares the
     * id, names and sortOrder, so a click behaves as it would on the original.
     */
    public static class MatchedAreaItem extends ChooseInoculationPointAdrrActivity.AreaItem {
        int matchRank;

        MatchedAreaItem(ChooseInoculationPointAdrrActivity.AreaItem item, int matchRank) {
            super(ChooseInoculationPointAdrrActivity.AreaItem.TYPE_AREA, item.id, item.name, item.initial, item.shortSpelling, item.spelling, item.sortOrder);
            this.matchRank = matchRank;
        }

        @Override
        public int compareWith(ChooseInoculationPointAdrrActivity.AreaItem other) {
            // Against a plain AreaItem the rank is ignored and the base order applies.
            if (other instanceof ChooseInoculationPointAdrrActivity.MatchedAreaItem) {
                if (this.matchRank > ((ChooseInoculationPointAdrrActivity.MatchedAreaItem) other).matchRank) {
                    return 1;
                } else if (this.matchRank < ((ChooseInoculationPointAdrrActivity.MatchedAreaItem) other).matchRank) {
                    return -1;
                } else {
                    return super.compareWith(other);
                }
            }
            return super.compareWith(other);
        }
    }

    /**
     * Set on each picker built in areaClickListener; which is an index into subAreas.
     */
    private final SimplePickerDialog.OnSelectListener pickerListener = (pickerDialog, which) -> {
        onPickerItemSelected(pickerDialog, which);
    };

    private void onPickerItemSelected(SimplePickerDialog pickerDialog, int which) {
        // Skips an index outside the current subAreas, or a pick made before any list was loaded.
        if (subAreas == null || which < 0 || which >= subAreas.size()) {
            return;
        }
        DBArea area = subAreas.get(which);
        returnRegion(area.getId());
    }

    /**
     * Ends the activity with RESULT_OK and the region id as a Long extra named regionId.
     */
    private void returnRegion(Long regionId) {
        Intent intent = new Intent();
        intent.putExtra("regionId", regionId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private final View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every clickable view carries its AreaItem under tag kl, set in onBindViewHolder.
            ChooseInoculationPointAdrrActivity.AreaItem item = (ChooseInoculationPointAdrrActivity.AreaItem) v.getTag(R.id.kl);
            Analytics.onEvent("tianjiabaobao_jiezhongdiqu_c");
            // The locating row is matched by identity. With id 0 (locating) or -1 (failed), a tap
            // asks for permission instead of picking. Once located, it acts like any city.
            if (locatingItem == item && item.id <= 0) {
                locationHelper.requestPermission();
                return;
            }
            // Kept in the field so the picker callback can map its index back to an area.
            subAreas = RegionDataLoader.getInstance().getChildren(item.id);

            // An area with no children is returned directly, with no picker.
            if (subAreas.size() == 0) {
                returnRegion(item.id);
                return;
            }

            String[] subAreaNames = new String[subAreas.size()];
            for (int index = 0; index < subAreaNames.length; ++index) {
                subAreaNames[index] = subAreas.get(index).getName();
            }

            // Checked before the dialog is built, so nothing is shown on a finishing activity.
            if (isFinishing()) return;
            SimplePickerDialog pickerDialog = new SimplePickerDialog(ChooseInoculationPointAdrrActivity.this, "请选择县区");
            pickerDialog.setSelectListener(pickerListener);
            pickerDialog.setDataAdapter(new SimplePickerDialog.StringAdapter(subAreaNames));
            pickerDialog.show();
        }
    };
}
