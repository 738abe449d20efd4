/*
 * Verifies that BaseRecyclerAdapter keeps its row list and its RecyclerView notifications in step.
 * StringAdapter registers an observer at construction that logs each notification as text. The
 * tests then compare both the final list and the exact sequence of change, insert and remove
 * events.
 */
package com.evrodor.common.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    static class StringAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, String> {
        final List<String> events = new ArrayList<>();

        StringAdapter(List<String> items) {
            super(items);
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    events.add("changed");
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    events.add("inserted " + positionStart + "+" + itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    events.add("removed " + positionStart + "+" + itemCount);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass. The adapter is never
            // attached to a RecyclerView here, so no holder is created or bound.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void rowsFollowTheListThroughSetAppendInsertAndRemove() {
        // A null list is treated as an empty one rather than failing.
        StringAdapter adapter = new StringAdapter(null);
        assertEquals(0, adapter.getItemCount());

        adapter.setItems(Arrays.asList("a", "b"));
        adapter.addItems(Arrays.asList("c", "d"));
        assertEquals(4, adapter.addItem("e"));
        adapter.insertItem(0, "z");
        adapter.removeItem(2);

        assertEquals(Arrays.asList("z", "a", "c", "d", "e"), adapter.getItems());
        assertEquals(5, adapter.getItemCount());
        assertEquals("c", adapter.getItem(2));
        // Trace: setItems sends a full change; c and d appended after two rows insert at 2; e
        // lands at 4, which addItem also returns. z at 0 shifts every row, and removing position 2
        // then drops b, leaving z, a, c, d, e.
        assertEquals(Arrays.asList("changed", "inserted 2+2", "inserted 4+1", "inserted 0+1", "removed 2+1"),
                adapter.events);

        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void givenListIsTheAdapterListAndEmptyAppendChangesNothing() {
        List<String> list = new ArrayList<>(Arrays.asList("x"));
        StringAdapter adapter = new StringAdapter(list);
        // The adapter holds the caller's list itself, so adding y outside shows up in the count.
        // Appending an empty list sends no notification at all.
        list.add("y");
        adapter.addItems(new ArrayList<String>());
        assertEquals(2, adapter.getItemCount());
        assertEquals(0, adapter.events.size());
    }
}
