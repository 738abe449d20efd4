/*
 * Renders one message as a vertical stack of child views built from its items, reusing children by
 * position. setMsgData rebinds when given a different MsgData object; bindItems walks the items,
 * gets a child of the class each item type needs at that index through obtainChild, fills it, sets
 * its margins, and then hides children left over from longer messages. A tap goes to the listener
 * as a message click. A long press highlights the background and opens MessageMenuHelper with this
 * view as the menu, whose onDelete forwards a deletion and onDismiss restores the normal
 * background. Button items report their taps through onLinkClick.
 */
package com.evrodor.module.message.widget.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rey.material.widget.LinearLayout;
import com.evrodor.common.utils.TextUtil;
import com.evrodor.module.base.model.vo.MsgData;
import com.evrodor.module.message.ui.adapter.MessageAdapter;
import com.evrodor.module.message.widget.MessageMenuHelper;
import com.evrodor.yeemiao.R;

import java.lang.reflect.InvocationTargetException;

public class MessageItemView extends LinearLayout implements MessageMenuHelper.Menu {

    /**
     * Top margin in pixels for item types 4 to 8 and for a button that follows a non-button item;
     * textSpacing plays this role for types 1 to 3.
     */
    private final int itemSpacing;
    private final int textSpacing;
    /**
     * Compared by reference in setMsgData; null until the first call, so a tap before binding
     * hands null to the listener.
     */
    private MsgData msgData;
    private MessageAdapter.ItemListener listener;


    public MessageItemView(Context context) {
        this(context, null);
    }

    public MessageItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        this.itemSpacing = getResources().getDimensionPixelSize(R.dimen.dd);
        this.textSpacing = getResources().getDimensionPixelSize(R.dimen.dt);

        // b1 is the normal background; onDismiss puts it back after the long-press highlight (aq).
        setBackgroundDrawable(getResources().getDrawable(R.drawable.b1));
        setOnLongClickListener((View v) -> {
            return onItemLongClick(v);
        });
        setOnClickListener((View v) -> {
            onItemClick(v);
        });
    }

    private boolean onItemLongClick(View view) {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.aq));
        if (getBackground() != null) {
            getBackground().invalidateSelf();
        }
        MessageMenuHelper.show(view, this);
        // Returning true consumes the long press, so the click listener does not also fire.
        return true;
    }

    private void onItemClick(View view) {
        if (this.listener != null) {
            this.listener.onMessageClick(msgData);
        }
    }

    public void setOnMessageItemListener(MessageAdapter.ItemListener listener) {
        this.listener = listener;
    }

    public void setMsgData(MsgData msgData) {
        // A reference check: passing the same object again skips rebinding, even if its fields
        // were changed in place.
        if (this.msgData != msgData) {
            this.msgData = msgData;
            bindItems();
        }
    }

    @Override
    public void onDelete() {
        if (this.listener != null) {
            listener.onMessageDelete(this.msgData);
        }
    }

    @Override
    public void onDismiss() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.b1));
        if (getBackground() != null) {
            getBackground().invalidateSelf();
        }
    }

    // reuses or creates one child view per item, chosen by the item type
    private void bindItems() {
        // Read before binding and used only when items is null, to hide every existing child.
        int count = getChildCount();
        if (msgData.items == null) {
            for (int i = 0; i < count; i++) {
                View itemView = getChildAt(i);
                itemView.setVisibility(View.GONE);
            }
            return;
        }
        // Example: items of types 4, 9, 9 give a TitleItemView at index 0 with top itemSpacing and
        // bottom 0, a button at 1 with top itemSpacing because a non-button precedes it, and a
        // button at 2 with both margins 0.
        for (int i = 0; i < msgData.items.size(); i++) {
            MsgData.ItemsDTO object = msgData.items.get(i);
            // Types 1 to 8 give the last item a bottom margin equal to its top margin, closing the
            // stack with the same spacing; buttons never get one.
            boolean isLast = i == msgData.items.size() - 1;
            // A type outside 1 to 9 leaves the child at index i as it was, neither rebound nor
            // hidden.
            if (object.type == 1) {
                DateItemView itemView = obtainChild(DateItemView.class, i);
                if (itemView != null) {
                    itemView.setTitle(object.name);
                    itemView.setDate(object.date);
                    applyMargins(itemView, this.textSpacing, isLast ? this.textSpacing : 0);
                }
            } else if (object.type == 2) {
                UserItemView itemView = obtainChild(UserItemView.class, i);
                if (itemView != null) {
                    // The VIP icon is appended only when the name is non-empty; otherwise the
                    // plain name, possibly null or empty, is set.
                    if (!TextUtils.isEmpty(object.name) && object.isVip()) {
                        itemView.setUserName(TextUtil.withIcon(object.name,
                                getResources().getDrawable(object.getVipDrawableResId())));
                    } else {
                        itemView.setUserName(object.name);
                    }
                    itemView.setUserHead(object.avatarUrl);
                    itemView.setReplyTime(object.date);
                    applyMargins(itemView, this.textSpacing, isLast ? this.textSpacing : 0);
                }
            } else if (object.type == 3) {
                UserTextItemView itemView = obtainChild(UserTextItemView.class, i);
                if (itemView != null) {
                    if (!TextUtils.isEmpty(object.name) && object.isVip()) {
                        itemView.setUserName(TextUtil.withIcon(object.name,
                                getResources().getDrawable(object.getVipDrawableResId())));
                    } else {
                        itemView.setUserName(object.name);
                    }
                    itemView.setUserHead(object.avatarUrl);
                    itemView.setUserDes(object.subtitle);
                    itemView.setReplyTime(object.date);
                    itemView.setMsgContent(object.text);
                    applyMargins(itemView, this.textSpacing, isLast ? this.textSpacing : 0);
                }
            } else if (object.type == 4) {
                TitleItemView itemView = obtainChild(TitleItemView.class, i);
                if (itemView != null) {
                    itemView.setSubtitle(object.title);
                    itemView.setContent(object.content);
                    applyMargins(itemView, this.itemSpacing, isLast ? this.itemSpacing : 0);
                }
            } else if (object.type == 5) {
                ContentItemView itemView = obtainChild(ContentItemView.class, i);
                if (itemView != null) {
                    itemView.setContent(object.content);
                    applyMargins(itemView, this.itemSpacing, isLast ? this.itemSpacing : 0);
                }
            } else if (object.type == 6) {
                TextItemView itemView = obtainChild(TextItemView.class, i);
                if (itemView != null) {
                    itemView.setContent(object.content);
                    applyMargins(itemView, this.itemSpacing, isLast ? this.itemSpacing : 0);
                }
            } else if (object.type == 7) {
                ImageItemView itemView = obtainChild(ImageItemView.class, i);
                if (itemView != null) {
                    itemView.setImage(object.urls);
                    applyMargins(itemView, this.itemSpacing, isLast ? this.itemSpacing : 0);
                }
            } else if (object.type == 8) {
                AddressItemView itemView = obtainChild(AddressItemView.class, i);
                if (itemView != null) {
                    itemView.setAddressName(object.text);
                    applyMargins(itemView, this.itemSpacing, isLast ? this.itemSpacing : 0);
                }
            } else if (object.type == 9) {
                ButtonItemView itemView = obtainChild(ButtonItemView.class, i);
                if (itemView != null) {
                    itemView.setClickName(object.name);
                    // The listener is replaced on every bind, so a reused button reports the item
                    // it now shows.
                    itemView.setOnClickListener((View v) -> {
                        onLinkClick(object, v);
                    });
                    // Consecutive buttons sit flush, and only the first of a run after other
                    // content gets top spacing.
                    if (i > 0 && msgData.items.get(i - 1).type != 9) {
                        applyMargins(itemView, this.itemSpacing, 0);
                    } else {
                        applyMargins(itemView, 0, 0);
                    }
                }
            }
        }
        // Re-read because obtainChild may have inserted views; a mismatched child pushed one slot
        // later is hidden here once it falls beyond the item count.
        int newCount = getChildCount();
        for (int i = msgData.items.size(); i < newCount; i++) {
            View itemView = getChildAt(i);
            itemView.setVisibility(View.GONE);
        }
    }

    private void onLinkClick(MsgData.ItemsDTO object, View view) {
        if (this.listener != null) {
            this.listener.onMessageLinkClick(msgData, object.name, object.linkType, object.linkUrl);
        }
    }

    /**
     * A child at the position that is already of viewType is shown and reused. Otherwise the
     * mismatched child is hidden, a new viewType is built through its public one-Context
     * constructor and inserted at the position, shifting the old child one slot later. Any
     * reflection failure is printed and null is returned, which every caller checks before
     * binding.
     */
    private <T extends MessageItem> T obtainChild(java.lang.Class<T> viewType, int position) {
        try {
            View item = getChildAt(position);
            if (viewType.isInstance(item)) {
                item.setVisibility(View.VISIBLE);
                return (T) item;
            }
            if (item != null) {
                item.setVisibility(View.GONE);
            }
            MessageItem newHolder =
                    (MessageItem) viewType.getConstructor(new Class[]{Context.class}).newInstance(this.getContext());
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each item spans the
            // message width.
            addView((View) newHolder, position, new LayoutParams(-1, -2));
            return (T) newHolder;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void applyMargins(View tView, int marginTop, int marginBottom) {
        // The cast holds for children added by obtainChild, which always get this layout's
        // LayoutParams.
        LayoutParams params = (LayoutParams) tView.getLayoutParams();
        params.topMargin = marginTop;
        params.bottomMargin = marginBottom;
        // Needed for reused children, whose changed margins would otherwise not be applied until
        // some later layout pass.
        tView.requestLayout();
    }


}
