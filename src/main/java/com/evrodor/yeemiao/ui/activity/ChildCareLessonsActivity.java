/*
 * Shows the child-care article lessons by supplying the "002" category code to
 * ArticleLessonsActivity and loading that code's categories from the local database. When none are
 * stored, three default categories are written to the database and returned, so the first run
 * still has tabs.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;

import java.util.ArrayList;
import java.util.List;

public class ChildCareLessonsActivity extends ArticleLessonsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.item_childcare);
    }

    @Override
    protected String getCode() {
        // Used both as this screen's code and as the parent filter for stored categories.
        return "002";
    }

    @Override
    protected List<DBArticleCategory> getLocalData() {
        List<DBArticleCategory> acs = DBFactory.sharedSessions().getDBArticleCategoryDao().queryBuilder().where(DBArticleCategoryDao.Properties.Parent.eq(getCode())).orderDesc(DBArticleCategoryDao.Properties.Sort).list();
        // The defaults use sort values 3, 2 and 1, so a later descending query returns them in the
        // same order as this list.
        if (acs == null || acs.size() == 0) {
            acs = new ArrayList<>();
            acs.add(new DBArticleCategory(null, "002001", "宝宝健康", "002", 3));
            acs.add(new DBArticleCategory(null, "002002", "亲子时光", "002", 2));
            acs.add(new DBArticleCategory(null, "002003", "漫画育儿", "002", 1));
            DBFactory.sharedSessions().getDBArticleCategoryDao().insertOrReplaceInTx(acs);
        }
        return acs;
    }
}
