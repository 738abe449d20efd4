/*
 * Lets the user pick a city, and then a district, from a letter-indexed list, and passes the
 * chosen area id to AddBabyActivity.launchMatchOrMaunal. onCreate starts two asynchronous jobs: a
 * location request that builds a current-city entry, and a load of all areas that builds the
 * sorted list of letter headers, cities and rows of hot cities. Either job may finish first, and
 * whichever finishes second merges the current city into the adapter. Typing in the search box
 * filters the loaded cities by name, pinyin or initials into a second list ranked by match
 * quality. Tapping a city looks up its districts and either launches at once or shows a wheel
 * picker.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.baidu.mapapi.model.LatLng;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.MapManager;
import com.evrodor.yeemiao.manager.PlaceManager;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.IndexScroller;
import com.evrodor.yeemiao.widget.list.ListAdapter;

import ics.datepicker.SimpleWheelDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener; the same onClick is also the target of the generated view
 * binder for the search views.
 */
public class ChooseInoculationPointAdrrActivity extends ActionBarActivity implements View.OnClickListener {

    @BindView(R.id.list_view)
    ListView listView;

    @BindView(R.id.search_input)
    EditText searchInput;

    @BindView(R.id.search_btn)
    View searchCancelBtn;

    @BindView(R.id.search_list_view)
    ListView searchListView;

    @BindView(R.id.empty_view)
    EmptyView emptyView;

    /**
     * Built only when the area load finishes and null before that, which onClick and
     * getCurrentLocation both check.
     */
    private CityAdapter cityAdapter;
    /**
     * Every loaded city, flat and unsorted, kept for the search filter.
     */
    private List<City> citys = new ArrayList<>();
    /**
     * Stays null until a location arrives whose parent area is found.
     */
    private CurrCity currCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_inoculation_point_adrr);
        setTitle(R.string.choose_inoculation_point_adrr);
        // Must come before the field accesses below, which are null until binding.
        ButterKnife.bind(this);

        listView.setFastScrollEnabled(true);

        // Not focusable at first, so a tap goes to onClick, which widens the search box and only
        // then lets it take focus.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);

        // Both calls return before their results arrive; their callbacks run later and update the
        // list.
        getCurrentLocation();
        loadCities();
    }

    @OnClick({R.id.search_layout, R.id.search_input, R.id.search_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_input:
            case R.id.search_layout:
                // Searching is refused until the city list has loaded, since the filter works on
                // citys.
                if (cityAdapter == null || cityAdapter.getCount() == 0) {
                    return;
                }
                searchCancelBtn.setVisibility(View.VISIBLE);
                // -1 is LayoutParams.MATCH_PARENT: the box fills its row while searching and is
                // set back to WRAP_CONTENT (-2) on cancel.
                searchInput.getLayoutParams().width = -1;
                searchInput.requestLayout();
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                // The keyboard is requested 20 ms later through the view's message queue, after
                // the focus request above.
                searchInput.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchInput, 0);
                    }
                }, 20);
                break;
            case R.id.search_btn:
                // Cancelling hides the results, clears the text and makes the box unfocusable
                // again, which returns the screen to its starting state.
                searchListView.setVisibility(View.GONE);
                searchCancelBtn.setVisibility(View.GONE);
                searchInput.setText("");
                searchInput.setFocusable(false);
                searchInput.setFocusableInTouchMode(false);
                searchInput.getLayoutParams().width = -2;
                searchInput.requestLayout();
                searchInput.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }
                }, 20);
                break;
        }
    }

    /**
     * Set by onCityClick to the tapped city's districts and read by onSelectAddr, so a picker
     * position indexes into this list.
     */
    private List<DBArea> mSelectedAreas = null;
    private SimpleWheelDialog.OnSelectListener onSelectAddr = new SimpleWheelDialog.OnSelectListener() {
        @Override
        public void onSelect(SimpleWheelDialog dialog, int position) {
            if (mSelectedAreas == null) {
                return;
            }
            // Rejects positions outside 0..size-1; with three districts, only positions 0, 1 and 2
            // launch.
            if (position < 0 || position > mSelectedAreas.size() - 1) {
                return;
            }
            AddBabyActivity.launchMatchOrMaunal(ChooseInoculationPointAdrrActivity.this, mSelectedAreas.get(position).getId());
        }
    };

    private View.OnClickListener onCityClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getView stores the City under the R.id.item tag; it may be a CurrCity, which extends
            // City.
            final City selectedCity = (City) view.getTag(R.id.item);
            mSelectedAreas = PlaceManager.getDefault().getAreaByCity(selectedCity.id);
            // A city with no districts launches straight away with the city's own id.
            if (mSelectedAreas.size() == 0) {
                // 没有区
                AddBabyActivity.launchMatchOrMaunal(ChooseInoculationPointAdrrActivity.this, selectedCity.id);
            } else {
                // Names are copied in list order, so a picker position maps to the same index in
                // mSelectedAreas.
                final String[] values = new String[mSelectedAreas.size()];

                for (int i = 0; i < values.length; i++) {
                    values[i] = mSelectedAreas.get(i).getName();
                }
                // Skipped while the activity is finishing, so no dialog is attached to a closing
                // window.
                if (!isFinishing()) {
                    SimpleWheelDialog picker = new SimpleWheelDialog(ChooseInoculationPointAdrrActivity.this, "请选择县区");
                    picker.setSelectListener(onSelectAddr);
                    picker.setDataAdapter(new SimpleWheelDialog.DataAdapter() {

                        @Override
                        public String[] getValues() {
                            return values;
                        }
                    });
                    picker.show();
                }
            }
        }
    };

    /**
     * Bound to onTextChanged, so it runs on every edit, including the clear done by the cancel
     * button.
     */
    @OnTextChanged(R.id.search_input)
    public void afterTextChanged(Editable e) {
        // Reads the current text from the box rather than from the Editable argument.
        String searchStr = searchInput.getText().toString();
        if (StringUtils.isEmpty(searchStr)) {
            // Empty input shows an empty result list instead of hiding it; the list stays visible
            // until cancel.
            searchListView.setAdapter(new CityAdapter(this, new ArrayList<Item>(), null));
        } else {
            // Matching ignores case on name, pinyin and initials, and a null pinyin or null
            // initials become empty strings.
            searchStr = searchStr.toLowerCase(Locale.CHINESE);
            List<Item> searchCitys = new ArrayList<>();
            for (int i = 0; i < citys.size(); i++) {
                City c = citys.get(i);
                String name = c.name.toLowerCase(Locale.CHINESE);
                String pinyin = c.pingyinStr == null ? "" : c.pingyinStr.toLowerCase(Locale.CHINESE);
                String letters = c.firstLetters == null ? "" : c.firstLetters.toLowerCase(Locale.CHINESE);
                // The first test that matches sets a level: 0 for exact, 1 for prefix, 2 for
                // substring. Pinyin is tested for exact and prefix only. For input "bei" and
                // pinyin "beijing", the name tests fail and the pinyin prefix test gives level 1.
                if (name.equals(searchStr)) {
                    searchCitys.add(new SearchCity(c, 0));
                } else if (name.startsWith(searchStr)) {
                    searchCitys.add(new SearchCity(c, 1));
                } else if (name.indexOf(searchStr) != -1) {
                    searchCitys.add(new SearchCity(c, 2));
                } else if (pinyin.equals(searchStr)) {
                    searchCitys.add(new SearchCity(c, 0));
                } else if (pinyin.startsWith(searchStr)) {
                    searchCitys.add(new SearchCity(c, 1));
                } else if (letters.equals(searchStr)) {
                    searchCitys.add(new SearchCity(c, 0));
                } else if (letters.startsWith(searchStr)) {
                    searchCitys.add(new SearchCity(c, 1));
                } else if (letters.indexOf(searchStr) != -1) {
                    searchCitys.add(new SearchCity(c, 2));
                }
            }
            // SearchCity ordering puts lower levels first, so exact matches lead the results.
            Collections.sort(searchCitys);
            searchListView.setVisibility(View.VISIBLE);
            searchListView.setAdapter(new CityAdapter(this, searchCitys, null));
        }
    }

    /**
     * A copy of a City tagged with its match level, used to rank search results.
     */
    public class SearchCity extends City {

        public int level;

        public SearchCity(City city, int level) {
            super(city.id, city.name, city.firstLetter, city.firstLetters, city.pingyinStr, city.sort);
            this.level = level;
        }

        @Override
        public int compareTo(Item another) {
            // Ranks by level first, and falls back to the City order by first letter and sort on a
            // tie or against a non-search item.
            if (another instanceof SearchCity) {
                SearchCity sc = (SearchCity) another;
                if (level > sc.level) {
                    return 1;
                } else if (level < sc.level) {
                    return -1;
                } else {
                    return super.compareTo(another);
                }
            }
            return super.compareTo(another);
        }

    }

    /**
     * Any touch on either list hides the keyboard 20 ms later.
     */
    @OnTouch({R.id.list_view, R.id.search_list_view})
    public boolean onTouch(View v, MotionEvent me) {
        searchInput.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        }, 20);
        // Returning false leaves the touch unconsumed, so the list still scrolls and handles item
        // clicks.
        return false;
    }

    /**
     * Shows every row kind through one adapter, told apart by item type, and supplies the letter
     * sections to the index scroller.
     */
    public class CityAdapter extends ListAdapter<Item> implements IndexScroller.SectionIndexer {

        List<Letter> sections = null;

        public CityAdapter(Activity context, List<Item> citys, List<Letter> sections) {
            super(context, citys);
            this.sections = sections;
        }

        /**
         * Inserts a header bar and the current-city row at the top. dataSource is the list passed
         * to the constructor.
         */
        public void setCurrCity(CurrCity cc) {
            if (dataSource != null) {
                dataSource.add(0, new CurrCityBar());
                dataSource.add(1, cc);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getViewTypeCount() {
            // Six row kinds: Letter, City, HotCity, HotCityBar, CurrCity and CurrCityBar.
            return 6;
        }

        /**
         * Item.type is returned directly, so the view types include negative values down to -4.
         */
        @Override
        public int getItemViewType(int position) {
            Item item = dataSource.get(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = dataSource.get(position);

            // Views are inflated and wired only once; a recycled view already carries its holder
            // tags and click listeners.
            if (convertView == null) {
                switch (item.type) {
                    case Letter.TYPE: {
                        convertView = inflaterView(R.layout.item_letter);
                        TextView tv = (TextView) convertView.findViewById(R.id.tv_letter);
                        convertView.setTag(tv);
                    }
                    break;
                    case City.TYPE: {
                        convertView = inflaterView(R.layout.item_city);
                        TextView tv = (TextView) convertView.findViewById(R.id.tv_city);
                        View divder = convertView.findViewById(R.id.city_divder);
                        // The view tag holds the text view and the divider, so the bind step below
                        // avoids findViewById.
                        convertView.setTag(new View[]{tv, divder});
                        // The item tag is set here and again in the bind step, because a recycled
                        // row shows a different city each time.
                        convertView.setTag(R.id.item, item);
                        convertView.setOnClickListener(onCityClick);
                    }
                    break;
                    case HotCity.TYPE: {
                        convertView = inflaterView(R.layout.item_hot_city);
                        TextView tv1 = (TextView) convertView.findViewById(R.id.tv_city);
                        TextView tv2 = (TextView) convertView.findViewById(R.id.tv_city1);
                        TextView tv3 = (TextView) convertView.findViewById(R.id.tv_city2);
                        // The three cells share onCityClick; the bind step sets each cell's city
                        // as its tag.
                        tv1.setOnClickListener(onCityClick);
                        tv2.setOnClickListener(onCityClick);
                        tv3.setOnClickListener(onCityClick);
                        convertView.setTag(new TextView[]{tv1, tv2, tv3});
                    }
                    break;
                    case HotCityBar.TYPE: {
                        convertView = inflaterView(R.layout.item_hot_city_bar);
                    }
                    break;
                    case CurrCity.TYPE: {
                        convertView = inflaterView(R.layout.item_curr_city);
                        TextView tv = (TextView) convertView.findViewById(R.id.tv_city);
                        convertView.setTag(tv);
                        tv.setTag(R.id.item, item);
                        tv.setOnClickListener(onCityClick);
                    }
                    break;
                    case CurrCityBar.TYPE: {
                        convertView = inflaterView(R.layout.item_curr_city_bar);
                    }
                    break;
                }
            }

            // Fills the row from the current item whether the view is new or recycled.
            switch (item.type) {
                case Letter.TYPE: {
                    TextView v = (TextView) convertView.getTag();
                    v.setText(item.name.toUpperCase(Locale.CHINESE));
                }
                break;
                case HotCity.TYPE: {
                    HotCity hc = (HotCity) item;
                    TextView[] vs = (TextView[]) convertView.getTag();
                    // A row holds up to three hot cities. For a row with one city, the second and
                    // third cells are made invisible but keep their space.
                    if (hc.citys.size() > 0) {
                        vs[0].setTag(R.id.item, hc.citys.get(0));
                        vs[0].setText(hc.citys.get(0).name);
                    }

                    if (hc.citys.size() > 1) {
                        vs[1].setTag(R.id.item, hc.citys.get(1));
                        vs[1].setText(hc.citys.get(1).name);
                    } else {
                        vs[1].setVisibility(View.INVISIBLE);
                    }

                    if (hc.citys.size() > 2) {
                        vs[2].setTag(R.id.item, hc.citys.get(2));
                        vs[2].setText(hc.citys.get(2).name);
                    } else {
                        vs[2].setVisibility(View.INVISIBLE);
                    }
                }
                break;
                case City.TYPE:
                    convertView.setTag(R.id.item, item);
                    View[] arr = (View[]) convertView.getTag();
                    ((TextView) arr[0]).setText(item.name);
                    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) arr[1].getLayoutParams();
                    int margin = getResources().getDimensionPixelOffset(R.dimen.w30);
                    // The divider spans the full width before a Letter header and is inset by w30
                    // on both sides between cities. For the last row the margins are left
                    // unchanged.
                    if (dataSource.size() > (position + 1)) {
                        Item nextItem = dataSource.get(position + 1);
                        if (nextItem.type == Letter.TYPE) {
                            ll.setMargins(0, 0, 0, 0);
                        } else {
                            ll.setMargins(margin, 0, margin, 0);
                        }
                    }
                    break;
                case CurrCity.TYPE: {
                    TextView v = (TextView) convertView.getTag();
                    v.setTag(R.id.item, item);
                    v.setText(item.name);
                }
                break;
            }
            return convertView;
        }

        /**
         * Number of index sections, including the leading hot entry added by loadCities.
         */
        @Override
        public int count() {
            return sections.size();
        }

        @Override
        public String getSectionHighlightLabel(int section) {
            return sections.get(section).name.toUpperCase(Locale.CHINESE);
        }

        @Override
        public String getSectionIndexLabel(int section) {
            return sections.get(section).name.toUpperCase(Locale.CHINESE);
        }

        @Override
        public int getPositionForSection(int section) {
            // The hot entry has index -1, so it maps to position 0, the top of the list; a letter
            // maps to its header's position after sorting.
            return sections.get(section).index < 0 ? 0 : sections.get(section).index;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    /**
     * Base row model. type selects the row layout and the ordering rules. sort holds the area's
     * sort value, or the type itself for bar, hot and current-city rows.
     */
    public class Item implements Comparable<Item> {

        public int type;
        public String name;
        public String firstLetter;
        public String firstLetters;
        public String pingyinStr;
        public int sort;

        public Item(int type, String name, String firstLetter, String firstLetters, String pingyinStr, int sort) {
            this.type = type;
            this.name = name;
            this.firstLetter = firstLetter;
            this.firstLetters = firstLetters;
            this.pingyinStr = pingyinStr;
            this.sort = sort;
        }

        /**
         * Orders by type alone, so two items of equal type compare equal here; subclasses replace
         * this ordering.
         */
        @Override
        public int compareTo(Item another) {
            if (type == another.type) {
                return 0;
            } else if (type > another.type) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * An index header for one first letter. index is its position in the sorted list and is filled
     * in by loadCities.
     */
    public class Letter extends Item {

        public static final int TYPE = 0;

        public int index;

        public Letter(String name, String firstLetter) {
            // The letter serves as name, first letter, initials and pinyin, and sort is 0, so
            // among items with the same first letter it comes before any with a positive sort.
            super(TYPE, name, firstLetter, firstLetter, firstLetter, 0);
        }

        public Letter(String name, String firstLetter, int index) {
            this(name, firstLetter);
            this.index = index;
        }

        @Override
        public int compareTo(Item another) {
            // Items that both have a first letter are ordered by that letter and then by sort.
            // When only one side has a first letter, the side without one sorts after it.
            if (firstLetter != null && another.firstLetter != null) {
                int compare = firstLetter.compareTo(another.firstLetter);
                if (compare == 0) {
                    if (sort > another.sort) {
                        return 1;
                    } else if (sort < another.sort) {
                        return -1;
                    }
                }
                return compare;
            } else if (firstLetter != null || another.firstLetter != null) {
                return firstLetter != null ? -1 : 1;
            } else if (name != null && another.name != null) {
                name.compareTo(another.name);
            } else if (name == null && another.name != null) {
                return -1;
            } else if (name != null && another.name == null) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * A selectable city with its area id, which onCityClick uses to load districts.
     */
    public class City extends Item {

        public static final int TYPE = 1;

        public long id;

        public City(long id, String name, String firstLetter, String firstLetters, String pingyinStr, int sort) {
            // Fixes the type to City.TYPE; the second constructor lets subclasses such as CurrCity
            // supply their own type.
            this(TYPE, id, name, firstLetter, firstLetters, pingyinStr, sort);
        }

        public City(int type, long id, String name, String firstLetter, String firstLetters, String pingyinStr, int sort) {
            super(type, name, firstLetter, firstLetters, pingyinStr, sort);
            this.id = id;
        }

        /**
         * Same first-letter-then-sort ordering as Letter, so a Letter and its cities fall together
         * when sorted.
         */
        @Override
        public int compareTo(Item another) {
            if (firstLetter != null && another.firstLetter != null) {
                int compare = firstLetter.compareTo(another.firstLetter);
                if (compare == 0) {
                    if (sort > another.sort) {
                        return 1;
                    } else if (sort < another.sort) {
                        return -1;
                    }
                }
                return compare;
            } else if (firstLetter != null || another.firstLetter != null) {
                return firstLetter != null ? -1 : 1;
            } else if (name != null && another.name != null) {
                name.compareTo(another.name);
            } else if (name == null && another.name != null) {
                return -1;
            } else if (name != null && another.name == null) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * One row of up to three hot cities; the negative type and empty strings mark it as a non-city
     * row.
     */
    public class HotCity extends Item {

        public final static int TYPE = -1;

        List<City> citys = new ArrayList<>();

        public HotCity(List<City> citys) {
            super(TYPE, "", "", "", "", TYPE);
            // A null argument keeps the fresh ArrayList, so addCity works on a HotCity built with
            // null.
            if (citys != null) {
                this.citys = citys;
            }
        }

        public void addCity(City c) {
            citys.add(c);
        }
    }

    /**
     * Header row above the hot-city rows; it carries no data.
     */
    public class HotCityBar extends Item {

        public static final int TYPE = -2;

        public HotCityBar() {
            super(TYPE, "", "", "", "", TYPE);
        }
    }

    /**
     * The located city. Its own type gives it a separate layout, while onCityClick treats it as a
     * City.
     */
    public class CurrCity extends City {

        public static final int TYPE = -3;

        public CurrCity(Long id, String name, String pingyinStr, String firstLetter, String firstLetters) {
            super(TYPE, id, name, pingyinStr, firstLetter, firstLetters, TYPE);
        }
    }

    /**
     * Header row above the current-city row, inserted by setCurrCity.
     */
    public class CurrCityBar extends Item {

        public static final int TYPE = -4;

        public CurrCityBar() {
            super(TYPE, "", "", "", "", TYPE);
        }
    }

    @Override
    protected void addToStack() {
        addToStack("add_baby");
    }

    /**
     * The callback receives an area, and that area's parent is looked up as the city; if the
     * lookup fails nothing changes. onError does nothing, so the current-city row is simply
     * absent.
     */
    public void getCurrentLocation() {
        MapManager.getDefault().requestLocation(new MapManager.LocationListener() {
            @Override
            public void onGetLocation(DBArea area, LatLng latLng) {
                // Ignored once the activity is finishing.
                if (!isFinishing()) {
                    DBArea city = PlaceManager.getDefault().getAreaById(area.getParentId());
                    if (city != null) {
                        currCity = new CurrCity(city.getId(), city.getName(), city.getShortSpelling(), city.getShortSpelling(), city.getSpelling());
                        // If the list is not built yet, loadCities adds currCity when it finishes.
                        if (cityAdapter != null) {
                            cityAdapter.setCurrCity(currCity);
                        }
                    }
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * Shows a loading state and loads all areas. On completion it builds the sorted item list and
     * the section index and installs the adapter.
     */
    public void loadCities() {
        emptyView.setLoadingStatus();
        PlaceManager.getDefault().loadAllArea(this, new PlaceManager.LoadAllListener() {
            @Override
            public void onFinish() {
                emptyView.setVisibility(View.GONE);
                List<DBArea> areas = PlaceManager.getDefault().getAllCitys();
                List<Item> items = new ArrayList<>();
                List<String> letters = new ArrayList<>();
                List<City> hots = new ArrayList<>();
                for (int i = 0; i < areas.size(); i++) {
                    DBArea area = areas.get(i);
                    String pingyins = area.getSpelling();
                    String firstLetter = null;
                    // An empty or null spelling leaves firstLetter null, so that city gets no
                    // Letter header.
                    if (pingyins != null && pingyins.length() > 0) {
                        firstLetter = String.valueOf(pingyins.charAt(0));
                        // The letters list keeps one header per distinct first letter; for
                        // spellings "beijing" and "baoding", only one "b" header is added.
                        if (!letters.contains(firstLetter)) {
                            letters.add(firstLetter);
                            items.add(new Letter(firstLetter, firstLetter));
                        }
                    }

                    City city = new City(area.getId(), area.getName(), firstLetter, area.getShortSpelling(), pingyins, area.getSort());
                    items.add(city);

                    // citys keeps every city for search, apart from the display order.
                    citys.add(city);

                    // Hot cities appear both in their letter group and in the hot rows.
                    if (area.getHot() == 1) {
                        hots.add(city);
                    }
                }

                if (hots.size() > 0) {
                    items.add(new HotCityBar());
                }
                HotCity hc = null;
                for (int i = 0; i < hots.size(); i++) {
                    // A new row starts at every third hot city, so seven hot cities give rows of
                    // three, three and one.
                    if (i % 3 == 0) {
                        hc = new HotCity(null);
                        items.add(hc);
                    }
                    hc.addCity(hots.get(i));
                }

                Collections.sort(letters);
                // Sorting the mixed list places each Letter with the cities of its letter. Section
                // positions are read only after this sort.
                Collections.sort(items);

                List<Letter> selections = new ArrayList<>();
                // A leading section with no first letter and index -1, which getPositionForSection
                // maps to the top.
                selections.add(new Letter("热门", null, -1));

                for (int i = 0; i < items.size(); i++) {
                    Item item = items.get(i);
                    if (item.type == Letter.TYPE) {
                        Letter letter = (Letter) item;
                        // Records the header's position in the sorted list so the index scroller
                        // can jump to it.
                        letter.index = i;
                        selections.add((Letter) item);
                    }
                }

                cityAdapter = new CityAdapter(ChooseInoculationPointAdrrActivity.this, items, selections);
                // Covers a location that arrived before the list was built.
                if (currCity != null) {
                    cityAdapter.setCurrCity(currCity);
                }
                listView.setAdapter(cityAdapter);
            }
        }, false);
    }
}
