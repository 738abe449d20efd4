/*
 * Header card that shows the signed-in user's current child and lets the user add or switch
 * children. bind ignores the list item's data and asks AccountManager how many children the user
 * has. With none, the empty container and its add button show; with one, tapping the name opens
 * the add flow; with two or more, tapping the name opens a switch popup. showCurrentChild fills
 * avatar, name and age and stores the child id as the name view's tag, which the switch handler
 * reads back as the popup's current selection. Avatar and archive clicks share one listener that
 * tells them apart by view id.
 */
package com.evrodor.module.health.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.child.widget.ChildSwitchPopup;
import com.evrodor.yeemiao.R;

/**
 * 孩子切换
 */
public class ChildSwitcherWidget extends BaseItemView<RangeKey> {

    private RemoteImageView avatarView;
    private TextView nameView;
    private TextView ageView;
    private View archiveView;
    private ViewGroup emptyContainer;
    private View addChildView;

    /**
     * Right-hand icons for the name view, loaded lazily and given bounds, since
     * setCompoundDrawables draws a drawable only within the bounds already set on it.
     */
    private Drawable singleChildIcon;
    private Drawable multiChildIcon;
    private ViewGroup childContainer;

    public ChildSwitcherWidget(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        childContainer = findViewById(R.id.r0);
        avatarView = findViewById(R.id.amp);
        nameView = findViewById(R.id.a0s);
        ageView = findViewById(R.id.b0);
        archiveView = findViewById(R.id.ly);
        emptyContainer = findViewById(R.id.a1k);
        addChildView = findViewById(R.id.al);
    }


    @Override
    public void bind(int position, RangeKey item) {
        super.bind(position, item);
        // The count comes from the account, not from item, so the card follows the user's children
        // whatever tag the entry carries.
        int childCount = AccountManager.getInstance().getUser().getChildCount();
        if (childCount == 0) {
            showNoChild();
        } else if (childCount == 1) {

            showSingleChild();
        } else {
            showMultipleChildren();
        }
    }

    private void showSingleChild() {
        // Loaded once and cached, so later binds reuse the same drawable instead of reloading it.
        if (singleChildIcon == null) {
            singleChildIcon = getResources().getDrawable(R.drawable.im);
            singleChildIcon.setBounds(0, 0, singleChildIcon.getMinimumWidth(), singleChildIcon.getMinimumHeight());
        }
        nameView.setCompoundDrawables(null, null, singleChildIcon, null);
        // With one child there is nothing to switch to, so tapping the name opens the add-child
        // flow instead of the picker.
        nameView.setOnClickListener(onAddClickListener);
        showCurrentChild();
    }

    private void showMultipleChildren() {
        if (multiChildIcon == null) {
            multiChildIcon = getResources().getDrawable(R.drawable.ry);
            multiChildIcon.setBounds(0, 0, multiChildIcon.getMinimumWidth(), multiChildIcon.getMinimumHeight());
        }
        nameView.setCompoundDrawables(null, null, multiChildIcon, null);
        // Tapping the name opens the picker; the name view's tag, set in showCurrentChild,
        // supplies the current child id.
        nameView.setOnClickListener(onSwitchClickListener);
        showCurrentChild();
    }

    /**
     * Only the add button gets a listener here; the child views are hidden but keep any listeners
     * set by an earlier bind.
     */
    private void showNoChild() {
        emptyContainer.setVisibility(VISIBLE);
        childContainer.setVisibility(GONE);
        addChildView.setOnClickListener(onAddClickListener);
    }

    private void showCurrentChild() {
        emptyContainer.setVisibility(GONE);
        childContainer.setVisibility(VISIBLE);
        Child currentChild = AccountManager.getInstance().getUser().getCurrentChild();
        // With no current child the container is still made visible, but the views keep whatever
        // an earlier bind put in them.
        if (currentChild != null) {
            avatarView.loadUrl(currentChild.getHeadUrl(), currentChild.getDefaultHeadIcon());
            avatarView.setOnClickListener(onAvatarClickListener);
            nameView.setText(currentChild.getDisplayName());
            // onSwitchChildClick reads this tag back as a Long and passes it to the picker as the
            // current child id.
            nameView.setTag(currentChild.getId());
            ageView.setText(currentChild.getAge());
            archiveView.setOnClickListener(onAvatarClickListener);
        }
    }

    /**
     * Each listener is created once per widget, so every rebind sets the same instance rather than
     * a new one.
     */
    private final View.OnClickListener onAddClickListener = this::onAddChildClick;
    private final View.OnClickListener onSwitchClickListener = this::onSwitchChildClick;
    private final View.OnClickListener onAvatarClickListener = this::onAvatarClick;

    private void onAddChildClick(View v) {
        ChildRouter.openAddByRelation(getContext());
    }

    /**
     * Sends the switch event with the current child id, then opens the picker with the id stored
     * on the clicked view's tag.
     */
    private void onSwitchChildClick(View v) {
        EventBuilder.create("chengzhangzhushou_qiehuanbaobao_c")
                .withId(AccountManager.getInstance().getUser().getCurrentChildId())
                .send();
        showChildPicker(v, (Long) v.getTag());
    }

    private void onAvatarClick(View v) {
        // The avatar and the archive link both open the child info screen for the current child;
        // they differ only in the event name and the string resource used for the path segment.
        if (v.getId() == R.id.amp) {
            EventBuilder.create("chengzhangzhushou_baobaobaotouxiang_c")
                    .withId(AccountManager.getInstance().getUser().getCurrentChildId())
                    .send();
            ChildRouter.openChildInfo(getContext(), AccountManager.getInstance().getUser().getCurrentChildId(), UrlBuilder.createChild(getPath(), getResources().getString(R.string.lm)));
            return;
        }
        if (v.getId() == R.id.ly) {
            EventBuilder.create("chengzhangzhushou_baobaodangan_c")
                    .withId(AccountManager.getInstance().getUser().getCurrentChildId())
                    .send();
            ChildRouter.openChildInfo(getContext(), AccountManager.getInstance().getUser().getCurrentChildId(), UrlBuilder.createChild(getPath(), getResources().getString(R.string.cr)));
            return;
        }
    }

    private void showChildPicker(View anchor, final Long childId) {
        // The popup needs an Activity, so this widget must be created with an Activity context;
        // the popup is anchored at the avatar view.
        ChildSwitchPopup.show((Activity) getContext(), avatarView, childId,
                new ChildSwitchPopup.ChildSelectListener() {

                    @Override
                    public void onChildSelected(Long newChildId) {
                        AnalyticsTracker.onEvent("e0445");
                        // Switching happens only when the current id is known and the selection
                        // differs; picking the child already shown only sends the event.
                        if (childId != null && !childId.equals(newChildId)) {
                            AccountManager.getInstance().getUser().switchChild(newChildId);
                        }
                    }

                    @Override
                    public void onAddChildClick() {
                        Analytics.trackEventWithValue("newgrowth_addbaby_c", null);
                        ChildRouter.openAddByRelation(getContext());
                    }

                    @Override
                    public void onVisibilityChanged(boolean visibility) {
                        // Swaps the name's right-hand icon while the popup is open and restores
                        // the multi-child icon when it closes. The new drawable replaces the
                        // cached field, so later binds reuse the icon set last.
                        if (nameView != null) {
                            if (visibility) {
                                multiChildIcon = getResources().getDrawable(R.drawable.ss);
                            } else {
                                multiChildIcon = getResources().getDrawable(R.drawable.ry);
                            }
                            multiChildIcon.setBounds(0, 0, multiChildIcon.getMinimumWidth(), multiChildIcon.getMinimumHeight());
                            nameView.setCompoundDrawables(null, null, multiChildIcon, null);
                        }
                    }
                });
    }

    @Override
    protected void onShow() {
        EventBuilder.create("chengzhangzhushou_baobaobao_s")
                .withId(AccountManager.getInstance().getUser().getCurrentChildId())
                .send();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ik;
    }
}
