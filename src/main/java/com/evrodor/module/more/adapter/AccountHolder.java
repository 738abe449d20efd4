/*
 * Renders the signed-in user's header row in a list. bind reads a UserInfoItem from the RangeKey's
 * tag and fills in the name, an optional account ID line, the head image, a user-type icon and a
 * member badge. onClick sends taps on three views to the user-info screen, the settings home or
 * the user's own home page. Both bind and onClick rely on the view fields and listeners that init
 * sets up.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.route.SettingRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.more.entity.UserInfoItem;
import com.evrodor.yeemiao.R;

public class AccountHolder extends BaseItemView<RangeKey> implements View.OnClickListener {

    private RemoteImageView headView;
    private ImageView avatarView;
    private TextView nameView, idView;
    private RoundRectTextView badgeView;

    public AccountHolder(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        headView = findViewById(R.id.amp);
        avatarView = findViewById(R.id.sm);
        nameView = findViewById(R.id.amr);
        idView = findViewById(R.id.sl);
        badgeView = findViewById(R.id.a0j);
        headView.setOnClickListener(this);
        findViewById(R.id.ac8).setOnClickListener(this);
        findViewById(R.id.a_r).setOnClickListener(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.oi;
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        // When the tag is not a UserInfoItem nothing is touched, so the row keeps whatever an
        // earlier bind put in these views.
        if (data.tag instanceof UserInfoItem) {
            UserInfoItem item = (UserInfoItem) data.tag;
            nameView.setText(item.name);
            // A null or empty code hides the ID line entirely rather than showing the prefix with
            // nothing after it.
            if (TextUtils.isEmpty(item.code)) {
                idView.setVisibility(View.GONE);
            } else {
                idView.setVisibility(View.VISIBLE);
                idView.setText(String.format("账号ID: %s", item.code));
            }
            headView.loadUrl(item.avatarUrl, R.drawable.s7);
            ReactionBinder.setIconForType(avatarView, item.userType,
                    3, true);
            // Visibility is set in both directions on every bind, so a reused row cannot keep a
            // badge from a previous member.
            badgeView.setVisibility(item.isMember ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.amp) {
            LoginRouter.openUserInfo(getContext(), false);
        } else if (v.getId() == R.id.ac8) {
            Analytics.trackEventWithTwoValues("mine_else_c",
                    null, "设置");
            SettingRouter.openSettingHome(getContext());
        } else if (v.getId() == R.id.a_r) {
            // Both the event and the navigation read the user ID from AccountManager at click
            // time, not from the bound item.
            Analytics.trackEventWithTwoValues("mine_mypage_c",
                    AccountManager.getInstance().getUser().getUserId(), null);
            MoreRouter.openMyHomePage(getContext(), AccountManager.getInstance().getUser().getUserId(), false);
        }
    }
}
