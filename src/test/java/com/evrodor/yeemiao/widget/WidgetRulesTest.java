/*
 * Unit-tests the app's custom widgets under Robolectric by creating each one in a plain Activity
 * and driving it directly. The tests send synthetic MotionEvents from touch and touchAt and make
 * explicit measure and layout calls with MeasureSpecs. They idle the main looper for layout passes
 * and animations, and draw into a RecordingCanvas that turns draw calls into strings. Listener
 * callbacks are gathered into lists, and the tests assert on their order and content. The helpers
 * months() and vaccine() build adapter and data fixtures shared by several tests.
 */
package com.evrodor.yeemiao.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.db.DBSymptom;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.IndexScroller;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;
import com.evrodor.yeemiao.widget.list.LazyloadListAdapter;
import com.evrodor.yeemiao.widget.list.ListViewForScrollView;
import com.evrodor.yeemiao.widget.text.CircleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older widgets' own rules, through the real views. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Gives the down time and the event time both as now, fixes y at 10 and uses no meta state.
     * The ruler tests only need x to vary.
     */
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
        // A range of 40 to 120 with partitions of 1, each split into 10 small steps. One step is
        // 0.1, and a partition is drawn 100 dp wide.
        ruler.setStartValue(40);
        ruler.setEndValue(120);
        ruler.setPartitionValue(1);
        ruler.setSmallPartitionCount(10);
        ruler.setPartitionWidthInDP(100);
        List<String> told = new ArrayList<>();
        // Each report is logged as the value rounded to one decimal, plus whether a touch caused
        // it.
        ruler.setValueChangeListener((value, isTouched) -> told.add(Math.round(value * 10) / 10f + "/" + isTouched));
        // Pixel width of one small step: 100 dp times density, over 10. For example, 10 px at
        // density 1 or 30 px at density 3.
        float tick = 100 * activity.getResources().getDisplayMetrics().density / 10;

        // Setting the origin reports once, with isTouched false.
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
        // Dragging right by 200 ticks would take 20.0 off 50.3, giving 30.3. That is below the
        // start, so the value stops at 40.
        ruler.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 * tick));
        assertEquals(40f, ruler.getCurrentValue(), 0.001f);
        // 500 lies past the end, so the value is held at 120.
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

        // Whitespace alone keeps the clear button hidden.
        input.getInput().setText("   ");
        assertEquals(View.INVISIBLE, clear.getVisibility());
        input.getInput().setText(" 乙肝 ");
        assertEquals(View.VISIBLE, clear.getVisibility());
        input.findViewById(R.id.search_btn).performClick();
        // The search receives the text with its spaces trimmed.
        assertEquals("乙肝", searched.get(0));
        clear.performClick();
        assertEquals("", input.getInput().getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        // Clearing ends the change reports with an empty string.
        assertEquals("", changed.get(changed.size() - 1));
        // The change listener also received the trimmed form of the typed text.
        assertTrue(changed.contains("乙肝"));
    }

    /**
     * As touch(), but with a chosen y, for widgets that hit-test in two dimensions.
     */
    private static MotionEvent touchAt(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Taps the time table at x, y and lets its selection animation end. */
    private static void tapCell(SimpleTimeTable table, float x, float y) {
        table.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, x, y));
        table.onTouchEvent(touchAt(MotionEvent.ACTION_UP, x, y));
        // 400 ms covers the 300 ms selection animation, so the table has reported by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Enabled month cells "0月", "1月", …; a selected cell's position goes into selected. */
    private static SimpleTimeTable.TimeTabelAdapter months(int count, List<Integer> selected) {
        return new SimpleTimeTable.TimeTabelAdapter() {
            @Override public String getTime(int position) { return position + "月"; }
            @Override public String getLabel(int position) { return null; }
            @Override public boolean isEnable(int position) { return true; }
            @Override public int getCount() { return count; }
            @Override public void selected(int position) { selected.add(position); }
        };
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * The size 0 is ignored under UNSPECIFIED and only marks that there is no bound.
     */
    private static final int UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /** Records what a widget draws: "circle x,y,r #colour", "text s x", "line x0,y0,x1,y1". */
    private static class RecordingCanvas extends Canvas {
        final List<String> drawn = new ArrayList<>();
        /**
         * Only circles record a colour, so colours[i] belongs to the i-th circle, not to drawn[i].
         */
        final List<Integer> colours = new ArrayList<>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            drawn.add("circle " + Math.round(cx) + "," + Math.round(cy) + "," + Math.round(radius));
            colours.add(paint.getColor());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add("text " + text + " " + Math.round(x));
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            drawn.add("line " + Math.round(startX) + "," + Math.round(startY) + "," + Math.round(stopX) + "," + Math.round(stopY));
        }
    }

    @Test
    public void timeTableTakesTapsOnEnabledCellsAndReportsTheSelectionWhenItsAnimationEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleTimeTable table = new SimpleTimeTable(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(table, new FrameLayout.LayoutParams(700, 200));
        // Held in an array so the adapter reads the current count each time the table asks. This
        // lets the test change the count between measures.
        final int[] count = {7};
        List<Integer> selected = new ArrayList<>();
        table.setAdapter(new SimpleTimeTable.TimeTabelAdapter() {
            @Override public String getTime(int position) { return position + "月"; }
            @Override public String getLabel(int position) { return null; }
            // Item 3 is the only disabled cell.
            @Override public boolean isEnable(int position) { return position != 3; }
            @Override public int getCount() { return count[0]; }
            @Override public void selected(int position) { selected.add(position); }
        });
        // the wanted size: a row of 7 square cells; one more item makes a second row of the same side
        table.measure(UNSPECIFIED, UNSPECIFIED);
        int width = table.getMeasuredWidth();
        int oneRow = table.getMeasuredHeight();
        count[0] = 8;
        // Bounds of 5000 are large enough not to cut the wanted size.
        table.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        assertEquals(width, table.getMeasuredWidth());
        // The second row adds one cell side, width / 7.
        assertEquals(width / 7, table.getMeasuredHeight() - oneRow);
        // An exact width and an at-most height override the wanted size.
        table.measure(exactly(30), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST));
        assertEquals(30, table.getMeasuredWidth());
        assertEquals(10, table.getMeasuredHeight());

        // 10 items in 7 columns of 100 px: two rows of 100 px
        count[0] = 10;
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out at the frame's 700 px, which gives 7 columns of 100 px.
        assertEquals(700, table.getWidth());
        // x 350 in row 0 is column 3, item 3, which is disabled, so the DOWN is refused.
        assertFalse("a disabled cell", table.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 350, 50)));
        // x 550 in row 1 is column 5, item 12, beyond the 10 items.
        assertFalse("past the last item", table.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 550, 150)));
        // a tap that ends on another cell selects nothing
        assertTrue(table.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 150, 150)));
        table.onTouchEvent(touchAt(MotionEvent.ACTION_UP, 250, 150));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(selected.isEmpty());
        // cell 8 (second row): the selection is told once the 300 ms grow-in ends
        table.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 150, 150));
        // The UP at 160,160 is still inside item 8's cell.
        table.onTouchEvent(touchAt(MotionEvent.ACTION_UP, 160, 160));
        // Nothing is reported before the animation has run.
        assertTrue(selected.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After 400 ms, the selection of item 8 is reported once.
        assertEquals(Arrays.asList(8), selected);
        // tapping the selected cell again tells it again at once
        table.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 150, 150));
        table.onTouchEvent(touchAt(MotionEvent.ACTION_UP, 150, 150));
        assertEquals(Arrays.asList(8, 8), selected);
    }

    @Test
    public void timeTableWithFiveColumnsStartsTheSecondRowAtTheSixthItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stt_maxCol attribute set to 5 limits the table to five columns.
        SimpleTimeTable table = new SimpleTimeTable(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.stt_maxCol, "5").build());
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(table, new FrameLayout.LayoutParams(700, 200));
        List<Integer> selected = new ArrayList<>();
        table.setAdapter(months(10, selected));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // 10 items in 5 columns of 140 px: the first cell of the second row is item 5
        tapCell(table, 70, 150);
        assertEquals(Arrays.asList(5), selected);
    }

    @Test
    public void timeTableWithLeftPaddingFitsItsSevenColumnsRightOfThePadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleTimeTable table = new SimpleTimeTable(activity);
        // 140 px of left padding leaves 560 px, which is 7 columns of 80 px.
        table.setPadding(140, 0, 0, 0);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(table, new FrameLayout.LayoutParams(700, 200));
        List<Integer> selected = new ArrayList<>();
        table.setAdapter(months(7, selected));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // 7 columns of 80 px right of the 140 px padding: the last cell's middle is at 660
        tapCell(table, 660, 100);
        assertEquals(Arrays.asList(6), selected);
    }

    @Test
    public void timeTableGivenTwoRowsAfterItsLayoutSplitsItsHeightInTwo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleTimeTable table = new SimpleTimeTable(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(table, new FrameLayout.LayoutParams(700, 200));
        activity.setContentView(frame);
        // The first layout pass happens with no adapter.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> selected = new ArrayList<>();
        // Items are set after layout, and the next idle lets the table lay out again for two rows.
        table.setAdapter(months(14, selected));
        shadowOf(Looper.getMainLooper()).idle();
        // 14 items in 7 columns: two rows of 100 px, the second starting at item 7
        tapCell(table, 50, 150);
        assertEquals(Arrays.asList(7), selected);
    }

    @Test
    public void symptomListStylesButtonsInTurnsOfFourAndHandsTheTappedSymptom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SymptomHorizontalList list = new SymptomHorizontalList(activity);
        List<DBSymptom> symptoms = new ArrayList<>();
        for (String name : new String[]{"发热", "腹泻", "咳嗽", "其他", "皮疹"}) {
            DBSymptom symptom = new DBSymptom();
            symptom.setName(name);
            symptoms.add(symptom);
        }
        // Five names, so the fifth button shows the colour cycle wrapping round.
        list.setSymptomList(symptoms);
        // The list's first child is the row holding one button per symptom.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals(5, row.getChildCount());
        Button fifth = (Button) row.getChildAt(4);
        assertEquals("皮疹", fifth.getText().toString());
        // setSymptomList stores each symptom's position in the symptom itself.
        assertEquals(4, symptoms.get(4).getIndex());
        // the fifth takes the first one's colours again
        assertEquals(((Button) row.getChildAt(0)).getCurrentTextColor(), fifth.getCurrentTextColor());
        // The second button uses the symptom_2 colour.
        assertEquals(activity.getResources().getColor(R.color.symptom_2), ((Button) row.getChildAt(1)).getCurrentTextColor());
        // a listener set after the list still gets the tapped symptom
        List<DBSymptom> tapped = new ArrayList<>();
        list.setItemClickListener(tapped::add);
        // The third button carries 咳嗽.
        row.getChildAt(2).performClick();
        assertEquals("咳嗽", tapped.get(0).getName());
        // an empty list keeps the buttons shown
        list.setSymptomList(new ArrayList<>());
        assertEquals(5, ((ViewGroup) list.getChildAt(0)).getChildCount());
    }

    /**
     * Every fixture is dose 2 of 3, which shows as 第2剂/共3剂.
     */
    private static DBVaccine vaccine(String name, int recommend, int clsType) {
        DBVaccine vaccine = new DBVaccine();
        vaccine.setVccName(name);
        vaccine.setIsRecommend(recommend);
        vaccine.setClsType(clsType);
        vaccine.setIdx(2);
        vaccine.setIdxNum(3);
        return vaccine;
    }

    @Test
    public void vaccineListShowsTheRecommendedOnesElseAllWithTheirDoseAndFreeMark() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VaccineHorizontalList list = new VaccineHorizontalList(activity);
        List<View> clicked = new ArrayList<>();
        list.setOnClickListener(clicked::add);

        // Only 百白破 and 卡介苗 are recommended. The free mark appears on the second card, 卡介苗 with
        // clsType 1, and not on 百白破 with clsType 2.
        list.setVaccineList(Arrays.asList(vaccine("乙肝疫苗", 0, 1), vaccine("百白破", 1, 2), vaccine("卡介苗", 1, 1)));
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("two recommended cards and the arrow", 3, row.getChildCount());
        View first = row.getChildAt(0);
        assertEquals("百白破", ((TextView) first.findViewById(R.id.vaccine_name)).getText().toString());
        assertEquals("第2剂/共3剂", ((TextView) first.findViewById(R.id.vaccine_num)).getText().toString());
        assertFalse("免费".equals(((RoundRectTextView) first.findViewById(R.id.payment_mark)).getText().toString()));
        assertEquals("免费", ((RoundRectTextView) row.getChildAt(1).findViewById(R.id.payment_mark)).getText().toString());
        // A click on the row goes to the listener set on the list.
        row.performClick();
        assertEquals(1, clicked.size());

        // with none recommended, all are shown; an empty list keeps what is shown
        list.setVaccineList(Arrays.asList(vaccine("乙肝疫苗", 0, 1), vaccine("百白破", 0, 2)));
        // Two vaccines plus the arrow again make three children.
        assertEquals(3, ((ViewGroup) list.getChildAt(0)).getChildCount());
        list.setVaccineList(new ArrayList<>());
        assertEquals(3, ((ViewGroup) list.getChildAt(0)).getChildCount());
    }

    @Test
    public void softKeyboardLayoutTellsOpenAndCloseOnlyForAQuarterScreenChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoftKeyboardLayout layout = new SoftKeyboardLayout(activity);
        List<String> told = new ArrayList<>();
        layout.setOnSoftKeyboardListener(new SoftKeyboardLayout.OnSoftKeyboardListener() {
            @Override public void onSoftKeyboardOpen() { told.add("open"); }
            @Override public void onSoftKeyboardClose() { told.add("close"); }
        });
        // A quarter of the display height. full is exactly four quarters, so full minus quarter is
        // an exact quarter drop.
        int quarter = activity.getWindowManager().getDefaultDisplay().getHeight() / 4;
        int full = 4 * quarter;

        // The first layout sets the reference height.
        layout.layout(0, 0, 100, full);
        // Shrinking by one pixel less than a quarter reports nothing.
        layout.layout(0, 0, 100, full - quarter + 1);
        assertTrue("less than a quarter is no keyboard", told.isEmpty());
        layout.layout(0, 0, 100, full);
        // Shrinking by exactly a quarter reports open.
        layout.layout(0, 0, 100, full - quarter);
        assertEquals(Arrays.asList("open"), told);
        assertTrue(layout.isSoftInputOpen());
        // Growing back by exactly a quarter does not report close; growing must exceed a quarter.
        layout.layout(0, 0, 100, full);
        assertEquals("growing by just a quarter is not closing", 1, told.size());
        // Shrinking again reports open a second time, even though the keyboard already counts as
        // open.
        layout.layout(0, 0, 100, full - quarter);
        // Growing by a quarter plus one pixel reports close.
        layout.layout(0, 0, 100, full + 1);
        assertEquals(Arrays.asList("open", "open", "close"), told);
        assertFalse(layout.isSoftInputOpen());
    }

    @Test
    public void autoFitImageTakesItsHeightFromTheBitmapsShape() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoFitHeightImageView image = new AutoFitHeightImageView(activity);
        // A 2:1 bitmap.
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        image.measure(exactly(300), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(300, image.getMeasuredWidth());
        // 300 wide at 2:1 gives 150 high.
        assertEquals(150, image.getMeasuredHeight());
        // a null bitmap keeps the shape
        image.setImageBitmap(null);
        // 90 wide at the same 2:1 shape gives 45.
        image.measure(exactly(90), UNSPECIFIED);
        assertEquals(45, image.getMeasuredHeight());
    }

    @Test
    public void contentTextCutsTheTextToItsLinesOnceItsWidthIsKnown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentTextView view = new ContentTextView(activity);
        // 2000 characters, far more than two lines hold.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            longText.append("abcde");
        }
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setData(longText.toString());
        // Before layout the width is unknown, so nothing is shown yet.
        assertEquals("", view.getText().toString());
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = view.getText().toString();
        // The cut text ends with "...", and its kept part is the start of the original.
        assertTrue(shown, shown.endsWith("..."));
        assertTrue(shown.length() < longText.length());
        assertTrue(longText.toString().startsWith(shown.substring(0, shown.length() - 3)));
        // The shown text measures no wider than two lines of 200 px.
        assertTrue(view.getPaint().measureText(shown) <= 2 * 200);
        // once measured, a short text is shown whole at once
        view.setData("abc");
        assertEquals("abc", view.getText().toString());
    }

    @Test
    public void customViewPagerTakesNoSwipesWhenScrollingIsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomViewPager pager = new CustomViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Measured and laid out at 400 px so the pager can take touches.
        pager.measure(exactly(400), exactly(400));
        pager.layout(0, 0, 400, 400);
        // With scrolling on, a DOWN is taken.
        assertTrue(pager.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 300, 100)));
        pager.setEnableScroll(false);
        // With scrolling off, the pager neither handles nor intercepts touches.
        assertFalse(pager.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 300, 100)));
        assertFalse(pager.onInterceptTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 300, 100)));
        // Changing page in code still works while swipes are off.
        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void listForScrollViewMeasuresAllItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListViewForScrollView list = new ListViewForScrollView(activity);
        // No divider, so the height comes only from the rows.
        list.setDividerHeight(0);
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return 5; }
            @Override public Object getItem(int position) { return position; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return row;
            }
        });
        // inside a ScrollView the list gets no height bound, and still measures all five rows
        list.measure(exactly(300), UNSPECIFIED);
        // Five rows of 50 px each, 250 in all.
        assertEquals(250, list.getMeasuredHeight());
    }

    @Test
    public void lazyListLoadsOnceWhenScrolledToTheBottomOfALongList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LazyLoadListView list = new LazyLoadListView(activity);
        LazyloadListAdapter<String> adapter = new LazyloadListAdapter<String>(activity, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new TextView(parent.getContext());
            }
        };
        // 15 rows, more than fit on one screen in the scroll calls below.
        for (int i = 0; i < 15; i++) {
            adapter.add("row" + i);
        }
        List<String> loads = new ArrayList<>();
        adapter.setOnLazyPagerListener(new LazyloadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                loads.add(page + "/" + pageSize);
            }
        });
        View footer = list.findViewById(R.id.lazy_list_foot_title);
        // Visibility is set on the footer's parent, not on the title itself.
        View footerRoot = (View) footer.getParent();

        // the first scroll landing at the bottom of a longer list loads the next page, once
        list.onScroll(list, 11, 5, 16);
        // The load is reported as page 1 with page size 20.
        assertEquals(Arrays.asList("1/20"), loads);
        assertEquals(View.VISIBLE, footerRoot.getVisibility());
        assertEquals(activity.getString(R.string.lazy_refreshing), ((TextView) footer).getText().toString());
        // The same bottom scroll while loading asks for nothing more.
        list.onScroll(list, 11, 5, 16);
        assertEquals(1, loads.size());
        // a failed load shows the error hint
        list.setLoadResultUI(false);
        assertEquals(activity.getString(R.string.lazy_refresh_fail), ((TextView) footer).getText().toString());
        // once the whole list fits on one screen, the bottom loads nothing and the footer hides
        list.onScroll(list, 5, 5, 16);
        list.onScroll(list, 0, 16, 16);
        assertEquals(1, loads.size());
        assertEquals(View.GONE, footerRoot.getVisibility());
    }

    @Test
    public void circleTextFitsTheCircleToTheShorterSideAndCrossesItOnlyWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleTextView view = new CircleTextView(activity);
        view.setText("12");
        // At 100 by 80 the circle's radius is half the shorter side, 40, and it is centred at
        // 50,40.
        view.measure(exactly(100), exactly(80));
        view.layout(0, 0, 100, 80);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals("circle 50,40,40", canvas.drawn.get(0));
        // The text is drawn at the centre x, 50.
        assertEquals("text 12 50", canvas.drawn.get(1));
        // Without a decoration, only the circle and the text are drawn.
        assertEquals(2, canvas.drawn.size());

        view.setTextDecoration(CircleTextView.OBLIQUELINE);
        canvas = new RecordingCanvas();
        // The line is the third thing drawn. Moving 28.3 each way from the centre 50,40 gives 21.7
        // to 78.3 across and 11.7 to 68.3 down, which round to 22, 78, 12 and 68.
        view.draw(canvas);
        // from the circle's 45 degree point to the opposite one: 40 * sin 45 = 28.3
        assertEquals("line 22,12,78,68", canvas.drawn.get(2));
    }

    @Test
    public void indicatorDotsSpreadAboutTheCentreWithTheLevelsDotHighlighted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float density = activity.getResources().getDisplayMetrics().density;
        // For three dots, the intrinsic size is 30 by 6 dp.
        IndicatorDrawable dots = new IndicatorDrawable(activity, 3);
        assertEquals((int) Math.ceil(30 * density), dots.getIntrinsicWidth());
        assertEquals((int) Math.ceil(6 * density), dots.getIntrinsicHeight());
        // Bounds of 200 by 40 put the dot strip's centre at x 100 and the dots at y 20.
        dots.setBounds(0, 0, 200, 40);
        dots.setLevel(1);
        RecordingCanvas canvas = new RecordingCanvas();
        dots.draw(canvas);
        assertEquals(3, canvas.drawn.size());
        int r = Math.round(3 * density);
        // The first dot's centre is the strip's left edge, 100 minus 15 dp, plus its 3 dp radius.
        assertEquals("circle " + Math.round(100 - 15 * density + 3 * density) + ",20," + r, canvas.drawn.get(0));
        // The middle dot sits on the centre.
        assertEquals("circle 100,20," + r, canvas.drawn.get(1));
        int yellow = activity.getResources().getColor(R.color.yellow);
        // Level 1 picks the second dot, the only yellow one.
        assertEquals(yellow, (int) canvas.colours.get(1));
        assertFalse(yellow == canvas.colours.get(0));
        assertFalse(yellow == canvas.colours.get(2));
    }

    /**
     * 40 rows in 4 sections of 10, labelled A to D. asked logs every section the scroller looks
     * up.
     */
    private static class Sections extends BaseAdapter implements IndexScroller.SectionIndexer {
        final List<Integer> asked = new ArrayList<>();
        @Override public int getCount() { return 40; }
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) { return position; }
        @Override public View getView(int position, View convertView, ViewGroup parent) { return new TextView(parent.getContext()); }
        @Override public int getPositionForSection(int sectionIndex) { asked.add(sectionIndex); return sectionIndex * 10; }
        @Override public int getSectionForPosition(int position) { return position / 10; }
        @Override public String getSectionIndexLabel(int position) { return "ABCD".substring(position, position + 1); }
        @Override public String getSectionHighlightLabel(int position) { return getSectionIndexLabel(position); }
        @Override public int count() { return 4; }
    }

    @Test
    public void indexBarMapsAPressStartedOnItToItsSections() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float d = activity.getResources().getDisplayMetrics().density;
        ListView list = new ListView(activity);
        Sections sections = new Sections();
        list.setAdapter(sections);
        IndexScroller scroller = new IndexScroller(activity, list);
        // a bar 30 dp wide on the right; its labels fill 80 dp from the top to 100 dp from the bottom:
        // with a height of 580 dp, four sections of 100 dp from 80 dp down
        scroller.onSizeChanged(Math.round(300 * d), Math.round(580 * d), 0, 0);

        // x 100 dp lies left of the bar, which covers 270 to 300 dp. The press is refused, and no
        // section is looked up.
        assertFalse("a press left of the bar", scroller.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 100 * d, 290 * d)));
        assertTrue(sections.asked.isEmpty());
        // y 290 dp lies in 280 to 380 dp, the third section, index 2.
        assertTrue(scroller.onTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 280 * d, 290 * d)));
        // a move off the bar is taken but selects nothing
        assertTrue(scroller.onTouchEvent(touchAt(MotionEvent.ACTION_MOVE, 100 * d, 400 * d)));
        // above the labels is the first section, below them the last
        scroller.onTouchEvent(touchAt(MotionEvent.ACTION_MOVE, 290 * d, 60 * d));
        // 60 dp is above the labels' start at 80 dp, and 500 dp is below their end at 480 dp.
        scroller.onTouchEvent(touchAt(MotionEvent.ACTION_MOVE, 290 * d, 500 * d));
        assertEquals(Arrays.asList(2, 0, 3), sections.asked);
        // The release ends the press and is not taken.
        assertFalse(scroller.onTouchEvent(touchAt(MotionEvent.ACTION_UP, 290 * d, 500 * d)));
        assertFalse("moves after the release are not the bar's", scroller.onTouchEvent(touchAt(MotionEvent.ACTION_MOVE, 290 * d, 300 * d)));
        assertEquals(3, sections.asked.size());
    }

    @Test
    public void pullListReportsTheDampedPullAndAFullPullOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullScorllListView list = new PullScorllListView(activity);
        // The release at 51 below, past this 50, reports status 2. The short pull of 11 reports no
        // such status.
        list.setMaximumPullScroll(50);
        List<String> told = new ArrayList<>();
        list.setOnPullHeaderSizeListener((status, size) -> told.add(status + ":" + size));

        list.dispatchTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 10, 100));
        // a finger move of 35 px pulls 20, one of 70 px pulls 41 more
        list.dispatchTouchEvent(touchAt(MotionEvent.ACTION_MOVE, 10, 135));
        list.dispatchTouchEvent(touchAt(MotionEvent.ACTION_MOVE, 10, 205));
        // moving back up lowers the pull, never below the start
        list.dispatchTouchEvent(touchAt(MotionEvent.ACTION_MOVE, 10, 188));
        assertEquals(Arrays.asList("1:20", "1:61", "1:51"), told);
        // The release is consumed and reports status 2 with the same size.
        assertTrue(list.dispatchTouchEvent(touchAt(MotionEvent.ACTION_UP, 10, 188)));
        assertEquals("2:51", told.get(3));

        // a short pull is no full pull; nor is a drag with pulling off
        told.clear();
        list.dispatchTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 10, 100));
        list.dispatchTouchEvent(touchAt(MotionEvent.ACTION_MOVE, 10, 120));
        list.dispatchTouchEvent(touchAt(MotionEvent.ACTION_UP, 10, 120));
        assertEquals(Arrays.asList("1:11"), told);
        PullScorllListView off = new PullScorllListView(activity);
        // With pulling off, the drag reports nothing, so told keeps only its one earlier entry.
        off.setPullEnable(false);
        off.setOnPullHeaderSizeListener((status, size) -> told.add(status + ":" + size));
        off.dispatchTouchEvent(touchAt(MotionEvent.ACTION_DOWN, 10, 100));
        off.dispatchTouchEvent(touchAt(MotionEvent.ACTION_MOVE, 10, 300));
        assertEquals(1, told.size());
    }

    @Test
    public void scrollListReportsItsScrolledShareAndTheFirstItemInView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScorllListView list = new ScorllListView(activity);
        for (int i = 0; i < 10; i++) {
            // Ten rows of 100 px each, 1000 px in all.
            list.addItemView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        }
        List<Float> shares = new ArrayList<>();
        List<String> scrolls = new ArrayList<>();
        list.setOnScorllChangeListener(new ScorllListView.OnScorllChangeListener() {
            @Override public void onScroll(ScorllListView view, int first, int visible, int total) { scrolls.add(first + "/" + total); }
            @Override public void onChangeXPrecent(float percent) { shares.add(percent); }
        });
        // 1000 px of rows in 400 px: 600 px to scroll
        list.measure(exactly(300), exactly(400));
        list.layout(0, 0, 300, 400);
        // 300 of the 600 scrollable px is a share of 0.5. The first row in view is row 3, whose
        // top is at 300.
        list.scrollTo(0, 300);
        assertEquals(0.5f, shares.get(shares.size() - 1), 0.001f);
        assertEquals("3/10", scrolls.get(scrolls.size() - 1));
        // rows that fit without scrolling give no share
        ScorllListView shortList = new ScorllListView(activity);
        shortList.addItemView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        List<Float> none = new ArrayList<>();
        shortList.setOnScorllChangeListener(new ScorllListView.OnScorllChangeListener() {
            @Override public void onScroll(ScorllListView view, int first, int visible, int total) { }
            @Override public void onChangeXPrecent(float percent) { none.add(percent); }
        });
        shortList.measure(exactly(300), exactly(400));
        shortList.layout(0, 0, 300, 400);
        // One 100 px row fits in 400 px, so there is no scroll range and no share is reported.
        assertTrue(none.isEmpty());
    }
}
