/*
 * Saves two articles under different tags through Article.saveOrUpdate, one of them carrying a
 * DBStats, then reads, updates and deletes them by tag. The stats are checked through the shared
 * DBFactory session. The second tag shows that deleteByTag removes only the rows of the tag it is
 * given.
 */
package com.evrodor.module.base.model.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older lesson screens' article cache: articles kept under a tag with their stats. */
@RunWith(RobolectricTestRunner.class)
public class ArticleStoreTest {

    @Test
    public void articlesSavedUnderATagLoadBackWithTheirStatsAndGoWithTheirTag() {
        Article remind = article("9101", "remind_tag_test", "打疫苗前要注意什么");
        DBStats stats = new DBStats();
        stats.setReadTotalQty(42L);
        remind.setStats(stats);
        remind.saveOrUpdate();
        article("9102", "boutique_tag_test", "宝宝发烧怎么办").saveOrUpdate();
        // The first save assigns the local key read by get__id.
        assertNotNull(remind.get__id());

        // saving again replaces the row instead of adding one
        remind.setTitle("接种前的准备");
        remind.saveOrUpdate();

        assertEquals(1, Article.getByTag("remind_tag_test").size());
        Article loaded = Article.getByTag("remind_tag_test").get(0);
        assertEquals("9101", loaded.getId());
        assertEquals("接种前的准备", loaded.getTitle());
        // The stats are loaded by the article id as a number, 9101, and keep the read total set
        // before saving.
        assertEquals(42L, DBFactory.sharedSessions().getDBStatsDao().load(9101L).getReadTotalQty());

        Article.deleteByTag("remind_tag_test");
        assertTrue(Article.getByTag("remind_tag_test").isEmpty());
        assertEquals(1, Article.getByTag("boutique_tag_test").size());
    }

    /**
     * Builds an unsaved article with only its id, tag and title set.
     */
    private static Article article(String id, String tag, String title) {
        Article article = new Article();
        article.setId(id);
        article.setTag(tag);
        article.setTitle(title);
        return article;
    }
}
