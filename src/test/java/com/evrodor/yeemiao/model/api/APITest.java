/*
 * Exercises the request layer through the API entry points. signIn adds a user to the backend
 * store, logs in through API.login, and keeps the returned token in AccountManager for later
 * calls. One test adds an archive and lists it back. The other expires the token in the store,
 * then lists archives. That call must still be answered, and afterwards the account must hold a
 * different token. Every call is asynchronous, so results land in AtomicReferences that await
 * polls while pumping the main looper.
 */
package com.evrodor.yeemiao.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.api.response.LoginResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.yeemiao.model.api.response.AddArchiveResponse;
import com.evrodor.yeemiao.model.api.response.ArchiveListResponse;
import com.evrodor.module.base.model.db.DBArchive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.BackendServer;
import server.Store;

/** The older version's request layer (API, APIExecutor, JsonRequest, TokenInterceptor) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class APITest {

    @Test
    public void anArchiveAddedIsListedBack() throws Exception {
        signIn("13700000001");
        AtomicReference<AddArchiveResponse.Result> added = new AtomicReference<>();
        // The archive's fields are positional; the test later checks only the name, the record id
        // and the region id 310000L.
        API.addArchive(null, "王小明", "2020-01-02", "汉族", "王大", "李梅", "13700000001", "上海", 1, 310000L,
                new ResponseListener<AddArchiveResponse>() {
                    @Override
                    public void onSuccess(AddArchiveResponse response) {
                        added.set(response.getData());
                    }
                });
        await(() -> added.get() != null);

        List<DBArchive> archives = archives();
        // Exactly one archive is expected for this phone, so the list must hold only the one just
        // added.
        assertEquals(1, archives.size());
        assertEquals(added.get().recordId, archives.get(0).getRecordId());
        assertEquals("王小明", archives.get(0).getName());
        // getRegionId returns a boxed Long, so the expected value is boxed for assertEquals.
        assertEquals(Long.valueOf(310000L), archives.get(0).getRegionId());
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheCallSentAgain() throws Exception {
        Store store = AppHost.backend().store();
        String token = signIn("13700000002");
        // After expire, the backend no longer accepts the token. The next request must still
        // complete and must leave a new token in the account.
        store.expire(token);

        // This user added no archives, so the size is 0; getting any list back proves the call was
        // answered after the token change.
        assertEquals(0, archives().size());
        assertNotEquals(token, AccountManager.getInstance().getUser().getToken());
    }

    private static String signIn(String phone) throws Exception {
        Store store = AppHost.backend().store();
        AccountManager.getInstance().logoutUser();
        // The store is given the uppercase MD5 hex of the password, while login gets the plain
        // password. Sign-in only succeeds if the login path produces that same digest.
        store.addUser(phone, BackendServer.md5Hex("abc12345").toUpperCase(), 0);
        API.login(null, phone, "abc12345", new ResponseListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                // The listener stores the token itself, and that is what the await below waits on.
                AccountManager.getInstance().getUser().storeToken(response.getData().token);
            }
        });
        await(() -> AccountManager.getInstance().getUser().getToken() != null);
        return AccountManager.getInstance().getUser().getToken();
    }

    /**
     * Lists the signed-in account's archives, blocking through await until the response has been
     * delivered.
     */
    private static List<DBArchive> archives() throws InterruptedException {
        AtomicReference<List<DBArchive>> list = new AtomicReference<>();
        API.getArchiveList(null, new ResponseListener<ArchiveListResponse>() {
            @Override
            public void onSuccess(ArchiveListResponse response) {
                list.set(response.getData());
            }
        });
        await(() -> list.get() != null);
        return list.get();
    }

    /**
     * Same polling as elsewhere: 600 passes of 25 ms, idling the main looper on each pass, then
     * failing with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
