/*
 * Tests the paging rules of SimpleListAdapter and LazyListView with a page size of 2. loadMore and
 * refresh ask the pager listener for a page, and setData delivers it. A full page lets paging go
 * on and a short one ends it. The last test checks that replacing a list's adapter does not make
 * the old adapter ask for more.
 */
package com.evrodor.common.widget.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterPagingTest {

    static class TextAdapter extends SimpleListAdapter<RecyclerView.ViewHolder, String> {
        /**
         * Every page number passed to the pager listener, in order.
         */
        final List<Integer> requestedPages = new ArrayList<>();

        TextAdapter() {
            // Two rows per page, so a two-row reply counts as full and a one-row reply as short.
            setPageSize(2);
            setPagerListener((loadType, page, pageSize) -> requestedPages.add(page));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            // Rows need a height for the list to lay them out, and the footer's position depends
            // on that height.
            row.setMinimumHeight(100);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void fullPageAsksForTheNextAndShortPageEndsPaging() {
        TextAdapter adapter = new TextAdapter();

        adapter.loadMore();
        // A full page of 2 rows, so the next loadMore asks for page 2.
        adapter.setData(Arrays.asList("a", "b"));
        adapter.loadMore();
        // One row is less than the page size, so it is appended after a and b and paging ends.
        adapter.setData(Arrays.asList("c"));

        assertEquals(Arrays.asList(1, 2), adapter.requestedPages);
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getItems());
        assertTrue(adapter.isNoMore());
    }

    @Test
    public void refreshStartsAgainFromPageOneAndReplacesTheRows() {
        TextAdapter adapter = new TextAdapter();
        adapter.loadMore();
        adapter.setData(Arrays.asList("a", "b"));

        // Refresh asks for page 1 again, and its reply replaces the old rows rather than adding to
        // them; no-more stays false after a full page.
        adapter.refresh();
        adapter.setData(Arrays.asList("x", "y"));

        assertEquals(Arrays.asList(1, 1), adapter.requestedPages);
        assertEquals(Arrays.asList("x", "y"), adapter.getItems());
        assertFalse(adapter.isNoMore());
    }

    @Test
    public void replacedAdapterAsksForNoPageWhenTheNewListShowsItsFooter() {
        LazyListView list = new LazyListView(RuntimeEnvironment.getApplication());
        TextAdapter first = new TextAdapter();
        list.setAdapter(first);
        first.setData(Arrays.asList("a", "b"));
        // the footer shows under the two rows: page 2 is asked for and comes
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Delivers the requested page 2 while first is still the list's adapter.
        first.setData(Arrays.asList("c", "d"));

        // After the swap only the new adapter is attached, and the assertion checks that this
        // second layout adds nothing to the first adapter's requests.
        list.setAdapter(new TextAdapter());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(Arrays.asList(2), first.requestedPages);
    }
}
