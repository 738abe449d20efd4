/*
 * Seeds the harness backend of a ChildAccount child with vaccine tabs, detail fields, related
 * vaccines or published articles. It then opens VaccineDetailActivity through VaccineRouter with a
 * vaccine id and title, and waits on the activity's described text. A tab of type 1 yields the
 * description, and one of type 2 points by resourceId at an article whose category links related
 * ones. A vaccine with no tab leads to the retry state.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.child.ChildAccount;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A vaccine's detail (VaccineDetailActivity through VaccineRouter): its description tab lists the
 * detail the server holds (only the parts it has) and the vaccines related to it.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccineDetailActivityTest {

    @Test
    public void descriptionTabShowsDetailAndRelatedVaccines() throws Exception {
        ChildAccount account = new ChildAccount("小禾", "2026-01-10");
        JsonObject tab = new JsonObject();
        tab.addProperty("tabName", "疫苗说明");
        tab.addProperty("tabType", 1);
        // The description tab is registered for vaccine 0301 only.
        account.backend.library.addVaccineTab("0301", tab);
        JsonObject detail = new JsonObject();
        detail.addProperty("vccId", "0301");
        detail.addProperty("jzxg", "预防脊髓灰质炎");
        detail.addProperty("inoculatePart", "口服");
        // Only the jzxg and inoculatePart fields are set, so sections for parts the server lacks
        // must stay hidden.
        account.backend.vaccines.addVaccineDetail(detail);
        // 五联疫苗 is registered as related to 0301, and it arrives in a separate answer from the
        // detail.
        account.backend.vaccines.addRelatedVaccine("0301", vaccine("5301", "五联疫苗"));

        VaccineRouter.openVaccineDetail(RuntimeEnvironment.getApplication(), account.childId, "0301", "脊灰疫苗", null);
        VaccineDetailActivity activity = ChildAccount.started(VaccineDetailActivity.class);
        // the detail and the related vaccines come in two answers
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("五联疫苗") && AppHost.describe(activity).contains("口服"));

        String shown = AppHost.describe(activity);
        // The title passed to the router is shown on the page.
        assertTrue(shown, shown.contains("脊灰疫苗"));
        assertTrue(shown, shown.contains("预防脊髓灰质炎"));
        assertTrue(shown, shown.contains("口服"));
        // No contraindication text was seeded, so that section is left out.
        assertFalse(shown, shown.contains("接种禁忌"));
    }

    @Test
    public void strategyTabShowsItsArticle() throws Exception {
        ChildAccount account = new ChildAccount("小禾", "2026-01-10");
        // The article page is served by the backend itself.
        String page = account.backend.baseUrl() + "/app-page/article.html";
        // The returned id becomes the tab's resourceId below.
        long articleId = account.backend.library.publishArticle(article("接种前后注意事项", page));
        // A second article in the same category, which should be listed as related under the
        // first.
        account.backend.library.publishArticle(article("接种后发热怎么办", page));
        JsonObject tab = new JsonObject();
        tab.addProperty("tabName", "接种攻略");
        tab.addProperty("tabType", 2);
        tab.addProperty("resourceId", String.valueOf(articleId));
        account.backend.library.addVaccineTab("0302", tab);

        VaccineRouter.openVaccineDetail(RuntimeEnvironment.getApplication(), account.childId, "0302", "脊灰疫苗", null);
        VaccineDetailActivity activity = ChildAccount.started(VaccineDetailActivity.class);
        // the related article of the same category is listed under the page
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("接种后发热怎么办"));
    }

    @Test
    public void noTabsShowsTheRetryState() throws Exception {
        ChildAccount account = new ChildAccount("小禾", "2026-01-10");
        // No tab is registered for 9999, so the page has nothing to show.
        VaccineRouter.openVaccineDetail(RuntimeEnvironment.getApplication(), account.childId, "9999", "无此疫苗", null);
        VaccineDetailActivity activity = ChildAccount.started(VaccineDetailActivity.class);
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("刷新"));
    }

    private static JsonObject article(String title, String detailUrl) {
        JsonObject a = new JsonObject();
        a.addProperty("title", title);
        // Both articles share this category code, which is what relates them.
        a.addProperty("categoryCode", "VSTRATEGY");
        a.addProperty("detailUrl", detailUrl);
        return a;
    }

    private static JsonObject vaccine(String id, String name) {
        JsonObject v = new JsonObject();
        v.addProperty("vccId", id);
        v.addProperty("vccName", name);
        return v;
    }}
