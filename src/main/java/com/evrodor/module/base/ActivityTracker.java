/*
 * Tracks the app's living activities, in the order they were created or last resumed, so that code
 * with no activity of its own can find the screen on top. Android calls the lifecycle methods,
 * which update the one shared list. getCount and getCurrentActivity read that list from any
 * thread. Every method that touches the list holds this object's lock.
 */
package com.evrodor.module.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evrodor.module.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's living activities in start order (registered by YeemiaoApp), so that code
 * without an activity of its own can reach the one on top.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The last element is the top activity. An activity is added on create, moved to the end on
     * resume and removed on destroy, so it appears at most once.
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Number of activities created and not yet destroyed.
     */
    public synchronized int getCount() {
        return activities.size();
    }

    /**
     * The most recently created living activity, when it is one of the app's BaseActivity screens;
     * else null.
     */
    public synchronized BaseActivity getCurrentActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        // Only the last element is checked. If the top activity is not a BaseActivity, null is
        // returned even when a BaseActivity lies below it.
        Activity top = activities.get(activities.size() - 1);
        return top instanceof BaseActivity ? (BaseActivity) top : null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing first keeps each activity in the list once, even if create is reported twice
        // for the same instance.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // The resumed activity is the one on top, even when it was created before others.
        if (activities.remove(activity)) {
            // Only an activity already in the list is moved. An activity whose create was never
            // seen is not added here.
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
