/*
 * Prepares a Robolectric test to run the app as on a device. backend() starts one local backend
 * for the whole JVM and points the app's API and chat hosts at it through system properties; on
 * the first call for each new test Application it also replaces the static EventBuses, waits out
 * work that earlier tests left running and drops AppConfig's singleton. registerRoutes() and
 * serveBindings() do the work that ARouter's build plugin and Android's service binding do on a
 * device. describe, withText and readCode let tests read what a screen shows. Tests call backend()
 * first, then registerRoutes(), before opening any screen.
 */
package com.evrodor.harness;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiRequest;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.more.utils.ChatUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.greenrobot.eventbus.EventBus;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;

import server.BackendServer;

/**
 * The host's part of a run under Robolectric, and no more: the backend stand-in on this machine with
 * the app's API hosts (and the chat's) pointed at it, and the route tables that the ARouter build plugin registers on
 * a device (Robolectric has no dex files for ARouter to scan). The Application from the manifest and
 * the screens are the program's own.
 */
public final class AppHost {

    /**
     * Generated route classes, registered in this order; any that are not on the classpath are
     * skipped by registerRoutes.
     */
    private static final String[] ROUTE_CLASSES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
    };

    /**
     * Shared by every test in the JVM: started on the first backend() call and never stopped here.
     */
    private static BackendServer backend;
    /**
     * The Application that the last cleanup ran for. Robolectric makes a new one per test, so a
     * different instance means a new test has begun.
     */
    private static Application settledFor;

    private AppHost() {
    }

    /**
     * Starts the backend stand-in once and points the app's API hosts at it, again on each call
     * (tests of the API layer point them elsewhere or clear them).
     */
    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = new BackendServer();
            backend.start();
        }
        System.setProperty(ApiRequest.HOST_PROPERTY, backend.baseUrl());
        System.setProperty(ChatUtil.CHAT_HOST_PROPERTY, backend.chat.host());
        // Runs on every backend() call but does its work only once per Application, because
        // settledFor guards it.
        startAsANewProcess();
        return backend;
    }

    /**
     * A device starts each run in a new process; the tests share one JVM, so the app's static state
     * outlives each test. Once per test (Robolectric makes one Application per test), before the test
     * acts, what an earlier test left behind goes: its subscribers on the static EventBuses (screens,
     * parsers, AppManagers: every event would still reach them, and a delivery to the main thread
     * that the looper's reset dropped leaves a bus's main-thread poster stuck), the work it left
     * running (settled, below), and the singletons whose loads may be left in flight (a reply posted
     * to that test's looper never comes, and AppConfig.refresh() would wait for it from then on).
     * The new buses hold what the Application's start registered: its AppManager.
     */
    private static void startAsANewProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (settledFor == app) {
            return;
        }
        settledFor = app;
        // Nulling defaultInstance makes the next getDefault() build a new bus, which drops every
        // old subscriber and the stuck main-thread poster together. Both the org.greenrobot bus
        // and the older de.greenrobot bus are cleared.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        // The cleared bus held the Application's AppComponent, so it is registered again on the
        // new one; this happens only for a YeemiaoApp whose component is not null.
        if (app instanceof YeemiaoApp && ((YeemiaoApp) app).getAppComponent() != null) {
            EventBus.getDefault().register(((YeemiaoApp) app).getAppComponent());
        }
        // Settling comes after the buses are replaced, so replies delivered while settling reach
        // none of an earlier test's subscribers.
        settleEarlierWork();
        // Cleared last, after earlier work has settled, so no load from an earlier test is still
        // writing to it.
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
    }

    /**
     * An earlier test's reminder thread (AppManager's and CoreService's 1.5 s threads) and the calls it
     * starts run on real threads past that test's end; their replies would reach this test's screens
     * at any moment (a kicked-out token logs the user out, an error toast takes the 2 s toast window).
     * Once per test they are let finish, and their replies delivered, before the test acts. A test
     * that leaves the main screen open calls it when it ends too: the screen's replies would otherwise
     * come after Robolectric's reset and lay out its lists while the next test sets up.
     */
    public static void settleEarlierWork() throws Exception {
        // Threads are matched by class: a class under the app's base package whose simple name
        // starts with Delayed. Each gets up to 3 s to end; one still running after that is left,
        // and the loop moves on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.evrodor.module.base.")
                    && thread.getClass().getSimpleName().startsWith("Delayed")) {
                thread.join(3000);
            }
        }
        // Every OkHttpClient field of ApiClient is read as a static field and polled. There are up
        // to 200 waits of 25 ms, about 5 s per client, until its dispatcher has no running calls;
        // a field still null is passed over.
        for (Field field : ApiClient.class.getDeclaredFields()) {
            if (field.getType() != OkHttpClient.class) {
                continue;
            }
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            for (int i = 0; i < 200 && client != null && client.dispatcher().runningCallsCount() > 0; i++) {
                Thread.sleep(25);
            }
        }
        // Idling the main looper after the calls have ended delivers the replies they posted now,
        // instead of during the next test's steps.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Butter Knife's click debounce is static and let go by a post on the main looper, which an
        // earlier test that ended right after a click took with it.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * What the arouter-register plugin injects into LogisticsCenter.loadRouterMap on a device; then
     * the step ARouter.init takes after loading the map (finding the interceptor service), which found
     * no map when the Application started.
     */
    public static void registerRoutes() throws Exception {
        // LogisticsCenter.register is reached by reflection. Each name is first loaded with
        // Class.forName and skipped when the class is absent, because a module may have generated
        // no such class.
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        for (String name : ROUTE_CLASSES) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException absent) {
                continue;
            }
            register.invoke(null, name);
        }
        // Reached by reflection as well, and run only after every route class is in, so it finds
        // the interceptor service among them.
        Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
        afterInit.setAccessible(true);
        afterInit.invoke(null);
    }

    /** Android's part of bindService for the app's own services: the service is created and its binder handed to the caller. */
    @SafeVarargs
    public static void serveBindings(Class<? extends Service>... services) {
        // For each service class, the service is built and created, and onBind runs once here. Its
        // binder is then registered for an Intent naming that class, so a later bindService with
        // an equal intent receives it.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : services) {
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** The screen's class and the texts it shows, one per line. */
    public static String describe(Activity activity) {
        // Starts with the simple class name and appends the texts in view-tree order as
        // collectTexts walks the decor view, each on its own line indented by two spaces.
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        if (activity.isFinishing()) {
            out.append(" (finishing)");
        }
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The first TextView under view (itself included) that shows exactly this text, or null. */
    public static View withText(View view, String text) {
        // contentEquals compares the shown CharSequence, which may carry spans, by its characters
        // alone. The search is depth-first, so the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The QR or bar code that a scanner reads off the image view, its picture drawn at the view's
     * laid-out size, or null when none can be read.
     */
    public static String readCode(ImageView view) {
        // The drawable must be a BitmapDrawable, and the view must already be laid out, because it
        // is read at the view's size. The bitmap is resampled by nearest neighbour: for a 100-px
        // bitmap in a 300-px view, x = 150 reads bitmap column 150*100/300 = 50.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = view.getWidth();
        int height = view.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = shown.getPixel(x * shown.getWidth() / width, y * shown.getHeight() / height);
            }
        }
        try {
            // HybridBinarizer turns the ARGB pixels into black and white, and MultiFormatReader
            // tries every format it knows. The NotFoundException it throws when it finds no code
            // becomes null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children, so texts under a
        // GONE or INVISIBLE parent never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so blank labels add no lines.
            if (text != null && text.length() > 0) {
                out.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
