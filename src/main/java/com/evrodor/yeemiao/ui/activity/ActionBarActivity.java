/*
 * Puts every screen's content inside an action bar host layout. initActionBar inflates the host on
 * first use, so setContentView, setTitle and the button methods work in any call order. Content
 * goes into the host's content area instead of directly into the window.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.ActionButton;

public class ActionBarActivity extends BaseActivity{

	
	protected ActionBarHost mActionBarHost;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void setContentView(int layoutResID) {
		initActionBar();
		// Clearing first makes a later setContentView replace the earlier content instead of
		// stacking on it.
		mActionBarHost.getContentView().removeAllViews();
		LayoutInflater.from(this).inflate(layoutResID,mActionBarHost.getContentView());
	}
	@Override
	public void setContentView(View view) {
		initActionBar();
		mActionBarHost.getContentView().removeAllViews();
		mActionBarHost.getContentView().addView(view);
	}
	
	private void initActionBar(){
		if(mActionBarHost == null){
			// Uses the superclass method, since this class's own setContentView calls back into
			// initActionBar.
			super.setContentView(R.layout.action_bar_content_view);
			mActionBarHost = (ActionBarHost) findViewById(R.id.action_bar_host);
		}
	}
	
	@Override
	public void setTitle(int titleId) {
		initActionBar();
		// Sets both the activity's own title and the text the host bar displays.
		super.setTitle(titleId);
		mActionBarHost.setTitle(titleId);
	}
	@Override
	public void setTitle(CharSequence title) {
		initActionBar();
		super.setTitle(title);
		mActionBarHost.setTitle(title);
	}
	
	public ActionButton addRightButton(ActionBarHost.RightButton rb){
		initActionBar();
		return mActionBarHost.addRightButton(rb);
	}
	public void setLeftButtonListener(View.OnClickListener listener){
		initActionBar();
		mActionBarHost.setLeftButtonListener(listener);
	}
	
	public ActionBarHost getActionBarHost(){
		initActionBar();
		return mActionBarHost;
	}
}
