/*
 * Routed fragment that shows a paged topic list for one forum category, optionally narrowed to a
 * sub-category picked from a collapsible flag panel. Arguments set the category. onViewInflated
 * builds the adapter through createAdapter and picks a starting category through
 * createAllCategory, both of which subclasses override. Each page load calls the category subjects
 * API with the selected category, area id, page, size and sort type. On page 1 it also fetches
 * pinned forum topics, sorts them by location and splices them into the loaded items at their
 * 1-based positions. Items reach the adapter as TaggedValue with an int tag: 1 for the sort
 * header, 2 for list data, and 3 or 4 for pinned topics.
 */
package com.evrodor.module.circle.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.OnScrollListener;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.event.ListMessage;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.forum.TopicRepository;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.circle.adapter.ForumTopicAdapter;
import com.evrodor.module.circle.holder.TaggedValue;
import com.evrodor.module.find.ui.FlagLayout;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Route(path = "/circle/fragment/list")
public class CircleTopicListFragment extends BaseFragment implements PagerListener, ForumTopicAdapter.OnSortChangedListener {

    /**
     * Id of the logged-in user, read in onCreate. It becomes the adapter's topic filter and is
     * sent with subclass analytics events.
     */
    protected Long userId;
    /**
     * Starts as LocationManager's current area. Its id, or null, goes into every list request, and
     * subclasses may replace it.
     */
    protected DBArea area;

    /**
     * Only one listener is held, and addListener replaces any earlier one.
     */
    private OnScrollListener scrollListener;

    public void addListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view is inflated, so these fields are ready when onViewInflated builds
        // the adapter.
        this.userId = AccountManager.getInstance().getUser().getUserId();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getLong yields 0 when the key is absent, so categoryId is then 0 rather than null.
            this.categoryId = bundle.getLong("categoryId");
            this.categoryLevel = bundle.getInt("categoryLevel");
            this.categoryName = bundle.getString("categoryName");
            this.subCategoryName = bundle.getString("subCategoryName");
            if (bundle.containsKey("subCategoryList")) {
                // Supplies the initial sub-category choice and the names that
                // selectSubCategoryByName searches.
                subCategoryList = (List<DBSubjectCategory>) bundle.getSerializable("subCategoryList");
            }
        }
        area = LocationManager.getInstance().getCurrentArea();
    }

    public Long getUserId2() {
        return userId;
    }

    /**
     * May arrive before or after the adapter exists. createAdapter receives it in the first case
     * and setPtrLayout passes it on in the second.
     */
    private PtrCheckHandler ptrLayout;


    public void setPtrLayout(PtrCheckHandler ptrLayout) {
        this.ptrLayout = ptrLayout;
        if (adapter != null) {
            adapter.setRefreshChecker(ptrLayout);
        }
    }
    private Long categoryId;

    private int categoryLevel;

    private String categoryName;

    private String subCategoryName;

    private FlagLayout flagLayout;

    public Long getCategoryId() {
        return categoryId;
    }

    private DBSubjectCategory selectedCategory;

    public ForumTopicAdapter adapter;

    /**
     * True while the flag panel is built and expanded. The tab listener reads it through
     * isSubCategoryExpanded.
     */
    private boolean flagExpanded;

    public boolean isCategoryIdSelected() {
        if (categoryId != null) {
            // Requires selectedCategory to be set, which onViewInflated does. True only while the
            // root category, not a sub-category, is selected, and pinned topics are inserted only
            // then.
            return this.categoryId.equals(selectedCategory.getId());
        }
        return false;
    }

    public DBSubjectCategory onSupplement() {
        return selectedCategory;
    }

    public void reload() {
        listView.scrollToPosition(-1);
        adapter.scheduleStopRefresh();
    }

    /**
     * Sent with each request and stored in the page-1 sort header item. Starts at 1 and changes
     * through onSortChanged.
     */
    private int sortType = 1;

    /**
     * Records whether the latest list response was page 1. insertTopics uses it to choose where
     * splicing starts.
     */
    private boolean firstPage = false;

    private List<DBSubjectCategory> subCategoryList;

    @Override
    protected int getLayoutId() {
        return R.layout.hg;
    }

    public PtrLazyListView listView;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        flagLayout = (FlagLayout) view.findViewById(R.id.pa);
        listView = (PtrLazyListView) view.findViewById(R.id.a5i);
        // The adapter is built while selectedCategory is still null. setSelectedCategory below
        // supplies the category.
        adapter = createAdapter(getActivity(), selectedCategory, categoryName, this, ptrLayout);
        listView.setAdapter(adapter);
        adapter.setTopicFilter(userId);
        adapter.setSortListener(this);
        adapter.setPageInfo(getPageInfo());
        // Starts on the root "全部" entry, then switches to the named sub-category if the arguments
        // name one in the list. With no match, the root stays selected.
        setSelectedCategory(createAllCategory(categoryId, categoryLevel));
        if (subCategoryName != null && subCategoryList != null && subCategoryList.size() > 0) {
            for (DBSubjectCategory category : subCategoryList) {
                if (subCategoryName.equals(category.getName())) {
                    setSelectedCategory(category);
                    break;
                }
            }
        }
        trackEvent("forum_firstclassify_v", categoryId, categoryName);
        AnalyticsTracker.logEvent("e0483",categoryName);
        listView.getLazyListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    // Casts to LinearLayoutManager and reports the first visible row and the
                    // vertical delta to the single listener.
                    int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    scrollListener.onScroll(position, dy);
                }
            }
        });
    }

    /**
     * Builds the synthetic root entry from the parent id and level. Subclasses add their same-age,
     * same-city or follow flag to it.
     */
    protected DBSubjectCategory createAllCategory(Long categoryId, int categoryLevel) {
        DBSubjectCategory category = new DBSubjectCategory();
        category.setId(categoryId);
        category.setCategoryLevel(categoryLevel);
        category.setName("全部");
        return category;
    }

    protected ForumTopicAdapter createAdapter(Activity activity, DBSubjectCategory selectedCategory, String categoryName, PagerVisibilityOwner owner,
                                              PtrCheckHandler ptrLayout) {
        return new ForumTopicAdapter(activity, selectedCategory, categoryName, this, ptrLayout);
    }

    public void showSubCategoryFlags(final List<DBSubjectCategory> categories) {
        // Does nothing once the fragment is detached.
        if (!isAdded()) {
            return;
        }

        // The flag adapter and highlighted index are rebuilt on each call made while collapsed.
        // Calls made while already expanded only expand again.
        if (!flagExpanded) {
            flagExpanded = true;
            FlagLayout.FlagAdapter flagAdapter = new FlagLayout.FlagAdapter() {
                @Override
                public int getCount() {
                    return categories.size();
                }

                @Override
                public String getLabel(int position) {
                    return categories.get(position).getName();
                }

                @Override
                public void onItemSelected(int position) {
                    DBSubjectCategory category = categories.get(position);
                    // Picking the already selected id does nothing. Any other pick switches the
                    // category, refreshes the adapter and logs the choice.
                    if (selectedCategory == null || !selectedCategory.getId().equals(category.getId())) {
                        setSelectedCategory(category);
                        adapter.refresh();
                        Analytics.trackEventWithTwoValues("forum_subclassify_c",
                                category.getId(),
                                category.getName());
                        AnalyticsTracker.logEvent("e0484",category.getName());
                    }
                }
            };
            flagLayout.setFlagAdapter(flagAdapter);
            flagLayout.setVisibility(View.VISIBLE);
            if (selectedCategory != null) {
                // Highlights the flag whose id matches the current selection. With no match, no
                // index is set.
                for (int index = 0; index < categories.size(); index++) {
                    DBSubjectCategory iCategory = categories.get(index);
                    if (iCategory.getId().equals(selectedCategory.getId())) {
                        flagLayout.setSelectedIndex(index);
                        break;
                    }
                }
            }
        }
        flagLayout.setExpand(true);
    }

    public void hideSubCategoryFlags() {
        // Acts only when expanded, so repeated calls change nothing further.
        if (flagExpanded) {
            flagExpanded = false;
            if (flagLayout != null) {
                flagLayout.setExpand(false);
            }
        }
    }

    public boolean isSubCategoryExpanded() {
        return flagExpanded;
    }

    public void setSelectedCategory(DBSubjectCategory category) {
        selectedCategory = category;
        // Requires the adapter, so callers must wait until onViewInflated has run.
        adapter.setCategory(selectedCategory);
    }

    public void selectSubCategoryByName(String name) {
        if (adapter != null && subCategoryList != null && subCategoryList.size() > 0) {
            for (DBSubjectCategory category : subCategoryList) {
                // Unlike the flag picker, this also re-applies the current category and notifies
                // the adapter before refreshing. An unknown name or an empty list changes nothing.
                if (category.getName().equals(name)) {
                    selectedCategory = category;
                    adapter.setCategory(selectedCategory);
                    adapter.notifyDataSetChanged();
                    adapter.refresh();
                    return;
                }
            }
        }
    }

    @Override
    protected void onFirstVisible() {
        // Loading starts only when the page is first seen: the pager listener is attached, and
        // then a refresh is requested.
        adapter.setPagerListener(this);
        adapter.refresh();
    }

    @Override
    public void onSortChanged(int sortType) {
        setSortType(sortType);
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        // Each sort change triggers an adapter refresh.
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(LoadType type, int page, int size) {
        // Lazy loads past page 1 only log the page number, while page 1 of any type first
        // refetches pinned topics. The list request runs in every case. Example: lazy page 3 logs
        // page 3 and then requests page 3.
        if (type == LoadType.lazy && page != 1) {
            // 添加分页查看的埋点
            EventBuilder.create("forum_next_page").put("page", page).send();
        } else if (page == 1) {
            loadTopics();
        }
        loadTopicList(type, page, size, sortType);
    }

    private List<ResultForumTopic> topics;

    private void loadTopics() {
        // Cleared first so pinned items from an earlier load or category are not spliced into the
        // new first page.
        topics = null;
        TopicRepository.getInstance().loadForumTopics(selectedCategory.getId(), new ResultCallback() {
            @Override
            public void onSuccess(int load, Object data, boolean fromCache) {
                applyTopics(load, (List<ResultForumTopic>) data, fromCache);
            }

            public void applyTopics(int load, List<ResultForumTopic> topics, boolean fromCache) {
                if (topics != null) {
                    CircleTopicListFragment.this.topics = topics;
                    // Sorting ascending by location means inserts go front to back, and each
                    // insert shifts later items, so locations count positions in the final list.
                    // Example: locations 2 and 4 into [a,b,c] give [a,P,b,c] and then [a,P,b,Q,c].
                    Collections.sort(CircleTopicListFragment.this.topics, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareTopics((ResultForumTopic) o1, (ResultForumTopic) o2);
                        }

                        public int compareTopics(ResultForumTopic topic1, ResultForumTopic topic2) {
                            return topic1.location - topic2.location;
                        }

                    });
                    // Splices into the items already in the adapter, covering a list response that
                    // arrived before the pinned topics.
                    insertTopics(adapter.getItems());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int code, String reason) {
            }
        });
    }

    private void loadTopicList(final LoadType type, final int page, int size, final int sortType) {
        // The area id is null when no area is known.
        ForumApi.getCategorySubjects(getActivity(), selectedCategory.getCategoryLevel(), selectedCategory.getId(), area != null ? area.getId() : null, page, size, sortType, new TypedApiCallback<List<JLQData>>() {
            @Override
            public void onSuccess(ApiResponse<List<JLQData>> result) {
                applyJlqData(result);
            }

            public void applyJlqData(ApiResponse<List<JLQData>> response) {
                if (response.getData() != null) {
                    List<TaggedValue> taggedValues = new ArrayList<TaggedValue>();
                    for (JLQData t : response.getData()) {
                        // Tag 2 marks a list item returned by the API.
                        taggedValues.add(new TaggedValue(t, 2));
                    }
                    // Must be set before insertTopics, which reads it to pick the start offset.
                    firstPage = page == 1;
                    insertTopics(taggedValues);
                    // Only top-level categories get the sort header, and only on page 1. It is
                    // added after the splice, so pinned locations do not count it.
                    if (selectedCategory.getCategoryLevel() == 1 && page == 1) {
                        taggedValues.add(0, new TaggedValue(sortType, 1));
                    }
                    CircleTopicListFragment.this.adapter.loadData(type, taggedValues);
                } else {
                    // Null data is passed to the adapter as a null list.
                    CircleTopicListFragment.this.adapter.loadData(type, (List) null);
                }
            }

            @Override
            public void onError(ApiException e) {
                CircleTopicListFragment.this.adapter.onLoadError(type, e.getDetail());
            }


        });
    }

    private void insertTopics(List<TaggedValue> taggedValues) {
        // Pinned topics apply only while the root category is selected.
        if (isCategoryIdSelected()) {
            int startLocation;
            if (firstPage) {
                startLocation = 0;
            } else {
                // Later pages start after the items already shown. Example: with 21 items in the
                // adapter, start location is 20.
                startLocation = adapter.getItemCount() - 1;
            }
            insertTopicsAt(taggedValues, startLocation);
        }
    }

    private void insertTopicsAt(List<TaggedValue> taggedValues, int startLocation) {
        if (topics != null && topics.size() > 0 && taggedValues != null && taggedValues.size() > 0) {
            for (ResultForumTopic topic : topics) {
                // A topic qualifies when its 0-based slot, location minus 1, lies from
                // startLocation to startLocation plus the current list size, so a slot just past
                // the end appends. The size grows with each insert. Example: start 20 with 10
                // items admits locations 21 to 31, and location 25 goes to index 4.
                if (topic.location - 1 >= startLocation && topic.location - 1 <= taggedValues.size() + startLocation) {
                    TaggedValue taggedValue;
                    // topicType 3 becomes tag 4, and every other type becomes tag 3.
                    if (topic.topicType == 3) {
                        taggedValue = new TaggedValue(topic, 4);
                    } else {
                        taggedValue = new TaggedValue(topic, 3);
                    }
                    int index = topic.location - 1 - startLocation;
                    // An index no larger than the size keeps add within bounds, including
                    // appending at the end.
                    if (index >= 0 && taggedValues.size() >= index) {
                        taggedValues.add(index, taggedValue);
                    }
                }
            }
        }
    }

    public void onEventUpdated(StatusMessage eventMessage) {
        // Forwarded to the adapter, which holds the item data.
        adapter.onEvent(eventMessage);
    }

    public void onUserUpdated(ListMessage listMessage) {
        adapter.onUserFollowChanged(listMessage);
    }


}
