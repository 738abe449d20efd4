/*
 * Header row for the current child of the signed-in user, read from AccountManager, showing
 * avatar, name and age. The icon after the name and the name's tap action depend on the child
 * count. With exactly one child, a tap opens the add-child screen. With any other count, a tap
 * opens a ChildSwitchPopup anchored on the avatar, whose choice switches the current child. The
 * view registers with the InoculationFragment for child changes while it is attached, and it
 * refreshes on bind, on attach and on each change. Taps and showing the header send analytics
 * events.
 */
package com.evrodor.module.home.ui.inoculation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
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
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.child.widget.ChildSwitchPopup;
import com.evrodor.yeemiao.R;

/**
 * Description: 宝宝头部视图
 */
public class ChildHeaderView extends BaseItemView<RangeKey> implements InoculationFragment.ChildChangeListener {

    private View switchArea;
    private RemoteImageView avatarView;
    private TextView nameView;
    private TextView ageView;
    /**
     * Icons are loaded on first use and cached. multiChildIcon is replaced while the switch popup
     * is open.
     */
    private Drawable singleChildIcon;
    private Drawable multiChildIcon;

    /**
     * Kept so the view can add and remove itself as a ChildChangeListener around attach and
     * detach.
     */
    private final InoculationFragment adapter;

    public ChildHeaderView(Context context, InoculationFragment adapter) {
        super(context, adapter);
        this.adapter = adapter;
    }

    @Override
    public void init() {
        avatarView = findViewById(R.id.amp);
        nameView = findViewById(R.id.a0s);
        ageView = findViewById(R.id.b0);
        switchArea = findViewById(R.id.a7_);
    }

    @Override
    public void bind(int position, RangeKey baseViewType) {
        super.bind(position, baseViewType);
        updateSwitchState();
    }

    private void updateSwitchState() {
        // Exactly one child selects the add-child state. Zero or several children take the
        // switcher state.
        if (AccountManager.getInstance().getUser().getChildCount() == 1) {
            showSingleChildState();
        } else {
            showMultiChildState();
        }
    }

    /**
     * 单个宝宝时的处理
     */
    private void showSingleChildState() {
        if (singleChildIcon == null) {
            singleChildIcon = getResources().getDrawable(R.drawable.im);
            // setCompoundDrawables draws a drawable only if its bounds are already set, so the
            // bounds are set once here to the drawable's minimum size.
            singleChildIcon.setBounds(0, 0, singleChildIcon.getMinimumWidth(), singleChildIcon.getMinimumHeight());
        }
        nameView.setCompoundDrawables(null, null, singleChildIcon, null);
        nameView.setOnClickListener(addChildClickListener);
        bindCurrentChild();

    }

    /**
     * 多个宝宝时的处理
     */
    private void showMultiChildState() {
        if (multiChildIcon == null) {
            multiChildIcon = getResources().getDrawable(R.drawable.ry);
            multiChildIcon.setBounds(0, 0, multiChildIcon.getMinimumWidth(), multiChildIcon.getMinimumHeight());
        }
        nameView.setCompoundDrawables(null, null, multiChildIcon, null);
        nameView.setOnClickListener(switchChildClickListener);
        bindCurrentChild();

    }

    private void bindCurrentChild() {
        Child currentChild = AccountManager.getInstance().getUser().getCurrentChild();
        // With no current child, nothing is rebound, and the views keep their earlier text, image
        // and listeners.
        if (currentChild != null) {
            ////设置头像
            avatarView.loadUrl(currentChild.getHeadUrl(), currentChild.getDefaultHeadIcon());
            avatarView.setOnClickListener(avatarClickListener);

            ////设置名字
            nameView.setText(currentChild.getDisplayName());
            // The id stored as the tag is read back in onSwitchChildClick and passed to the popup
            // as the child being switched from.
            nameView.setTag(currentChild.getId());

            ageView.setText(currentChild.getAge());
            switchArea.setOnClickListener(qrClickListener);
        }
    }

    /**
     * 添加宝宝的点击
     */
    private final OnClickListener addChildClickListener = v -> onAddChildClick(v);

    private void onAddChildClick(View v) {
        ChildRouter.openAdd(getContext());
    }

    /**
     * 切换宝宝时的点击
     */
    private final OnClickListener switchChildClickListener = v -> onSwitchChildClick(v);

    private void onSwitchChildClick(View v) {
        EventBuilder.create("chengzhangzhushou_qiehuanbaobao_c").withChildId(AccountManager.getInstance().getUser().getCurrentChildId()).send();
        // The cast relies on the tag set in bindCurrentChild. If the tag is null, childId is null
        // and a selection in the popup switches nothing.
        showChildSwitcher(v, (Long) v.getTag());
    }

    /**
     * 点击二维码
     */
    private final OnClickListener qrClickListener = v -> onQrClick(v);

    private void onQrClick(View v) {
        Child child = AccountManager.getInstance().getUser().getCurrentChild();
        if (child != null) {
            Analytics.trackEventWithValue("index_child_QR_code_c", child.getHospitalId());
            ChildRouter.openChildDetailQrCode(getContext(), child.getId());
        }
    }

    private final OnClickListener avatarClickListener = v -> onAvatarClick(v);

    /**
     * 点击了宝宝的头像
     */
    private void onAvatarClick(View v) {
        EventBuilder.create("chengzhangzhushou_baobaobaotouxiang_c").withChildId(AccountManager.getInstance().getUser().getCurrentChildId()).send();
        ChildRouter.openChildDetailSecondTab(getContext(), AccountManager.getInstance().getUser().getCurrentChildId(), UrlBuilder.createChild(getPath(), "宝宝头像"));
    }

    /**
     * 显示宝宝的切换器
     */
    private void showChildSwitcher(View v, final Long childId) {

        // The context is cast to Activity, so this view needs an Activity context or the call
        // throws. The popup is anchored on avatarView.
        ChildSwitchPopup.show((Activity) getContext(), avatarView, childId, new ChildSwitchPopup.ChildSelectListener() {
            @Override
            public void onChildSelected(Long newChildId) {
                AnalyticsTracker.onEvent("e0445");    // 点击了某个宝宝
                // Only a child different from the one shown is switched to. Picking the same child
                // only logs the event.
                if (childId != null && !childId.equals(newChildId)) {
                    AccountManager.getInstance().getUser().switchChild(newChildId);
                }
            }

            @Override
            public void onAddChildClick() {
                Analytics.trackEventWithValue("newgrowth_addbaby_c", null);
                ChildRouter.openAdd(getContext());
            }

            @Override
            public void onVisibilityChanged(boolean show) {
                if (nameView != null) {
                    if (show) {
                        // While the popup is visible the name carries a different icon, and the
                        // normal multi-child icon is restored on dismissal. Both branches
                        // overwrite the cached multiChildIcon that showMultiChildState reuses.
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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registration is paired with removeListener in onDetachedFromWindow. The refresh
        // that follows picks up any child change made while the view was detached.
        adapter.addListener((InoculationFragment.ChildChangeListener) this);
        updateSwitchState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        adapter.removeListener(this);
    }

    @Override
    public void onChildChanged(Long childId) {
        // The id passed in is ignored, and the state is read again from AccountManager.
        updateSwitchState();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.n7;
    }

    @Override
    protected void onShow() {
        // Sends a display event tagged with the current child's id.
        EventBuilder.create("chengzhangzhushou_baobaobao_s").withChildId(AccountManager.getInstance().getUser().getCurrentChildId()).send();

    }
}
