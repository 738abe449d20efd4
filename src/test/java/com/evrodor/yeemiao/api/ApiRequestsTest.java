/*
 * Runs phone registration end to end against the in-process backend. It requests a verification
 * code to get a vcode token, then sends a deliberately wrong code to see the server's error reach
 * ApiCallback.onError. It then exchanges the code the store recorded for a register token and
 * registers with that token. Every request answers asynchronously, so each step keeps its result
 * in an AtomicReference and polls with await. The order is fixed because each call needs the token
 * the previous one returned.
 */
package com.evrodor.yeemiao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.GetMobileVCodeResponse;
import com.evrodor.yeemiao.model.api.response.GetRegisterTokenResponse;
import com.evrodor.yeemiao.model.api.response.RegisterResponse;
import com.evrodor.yeemiao.network.callback.ApiCallback;
import com.evrodor.yeemiao.network.callback.ApiError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.Codes;
import server.Store;

/** The older screens' request names (ApiRequests) and callbacks (ApiCallback/ApiError) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    @Test
    public void aPhoneRegistersWithItsCodeAndAWrongCodeEndsInTheServersError() throws Exception {
        Store store = AppHost.backend().store();
        // Starts signed out, so an account left in the shared AccountManager by another test does
        // not affect these calls.
        AccountManager.getInstance().logoutUser();
        String phone = "13711000181";
        AtomicReference<String> vcodeToken = new AtomicReference<>();
        // The listener overrides only onSuccess; a failure here is seen only as await timing out.
        API.getMobileVCode(null, phone, 0, new ResponseListener<GetMobileVCodeResponse>() {
            @Override
            public void onSuccess(GetMobileVCodeResponse response) {
                vcodeToken.set(response.getData().vcodeToken);
            }
        });
        await(() -> vcodeToken.get() != null);

        // a wrong code: the callback's onError(ApiError) gets the server's code
        AtomicReference<ApiError> wrong = new AtomicReference<>();
        // Picks a code that cannot match the one the store issued: if the store's last code for
        // this phone is "000000" it sends "111111", otherwise "000000".
        ApiRequests.requestRegisterToken(null, phone, "000000".equals(store.lastCode(phone)) ? "111111" : "000000", vcodeToken.get(),
                new ApiCallback<GetRegisterTokenResponse>() {
                    @Override
                    public void onSuccess(GetRegisterTokenResponse response) {
                    }

                    @Override
                    public void onError(ApiError error) {
                        wrong.set(error);
                    }
                });
        await(() -> wrong.get() != null);
        // The error code must be exactly the server's VCODE_INVALID, and isNetworkError must be
        // false; together they show a server rejection is kept apart from a transport failure.
        assertEquals(Codes.VCODE_INVALID, wrong.get().getErrorCode());
        assertFalse(wrong.get().isNetworkError());

        // the right code gives the register token, and the token an account
        AtomicReference<String> registerToken = new AtomicReference<>();
        // store.lastCode reads the code the backend issued for this phone, so no message has to be
        // received.
        ApiRequests.requestRegisterToken(null, phone, store.lastCode(phone), vcodeToken.get(), new ApiCallback<GetRegisterTokenResponse>() {
            @Override
            public void onSuccess(GetRegisterTokenResponse response) {
                registerToken.set(response.getData().registerToken);
            }
        });
        await(() -> registerToken.get() != null);
        AtomicReference<RegisterResponse.Result> registered = new AtomicReference<>();
        ApiRequests.register(null, phone, "ABC12345", registerToken.get(), new ApiCallback<RegisterResponse>() {
            @Override
            public void onSuccess(RegisterResponse response) {
                registered.set(response.getData());
            }
        });
        await(() -> registered.get() != null);
        assertNotNull(registered.get().token);
        // userId is a boxed Long, so the store's numeric id is boxed for the equality check.
        assertEquals(registered.get().userId, Long.valueOf(store.userByMobile(phone).id));
    }

    /**
     * Polls up to 600 times with 25 ms sleeps, about 15 seconds in all. Each pass idles the main
     * looper so responses posted to the main thread get delivered. If the condition is still false
     * at the end, the test fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
