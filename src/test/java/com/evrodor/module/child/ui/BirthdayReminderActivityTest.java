/*
 * Checks that tapping the health tab's birthday card opens the greeting screen with the art for
 * the child's new age. It signs a user in whose only child turns three today. It then builds the
 * card, clicks it, and starts the activity from the intent the click sent. Last, it waits for the
 * art view's URL and checks it along with the greeting text.
 */
package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.health.ui.widget.BirthdayRemindView;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.BackendServer;
import server.Store;

/** The health tab's birthday card opens the birthday greeting, which shows the art the server keeps for the child's new age. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayReminderActivityTest {

    @Test
    public void cardOpensGreetingWithTheAgesArt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The file's key ends in 3, which must match the age set below, so the greeting resolves
        // to this file.
        backend.store().putFile("birthday/art/3.png", new byte[]{1});
        // The password is stored as the upper-case MD5 hex of the plain text that the login below
        // sends.
        Store.User user = backend.store().addUser("13800000301", BackendServer.md5Hex("123456").toUpperCase(), 0);
        Calendar born = Calendar.getInstance();
        // Subtracting exactly three years from today makes today the child's birthday, so the
        // child's age is 3.
        born.add(Calendar.YEAR, -3);
        JsonObject child = new JsonObject();
        child.addProperty("id", 301);
        child.addProperty("name", "Bao");
        // Produces text such as "2022-05-14 00:00:00": the date part comes from the pattern, and
        // the midnight time is appended.
        child.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(born.getTime()) + " 00:00:00");
        user.children.add(child);
        // A one-element array lets the anonymous callback set the flag, because a local boolean
        // captured by it could not be reassigned.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000301", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed login throws here, so the test fails instead of waiting on a flag that
                // never turns true.
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> signedIn[0]);

        BirthdayRemindView card = new BirthdayRemindView(app, null);
        // Binds the card to child 301, the id given to the child above.
        card.bind(0, new RangeKey<>(0, 301L));
        card.performClick();
        // The click does not start the screen itself; it only records an intent on the
        // application, which is checked and then used to build the activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BirthdayReminderActivity.class.getName(), intent.getComponent().getClassName());
        BirthdayReminderActivity activity = Robolectric.buildActivity(BirthdayReminderActivity.class, intent).setup().get();
        RemoteImageView art = activity.findViewById(R.id.birthday_reminder_art);
        // The art URL is filled in asynchronously and is not exposed, so the private imageUrl
        // field is read by reflection until it is set.
        TestAccounts.waitFor(() -> ReflectionHelpers.getField(art, "imageUrl") != null);

        assertEquals(backend.baseUrl() + "/files/birthday/art/3.png", ReflectionHelpers.getField(art, "imageUrl"));
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Bao 今天 3 岁生日啦"));
    }
}
