/*
 * Shows the posts of a single forum category whose id, name and level come from the launching
 * intent. The category is completed with its same-age and same-city flags from the locally stored
 * record when one exists. It is then wrapped in a one-item list, so the same CategoryPagerAdapter
 * used by the home screen serves a single page. EventBus events are forwarded straight to that
 * adapter.
 */
package com.evrodor.module.circle.ui;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.vo.SubjectCategory;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/circle/activity/list")
public class JLQListActivity extends ActionBarActivity {


    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bv);

        viewPager = (ViewPager) findViewById(R.id.aox);

        SubjectCategory subjectCategory = new SubjectCategory();
        // A missing id falls back to 0 and a missing level to -1. A missing name leaves both the
        // title and the category name null.
        long id = getIntent().getLongExtra("categoryId", 0);
        String name = getIntent().getStringExtra("categoryName");
        final int categoryLevel = getIntent().getIntExtra("categoryLevel", -1);
        setTitle(name);
        subjectCategory.setId(id);
        subjectCategory.setName(name);
        subjectCategory.setCategoryLevel(categoryLevel);

        // If no stored category matches the id, the same-age and same-city flags keep whatever
        // defaults a new SubjectCategory has.
        DBSubjectCategory dbSubjectCategory = ForumManager.getInstance().findCategory(id);
        if (dbSubjectCategory != null) {
            subjectCategory.setSameAge(dbSubjectCategory.getSameAge());
            subjectCategory.setSameCity(dbSubjectCategory.getSameCity());
        }
        ArrayList<SubjectCategory> categories = new ArrayList<>();
        categories.add(subjectCategory);
        pagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager(), viewPager, getTitleHelper());
        pagerAdapter.addCategories(categories);
        viewPager.setAdapter(pagerAdapter);
        // Registering only after pagerAdapter is assigned is what lets the handlers below use it
        // without a null check; registering earlier could deliver an event to a null adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    CategoryPagerAdapter pagerAdapter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepared(ValueMessage message) {
        // This relies on the registration order in onCreate, since pagerAdapter is always set
        // before any event can arrive.
        pagerAdapter.onRefreshEvent(message);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusMessage message) {
        pagerAdapter.onEventMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
