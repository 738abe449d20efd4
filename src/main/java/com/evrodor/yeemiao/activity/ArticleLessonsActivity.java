/*
 * Shows article categories as swipeable tabs, each page an ArticleFragment for one category, with
 * a search button in the action bar. Subclasses supply the categories already stored on the device
 * through getLocalData, and may override getCode to choose the parent category. The pager is built
 * from that local list. A network fetch then replaces the stored rows for that parent code without
 * changing the pages already built.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.ArticleCategoryResponse;
import com.evrodor.yeemiao.db.DbManager;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;
import com.evrodor.module.parenting.ArticleFragment;
import com.evrodor.yeemiao.util.collection.PageMap;
import com.evrodor.yeemiao.request.callback.ApiCallback;
import com.evrodor.yeemiao.request.callback.ApiError;
import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.materialdesign.view.TabPageIndicator;

import java.util.List;

public abstract class ArticleLessonsActivity extends ActionBarActivity {

    private LessonsAdapter adapter;
    private TabPageIndicator tpi;
    private ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_lessons);
        // Must run before setAdapter, because it creates the adapter. Otherwise the pager would
        // get a null adapter.
        loadLessonsCategory();
        tpi = (TabPageIndicator) findViewById(R.id.tpi);
        vp = (ViewPager) findViewById(R.id.view_pager);
        vp.setAdapter(adapter);
        tpi.setViewPager(vp);
        addRightButton(new ActionBarHost.ActionBarButton("", R.drawable.search_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMotherlessonsActivity.launch(ArticleLessonsActivity.this);
            }
        }));
    }

    /**
     * Parent category code, used both in the fetch request and to tag and delete the stored rows.
     * Subclasses override it to show another category tree.
     */
    protected String getCode() {
        return "001";
    }

    protected void loadLessonsCategory() {
        adapter = new LessonsAdapter(getSupportFragmentManager(), getLocalData());
        ApiRequests.getArticleCategories(this, getCode(), new ApiCallback<ArticleCategoryResponse>() {
            @Override
            public void onSuccess(ArticleCategoryResponse response) {
                List<DBArticleCategory> data = response.getData();
                // A null or empty response returns early, which keeps the previously stored
                // categories.
                if (data == null || data.size() <= 0) {
                    return;
                }
                for (DBArticleCategory category : data) {
                    // Each category is tagged with the parent code before saving, so the
                    // delete-by-parent query of a later fetch finds these rows again.
                    category.setParent(getCode());
                }
                // Deletes every stored category under this parent, then inserts the fresh list in
                // one transaction. Categories dropped on the server therefore disappear locally.
                DbManager.getInstance().getDBArticleCategoryDao().queryBuilder().where(DBArticleCategoryDao.Properties.Parent.eq(getCode())).buildDelete().executeDeleteWithoutDetachingEntities();
                DbManager.getInstance().getDBArticleCategoryDao().insertOrReplaceInTx(data);
            }

            @Override
            public void onError(ApiError error) {
            }
        });
    }

    protected abstract List<DBArticleCategory> getLocalData();

    private class LessonsAdapter extends FragmentPagerAdapter {

        /**
         * Caches fragments by position, so getItem returns the same instance when the pager asks
         * for a page again.
         */
        private PageMap<Integer, Fragment> mPageMap = new PageMap<>();

        private List<DBArticleCategory> categories;

        public LessonsAdapter(FragmentManager fm, List<DBArticleCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mPageMap.get(position);
            if (fragment == null) {
                fragment = new ArticleFragment();
                Bundle argument = new Bundle();
                // ArticleFragment receives its category through these two argument keys.
                argument.putString("categoryCode", categories.get(position).getCode());
                argument.putString("categoryLabel", categories.get(position).getName());
                fragment.setArguments(argument);
                mPageMap.put(position, fragment);
            }
            return fragment;
        }
    }
}
