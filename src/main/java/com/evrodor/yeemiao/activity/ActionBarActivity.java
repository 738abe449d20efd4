/*
 * Wraps each subclass's content in a shared frame that holds an ActionBarHost, so subclasses set
 * content and titles as on a plain Activity. Any public method first calls initActionBar, which
 * inflates the frame once. After that, setContentView replaces only the host's content area, and
 * titles go to both the window and the host bar.
 */
package com.evrodor.yeemiao.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.ActionButton;

/**
 * 使用{@link ActionBarHost}作为Action Bar的基类Activity
 */
public class ActionBarActivity extends BaseActivity {

    protected ActionBarHost mActionBarHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        initActionBar();

        // Clearing first makes a repeated call replace the earlier content instead of stacking it.
        mActionBarHost.getContentView().removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing the container as root attaches the inflated views to it directly.
        inflater.inflate(layoutResID, mActionBarHost.getContentView());
    }

    @Override
    public void setContentView(View view) {
        initActionBar();

        mActionBarHost.getContentView().removeAllViews();
        mActionBarHost.getContentView().addView(view);
    }

    private void initActionBar() {
        // The null check inflates the frame only once, whichever public method runs first.
        if (mActionBarHost == null) {
            // This calls the superclass version because the overridden setContentView would call
            // initActionBar again.
            super.setContentView(R.layout.action_bar_content_view);
            mActionBarHost = (ActionBarHost) findViewById(R.id.action_bar_host);
        }
    }

    @Override
    public void setTitle(int titleId) {
        initActionBar();

        // The activity's own title is kept in step with the text shown in the custom bar.
        super.setTitle(titleId);
        mActionBarHost.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        initActionBar();

        super.setTitle(title);
        mActionBarHost.setTitle(title);
    }

    /**
     * 向Action Bar添加一个右侧按钮
     *
     * @param button
     * @return 返回创建的ActionButton对象，可以进一步修改button属性
     */
    public ActionButton addRightButton(ActionBarHost.ActionBarButton button) {
        initActionBar();

        return mActionBarHost.addButton(button);
    }

    /**
     * 为返回按钮注册监听器
     *
     * @param listener
     */
    public void setLeftButtonListener(View.OnClickListener listener) {
        initActionBar();

        mActionBarHost.setLeftButtonListener(listener);
    }

    public ActionBarHost getActionBarHost() {
        initActionBar();

        return mActionBarHost;
    }
}
