/*
 * Lets the user pick a city, and then one of its districts if it has any, and opens the baby-info
 * screen in matching or manual mode depending on the server's region info for that area. onCreate
 * starts a location lookup and an area load that may finish in either order. The load builds one
 * sorted list of typed rows (hot-city bar and rows, letter headers, cities) for CityAdapter, and
 * the current-city row is added once both the adapter and the located city exist. A search box
 * filters the flat citys list by name, spelling and short spelling, ranks hits with SearchCity,
 * and shows them in a second list through the same adapter. The city-tap listener and the district
 * picker share the selected city and its child areas through fields.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.RegionInfoResponse;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.yeemiao.manager.AreaManager;
import com.evrodor.yeemiao.manager.LocationManager;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.ListSections;

import ics.datepicker.SimplePickerDialog;

import android.support.v4.n.i;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChooseInoculationPointAdrrActivity extends ActionBarActivity {
    /**
     * Area source: supplies the full area list, lookup by id and child areas of an area.
     */
    AreaManager placeManager;

    /**
     * Starts unfocusable; onFocus makes it editable and onCancel makes it unfocusable again.
     */
    EditText searchInput;

    private View searchLayout;

    /**
     * Second list that shows search results; onCancel hides it again.
     */
    ListView searchListView;

    ListView listView;

    View searchCancelBtn;

    EmptyView emptyView;

    /**
     * Null until the area load finishes; onFocus and the location callback check for that before
     * using it.
     */
    CityAdapter cityAdapter;

    /**
     * Located city, kept here so loadCities can add its row if the location arrives before the
     * adapter exists.
     */
    CurrCity currCity;

    /**
     * Every city from the area load, in load order, used as the search corpus; each call to
     * loadCities appends to it.
     */
    List<City> citys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_inoculation_point_adrr);
        setTitle(R.string.choose_inoculation_point_adrr);
        placeManager = AreaManager.getInstance();
        searchInput = (EditText) findViewById(R.id.search_input);
        searchLayout = findViewById(R.id.search_layout);
        searchListView = (ListView) findViewById(R.id.search_list_view);
        searchCancelBtn = findViewById(R.id.search_btn);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setFastScrollEnabled(true);
        // Not focusable yet, so touching the box reaches the onFocus click listener rather than
        // raising the keyboard.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnClickListener(onFocus);
        searchLayout.setOnClickListener(onFocus);
        // Touching either list hides the keyboard without consuming the touch.
        listView.setOnTouchListener(onUnFoucs);
        searchListView.setOnTouchListener(onUnFoucs);
        searchCancelBtn.setOnClickListener(onCancel);

        // Both calls are asynchronous; whichever finishes second finds the other's result and adds
        // the current-city row.
        getCurrentLocation();
        loadCities();
    }

    @Override
    protected void addToStack() {
        // Registers this screen in the shared activity stack under the add_baby key.
        mActivityStack.push(this, "add_baby");
    }

    public void getCurrentLocation() {
        LocationManager.getInstance().locate(new LocationManager.LocationListener() {

            @Override
            public void onGetLocation(DBArea dbArea, LatLng loc) {
                // Results that arrive while the screen is closing are dropped.
                if (!isFinishing()) {
                    // The row shows the parent of the located area, for example the city that
                    // contains the located district; if placeManager does not know that parent, no
                    // row is added.
                    DBArea parentArea = placeManager.getArea(dbArea.getParentId());
                    if (parentArea != null) {
                        currCity = new CurrCity(parentArea.getId(), parentArea.getName(), parentArea.getShortSpelling(), parentArea.getShortSpelling(), parentArea.getSpelling());
                        if (cityAdapter != null) {
                            cityAdapter.setCurrCity(currCity);
                        }
                    }


                }

            }

            // A location failure is ignored, so the list simply has no current-city row.
            @Override
            public void onError() {

            }
        });
    }

    public void loadCities() {
        // The loading state stays until onFinish hides the empty view.
        emptyView.showLoading();
        placeManager.load(this, new AreaManager.AreaLoadListener() {
            // The callback arguments are not used; the rows are built from
            // placeManager.getAllAreas() instead.
            @Override
            public void onFinish(ArrayList<DBArea> result, i<ArrayList<DBArea>> tree,
                    i<ArrayList<DBArea>> allTree) {
                emptyView.setVisibility(View.GONE);
                List<DBArea> areas = placeManager.getAllAreas();
                List<Item> datas = new ArrayList<>();
                List<City> hotCitys = new ArrayList<>();
                List<String> letters = new ArrayList<>();
                for (int i = 0; i < areas.size(); i++) {
                    DBArea dbArea = areas.get(i);

                    // An area with no spelling keeps a null letter, so it adds no header and its
                    // City sorts after all lettered items.
                    String letter = null;
                    String pingyinStr = dbArea.getSpelling();
                    if (pingyinStr != null && pingyinStr.length() > 0) {
                        letter = String.valueOf(pingyinStr.charAt(0));
                        // One Letter header per distinct first character of the spelling; for
                        // example, spellings beijing, baoding and chengdu add headers b and c once
                        // each.
                        if (!letters.contains(letter)) {
                            letters.add(letter);
                            datas.add(new Letter(letter, letter));
                        }
                    }
                    City city = new City(dbArea.getId(), dbArea.getName(), letter, dbArea.getShortSpelling(), pingyinStr, dbArea.getSort());
                    datas.add(city);
                    citys.add(city);
                    // Hot areas appear twice: in their letter group and again in the hot rows.
                    if (dbArea.getHot() == 1) {
                        hotCitys.add(city);
                    }

                }

                // The hot bar is added only when at least one city is hot.
                if (hotCitys.size() > 0) {
                    datas.add(new HotCityBar());

                }
                // hot cities are shown three per row
                HotCity cacheCity = null;
                for (int i = 0; i < hotCitys.size(); i++) {

                    // Every third index opens a new HotCity row, so 7 hot cities give rows of 3, 3
                    // and 1; cacheCity is always set at i = 0 before addCity runs.
                    if (i % 3 == 0) {
                        cacheCity = new HotCity(null);
                        datas.add(cacheCity);
                    }

                    cacheCity.addCity(hotCitys.get(i));
                }
                Collections.sort(letters);
                // Hot bar and hot rows have an empty first letter and sort values -2 and -1, so
                // they come first, bar before rows, and the stable sort keeps the rows in build
                // order. Letter groups then follow in letter order, and cities without a letter go
                // last. Within a letter, the header (sort 0) precedes cities whose sort value is
                // positive.
                Collections.sort(datas);

                List<Letter> letters1 = new ArrayList<>();

                // The first index entry is the hot section; its index -1 maps to list position 0
                // in getPositionForSection.
                letters1.add(new Letter("热门", null, -1));
                for (int i = 0; i < datas.size(); i++) {
                    Item item = datas.get(i);
                    if (item.type == Letter.TYPE) {
                        Letter letter = (Letter) item;
                        // Each section entry records its header's position in the sorted rows, the
                        // jump target when the index is used.
                        letter.index = i;
                        letters1.add(letter);
                    }
                }

                cityAdapter = new CityAdapter(datas, letters1);
                // Adds the current-city row here if the location arrived first; otherwise the
                // location callback adds it later.
                if (currCity != null) {
                    cityAdapter.setCurrCity(currCity);
                }
                listView.setAdapter(cityAdapter);
            }
        }, false);
    }

    /**
     * Renders any list of Item rows, choosing a layout by each item's type, and feeds the
     * fast-scroll index from letters; the search adapters pass null for letters.
     */
    public class CityAdapter extends BaseAdapter implements ListSections.SectionIndexer {
        List<Item> datas = null;
        List<Letter> letters = null;

        public CityAdapter(List<Item> datas, List<Letter> letters) {
            this.datas = datas;
            this.letters = letters;
        }

        /**
         * Inserts the bar and the current-city row at positions 0 and 1 of the list held by the
         * adapter, changing that list in place, then refreshes the view.
         */
        public void setCurrCity(CurrCity currCity) {
            if (datas != null) {
                datas.add(0, new CurrCityBar());
                datas.add(1, currCity);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 6;
        }

        /**
         * Returns the item's own TYPE constant, the same value that picks the layout in getView.
         */
        @Override
        public int getItemViewType(int position) {
            return datas.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item cityItem = datas.get(position);
            // Layouts are inflated and their child views stored in tags only for new views; the
            // second switch rebinds data on every call, including recycled views.
            if (convertView == null) {
                switch (cityItem.type) {
                    case Letter.TYPE: {
                        convertView = inflaterView(R.layout.item_letter);
                        TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
                        convertView.setTag(tvLetter);
                    }
                        break;
                    case City.TYPE: {
                        convertView = inflaterView(R.layout.item_city);
                        TextView tvCity = (TextView) convertView.findViewById(R.id.tv_city);
                        // City rows keep the name TextView and the divider in one View[] tag; the
                        // item itself goes under the R.id.item key, which onCityClick reads.
                        convertView.setTag(new View[]{tvCity, convertView.findViewById(R.id.city_divder)});
                        convertView.setTag(R.id.item, cityItem);
                        convertView.setOnClickListener(onCityClick);

                    }
                        break;
                    case CurrCity.TYPE: {
                        convertView = inflaterView(R.layout.item_curr_city);
                        TextView tvCity = (TextView) convertView.findViewById(R.id.tv_city);
                        convertView.setTag(tvCity);
                        // For the current-city row the click target is the TextView, not the whole
                        // row.
                        tvCity.setTag(R.id.item, cityItem);
                        tvCity.setOnClickListener(onCityClick);
                    }
                        break;
                    case CurrCityBar.TYPE: {
                        convertView = inflaterView(R.layout.item_curr_city_bar);
                    }
                        break;
                    case HotCity.TYPE: {
                        convertView = inflaterView(R.layout.item_hot_city);
                        TextView tvCity = (TextView) convertView.findViewById(R.id.tv_city);
                        TextView tvCity1 = (TextView) convertView.findViewById(R.id.tv_city1);
                        TextView tvCity2 = (TextView) convertView.findViewById(R.id.tv_city2);
                        tvCity.setOnClickListener(onCityClick);
                        tvCity1.setOnClickListener(onCityClick);
                        tvCity2.setOnClickListener(onCityClick);
                        // Three cells per hot row, matching the grouping done in loadCities.
                        convertView.setTag(new TextView[]{tvCity, tvCity1, tvCity2});
                    }
                        break;
                    case HotCityBar.TYPE: {
                        convertView = inflaterView(R.layout.item_hot_city_bar);
                    }
                        break;
                    default:
                        break;
                }
            }

            switch (cityItem.type) {
                case Letter.TYPE: {
                    TextView tvLetter = (TextView) convertView.getTag();
                    tvLetter.setText(cityItem.name.toUpperCase(Locale.CHINESE));
                }
                    break;
                case City.TYPE: {
                    // The item tag is set again because a recycled row may still carry another
                    // city.
                    convertView.setTag(R.id.item, cityItem);
                    View[] views = (View[]) convertView.getTag();
                    TextView tvCity = (TextView) views[0];
                    tvCity.setText(cityItem.name);
                    LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) views[1].getLayoutParams();
                    // Example: if the next row is a letter header the divider gets no margins; if
                    // it is another city, both sides are inset by the w30 dimension.
                    int dividerMargin = getResources().getDimensionPixelOffset(R.dimen.w30);
                    // the divider spans the full width before a letter header
                    if (datas.size() > position + 1) {
                        if (datas.get(position + 1).type == Letter.TYPE) {
                            params.setMargins(0, 0, 0, 0);
                        } else {
                            params.setMargins(dividerMargin, 0, dividerMargin, 0);
                        }
                    }
                }
                    break;
                case CurrCity.TYPE: {
                    TextView tvCity = (TextView) convertView.getTag();
                    tvCity.setTag(R.id.item, cityItem);
                    tvCity.setText(cityItem.name);
                }
                    break;
                case CurrCityBar.TYPE: {

                }
                    break;
                case HotCity.TYPE: {
                    HotCity hotCity = (HotCity) cityItem;
                    TextView[] views = (TextView[]) convertView.getTag();
                    // A hot row holds one to three cities; unused cells are made INVISIBLE, which
                    // keeps their space so the columns stay aligned.
                    if (hotCity.citys.size() > 0) {
                        views[0].setTag(R.id.item, hotCity.citys.get(0));
                        views[0].setText(hotCity.citys.get(0).name);
                    }

                    if (hotCity.citys.size() > 1) {
                        views[1].setTag(R.id.item, hotCity.citys.get(1));
                        views[1].setText(hotCity.citys.get(1).name);
                    } else {
                        views[1].setVisibility(View.INVISIBLE);
                    }
                    if (hotCity.citys.size() > 2) {
                        views[2].setTag(R.id.item, hotCity.citys.get(2));

                        views[2].setText(hotCity.citys.get(2).name);
                    } else {
                        views[2].setVisibility(View.INVISIBLE);
                    }

                }
                    break;
                case HotCityBar.TYPE: {

                }
                    break;
                default:
                    break;
            }

            return convertView;
        }

        @Override
        public int count() {

            // The count includes the hot-section entry at index 0.
            return letters.size();
        }

        @Override
        public String getSectionHighlightLabel(int section) {
            Letter letter = letters.get(section);
            // Labels are upper-cased with the Chinese locale, so header b shows as B.
            return letter.name.toUpperCase(Locale.CHINESE);
        }

        @Override
        public String getSectionIndexLabel(int section) {
            Letter letter = letters.get(section);
            return letter.name.toUpperCase(Locale.CHINESE);
        }

        @Override
        public int getPositionForSection(int section) {
            // A negative index (the hot entry) maps to the top of the list.
            return letters.get(section).index < 0 ? 0 : letters.get(section).index;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

    }

    /**
     * Base row: type picks both the layout and the default ordering, while firstLetter and sort
     * drive sorting and name, pingyinStr and firstLetters drive search.
     */
    public class Item implements Comparable<Item> {
        public int type;
        public String name;
        public String firstLetter;//首字母
        public String firstLetters;//首"字"母(会有拼音)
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

        @Override
        public int compareTo(Item another) {
            // Orders by type only, so among plain items lower TYPE values come first, for example
            // HotCityBar (-2) before HotCity (-1).
            return (type == another.type ? 0 : type > another.type ? 1 : -1);
        }

    }

    /**
     * Section header row; index is its position in the sorted row list, set in loadCities.
     */
    public class Letter extends Item {

        public static final int TYPE = 0;
        public int index;

        public Letter(String name, String firstLetter) {
            // A header uses its letter for every text field and a sort value of 0.
            super(TYPE, name, firstLetter, firstLetter, firstLetter, 0);

        }

        public Letter(String name, String firstLetter, int index) {
            this(name, firstLetter);
            this.index = index;

        }

        @Override
        public int compareTo(Item another) {

            // Items with a null first letter sort after those with one; when both letters are
            // null, a null name sorts first and otherwise the two are equal.
            if (this.firstLetter == null || another.firstLetter == null) {
                if (this.firstLetter != null) {
                    return -1;
                }
                if (another.firstLetter != null) {
                    return 1;
                }
                if (this.name == null || another.name == null) {
                    if (this.name == null && another.name != null) {
                        return -1;
                    }

                    if (this.name != null && another.name == null) {
                        return 1;
                    }

                    return 0;
                }

                return 0;

            }

            // On the same letter the sort value decides; for example, two b items with sort values
            // 3 and 7 order 3 first.
            int compare = this.firstLetter.compareTo(another.firstLetter);
            if (compare == 0) {
                if (this.sort > another.sort) {
                    return 1;
                } else if (this.sort < another.sort) {
                    return -1;
                }
            }
            return compare;
        }

    }


    /**
     * Selectable area row; id is the area id used for the child-area lookup and the region
     * request.
     */
    public class City extends Item {

        public static final int TYPE = 1;

        public long id;

        public City(long id, String name, String firstLetter, String firstLetters, String pingyinStr, int sort) {
            this(TYPE, id, name, firstLetter, firstLetters, pingyinStr, sort);
        }

        public City(int type, long id, String name, String firstLetter, String firstLetters, String pingyinStr, int sort) {
            super(type, name, firstLetter, firstLetters, pingyinStr, sort);
            this.id = id;
        }

        @Override
        public int compareTo(Item another) {
            // Same rules as Letter.compareTo, so headers and cities order consistently in one
            // sort.
            if (this.firstLetter == null || another.firstLetter == null) {
                if (this.firstLetter != null) {
                    return -1;
                }
                if (another.firstLetter != null) {
                    return 1;
                }
                if (this.name == null || another.name == null) {
                    if (this.name == null && another.name != null) {
                        return -1;
                    }

                    if (this.name != null && another.name == null) {
                        return 1;
                    }

                    return 0;
                }

                return 0;

            }
            int compare = this.firstLetter.compareTo(another.firstLetter);
            if (compare == 0) {
                if (this.sort > another.sort) {
                    return 1;
                } else if (this.sort < another.sort) {
                    return -1;
                }
            }
            return compare;
        }

    }

    /**
     * Current-location row with its own TYPE and layout; it is inserted after sorting, so its sort
     * order is not used in the main list.
     */
    public class CurrCity extends City {

        public static final int TYPE = -3;

        public CurrCity(City city) {
            super(TYPE, city.id, city.name, city.pingyinStr, city.firstLetter, city.firstLetters, TYPE);
        }

        public CurrCity(Long id, String name, String firstLetter, String firstLetters, String pingyinStr) {
            super(TYPE, id, name, firstLetter, firstLetters, pingyinStr, TYPE);
        }

    }

    /**
     * Title row above the current-city row; it has nothing to bind.
     */
    public class CurrCityBar extends Item {

        public static final int TYPE = -4;

        public CurrCityBar() {
            super(TYPE, "", "", "", "", TYPE);
        }

    }

    /**
     * Title row above the hot-city rows; it has nothing to bind.
     */
    public class HotCityBar extends Item {

        public static final int TYPE = -2;

        public HotCityBar() {
            super(TYPE, "", "", "", "", TYPE);
        }

    }

    /**
     * One row of hot cities; the limit of three per row comes from loadCities, not from this
     * class.
     */
    public class HotCity extends Item {

        public static final int TYPE = -1;

        List<City> citys = new ArrayList<>();

        public HotCity(List<City> citys) {
            super(HotCity.TYPE, "", "", "", "", HotCity.TYPE);
            this.type = TYPE;
            // A null argument keeps the empty list from the field initializer, so addCity can be
            // called at once.
            if (citys != null) {
                this.citys = citys;
            }

        }

        public void addCity(City city) {
            citys.add(city);
        }

    }

    /**
     * Search hit with a match level; it copies the city's fields through the six-argument City
     * constructor, so it renders as a normal city row.
     */
    public class SearchCity extends City {
        // match quality: 0 exact, 1 prefix, 2 contains
        public int level;

        public SearchCity(City city, int level) {
            super(city.id, city.name, city.firstLetter, city.firstLetters, city.pingyinStr, city.sort);
            this.level = level;
        }

        @Override
        public int compareTo(Item another) {
            // A lower level sorts first, so exact matches lead; equal levels fall back to the
            // letter and sort order.
            if (another instanceof SearchCity) {
                SearchCity temp = (SearchCity) another;
                if (level > temp.level) {
                    return 1;
                } else if (level < temp.level) {
                    return -1;
                } else {
                    return super.compareTo(another);
                }
            }
            return super.compareTo(another);
        }
    }

    private View.OnClickListener onCityClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getView sets this tag under R.id.item for city rows, the current-city text and each
            // hot cell.
            Object obj = v.getTag(R.id.item);

            mSelectedCity = (City) obj;
            // Kept in fields so onSelectAddr can read them after the picker returns.
            mSelectedAreas = placeManager.getChildAreas(mSelectedCity.id);
            // An area without children goes straight to the region request; otherwise the user
            // picks a district first.
            if (mSelectedAreas.size() == 0) {
                regionInfo(mSelectedCity.name, mSelectedCity.id);
            } else {
                final String[] values = new String[mSelectedAreas.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = mSelectedAreas.get(i).getName();
                }
                SimplePickerDialog dialog = new SimplePickerDialog(ChooseInoculationPointAdrrActivity.this, "请选择县区");
                dialog.setSelectListener(onSelectAddr);
                dialog.setDataAdapter(new SimplePickerDialog.DataAdapter() {

                    @Override
                    public String[] getValues() {
                        return values;
                    }
                });
                dialog.show();

            }
        }
    };

    /**
     * Set by onCityClick and read by onSelectAddr.
     */
    City mSelectedCity = null;

    List<DBArea> mSelectedAreas = null;

    /**
     * Asks the server about the area: isOpen == 1 opens the matching flow with srcType, and
     * anything else, including a null result, opens manual entry. Only onSuccess is handled here.
     */
    final void regionInfo(final String areaName, final long areaId) {
        ApiRequests.requestRegionInfo(ChooseInoculationPointAdrrActivity.this, areaId, new ApiCallback<RegionInfoResponse>() {

            @Override
            public void onSuccess(RegionInfoResponse data) {
                RegionInfoResponse.Result result = data.getData();
                if (result != null && result.isOpen == 1) {
                    AddBabyInfoActivity.launchMatchBaby(ChooseInoculationPointAdrrActivity.this, areaName, areaId, result.srcType);
                } else {
                    AddBabyInfoActivity.launchManualBaby(ChooseInoculationPointAdrrActivity.this, areaName, areaId);
                }

            }

        });
    }

    private View.OnClickListener onFocus = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Search opens only once the city list has rows.
            if (cityAdapter != null && cityAdapter.getCount() != 0) {
                searchCancelBtn.setVisibility(View.VISIBLE);
                searchInput.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                searchInput.requestLayout();
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                // The keyboard request is posted 20 ms later so it runs after the focus and width
                // changes have been processed.
                searchInput.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(searchInput, 0);

                    }
                }, 20);
            }

        }
    };

    ics.datepicker.SimplePickerDialog.OnSelectListener onSelectAddr = new ics.datepicker.SimplePickerDialog.OnSelectListener() {

        @Override
        public void onSelect(SimplePickerDialog dialog, int index) {
            if (mSelectedCity == null) {
                return;
            }
            // The index must fall within the tapped city's districts; the request then pairs the
            // city's name with the district's id.
            if (mSelectedAreas != null && index >= 0 && index <= mSelectedAreas.size() - 1) {
                DBArea area = mSelectedAreas.get(index);
                regionInfo(mSelectedCity.name, area.getId());
            }
        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String key = searchInput.getText().toString();
            // Empty text sets an empty adapter but leaves the result list visible; onCancel hides
            // it.
            if (StringUtils.isEmpty(key)) {
                searchListView.setAdapter(new CityAdapter(new ArrayList<Item>(), null));
                return;
            }
            key = key.toLowerCase(Locale.CHINESE);
            List<Item> results = new ArrayList<>();
            // For each city, the first matching rule sets its level, checked in the order name,
            // then spelling, then short spelling, so each city is added at most once. Example: for
            // key bj, a city whose name lacks bj, with spelling beijing and short spelling bj,
            // fails both spelling checks and matches the short spelling exactly, giving level 0.
            for (int i = 0; i < citys.size(); i++) {
                City city = citys.get(i);
                String cityName = city.name.toLowerCase(Locale.CHINESE);
                // A null spelling or initials is treated as empty, so it matches nothing.
                String pingyinStr = city.pingyinStr == null ? "" : city.pingyinStr.toLowerCase(Locale.CHINESE);
                String firstLetters = city.firstLetters == null ? "" : city.firstLetters.toLowerCase(Locale.CHINESE);

                if (cityName.equals(key)) {
                    results.add(new SearchCity(city, 0));
                } else if (cityName.startsWith(key)) {
                    results.add(new SearchCity(city, 1));
                } else if (cityName.indexOf(key) != -1) {
                    results.add(new SearchCity(city, 2));
                } else if (pingyinStr.equals(key)) {
                    results.add(new SearchCity(city, 0));
                } else if (pingyinStr.startsWith(key)) {
                    results.add(new SearchCity(city, 1));
                } else if (firstLetters.equals(key)) {
                    results.add(new SearchCity(city, 0));
                } else if (firstLetters.startsWith(key)) {
                    results.add(new SearchCity(city, 1));
                } else if (firstLetters.indexOf(key) != -1) {
                    results.add(new SearchCity(city, 2));
                }
            }

            // Sorts by level through SearchCity, then by letter and sort value.
            Collections.sort(results);

            searchListView.setVisibility(View.VISIBLE);
            searchListView.setAdapter(new CityAdapter(results, null));
        }
    };

    private View.OnClickListener onCancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Reverses onFocus: hides the results and the button, clears the text (which runs
            // searchWatcher's empty branch), makes the box unfocusable and narrow, then hides the
            // keyboard.
            searchListView.setVisibility(View.GONE);
            searchCancelBtn.setVisibility(View.GONE);
            searchInput.setText("");
            searchInput.setFocusable(false);
            searchInput.setFocusableInTouchMode(false);
            searchInput.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            searchInput.requestLayout();
            searchInput.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                }
            }, 20);
        }
    };

    private View.OnTouchListener onUnFoucs = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            searchInput.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                }
            }, 20);
            // Returning false leaves the touch to the list, so scrolling and row clicks still
            // work.
            return false;
        }
    };

}
