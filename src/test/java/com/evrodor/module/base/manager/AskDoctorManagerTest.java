/*
 * Checks that AskDoctorManager does not keep a not-found result. After loadDoctor reports no
 * doctor, a doctor added on the test backend for the same user must come back from the next load.
 */
package com.evrodor.module.base.manager;

import static org.junit.Assert.assertEquals;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The signed-in user's own doctor record, kept in the ASK_DOCTOR preferences. */
@RunWith(RobolectricTestRunner.class)
public class AskDoctorManagerTest {

    @Test
    public void loadAfterANotFoundAsksTheServerAgain() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13800000313", 313);
        // -1 is the id the callback receives while the user has no doctor.
        assertEquals(-1L, load());

        JsonObject doctor = new JsonObject();
        doctor.addProperty("name", "Dr Ma");
        long doctorId = backend.doctors.addDoctor(doctor, AccountManager.getInstance().getUser().getUserId());

        assertEquals(doctorId, load());
    }

    private static long load() throws Exception {
        Long[] doctorId = new Long[1];
        // The callback fills a one-element array and waitFor blocks until it is set, because the
        // reply arrives asynchronously.
        AskDoctorManager.getInstance().loadDoctor((id, name, picUrl) -> doctorId[0] = id);
        TestAccounts.waitFor(() -> doctorId[0] != null);
        return doctorId[0];
    }
}
