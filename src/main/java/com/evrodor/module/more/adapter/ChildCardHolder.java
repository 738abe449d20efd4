/*
 * Shows one child as a swipeable card. init looks up the views, wires the clicks and gives the
 * swipe layout a rounded tab background. bind caches the ChildItem's Child in the child field and
 * fills in the name, head image, age, gender icon and whether the link button shows. onClick uses
 * that cached child to open detail screens or the add-by-phone flow, and hands edit and delete to
 * listeners supplied through the two setters. getMaxLeftSwipeAmount and getSwipeLayout give the
 * swipe limit and the view to whatever drives the swipe.
 */
package com.evrodor.module.more.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.more.entity.ChildItem;
import com.evrodor.module.more.widget.RoundedTabDrawable;
import com.evrodor.yeemiao.R;

public class ChildCardHolder extends BaseItemView<RangeKey> implements View.OnClickListener {
    private View swipeLayout, linkButton;
    private RemoteImageView headView;
    private TextView nameView, ageView;
    private ImageView genderView;

    private EditChildListener editListener;
    private DeleteChildListener deleteListener;

    /**
     * Written by bind and read by onClick; it keeps its previous value if a later bind's tag is
     * not a ChildItem.
     */
    private Child child;

    public ChildCardHolder(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        swipeLayout = findViewById(R.id.jr);
        headView = findViewById(R.id.hs);
        nameView = findViewById(R.id.hx);
        ageView = findViewById(R.id.hn);
        genderView = findViewById(R.id.py);
        linkButton = findViewById(R.id.aet);
        View deleteButton = findViewById(R.id.l8);
        linkButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.a_r).setOnClickListener(this);
        findViewById(R.id.me).setOnClickListener(this);
        findViewById(R.id.hz).setOnClickListener(this);
        findViewById(R.id.ht).setOnClickListener(this);
        // The background depends only on resources, not on data, so it is built once per holder
        // here rather than on each bind.
        RoundedTabDrawable drawable = new RoundedTabDrawable();
        drawable.setStrokeWidth(1);
        drawable.setStrokeColor(ContextCompat.getColor(getContext(), R.color.c3));
        drawable.setTabColor(ContextCompat.getColor(getContext(), R.color.z));
        drawable.setTabHeight(getResources().getDimensionPixelSize(R.dimen.fc));
        drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.ij));
        swipeLayout.setBackground(drawable);
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        if (data.tag instanceof ChildItem) {
            ChildItem item = (ChildItem) data.tag;
            child = item.child;
            nameView.setText(item.child.getDisplayName());
            headView.loadUrl(item.child.getHeadUrl(), item.child.getDefaultHeadIcon());
            ageView.setText(item.child.getAge());
            // Only gender value 1 gets the mg icon; every other value, including 0, falls through
            // to oa.
            if (item.child.getGender() == 1) {
                genderView.setImageResource(R.drawable.mg);
            } else {
                genderView.setImageResource(R.drawable.oa);
            }
            // This condition is repeated in getMaxLeftSwipeAmount, so the button's visibility and
            // the swipe width stay in step only if both are changed together.
            if (item.child.canScan() && !item.child.isSynchronized()) {
                linkButton.setVisibility(View.VISIBLE);
            } else {
                linkButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.og;
    }

    // The swipe opens wider when the extra link button is shown.
    public float getMaxLeftSwipeAmount() {
        // It reads the data held by the base class, so it reflects the last bind; for example, a
        // scannable child that is not yet synchronized gives -0.52, about twice the default of
        // -0.265.
        if (this.data.tag instanceof ChildItem) {
            ChildItem item = (ChildItem)this.data.tag;
            if (item.child.canScan() && !item.child.isSynchronized()) {
                return -0.52f;
            }
        }
        return -0.265f;
    }

    public View getSwipeLayout() {
        return swipeLayout;
    }

    public void setOnEditButtonClickListener(EditChildListener listener) {
        this.editListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.me) {
            if (editListener != null) {
                // Edit hands over the whole bound RangeKey, while delete below hands over only the
                // cached Child.
                editListener.onEditChild(data);
            }
        } else if (v.getId() == R.id.aet) {
            // The context is cast to Activity, so this holder must be created with an Activity
            // context; the call passes the account's phone number together with the child's ID,
            // birthday, codes, region and relative details.
            ChildRouter.openAddByPhoneFull(((Activity) getContext()), AccountManager.getInstance().getUser().getPhoneNumber(),
                    child.getId(),
                    child.getBirthday(), child.getFOrTempChildCode(),
                    child.getRegionId(), child.getRelativeId(), child.getRelativeName());
        } else if (v.getId() == R.id.l8) {
            if (deleteListener != null) {
                deleteListener.onDeleteChild(child);
            }
        } else if (v.getId() == R.id.hz) {
            // These three detail entries differ only in the target (hz opens the second tab) and
            // in the string resource that UrlBuilder.createChild appends to this row's path.
            ChildRouter.openChildDetailSecondTab(getContext(), child.getId(), UrlBuilder.createChild(getPath(), getResources().getString(R.string.sb)));
        } else if (v.getId() == R.id.ht) {
            ChildRouter.openChildDetail(getContext(), child.getId(), UrlBuilder.createChild(getPath(), getResources().getString(R.string.i1)));
        } else if (v.getId() == R.id.a_r) {
            ChildRouter.openChildDetail(getContext(), child.getId(), UrlBuilder.createChild(getPath(), getResources().getString(R.string.lm)));
        }
    }

    public interface EditChildListener {
        void onEditChild(RangeKey data);
    }

    public void setOnDeleteChildClickListener(DeleteChildListener listener) {
        this.deleteListener = listener;
    }

    public interface DeleteChildListener {
        void onDeleteChild(Child child);
    }
}
