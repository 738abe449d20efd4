/*
 * Lists the article categories whose parent code is "002", reading them from the local database.
 * When none are stored yet, it writes three built-in categories there first, so later calls read
 * them from the database.
 */
package com.evrodor.yeemiao.activity;

import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.db.DbManager;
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
        // The query in getLocalData uses this code as its parent filter.
        return "002";
    }

    @Override
    protected List<DBArticleCategory> getLocalData() {
        // Sorting by Sort descending puts higher Sort values first.
        List<DBArticleCategory> mListData = DbManager.getInstance().getDBArticleCategoryDao()
                .queryBuilder()
                .where(DBArticleCategoryDao.Properties.Parent.eq(this.getCode()))
                .orderDesc(DBArticleCategoryDao.Properties.Sort)
                .list();
        // A null or empty result counts as an unseeded table.
        if(mListData == null || mListData.size() == 0){
            mListData = new ArrayList<DBArticleCategory>();
            // The seed rows carry Sort values 3, 2, 1, so the list returned now is in the same
            // order the descending query gives later.
            mListData.add(new DBArticleCategory(null,"002001","宝宝健康","002",3));
            mListData.add(new DBArticleCategory(null,"002002","亲子时光","002",2));
            mListData.add(new DBArticleCategory(null,"002003","漫画育儿","002",1));
            // insertOrReplaceInTx writes all three rows in one transaction.
            DbManager.getInstance().getDBArticleCategoryDao().insertOrReplaceInTx(mListData);
        }
        return mListData;
    }
}
