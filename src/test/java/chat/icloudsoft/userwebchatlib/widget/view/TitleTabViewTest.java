/*
 * Checks that a TitleTabView given its titles before it is attached still splits its width evenly
 * once laid out. Four titles and a part count of 4 are set, the view becomes the activity content,
 * and draining the main looper runs the pending layout pass.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleTabViewTest {

    /** Titles set during screen setup, before layout, split the page into the given parts. */
    @Test
    public void titlesSetBeforeLayoutShareThePageWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleTabView tabs = new TitleTabView(activity);
        tabs.setTitles(new String[]{"图片", "文档", "其他", "安装包"}, 4);
        activity.setContentView(tabs);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup row = (ViewGroup) tabs.getChildAt(0);
        // With four parts, a 1080 px wide view expects 270 px cells, using integer division.
        assertEquals(tabs.getWidth() / 4, row.getChildAt(0).getWidth());
    }
}
