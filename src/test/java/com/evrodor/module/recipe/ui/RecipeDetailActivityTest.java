/*
 * Exercises the recipe screens end to end. Each test signs a fresh phone account in through
 * AccountManager and publishes one recipe in a new category on the backend. It then opens a screen
 * through RecipeRouter or a web link and polls the rendered text until the recipe's data appears.
 * Routing only leaves an intent on the application, and next turns that intent into a set-up
 * activity. The local waitFor idles the main looper between sleeps, so callbacks posted there can
 * run while the test thread waits.
 */
package com.evrodor.module.recipe.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.recipe.RecipeApi;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.RecipeRouter;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Baby recipes, reached through RecipeRouter: the home lists a published recipe's category, the
 * detail shows the recipe and its favourite button stores a favourite that the favourites page
 * lists, the comment list shows a comment posted on it, and a web page's link to a recipe opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailActivityTest {

    /**
     * Registers routes, creates the user with the upper-cased MD5 hex of the same password the
     * login then sends, and blocks until the login callback fires. It then publishes a recipe and
     * returns that recipe's id. The category name carries the phone, so each test's category text
     * differs from the others, e.g. "Purees 13800000164".
     */
    private static long signInAndPublish(BackendServer backend, String phone, String title) throws Exception {
        AppHost.registerRoutes();
        backend.store().addUser(phone, BackendServer.md5Hex("123456").toUpperCase(), 0);
        // A one-element array lets the anonymous callback set a flag that this method can read
        // after the wait.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone(phone, "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // A refused login surfaces as an AssertionError carrying the message from the
                // failure callback.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        JsonObject category = new JsonObject();
        category.addProperty("name", "Purees " + phone);
        category.addProperty("age", 6);
        long categoryId = backend.library.addRecipeCategory(category);
        JsonObject recipe = new JsonObject();
        recipe.addProperty("title", title);
        recipe.addProperty("categoryId", categoryId);
        recipe.addProperty("materials", "pumpkin");
        return backend.library.publishRecipe(recipe);
    }

    /**
     * Takes the next intent the application was asked to start and runs the named activity through
     * setup(). The caller must pass the class that the intent actually names.
     */
    private static Activity next(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void homeListsCategoriesOfPublishedRecipes() throws Exception {
        BackendServer backend = AppHost.backend();
        signInAndPublish(backend, "13800000164", "Pumpkin puree");

        RecipeRouter.openList(RuntimeEnvironment.getApplication(), true);
        Activity activity = next(RecipeHomeActivity.class);
        waitFor(() -> AppHost.describe(activity).contains("Purees 13800000164"));

        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Purees 13800000164"));
    }

    @Test
    public void favouredRecipeIsStoredAndListedInFavourites() throws Exception {
        BackendServer backend = AppHost.backend();
        long recipeId = signInAndPublish(backend, "13800000165", "Carrot mash");

        RecipeRouter.openDetail(RuntimeEnvironment.getApplication(), recipeId, false, true);
        Activity detail = next(RecipeDetailActivity.class);
        waitFor(() -> AppHost.describe(detail).contains("Carrot mash"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Carrot mash"));

        // Clicking view of is the favourite action. The check is on the backend log, which must
        // show the /recipe/collect/add request with the result text the test expects.
        detail.findViewById(R.id.of).performClick();
        waitFor(() -> backend.store().log().contains("/recipe/collect/add -> 00000"));
        assertTrue(backend.store().log().contains("/recipe/collect/add -> 00000"));

        // The favourites page is a fragment, so it is hosted in a plain FragmentActivity.
        // commitNow attaches it synchronously before the polling starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment favourites = RecipeRouter.getFavoriteFragment(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, favourites).commitNow();
        waitFor(() -> AppHost.describe(host).contains("Carrot mash"));
        assertTrue(AppHost.describe(host), AppHost.describe(host).contains("Carrot mash"));
    }

    @Test
    public void recipeLinkInAWebPageOpensThatRecipe() throws Exception {
        BackendServer backend = AppHost.backend();
        long recipeId = signInAndPublish(backend, "13800000367", "Apple puree");

        WebNavigator.openUrl(RuntimeEnvironment.getApplication(), "https://www.example.com/weaning");
        // The web screen's MWebView is looked up by id. Calling its WebViewClient's
        // shouldOverrideUrlLoading directly takes the place of the tap, and the client must route
        // the recipe URL to RecipeDetailActivity for next to find it.
        MWebView page = next(WebActivity.class).findViewById(R.id.ap8);
        // the page's link to the recipe, the link the recommend feed's recipe card carries, tapped
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WebNavigator.getRecipeUrl(recipeId));
        Activity detail = next(RecipeDetailActivity.class);
        waitFor(() -> AppHost.describe(detail).contains("Apple puree"));

        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Apple puree"));
    }

    @Test
    public void commentListShowsAPostedComment() throws Exception {
        BackendServer backend = AppHost.backend();
        long recipeId = signInAndPublish(backend, "13800000166", "Rice porridge");
        ResultId[] posted = new ResultId[1];
        // The comment is posted straight through RecipeApi, with the null third argument passed as
        // it stands. The returned ResultId is kept only to know the call has finished.
        RecipeApi.postComment(recipeId, "Baby loved it", null, new TypedApiCallback<ResultId>() {
            @Override
            public void onSuccess(ApiResponse<ResultId> response) {
                posted[0] = response.getData();
            }

            @Override
            public void onError(ApiException e) {
                throw new AssertionError(e.getDetail());
            }
        });
        waitFor(() -> posted[0] != null);

        RecipeRouter.openCommentList(RuntimeEnvironment.getApplication(), recipeId, true);
        Activity activity = next(RecipeCommentsActivity.class);
        waitFor(() -> AppHost.describe(activity).contains("Baby loved it"));

        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Baby loved it"));
    }

    /**
     * Polls up to 600 times, 25 ms apart (about 15 s of sleeping), idling the main looper after
     * each sleep. When time runs out it returns silently, and the assertion that follows reports
     * the unmet condition.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
