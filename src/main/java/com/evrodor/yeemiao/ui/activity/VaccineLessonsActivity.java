/*
 * Lists vaccine article categories, reusing ArticleLessonsActivity with its own title and category
 * code. Local data is read from the category table by parent code, sorted by Sort descending. When
 * nothing is stored, three default categories are written and returned.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 各种疫苗详细介绍页面
 */
public class VaccineLessonsActivity extends ArticleLessonsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.item_vaccine);
	}

	@Override
	protected String getCode() {
		return "001";
	}

	@Override
	protected List<DBArticleCategory> getLocalData() {
		List<DBArticleCategory> acs = DBFactory.sharedSessions()
				.getDBArticleCategoryDao().queryBuilder()
				.where(DBArticleCategoryDao.Properties.Parent.eq(getCode()))
				.orderDesc(DBArticleCategoryDao.Properties.Sort).list();
		// Seeds are built in Sort order 3, 2, 1, so the returned list already matches the
		// descending query order without re-reading.
		if (acs == null || acs.size() == 0) {
			acs = new ArrayList<DBArticleCategory>();
			DBArticleCategory ac = new DBArticleCategory(null, "001001", "疫苗家族", "001", 3);
			acs.add(ac);
			ac = new DBArticleCategory(null, "001002", "接种需知", "001", 2);
			acs.add(ac);
			ac = new DBArticleCategory(null, "001003", "流行病", "001", 1);
			acs.add(ac);
			DBFactory.sharedSessions().getDBArticleCategoryDao()
					.insertOrReplaceInTx(acs);
		}
		return acs;
	}
}
