package com.evrodor.yeemiao.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The older widgets' own rules, through the real views. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 10, 0);
    }

    @Test
    public void rulerValueFollowsTheDragInSmallStepsWithinItsRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        RulerView ruler = new RulerView(activity);
        parent.addView(ruler);
        ruler.setStartValue(40);
        ruler.setEndValue(120);
        ruler.setPartitionValue(1);
        ruler.setSmallPartitionCount(10);
        ruler.setPartitionWidthInDP(100);
        List<String> told = new ArrayList<>();
        ruler.setValueChangeListener((value, isTouched) -> told.add(Math.round(value * 10) / 10f + "/" + isTouched));
        float tick = 100 * activity.getResources().getDisplayMetrics().density / 10;

        ruler.setOriginValue(50);
        assertEquals("50.0/false", told.get(0));
        // dragging left by two and a half ticks moves two small steps up
        ruler.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        ruler.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 - 2.5f * tick));
        assertEquals(50.2f, ruler.getCurrentValue(), 0.001f);
        assertEquals("50.2/true", told.get(1));
        // the half tick left over counts in the next move
        ruler.onTouchEvent(touch(MotionEvent.ACTION_UP, 200 - 3f * tick));
        assertEquals(50.3f, ruler.getCurrentValue(), 0.001f);
        // a drag past the start stops at the start value; values set in code are clamped too
        ruler.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        ruler.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 * tick));
        assertEquals(40f, ruler.getCurrentValue(), 0.001f);
        ruler.setCurrentValue(500);
        assertEquals(120f, ruler.getCurrentValue(), 0.001f);
        assertEquals(4, told.size());
    }

    @Test
    public void searchInputShowsClearOnlyForTextAndSearchesTheTrimmedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchInput input = new SearchInput(activity);
        View clear = input.findViewById(R.id.clear_text);
        List<String> changed = new ArrayList<>();
        List<String> searched = new ArrayList<>();
        input.setOnTextChangedListener(changed::add);
        input.setOnSearchListener(searched::add);

        input.getInput().setText("   ");
        assertEquals(View.INVISIBLE, clear.getVisibility());
        input.getInput().setText(" 乙肝 ");
        assertEquals(View.VISIBLE, clear.getVisibility());
        input.findViewById(R.id.search_btn).performClick();
        assertEquals("乙肝", searched.get(0));
        clear.performClick();
        assertEquals("", input.getInput().getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        assertEquals("", changed.get(changed.size() - 1));
        assertTrue(changed.contains("乙肝"));
    }
}
