/*
 * Collects every static String field of the listed router classes that looks like a route path.
 * Each one is resolved against the route table that AppHost.registerRoutes loads. Unresolved paths
 * are gathered and reported in a single assertion, so one run lists every gap.
 */
package com.evrodor.module.base.route;

import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.harness.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Every path that a router names is registered by a class in the build. */
@RunWith(RobolectricTestRunner.class)
public class RoutePathsTest {

    /**
     * Only these classes are scanned; a router left off this list is never checked.
     */
    private static final Class<?>[] ROUTERS = {AppointmentRouter.class, AssessmentRouter.class,
            CareRouter.class, ChildRouter.class, CircleRouter.class, DoctorRouter.class, FindRouter.class,
            GrowRouter.class, HealthRouter.class, HospitalRouter.class, InformedConsentRouter.class,
            InoculationRouter.class, LoginRouter.class, MainRouter.class, MessageRouter.class,
            MoreRouter.class, MotherRouter.class, ParentingRouter.class,
            PaymentRouter.class, PointsRouter.class, RecipeRouter.class, SettingRouter.class,
            SplashRouter.class, VaccineFeedbackRouter.class, VaccineRouter.class};

    @Test
    public void everyRouterPathHasItsClass() throws Exception {
        AppHost.registerRoutes();
        List<String> missing = new ArrayList<>();
        for (Class<?> router : ROUTERS) {
            for (Field field : router.getDeclaredFields()) {
                // Instance fields and non-String fields are skipped; static fields are read below
                // with a null receiver.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) continue;
                // setAccessible lets private constants be read.
                field.setAccessible(true);
                String path = (String) field.get(null);
                // Only values starting with "/" count as paths, and values containing "%" are left
                // out of the check.
                if (path == null || !path.startsWith("/") || path.contains("%")) continue;
                try {
                    // completion looks the postcard's path up in the route table and throws
                    // NoRouteFoundException when nothing is registered; any other exception
                    // escapes and fails the test.
                    LogisticsCenter.completion(ARouter.getInstance().build(path));
                } catch (NoRouteFoundException e) {
                    // Entries read as "RouterName.FIELD /path", naming where the missing path is
                    // declared.
                    missing.add(router.getSimpleName() + "." + field.getName() + " " + path);
                }
            }
        }
        assertTrue("paths with no class: " + missing, missing.isEmpty());
    }
}
