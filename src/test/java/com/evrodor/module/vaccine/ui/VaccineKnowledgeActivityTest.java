/*
 * Adds two knowledge groups to the backend library, then opens the knowledge list through
 * VaccineRouter. Each group's name and its resource title must appear in the rendered text. The
 * started intent is taken from the application shadow and built into the activity.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.VaccineRouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** VaccineRouter.openVaccineKnowledge opens the knowledge list: each group from the server under its name. */
@RunWith(RobolectricTestRunner.class)
public class VaccineKnowledgeActivityTest {

    @Test
    public void knowledgeListsTheServersGroups() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = AppHost.backend();
        // Routes are registered before navigating, so openVaccineKnowledge can resolve its target
        // activity.
        AppHost.registerRoutes();
        backend.library.addVaccineGroup(group("常见疫苗", 5, resource("乙肝疫苗知识", "V7001")));
        // The second group's resource is built with a null vccId.
        backend.library.addVaccineGroup(group("接种须知", 2, resource("接种前后注意事项", null)));

        VaccineRouter.openVaccineKnowledge(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VaccineKnowledgeActivity.class.getName(), intent.getComponent().getClassName());
        VaccineKnowledgeActivity activity = Robolectric.buildActivity(VaccineKnowledgeActivity.class, intent).setup().get();
        // The wait uses the second group's title; the assertion then checks the first group's
        // texts in the same snapshot.
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("接种前后注意事项"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("常见疫苗") && shown.contains("乙肝疫苗知识") && shown.contains("接种须知"));
    }

    /**
     * Each group gets exactly one resource in its resourceList array.
     */
    private static JsonObject group(String name, int type, JsonObject resource) {
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.addProperty("type", type);
        JsonArray resources = new JsonArray();
        resources.add(resource);
        group.add("resourceList", resources);
        return group;
    }

    /**
     * Gson stores a null vccId as JSON null, so the field is present but null; articleId is the
     * same 7001 for every resource.
     */
    private static JsonObject resource(String title, String vccId) {
        JsonObject resource = new JsonObject();
        resource.addProperty("title", title);
        resource.addProperty("vccId", vccId);
        resource.addProperty("articleId", 7001);
        return resource;
    }
}
