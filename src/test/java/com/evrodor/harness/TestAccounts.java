/*
 * Gives the screen tests a signed-in user. signIn stores the account and its children in the local
 * backend, logs in through the app's AccountManager and blocks in waitFor until the login callback
 * fires. waitFor is the shared polling loop that lets the app's background replies reach the main
 * looper.
 */
package com.evrodor.harness;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/** A signed-in account with one child for the tests of the booking and payment screens, and waiting for the app's replies. */
public final class TestAccounts {

    private TestAccounts() {
    }

    /** Adds the account (password 123456) with its children to the backend stand-in and signs in through AccountManager. */
    public static Store.User signIn(BackendServer backend, String phone, long... childIds) throws Exception {
        // The backend gets the uppercased MD5 hex of the password, while the app is given the
        // plain password.
        Store.User user = backend.store().addUser(phone, BackendServer.md5Hex("123456").toUpperCase(), 0);
        for (long childId : childIds) {
            JsonObject child = new JsonObject();
            child.addProperty("id", childId);
            child.addProperty("name", "Bao");
            child.addProperty("gender", 1);
            child.addProperty("birthday", "2026-01-01 00:00:00");
            user.children.add(child);
        }
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads. A failed login throws an AssertionError from the callback instead of leaving the
        // flag unset.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone(phone, "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        return user;
    }

    /** Runs the main looper until the condition holds (about 15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition, sleeps 25 ms and idles the main looper. If the
        // condition still fails after the last round, the method simply returns, so callers must
        // assert afterwards.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
