/*
 * Sets up a signed-in account for the child tests. It adds a user and one child JSON object to the
 * backend store, signs in through AccountManager, then runs the child's two syncs and waits for
 * both before the constructor returns. vaccinatedAt edits the stored child and re-syncs it.
 * started builds the screen from the last started intent. waitFor drains the main looper while
 * polling a condition. The store's objects are shared with the backend's threads, so edits to them
 * are made while holding the store's lock.
 */
package com.evrodor.module.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.manager.ChildSyncManager;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Child;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/**
 * For the child and vaccine screen tests: a signed-in account (phone 1371200xxxx, no other test
 * uses it) with one child kept by the backend stand-in, the screens the program starts, and a wait
 * for the stand-in's answers.
 */
public final class ChildAccount {

    public final BackendServer backend;
    public final Store.User user;
    public final JsonObject child;
    public final long childId;

    /** Signs in a new account whose child is named name and was born on birthday (yyyy-MM-dd). */
    public ChildAccount(String name, String birthday) throws Exception {
        this(name, birthday, 0);
    }

    /** As above, the child of the given srcType (4: brought in by information sync, a synchronized child). */
    public ChildAccount(String name, String birthday, int srcType) throws Exception {
        backend = AppHost.backend();
        AppHost.registerRoutes();
        String phone;
        // The last four digits are the microsecond clock modulo 10000, zero-padded. For example,
        // nanoTime 987654321 gives 987654, then 7654, so the phone is 13712007654. The loop
        // retries while the store already has that number.
        do {
            // a phone an earlier test holds too would sign in as that test's account
            phone = "1371200" + String.format(Locale.ROOT, "%04d", (int) (System.nanoTime() / 1000 % 10000));
        } while (backend.store().userByMobile(phone) != null);
        // The stored password is the upper-case MD5 hex of child1, the same plain text that
        // loginWithPhone is given below.
        user = backend.store().addUser(phone, BackendServer.md5Hex("child1").toUpperCase(Locale.ROOT), 0);
        // Derived from the user's id, so each account has its own child; for example, user id 12
        // gives child id 50012.
        childId = 50000 + user.id;
        child = new JsonObject();
        child.addProperty("id", childId);
        child.addProperty("userId", user.id);
        child.addProperty("name", name);
        child.addProperty("gender", 1);
        // The birthday is stored with a 00:00:00 time part appended.
        child.addProperty("birthday", birthday + " 00:00:00");
        child.addProperty("dataType", 1);
        child.addProperty("srcType", srcType);
        // The list is changed under the store's lock because the backend reads it from its own
        // threads.
        synchronized (backend.store()) {
            user.children.add(child);
        }
        // A one-element array lets the callback report completion to the polling loop.
        boolean[] done = new boolean[1];
        AccountManager.getInstance().loginWithPhone(phone, "child1", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void v, boolean fromCache) {
                done[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
        // the sign-in goes on to sync the child (its record, then its records and plan); joined here, so
        // that a late answer of it does not undo what the test changes on the server next
        Child signedIn = AccountManager.getInstance().getUser().getChild(childId);
        // synced[0] is set by syncRelativeData and synced[1] by syncVaccinationInfo; both must
        // finish.
        boolean[] synced = new boolean[2];
        signedIn.syncRelativeData(new ChildSyncManager.SyncListener() {
            @Override
            public void onFinish(ChildSyncManager.SyncResult result) {
                synced[0] = true;
            }
        });
        signedIn.syncVaccinationInfo(result -> synced[1] = true, false);
        waitFor(() -> synced[0] && synced[1]);
    }

    /** The child is vaccinated at the hospital: set on the server and brought in by the app's own sync of the child. */
    public void vaccinatedAt(long hospitalId) throws Exception {
        synchronized (backend.store()) {
            // The hospital id is written into the same JSON object the store holds for the child,
            // so the next sync reads it.
            child.addProperty("hospitalId", hospitalId);
        }
        boolean[] synced = new boolean[1];
        // The wait on the app's own sync ensures the local child has the hospital before the
        // caller goes on.
        AccountManager.getInstance().getUser().getChild(childId).syncRelativeData(new ChildSyncManager.SyncListener() {
            @Override
            public void onFinish(ChildSyncManager.SyncResult result) {
                synced[0] = true;
            }
        });
        waitFor(() -> synced[0]);
    }

    /** Builds the screen that the program's last navigation started. */
    public static <T extends Activity> T started(Class<T> type) {
        // Takes the next started intent off the application's queue, so each call consumes one
        // start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing intent, or one for another class, fails with the intent in the message rather
        // than building the wrong screen.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        // setup() takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 600 rounds with a 25 ms sleep each, about 15 seconds, before it fails.
        for (int i = 0; i < 600; i++) {
            // Idling first runs the callbacks the backend's threads posted, which is how the
            // condition can become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
