/*
 * Checks that DoctorRepository.syncCurrentDoctor asks the server again after a not-found reply
 * instead of keeping it. A doctor added on the backend for the signed-in user after the first sync
 * must be returned by the second.
 */
package com.evrodor.module.base.model.askdoctor;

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
public class DoctorRepositoryTest {

    @Test
    public void syncAfterANotFoundAsksTheServerAgain() throws Exception {
        BackendServer backend = AppHost.backend();
        // Signs a test account in, so requests carry a user the backend can link a doctor to.
        TestAccounts.signIn(backend, "13800000311", 311);
        assertEquals(-1L, sync());

        JsonObject doctor = new JsonObject();
        doctor.addProperty("name", "Dr Lin");
        long doctorId = backend.doctors.addDoctor(doctor, AccountManager.getInstance().getUser().getUserId());

        assertEquals(doctorId, sync());
    }

    private static long sync() throws Exception {
        Long[] doctorId = new Long[1];
        // The sync answers through a callback; the array captures the id and waitFor blocks until
        // it arrives.
        DoctorRepository.getInstance().syncCurrentDoctor((id, name, picUrl) -> doctorId[0] = id);
        TestAccounts.waitFor(() -> doctorId[0] != null);
        return doctorId[0];
    }
}
