/*
 * Tracks the app's BaseActivity instances in push order, each optionally tagged, and finishes them
 * singly, by tag, by class name, all at once or all but one. The list is a CopyOnWriteArrayList,
 * so the finishing loops can remove entries while iterating over the snapshot taken when the loop
 * began. A separate counter, raised and lowered by callers, backs isForeground and is not tied to
 * the list size.
 */
package com.evrodor.common.util;

import com.evrodor.module.base.ui.BaseActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 当前应用的Activity栈
 */
public class ActivityStack {

    private static final String MAIN_TAG = "MAIN";

    /**
     * 保存所有Activity的一个栈，以数组存储
     */
    private CopyOnWriteArrayList<ActivityEntry> activities;

    /**
     * 计数器
     */
    private int activeCount;

    /**
     * 主构造方法，在其中新建一个Activity栈，用以存储activity
     */
    public ActivityStack() {
        activities = new CopyOnWriteArrayList<ActivityEntry>();
    }

    /**
     * 在栈顶添加Activity
     *
     * @param activity 需要添加的Activity
     */
    public void push(BaseActivity activity) {
        activities.add(new ActivityEntry(activity));
    }

    public void pushMain(BaseActivity activity) {
        activities.add(new ActivityEntry(activity, MAIN_TAG));
    }

    public void pushWithTag(BaseActivity activity, String tag) {
        activities.add(new ActivityEntry(activity, tag));
    }

    /**
     * 删除其中某个Activity
     *
     * @param activity
     */
    public void remove(BaseActivity activity) {
        // Removes only the first entry holding this exact instance, compared by identity; an
        // activity pushed twice keeps its second entry.
        for (ActivityEntry entry : activities) {
            if (entry.activity == activity) {
                activities.remove(entry);
                break;
            }
        }
    }

    /**
     * 返回activities栈中存在的Activity的数量
     *
     * @return 当前栈中Activity的数量
     */
    public int size() {
        return activities.size();
    }

    /**
     * 增加计数
     */
    public void incrementCount() {
        // Callers pair each increment with a decrement; the counter has no bounds and is separate
        // from size().
        activeCount += 1;
    }

    /**
     * 减少计数
     */
    public void decrementCount() {
        activeCount -= 1;
    }

    public int getCount() {
        return activeCount;
    }

    /**
     * 取得栈顶的Activity
     *
     * @return 当前栈顶的Activity
     */
    public BaseActivity top() {
        // The catch covers another thread removing entries between the size read and the get,
        // which then yields null just as an empty stack does.
        int last = activities.size() - 1;
        if (last >= 0) {
            try {
                return activities.get(last).activity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 得到对应位置的Activity实例
     *
     * @param num 想得到的位置
     * @return 在该位置的Activity实例
     */
    public BaseActivity get(int num) {
        // Index 0 is the oldest entry and size() - 1 the top; out-of-range indexes give null.
        if (num >= 0 && num < activities.size()) {
            try {
                return activities.get(num).activity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True when any entry was added through pushMain, or through pushWithTag with the same tag
     * value.
     */
    public boolean hasMain() {
        for (ActivityEntry entry : activities) {
            if (MAIN_TAG.equals(entry.tag)) {
                return true;
            }
        }
        return false;
    }

    public void finishByTag(String tag) {
        // Entries pushed without a tag have a null tag and never match here.
        if (tag == null) {
            return;
        }
        for (ActivityEntry entry : activities) {
            if (!tag.equals(entry.tag)) {
                continue;
            }
            // An activity already finishing is not finished again, but its entry is still dropped.
            if (entry.activity != null && !entry.activity.isFinishing()) {
                entry.activity.finish();
            }
            activities.remove(entry);
        }
    }

    public void finishAll() {
        for (ActivityEntry entry : activities) {
            if (entry.activity != null && !entry.activity.isFinishing()) {
                entry.activity.finish();
            }
            activities.remove(entry);
        }
    }

    public void finishOthers(BaseActivity exclude) {
        for (ActivityEntry entry : activities) {
            // Every entry for the excluded instance stays in the list; all others are finished and
            // removed.
            if (entry.activity == exclude) {
                continue;
            }
            if (entry.activity != null && !entry.activity.isFinishing()) {
                entry.activity.finish();
            }
            activities.remove(entry);
        }
    }

    /**
     * Adds the activity unless it already stands in the stack (BaseActivity's initPage has usually
     * pushed it in onCreate), so an activity is never listed twice.
     */
    public void registerActivity(BaseActivity activity) {
        for (ActivityEntry entry : activities) {
            if (entry.activity == activity) {
                return;
            }
        }
        push(activity);
    }

    /**
     * Finishes and drops every entry whose activity is of the class with this name.
     */
    public void finishActivity(String className) {
        for (ActivityEntry entry : activities) {
            // Matches the exact runtime class name, so subclasses of that class are left alone.
            if (entry.activity == null || !entry.activity.getClass().getName().equals(className)) {
                continue;
            }
            if (!entry.activity.isFinishing()) {
                entry.activity.finish();
            }
            activities.remove(entry);
        }
    }

    /**
     * Called from a started activity, which counts itself: another started activity means the app
     * was already in front when the caller came up.
     */
    public boolean isForeground() {
        return activeCount > 1;
    }

    /**
     * Inner holder pairing an activity with its tag; the tag stays null when built through the
     * one-argument constructor, which push uses.
     */
    private class ActivityEntry {

        public BaseActivity activity;
        public String tag;

        private ActivityEntry(BaseActivity activity) {
            this.activity = activity;
        }

        private ActivityEntry(BaseActivity activity, String tag) {
            this.activity = activity;
            this.tag = tag;
        }
    }
}
