/*
 * Opens a user's home page. With no "id" extra, or with an id equal to the logged-in user's, it
 * shows EditUserInfoFragment; otherwise it shows UserHomeFragment. The chosen id is passed to the
 * fragment as "userId".
 */
package com.evrodor.module.user.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/more/activity/my_home_page")
public class HomePageActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs.
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bf);
        getTitleBar().hideTopBar();
        long currentUserId = AccountManager.getInstance().getUser().getUserId();
        boolean isCurrentUser = true;
        long userId = getIntent().getLongExtra("id", -1);
        // Example: the current user is 42. An extra of 42 gives the edit page, an extra of 7 gives
        // the other user's page, and no extra falls back to 42 with the edit page.
        if (userId != -1) {
            isCurrentUser = userId == currentUserId;
        } else {
            userId = currentUserId;
        }
        Bundle arg = new Bundle();
        arg.putLong("userId", userId);
        if (isCurrentUser) {
            getOrAddFragment(R.id.jw, EditUserInfoFragment.class, arg);
        } else {
            getOrAddFragment(R.id.jw, UserHomeFragment.class, arg);
        }
        // Logs the viewed id together with whether it is the user's own page.
        trackEvent("mine_mypage_v", userId, isCurrentUser);
    }

    @Override
    public void onBackPressed() {
        // Back goes through handleExit rather than a plain finish.
        handleExit();
    }

}
