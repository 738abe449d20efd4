/*
 * Base screen for article lessons that shows one ArticleFragment page per sub-category, with tabs
 * tied to the pager and a search button in the action bar. onCreate binds the views and builds the
 * adapter from the subclass's getLocalData list, then attaches the adapter to the pager and the
 * tabs. The same load asks the server for the sub-categories of getCode. When that result is not
 * empty, it replaces the rows cached under that parent in the database. Request errors are
 * ignored.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.mother.ui.SearchMotherLessonsActivity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ArticleCategoryResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;
import com.evrodor.yeemiao.ui.adapter.WeakMapPagerAdapter;
import com.evrodor.module.parenting.ArticleFragment;
import com.evrodor.common.widget.dialog.ActionBarHost;

import java.util.List;

public abstract class ArticleLessonsActivity extends ActionBarActivity {

	@BindView(R.id.view_pager)
	ViewPager vp;
	@BindView(R.id.tpi)
	TabIndicatorView tpi;

	private LessonsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccine_lessons);
		ButterKnife.bind(this);
		// Creates the adapter that the next line hands to the pager; if this ran after setAdapter,
		// the pager would get a null adapter.
		loadLessonsCategory();
		vp.setAdapter(adapter);
		tpi.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(vp));
		addButton(new ActionBarHost.ButtonConfig(R.drawable.search_white, "", 0xff565664, 0, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SearchMotherLessonsActivity.start(ArticleLessonsActivity.this, null, getTitleHelper());
					}
				}));
	}

	/**
	 * Parent code for the sub-categories that are requested and cached; subclasses can override
	 * it, and each cached row is tagged with it.
	 */
	protected String getCode() {
		return "001";
	}

	protected void loadLessonsCategory() {
		adapter = new LessonsAdapter(this, getSupportFragmentManager(),
				getLocalData());
		// The server result only goes to the database; the adapter keeps the list it was given
		// above.
		API.getSubArticleCategory(this, getCode(),
				new ResponseListener<ArticleCategoryResponse>() {
					@Override
					public void onSuccess(ArticleCategoryResponse response) {
						List<DBArticleCategory> acs = response.getData();
						if (acs != null && acs.size() > 0) {
							for (DBArticleCategory ac : acs) {
								// Tagging each row with the parent code lets the delete below
								// match exactly these rows on the next refresh.
								ac.setParent(getCode());
							}
							// replace the cached sub categories of this parent
							DBFactory
									.sharedSessions()
									.getDBArticleCategoryDao()
									.queryBuilder()
									.where(DBArticleCategoryDao.Properties.Parent.eq(getCode()))
									.buildDelete()
									.executeDeleteWithoutDetachingEntities();
							// Because the delete runs first, cached sub-categories that the server
							// no longer returns are dropped, and the new list is written in one
							// transaction.
							DBFactory.sharedSessions()
									.getDBArticleCategoryDao()
									.insertOrReplaceInTx(acs);
						}
					}

					@Override
					public void onError(HError error) {
					}
				});
	}

	protected abstract List<DBArticleCategory> getLocalData();

	private class LessonsAdapter extends WeakMapPagerAdapter {

		private List<DBArticleCategory> acs;

		public LessonsAdapter(Context context, FragmentManager fm,
				List<DBArticleCategory> acs) {
			super(context, fm);
			this.acs = acs;
		}

		/**
		 * Gives the new fragment the category code and label at this position as arguments, under
		 * the same keys ArticleListActivity reads from its intent.
		 */
		@Override
		public void onFragmentCreated(int position, Fragment fragment) {
			Bundle b = new Bundle();
			b.putString("categoryCode", acs.get(position).getCode());
			b.putString("categoryLabel", acs.get(position).getName());
			fragment.setArguments(b);
		}

		@Override
		public Class getPager(int position) {
			return ArticleFragment.class;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages, so the pager shows nothing instead of failing.
			return acs == null ? 0 : acs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return acs.get(position).getName();
		}

	}

}
