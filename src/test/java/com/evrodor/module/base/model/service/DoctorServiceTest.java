/*
 * Checks that DoctorService.refreshDoctorWithCallback does not hold on to a "no doctor" answer: a
 * freshly signed-in user first gets -1, and once the backend holds a doctor for that user, a
 * second refresh reports that doctor's id.
 */
package com.evrodor.module.base.model.service;

import static org.junit.Assert.assertEquals;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The signed-in user's own doctor record, kept in the ASK_DOCTOR preferences. */
@RunWith(RobolectricTestRunner.class)
public class DoctorServiceTest {

    @Test
    public void refreshAfterANotFoundAsksTheServerAgain() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13800000312", 312);
        // -1 is the id the callback reports while the backend has no doctor for this user.
        assertEquals(-1L, refresh());

        JsonObject doctor = new JsonObject();
        doctor.addProperty("name", "Dr Wu");
        long doctorId = backend.doctors.addDoctor(doctor, UserService.getInstance().getUser().getUserId());

        assertEquals(doctorId, refresh());
    }

    private static long refresh() throws Exception {
        // The one-slot array lets the lambda store the id, and null there means the callback has
        // not run yet.
        Long[] doctorId = new Long[1];
        DoctorService.getInstance().refreshDoctorWithCallback((id, name, picUrl) -> doctorId[0] = id);
        TestAccounts.waitFor(() -> doctorId[0] != null);
        return doctorId[0];
    }
}
