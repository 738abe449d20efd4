/*
 * Base for the app's activities. On create it hides the window title, locks portrait orientation,
 * takes the shared user, session and activity stack from the application singleton, and registers
 * itself on that stack. Pause and resume report the page to two analytics services and flip the
 * app's foreground flag. Finishing or destroying takes the activity off the stack again.
 */
package com.evrodor.yeemiao.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.evrodor.yeemiao.Session;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.util.ActivityStack;
import com.evrodor.yeemiao.vo.User;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	protected User mUser;
	protected Session mSession;
	protected ActivityStack mActivityStack;
	public ActivityStack getActivityStack(){
		return mActivityStack;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs inside super.onCreate, before any subclass sets its content, because a window
		// feature must be requested before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		initData();
		addToStack();
	}

	private void initData(){
		mUser=YeemiaoApp.getInstance().getUser();
		mSession=YeemiaoApp.getInstance().getSession();
		mActivityStack=mSession.getActivityStack();
	}
	
	protected void addToStack(){
		this.mActivityStack.add(this);
	}
	
	protected void removeFromStack(){
		this.mActivityStack.remove(this);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reloads the shared references from the application after a restore.
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		YeemiaoApp.getInstance().setForeground(true);
		// The page name defaults to the concrete class's full name unless a subclass overrides
		// getPageName.
		MobclickAgent.onPageStart(this.getPageName());
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}
	
	public void onBackPressed() {
		if(this.isFinishing()){ 
			this.finish();
		}else{
			super.onBackPressed();
		}
	};
	
	protected String getPageName(){
		return this.getClass().getName();
	}

	@Override
	protected void onPause() {
		super.onPause();
		YeemiaoApp.getInstance().setForeground(false);
		MobclickAgent.onPageEnd(this.getPageName());
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	
	public View inflaterView(int resId){
		LayoutInflater inflater= LayoutInflater.from(this);
		// Inflates with no parent, so the view comes back unattached and the caller places it.
		View view=inflater.inflate(resId, null);
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
	    super.onActivityResult(requestCode, resultCode, data);  
	}
	@Override
	public void finish() {
		super.finish();
		// Both finish and onDestroy remove the activity from the stack, so removal can run twice
		// for one activity.
		this.removeFromStack();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.removeFromStack();
	}
}
