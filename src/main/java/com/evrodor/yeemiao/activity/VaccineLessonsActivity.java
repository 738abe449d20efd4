/*
 * Vaccine lesson screen, an ArticleLessonsActivity that supplies its title, the parent category
 * code "001" and the local category list. getLocalData reads categories whose parent equals that
 * code, ordered by Sort descending. When none are stored, it builds three default categories,
 * writes them in one transaction and returns them.
 */
package com.evrodor.yeemiao.activity;

import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.db.DbManager;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗科普课堂界面。
 * 
 * <pre>
 * 显示疫苗科普课堂一个界面。主要显示疫苗相关的课堂知识
 * </pre>
 * 
 * 
 */
public class VaccineLessonsActivity extends ArticleLessonsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.item_vaccine);
	}

	/**
	 * 本课堂文章分类的父级编码
	 */
	@Override
	protected String getCode() {
		// Child category codes extend this prefix, as in the seeded 001001 to 001003.
		return "001";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<DBArticleCategory> getLocalData() {
		List<DBArticleCategory> articleCategories = DbManager.getDaoSession()
				.getDBArticleCategoryDao().queryBuilder()
				.where(DBArticleCategoryDao.Properties.Parent.eq(getCode()))
				.orderDesc(DBArticleCategoryDao.Properties.Sort).list();
		// The seeded Sort values 3, 2 and 1 follow the descending order, so the seed list comes
		// back in the same order a later query returns it.
		if (articleCategories == null || articleCategories.size() == 0) {
			articleCategories = new ArrayList<DBArticleCategory>();
			articleCategories.add(new DBArticleCategory(null, "001001", "疫苗家族",
					"001", 3));
			articleCategories.add(new DBArticleCategory(null, "001002", "接种需知",
					"001", 2));
			articleCategories.add(new DBArticleCategory(null, "001003", "流行病",
					"001", 1));
			DbManager.getDaoSession().getDBArticleCategoryDao()
					.insertOrReplaceInTx(articleCategories);
		}
		return articleCategories;
	}
}
