/*
 * Drives YMJSInterface.callNativeParmFunc with a code, a JSON argument and a JavaScript callback
 * name, then drains the main looper and checks the effect. The close code finishes the activity
 * that hosts the web view. An unknown code is answered by evaluating the callback in the web view
 * with a 404 JSON message.
 */
package com.evrodor.module.base.widget.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YMJSInterfaceTest {

    @Test
    public void closeCodeIsDispatchedToTheCloseHandlerWhichFinishesThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MWebView webView = new MWebView(activity);
        YMJSInterface bridge = new YMJSInterface(webView);

        assertTrue(bridge.callNativeParmFunc("00020", "{}", "onClosed"));
        // The handler's effect is run on the main looper, so the looper is drained before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownCodeAnswersTheJsCallbackWith404() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MWebView webView = new MWebView(activity);
        activity.setContentView(webView);
        YMJSInterface bridge = new YMJSInterface(webView);

        assertTrue(bridge.callNativeParmFunc("99999", "{}", "onAnswer"));
        shadowOf(Looper.getMainLooper()).idle();

        // The answer wraps the callback name as javascript:onAnswer(...), with the JSON escaped
        // into one quoted string argument.
        assertEquals("javascript:onAnswer(\"{\\\"code\\\":404,\\\"msg\\\":\\\"not found method\\\"}\");",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
