/*
 * Puts every page inside an ActionBarActivityHost view that has a top bar and a content area, and
 * keeps the bar's title in step with the title helper's path. onCreate first installs layout a2
 * through the parent class's setContentView, then looks up the host. From then on, this class's
 * setContentView overloads fill only the host's content area. Subclasses must call super.onCreate
 * before their own setContentView, because actionBarHost is null until then.
 */
package com.evrodor.module.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionButton;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

public class ActionBarActivity extends PlayerControllerActivity {
    protected ActionBarHost actionBarHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super explicitly, because this class's own overloads write into actionBarHost,
        // which does not exist yet at this point.
        super.setContentView(R.layout.a2);
        actionBarHost = (ActionBarHost) findViewById(R.id.m);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing the content area first makes each call replace the page body rather than stack
        // a second layout under it.
        actionBarHost.getContentView().removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, actionBarHost.getContentView());
    }

    @Override
    public void setContentView(View view) {
        actionBarHost.getContentView().removeAllViews();
        actionBarHost.getContentView().addView(view);
    }

    @Override
    public void setTitle(int titleId) {
        actionBarHost.setTitle(titleId);
        // An absolute title helper keeps its own path. Otherwise the path becomes whatever text
        // the host bar now shows.
        if (!getTitleHelper().isAbsolute()) {
            getTitleHelper().setPath(actionBarHost.getTitle());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        actionBarHost.setTitle(title);
        if (!getTitleHelper().isAbsolute()) {
            getTitleHelper().setPath(actionBarHost.getTitle());
        }
    }

    public ActionButton addButton(ActionBarHost.ButtonConfig config) {
        return actionBarHost.addButton(config);
    }

    public void resetActionBar() {
        actionBarHost.removeAllButtons();
    }

    public void setLeftClickListener(View.OnClickListener onClickListener) {
        actionBarHost.setLeftButtonListener(onClickListener);
    }

    public ActionBarHost getTitleBar() {
        return actionBarHost;
    }

    public void hideTitleBar() {
        actionBarHost.hideTopBar();
    }

    /**
     * The title's bottom divider belongs to the top bar, so it goes with it.
     */
    public void hideTitleDivider() {
        actionBarHost.hideTopBar();
    }


    @Override
    protected void addEmptyView(EmptyView emptyView) {
        // -1 is MATCH_PARENT in both directions. The empty view covers only the content area, so
        // the top bar and its buttons stay usable.
        actionBarHost.getContentView().addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
    }
}
