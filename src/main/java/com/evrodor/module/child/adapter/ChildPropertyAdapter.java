/*
 * Drives a sticky-header list of a child's properties, where every row is a RangeKey typed by one
 * of the TYPE_ constants. Each add method wraps a title string, text and display flags into a tip
 * and hands the row to the inherited updateItem; three of them also register a section title under
 * their own type. getItemViewType reads the type back from the row, and buildViewHolder picks a
 * holder per type. getHeaderId and bindSectionTitle group rows under the registered section whose
 * key is the highest one not above the row's type. Taps from every holder end in one
 * ItemClickListener.
 */
package com.evrodor.module.child.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ItemAdapter;
import com.evrodor.module.child.model.ChildIdHolder;
import com.evrodor.module.child.model.TipItem;
import com.evrodor.module.child.model.ToggleTip;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ChildPropertyAdapter extends ItemAdapter implements com.sticky.header.StickyHeaderAdapter {

    /**
     * Numeric order matters: rows are grouped under section headers by comparing these values, so
     * renumbering a type can move its row under another header.
     */
    public static final int TYPE_QR_CODE = 0;

    public static final int TYPE_BASIC_INFO = 1;

    public static final int TYPE_EDITABLE = 2;

    public static final int TYPE_INFO = 3;

    public static final int TYPE_OPTIONAL = 4;

    public static final int TYPE_PLAIN = 5;

    public static final int TYPE_NOTICE = 6;

    public static final int TYPE_VACCINATION = 7;

    public static final int TYPE_STATUS = 8;

    public static final int TYPE_TOGGLE = 9;

    public static final int TYPE_REMINDER = 10;

    public static final int TYPE_HEALTH = 11;

    public static final int TYPE_FLAG = 12;

    public static final int TYPE_NOTE = 13;

    public static final int TYPE_EXTRA = 14;

    public static final int TYPE_SWITCH = 15;

    public static final int TYPE_SUB = 16;

    public static final int TYPE_SYNC_BUTTON = 17;

    public static final int TYPE_EMPTY = 18;

    /**
     * Maps the type that opens a section to its header text. It is filled only as
     * addBasicInfoItem, addVaccinationItem and addHealthItem run, so a section exists only after
     * its add method has been called.
     */
    private final SparseArray<String> sectionTitles = new SparseArray<>();

    /**
     * Must be set before any row is tapped, since the three click handlers call it without a
     * check.
     */
    private ItemClickListener listener;

    public ChildPropertyAdapter(List<RangeKey> data) {
        super(data);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void addQrCodeItem(long childId) {
        // The row carries only the child id, which QrCodeViewHolder passes on to its code view.
        updateItem(new RangeKey(TYPE_QR_CODE, new ChildIdHolder(childId)));
    }

    public void addBasicInfoItem(String text, @DrawableRes int resId) {
        // Registers the first section; rows of every higher type fall under it until a higher
        // section key is registered.
        sectionTitles.put(TYPE_BASIC_INFO, "基本信息");
        updateItem(new RangeKey(TYPE_BASIC_INFO, new TipItem(R.string.cm, text, resId)));
    }

    public void addEditableItem(String text, boolean showArrow) {
        updateItem(new RangeKey(TYPE_EDITABLE, new ToggleTip(R.string.d4, text, showArrow)));
    }

    public void addInfoItem(String text) {
        updateItem(new RangeKey(TYPE_INFO, new ToggleTip(R.string.cz, text, true)));
    }

    public void addOptionalItem(String text, boolean showArrow) {
        updateItem(new RangeKey(TYPE_OPTIONAL, new ToggleTip(R.string.d7, text, showArrow)));
    }

    public void addPlainItem(String text) {
        updateItem(new RangeKey(TYPE_PLAIN, new ToggleTip(R.string.cb, text, false)));
    }

    public void addNoticeItem(String text) {
        updateItem(new RangeKey(TYPE_NOTICE, new ToggleTip(R.string.d6, text, true)));
    }

    public void addVaccinationItem(String text) {
        sectionTitles.put(TYPE_VACCINATION, "接种信息");
        updateItem(new RangeKey(TYPE_VACCINATION, new ToggleTip(R.string.db, text, false, true)));
    }

    public void addReminderItem(String text) {
        updateItem(new RangeKey(TYPE_REMINDER, new ToggleTip(R.string.s6, text, true)));
    }

    public void addStatusItem(String text) {
        updateItem(new RangeKey(TYPE_STATUS, new ToggleTip(R.string.d3, text, false, true)));
    }

    public void addToggleItem(String text, boolean showArrow) {
        updateItem(new RangeKey(TYPE_TOGGLE, new ToggleTip(R.string.da, text, showArrow, true)));
    }

    public void addHealthItem(String text) {
        sectionTitles.put(TYPE_HEALTH, "健康信息");
        updateItem(new RangeKey(TYPE_HEALTH, new ToggleTip(R.string.ch, text, true)));
    }

    public void addFlagItem(String text) {
        updateItem(new RangeKey(TYPE_FLAG, new ToggleTip(R.string.cf, text, true, false)));
    }

    public void addNoteItem(String text) {
        updateItem(new RangeKey(TYPE_NOTE, new ToggleTip(R.string.hq, text, true)));
    }

    public void addExtraItem(String text) {
        updateItem(new RangeKey(TYPE_EXTRA, new ToggleTip(R.string.title_7f0c015e, text, true)));
    }

    public void addSwitchItem(String text) {
        updateItem(new RangeKey(TYPE_SWITCH, new ToggleTip(R.string.sj, text, true)));
    }

    public void addSubItem(String text) {
        updateItem(new RangeKey(TYPE_SUB, new ToggleTip(R.string.k4, text, true)));
    }

    public void addSyncButtonItem() {
        // Needs no tag, because SyncButtonViewHolder only stores the item.
        updateItem(new RangeKey(TYPE_SYNC_BUTTON));
    }

    public void removeSyncButtonItem() {
        removeItemsOfType(TYPE_SYNC_BUTTON);
    }

    public void addEmptyItem() {
        updateItem(new RangeKey(TYPE_EMPTY));
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int groupType) {
        // The second argument is the view type from getItemViewType, despite its name.
        return buildViewHolder(parent, groupType);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long groupId) {
        // groupId is ignored; every header uses the same layout and gets its text in
        // bindHeaderHolder.
        return createTextViewHolder(parent, groupId);
    }

    @Override
    public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHeaderHolder only ever returns a TextViewHolder.
        bindSectionTitle((TextViewHolder) holder, position);
    }


    public @NonNull
    GenericHolder<RangeKey> buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_QR_CODE) {
            return new QrCodeViewHolder(inflate(R.layout.oa, parent));
        } else if (viewType == TYPE_BASIC_INFO) {
            ChildHeaderViewHolder holder = new ChildHeaderViewHolder(inflate(R.layout.o9, parent));
            holder.setListener(item -> ChildPropertyAdapter.this.onBasicInfoClick(item));
            return holder;
        } else if (viewType == TYPE_SYNC_BUTTON) {
            SyncButtonViewHolder holder = new SyncButtonViewHolder(inflate(R.layout.o7, parent));
            holder.setListener(item -> ChildPropertyAdapter.this.onSyncClick(item));
            return holder;
        } else if (viewType == TYPE_EMPTY) {
            // Empty rows get an anonymous holder that overrides nothing and sets no click
            // listener.
            return new GenericHolder<RangeKey>(inflate(R.layout.o6, parent)) {
            };
        } else {
            // Every type not matched above, which covers TYPE_EDITABLE through TYPE_SUB, shares
            // the property row layout and click path.
            PropertyViewHolder holder = new PropertyViewHolder(inflate(R.layout.o_, parent));
            holder.setListener(item -> ChildPropertyAdapter.this.onPropertyClick(item));
            return holder;
        }
    }

    private void onBasicInfoClick(RangeKey item) {
        listener.onItemClick(item);
    }

    private void onSyncClick(RangeKey item) {
        listener.onItemClick(item);
    }

    private void onPropertyClick(RangeKey item) {
        listener.onItemClick(item);
    }


    @Override
    public void bindItem(@NonNull GenericHolder<RangeKey> holder, int position) {
        // The cast assumes every item in the data list is a RangeKey, as the add methods supply.
        holder.bindData(position, (RangeKey) getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The row's start field serves as its view type, and the header lookups below compare it
        // against the TYPE_ constants.
        return ((RangeKey) getItem(position)).start;
    }

    // 返回该位置所属分组的标题键，不属于任何分组时返回 -1
    @Override
    public long getHeaderId(int position) {
        int type = getItemViewType(position);
        long result = -1;
        int size = sectionTitles.size();
        for (int i = 0; i < size; i++) {
            int k = sectionTitles.keyAt(i);
            int begin = k;
            // Each section runs from its key up to the next registered key, exclusive, and the
            // last one runs to Integer.MAX_VALUE. With all three sections registered (1, 7, 11), a
            // TYPE_TOGGLE row (9) gets header 7 and a TYPE_SYNC_BUTTON row (17) gets 11. A
            // TYPE_QR_CODE row (0) matches none and keeps -1.
            int end = i + 1 < size ? sectionTitles.keyAt(i + 1) : Integer.MAX_VALUE;
            if (type >= begin && type < end) {
                result = k;
                break;
            }
        }
        return result;
    }

    public TextViewHolder createTextViewHolder(ViewGroup parent, long groupId) {
        return new TextViewHolder(inflate(R.layout.o8, parent));
    }

    public void bindSectionTitle(TextViewHolder holder, int position) {
        // Uses the same range scan as getHeaderId, so a header shows the title of the section that
        // produced its id; if no section matches, the text view is left as it was.
        int type = getItemViewType(position);
        int size = sectionTitles.size();
        for (int i = 0; i < size; i++) {
            int k = sectionTitles.keyAt(i);
            int begin = k;
            int end = i + 1 < size ? sectionTitles.keyAt(i + 1) : Integer.MAX_VALUE;
            if (type >= begin && type < end) {
                String value = sectionTitles.valueAt(i);
                holder.textView.setText(value);
                break;
            }
        }
    }

    /**
     * Receives every tapped row whatever its type; the caller tells rows apart by the RangeKey.
     */
    public interface ItemClickListener {
        void onItemClick(RangeKey item);
    }
}
