package com.evrodor.module.health.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.evrodor.module.base.model.vo.Content;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The feed's video card shows the bound video's title, with a badge for a verified video. */
@RunWith(RobolectricTestRunner.class)
public class VideoItemWidgetTest {

    /** A verified video without a title: the card shows an empty title. */
    @Test
    public void verifiedVideoWithoutTitleShowsNoTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoItemWidget widget = new VideoItemWidget(activity, null);
        Content video = new Content();
        video.authenticationStatus = 20;
        video.contentUrl = "https://example.com/video/1";

        widget.bind(0, video);

        assertEquals("", ((TextView) widget.findViewById(R.id.am3)).getText().toString());
    }
}
