/*
 * Exercises sign-in and a call that needs the token, UserApi.getUserInfo, through ApiClient and
 * TokenInterceptor against the backend, whose Store the test can change directly. getUserInfo
 * polls until one branch of its listener has run, so each test reads info or error in
 * straight-line order. The first test covers a token that expired on the server and is replaced.
 * The second covers the server's refusals reaching the error branch: a wrong password, a call with
 * no token, and a session the server marked invalid, which also signs the app out.
 */
package com.evrodor.module.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.Store;

/**
 * A sign-in and a call that needs its token through the app's own API classes (UserApi over
 * ApiClient and TokenInterceptor) against the backend stand-in, and the server's errors reaching
 * the listener's error branch: a wrong password, no token, a token the server no longer holds.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenInterceptorTest {

    /**
     * The backend's Store, used to expire or invalidate a session without the app knowing.
     */
    private Store store;
    private ApiResponse<UserInfo> info;
    private ApiException error;

    @Before
    public void setUp() throws Exception {
        store = AppHost.backend().store();
        // Each test starts signed out, so no token from an earlier test is sent.
        AccountManager.getInstance().logoutUser();
    }

    private void getUserInfo() throws Exception {
        // Both fields are reset so that the wait below ends on this call's answer and not on an
        // earlier one.
        info = null;
        error = null;
        UserApi.getUserInfo(null, new TypedApiCallback<UserInfo>() {
            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                info = response;
            }

            @Override
            public void onError(ApiException e) {
                error = e;
            }
        });
        TestAccounts.waitFor(() -> info != null || error != null);
    }

    @Test
    public void signInThenACallWithItsTokenAlsoAfterTheTokenExpired() throws Exception {
        Store.User user = TestAccounts.signIn(AppHost.backend(), "13611110001", 1361111000101L);
        getUserInfo();
        assertNull(error);
        // The returned id must match the user that the backend created for the sign-in.
        assertEquals(user.id, info.getData().id);

        String token = AccountManager.getInstance().getUser().getToken();
        // The token is expired on the server only. The next call still succeeds, and the stored
        // token afterwards differs, so the token was renewed along the way.
        store.expire(token);
        getUserInfo();
        assertNull(error);
        assertEquals(user.id, info.getData().id);
        assertNotEquals(token, AccountManager.getInstance().getUser().getToken());
    }

    @Test
    public void theServersErrorsReachTheErrorBranch() throws Exception {
        // The account is added with its password as upper-case MD5 hex, and signing in with a
        // different password must fail.
        store.addUser("13611110002", BackendServer.md5Hex("abc12345").toUpperCase(), 0);
        String[] failed = new String[1];
        AccountManager.getInstance().loginWithPhone("13611110002", "wrong123", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                failed[0] = "signed in";
            }

            @Override
            public void onFail(int code, String msg) {
                failed[0] = msg;
            }
        });
        TestAccounts.waitFor(() -> failed[0] != null);
        // The server's message text reaches onFail unchanged, and no token is stored.
        assertEquals("账号或密码错误", failed[0]);
        assertNull(AccountManager.getInstance().getUser().getToken());

        // No token: the kick-out code passes through the interceptor to the listener.
        getUserInfo();
        assertNull(info);
        // With no token the call still goes out, and the server's refusal code reaches onError.
        assertEquals("00600010006", error.getCode());

        // A token the server has dropped: the app logs out and hears the server's code.
        TestAccounts.signIn(AppHost.backend(), "13611110003", 1361111000301L);
        String token = AccountManager.getInstance().getUser().getToken();
        // Marking the session invalid in the Store leaves the token on the device but makes it
        // worthless on the server.
        store.session(token).valid = false;
        getUserInfo();
        assertNull(info);
        assertEquals("00600010006", error.getCode());
        // This refusal also clears the stored token, unlike the expired case above, where the
        // token was renewed.
        assertNull(AccountManager.getInstance().getUser().getToken());
    }
}
