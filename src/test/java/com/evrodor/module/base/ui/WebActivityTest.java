package com.evrodor.module.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheUrlItsIntentCarriesWithTheXdmHeader() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, "https://www.example.com/page?id=7");

        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        MWebView webView = activity.findViewById(R.id.ap8);

        assertEquals("https://www.example.com/page?id=7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("android", shadowOf(webView).getLastAdditionalHttpHeaders().get("xdm"));
    }
}
