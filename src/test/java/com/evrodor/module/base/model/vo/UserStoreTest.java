/*
 * Every new User() reads the stored account. Creating a fresh instance after each store therefore
 * checks that the id and token were persisted, not just held in the object. clearAllData at the
 * start wipes anything earlier, so the token begins absent.
 */
package com.evrodor.module.base.model.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {

    @Test
    public void savedAccountLoadsBackAndTokenIsReplacedThenCleared() {
        new User().clearAllData();
        User user = new User();
        assertFalse(user.isTokenExist());
        user.storeUserId(42L);
        user.storeToken("token-1");

        User loaded = new User();
        assertEquals(Long.valueOf(42L), loaded.getUserId());
        assertEquals("token-1", loaded.getToken());
        assertTrue(loaded.isTokenExist());

        // A token replaced through one instance is what a new instance reads.
        loaded.storeToken("token-2");
        assertEquals("token-2", new User().getToken());

        loaded.clearToken();
        User cleared = new User();
        assertNull(cleared.getToken());
        assertFalse(cleared.isTokenExist());
    }
}
