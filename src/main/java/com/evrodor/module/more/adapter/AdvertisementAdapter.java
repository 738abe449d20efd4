/*
 * Builds a RecyclerView list of header rows followed by advertisement data rows. Each header is a
 * RangeKey whose type picks the holder class in createHeaderHolder. Public setters insert or
 * refresh headers, and several skip the update when the new value matches a cached copy field by
 * field. One ExpandHelper holds the expanded position, shared by the swipe callbacks, toggleExpand
 * and isExpanded. bindHeader then slides open the child card at that position. Only child cards,
 * wrapped in SwipeItemViewHolder, can swipe, and only left. A custom footer shows headerText in
 * place of a loading status.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.ExpandHelper;
import com.evrodor.common.widget.list.LoadingFooterView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.SectionListAdapter;
import com.evrodor.module.more.entity.ChildItem;
import com.evrodor.module.more.entity.SummaryItem;
import com.evrodor.module.more.entity.TextItem;
import com.evrodor.module.more.entity.ToggleItem;
import com.evrodor.module.more.entity.UserInfoItem;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * A sectioned list: fixed header rows keyed by RangeKey type, followed by advertisement data rows.
 * It also implements advrecyclerview's swipe interface, whose callbacks are delegated to the named
 * methods below.
 */
public class AdvertisementAdapter extends SectionListAdapter<Advertisement> implements com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter<RecyclerView.ViewHolder>, ExpandHelper.ExpandListener {

    /**
     * Header row types used as RangeKey types. createHeaderHolder maps each to a holder, for
     * example TYPE_CHILD_INFO to ServiceTipItem and TYPE_CHILD_ITEM_EMPTY to AddChildItem.
     */
    public static final int TYPE_MENU_HEADER = 0;

    public static final int TYPE_CHILD_BANNER = 1;

    public static final int TYPE_CHILD_INFO = 2;

    public static final int TYPE_CHILD_ADD = 3;

    public static final int TYPE_CHILD_ITEM_LEFT = 4;

    public static final int TYPE_CHILD_ITEM_RIGHT = 5;

    public static final int TYPE_CHILD_ITEM_EMPTY = 6;

    public static final int TYPE_SERVICE_TIP = 7;

    public static final int TYPE_ADVERTISEMENT = 8;

    public static final int TYPE_ADVERTISEMENT_PADDED = 9;

    public static final int TYPE_ADVERTISEMENT_IMAGE = 10;

    public static final int TYPE_ADD_CHILD = 11;
    public static final int TYPE_HEADER_TEXT = 12;

    /**
     * These two are data-row types returned by getDataType and handled by createDataHolder, not
     * header types.
     */
    public static final int TYPE_SERVICE_ITEM = 13;
    public static final int TYPE_EMPTY = 14;

    private final BaseFragment baseFragment;
    /**
     * Receives delete taps from child cards, after onDeleteChild collapses the open card.
     */
    private ActionListener deleteListener;
    /**
     * Together with markInfo, advertisementInfo and serviceInfo, holds the last value applied,
     * which the setters compare against to skip redundant header updates.
     */
    private UserInfoItem birthInfo;
    private SummaryItem markInfo;
    private ToggleItem advertisementInfo;
    private TextItem serviceInfo;
    private String headerText;
    /**
     * Tracks the expanded header position for both swipe gestures and edit-button taps.
     */
    private ExpandHelper swipeHelper = new ExpandHelper();

    public AdvertisementAdapter(BaseFragment fragment) {
        this.baseFragment = fragment;
    }

    public void setActionListener(ActionListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Skips the update only when both old and new are non-null and name, code, avatarUrl, userType
     * and isMember all match. A null on either side always replaces the TYPE_MENU_HEADER row.
     */
    public void setUserInfo(UserInfoItem userInfo) {
        if (birthInfo != null && userInfo != null
                && TextUtils.equals(birthInfo.name, userInfo.name)
                && TextUtils.equals(birthInfo.code, userInfo.code)
                && TextUtils.equals(birthInfo.avatarUrl, userInfo.avatarUrl)
                && birthInfo.userType == userInfo.userType
                && birthInfo.isMember == userInfo.isMember) {
            return;
        }
        this.birthInfo = userInfo;
        setHeader(new RangeKey(TYPE_MENU_HEADER, userInfo));
    }

    /**
     * Same skip rule over balanceText, pointsText, showGrowth and showReminder. A change sets both
     * the TYPE_CHILD_BANNER row and a tagless TYPE_SERVICE_TIP row.
     */
    public void setMarkInfo(SummaryItem markInfo) {
        if (this.markInfo != null && markInfo != null &&
                TextUtils.equals(this.markInfo.balanceText, markInfo.balanceText) &&
                TextUtils.equals(this.markInfo.pointsText, markInfo.pointsText) &&
                this.markInfo.showGrowth == markInfo.showGrowth && this.markInfo.showReminder == markInfo.showReminder) {
            return;
        }
        this.markInfo = markInfo;
        setHeader(new RangeKey(TYPE_CHILD_BANNER, markInfo));
        setHeader(new RangeKey(TYPE_SERVICE_TIP, null));
    }

    /**
     * Rebuilds the child section from the list, where null counts as empty. Up to two cards are
     * shown, from childs[0] (left) and childs[1] (right), plus a TYPE_CHILD_ITEM_EMPTY row when
     * there are more than two. An empty list shows only the TYPE_CHILD_ADD row. For example, 3
     * children give left=child0, right=child1, the extra row, no add row, and a checked toggle.
     */
    public void setAdvertisementList(List<ChildItem> childs) {
        int size = (childs == null ? 0 : childs.size());
        // The toggle is checked for 1 to 4 children. For example, 0 gives false, 3 gives true and
        // 5 gives false.
        boolean showAdd = size > 0 && size < 5;
        // The ToggleItem is created once and then mutated in place. Its row is refreshed only when
        // the flag actually flips.
        if (this.advertisementInfo == null) {
            this.advertisementInfo = new ToggleItem();
            this.advertisementInfo.checked = showAdd;
            setHeader(new RangeKey(TYPE_CHILD_INFO, advertisementInfo));
        } else {
            if (this.advertisementInfo.checked != showAdd) {
                this.advertisementInfo.checked = showAdd;
                refreshHeader(new RangeKey(TYPE_CHILD_INFO, advertisementInfo));
            }
        }

        if (size == 0) {
            removeHeaderTypesSilently(new int[]{TYPE_CHILD_ITEM_LEFT});
            removeHeaderTypesSilently(new int[]{TYPE_CHILD_ITEM_RIGHT});
            removeHeaderTypesSilently(new int[]{TYPE_CHILD_ITEM_EMPTY});
            refreshHeader(new RangeKey(TYPE_CHILD_ADD));
        } else {
            removeHeaderTypesSilently(new int[]{TYPE_CHILD_ADD});
        }

        if (size > 0) {
            refreshHeader(new RangeKey(TYPE_CHILD_ITEM_LEFT, childs.get(0)));
        } else {
            removeHeaderTypesSilently(new int[]{TYPE_CHILD_ITEM_LEFT});
        }
        if (size > 1) {
            refreshHeader(new RangeKey(TYPE_CHILD_ITEM_RIGHT, childs.get(1)));
        } else {
            removeHeaderTypesSilently(new int[]{TYPE_CHILD_ITEM_RIGHT});
        }
        if (size > 2) {
            refreshHeader(new RangeKey(TYPE_CHILD_ITEM_EMPTY, null));
        } else {
            removeHeaderTypesSilently(new int[]{TYPE_CHILD_ITEM_EMPTY});
        }
    }

    /**
     * Unlike setServiceItem, this always sets the TYPE_ADVERTISEMENT header without comparing
     * against a previous value.
     */
    public void setServiceInfo(TextItem item) {
        setHeader(new RangeKey(TYPE_ADVERTISEMENT, item));
    }

    /**
     * The first call inserts the row. Later calls refresh it only when the text differs, and they
     * dereference serviceItem, so it must be non-null.
     */
    public void setServiceItem(TextItem serviceItem) {
        if (serviceInfo == null) {
            this.serviceInfo = serviceItem;
            setHeader(new RangeKey(TYPE_ADVERTISEMENT_PADDED, this.serviceInfo));
        } else {
            if (!TextUtils.equals(serviceInfo.text, serviceItem.text)) {
                this.serviceInfo = serviceItem;
                refreshHeader(new RangeKey(TYPE_ADVERTISEMENT_PADDED, this.serviceInfo));
            }
        }
    }

    public void updateServiceItem(TextItem lastItem) {
        setHeader(new RangeKey(TYPE_ADVERTISEMENT_IMAGE, lastItem));
    }

    public void addServiceItem(TextItem lastItem) {
        setHeader(new RangeKey(TYPE_ADD_CHILD, lastItem));
    }

    /**
     * A null or empty list leaves both the TYPE_HEADER_TEXT header and the current items
     * untouched.
     */
    public void setAdvertisements(List<Advertisement> result) {
        if (result != null && result.size() > 0) {
            setHeader(new RangeKey(TYPE_HEADER_TEXT));
            replaceItems(result);
        }
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
        // A full redraw is needed because HeaderTextView reads this field in setStatus rather than
        // holding its own copy.
        this.notifyDataSetChanged();
    }

    /**
     * Child card types return early in a SwipeItemViewHolder wired to the delete and edit
     * callbacks. Every other type is wrapped in a plain GenericHolder with the adapter path.
     * TYPE_HEADER_TEXT and TYPE_SERVICE_TIP share AddChildHolder, and four types share
     * SettingsItemHolder.
     */
    @Override
    public GenericHolder createHeaderHolder(ViewGroup parent, int viewType) {
        BaseItemView view = null;
        if (viewType == TYPE_MENU_HEADER) {
            view = new AccountHolder(baseFragment.getActivity(), baseFragment);
        } else if (viewType == TYPE_CHILD_BANNER) {
            view = new MineMenuHolder(baseFragment.getActivity(), baseFragment);
        } else if (viewType == TYPE_CHILD_INFO) {
            view = new ServiceTipItem(baseFragment.getActivity(), baseFragment);
        } else if (viewType == TYPE_CHILD_ADD) {
            view = new ContactServiceHolder(baseFragment.getContext(), baseFragment);
        } else if (viewType == TYPE_CHILD_ITEM_LEFT || viewType == TYPE_CHILD_ITEM_RIGHT) {
            ChildCardHolder childCard = new ChildCardHolder(baseFragment.getContext(), baseFragment);
            // Card rows are wrapped in SwipeItemViewHolder so that getSwipeableContainerView() can
            // expose the swipe layout.
            childCard.setOnDeleteChildClickListener(this::onDeleteChild);
            childCard.setOnEditButtonClickListener(this::onEditButton);
            childCard.setPath(getUrlBuilder());
            return new SwipeItemViewHolder(childCard);
        } else if (viewType == TYPE_CHILD_ITEM_EMPTY) {
            view = new AddChildItem(baseFragment.getContext(), baseFragment);
        } else if (viewType == TYPE_ADVERTISEMENT || viewType == TYPE_ADVERTISEMENT_PADDED
                || viewType == TYPE_ADVERTISEMENT_IMAGE || viewType == TYPE_ADD_CHILD) {
            view = new SettingsItemHolder(baseFragment.getActivity(), baseFragment);
        } else if (viewType == TYPE_HEADER_TEXT || viewType == TYPE_SERVICE_TIP) {
            view = new AddChildHolder(baseFragment.getActivity(), baseFragment);
        }
        view.setPath(getUrlBuilder());
        return new GenericHolder(view);
    }

    private void onDeleteChild(Child child) {
        // toggleExpand(-1) also redraws the list before the delete is forwarded.
        toggleExpand(-1);
        if (deleteListener != null) {
            deleteListener.onDeleteChild(child);
        }
    }

    /**
     * Lets a card's edit button open or close its swipe state without a gesture, by toggling its
     * own header position.
     */
    private void onEditButton(RangeKey item) {
        int position = indexOfHeader(item);
        toggleExpand(position);
    }

    @Override
    protected void bindHeader(GenericHolder holder, int position) {
        super.bindHeader(holder, position);
        // For swipeable cards, the left limit is the card's own max swipe amount and right swipes
        // are disabled. The current slide is that amount when the position is expanded and 0
        // otherwise. This is how the redraw in toggleExpand visibly opens or closes a card.
        if (holder instanceof SwipeItemViewHolder) {
            float amount = ((SwipeItemViewHolder) holder).swipeLayout.getMaxLeftSwipeAmount();
            holder.setMaxRightSwipeAmount(0f);
            holder.setMaxLeftSwipeAmount(amount);
            holder.setSwipeItemHorizontalSlideAmount(!isExpanded(position) ? 0 : amount);
        } else {
            // Non-card headers get zero limits in both directions, so they cannot slide.
            holder.setMaxRightSwipeAmount(0);
            holder.setMaxLeftSwipeAmount(0);
        }
    }

    @Override
    public GenericHolder createDataHolder(ViewGroup parent, int viewType) {
        BaseItemView view = null;
        if (viewType == TYPE_SERVICE_ITEM) {
            view = new AdvertisementImageItem(baseFragment.getContext(), baseFragment);
            view.setPath(getUrlBuilder());
        } else if (viewType == TYPE_EMPTY) {
            view = new AdvertisementPaddedItem(baseFragment.getContext(), baseFragment);
            view.setPath(getUrlBuilder());
        }
        GenericHolder holder = new GenericHolder(view);
        holder.setMaxRightSwipeAmount(0f);
        holder.setMaxLeftSwipeAmount(0);
        return holder;
    }

    @Override
    protected int getDataType(int position) {
        // A single advertisement gets the plain image row. Two or more all use the padded row,
        // which AdvertisementPaddedItem aligns by position parity. For example, 4 items give four
        // TYPE_EMPTY rows.
        if (items.size() == 1) {
            return TYPE_SERVICE_ITEM;
        }
        return TYPE_EMPTY;
    }

    @Override
    protected LoadingFooterView createFooterView(ViewGroup parent) {
        return new HeaderTextView(parent.getContext());
    }

    /**
     * Declared as an inner class so it can read the adapter's headerText.
     */
    public class HeaderTextView extends LoadingFooterView {
        private TextView headerView;

        public HeaderTextView(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void initView(Context context) {
            inflate(context, R.layout.od, this);
            headerView = findViewById(R.id.a1z);
        }

        @Override
        public void setStatus(int status) {
            // The status value is ignored; the footer always shows headerText.
            headerView.setText(headerText);
        }
    }

    /**
     * Like the next two overrides, this casts the holder to GenericHolder and delegates to the
     * public method of the same role.
     */
    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder itemViewHolder, int position, int x, int y) {
        return getSwipeReactionType((GenericHolder) itemViewHolder, position, x, y);
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder viewHolder, int position, int type) {
        setSwipeBackground((GenericHolder) viewHolder, position, type);
    }

    /**
     * Nothing is done when a swipe starts.
     */
    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder viewHolder, int position, int result) {
        return createSwipeAction((GenericHolder) viewHolder, position, result);
    }

    @Override
    public void toggleExpand(int position) {
        // Redraws every row, so each bindHeader recomputes its slide amount from the new expanded
        // position.
        swipeHelper.toggle(position);
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isExpanded(int position) {
        return swipeHelper.isExpandedAt(position);
    }

    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction createSwipeAction(GenericHolder viewHolder, int position, int result) {
        // ExpandHelper builds the swipe result and receives this adapter, so it can call back into
        // toggleExpand and isExpanded.
        return swipeHelper.createExpandTask(this, viewHolder, position, result);
    }

    // 只有带可滑动视图的项允许滑动
    public int getSwipeReactionType(GenericHolder holder, int position, int x, int y) {
        if (holder.getSwipeableContainerView() == null) {
            return com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
        } else {
            return com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT;
        }
    }

    /**
     * Left empty, so no background is set while a row is swiped.
     */
    public void setSwipeBackground(GenericHolder holder, int position, int type) {

    }

    /**
     * Keeps the ChildCardHolder typed, so bindHeader can read its max left swipe amount and the
     * swipe library gets its swipe layout.
     */
    public static class SwipeItemViewHolder extends GenericHolder {

        private final ChildCardHolder swipeLayout;

        public SwipeItemViewHolder(ChildCardHolder swipeLayout) {
            super(swipeLayout);
            this.swipeLayout = swipeLayout;
        }

        @Override
        public View getSwipeableContainerView() {
            return swipeLayout.getSwipeLayout();
        }

    }

    /**
     * Adds nothing to DeleteChildListener. The children it receives come from card delete taps
     * through onDeleteChild.
     */
    public interface ActionListener extends ChildCardHolder.DeleteChildListener {

    }

}
