/*
 * Drives PhotoGridAdapter the way a RecyclerView would: it creates and binds a holder for each
 * photo position, then clicks the check views. With a maximum of 2 in multi mode, a third pick is
 * refused. Unchecking a photo frees a slot for another. getSelectedPhotos keeps selection order.
 */
package com.evrodor.module.base.photopicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoGridAdapterTest {

    private static PhotoItem photo(String path) {
        PhotoItem item = new PhotoItem();
        item.path = path;
        return item;
    }

    @Test
    public void selectionStopsAtMaxCountAndTappingASelectedPhotoFreesASlot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        List<PhotoItem> photos = new ArrayList<>();
        photos.add(photo("/sdcard/DCIM/a.jpg"));
        photos.add(photo("/sdcard/DCIM/b.jpg"));
        photos.add(photo("/sdcard/DCIM/c.jpg"));
        // The second argument, 2, is the most photos that can be selected.
        PhotoGridAdapter adapter = new PhotoGridAdapter(photos, 2, PickModes.MODE_MULTI);

        // Position 0 is the camera tile, so the photos sit at 1 to 3.
        PhotoGridAdapter.PhotoViewHolder[] holders = new PhotoGridAdapter.PhotoViewHolder[4];
        for (int position = 1; position <= 3; position++) {
            // Each holder is created for the view type of its position and then bound to that
            // position, as the adapter expects.
            holders[position] = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holders[position], position);
        }

        holders[1].checkView.performClick();
        holders[2].checkView.performClick();
        holders[3].checkView.performClick();
        // The third click is refused: the count stays 2 and the list holds a then b.
        assertEquals(2, adapter.getSelectedCount());
        assertEquals("/sdcard/DCIM/a.jpg", adapter.getSelectedPhotos().get(0).path);
        assertEquals("/sdcard/DCIM/b.jpg", adapter.getSelectedPhotos().get(1).path);

        holders[1].checkView.performClick();
        holders[3].checkView.performClick();
        // Unchecking a drops it, so b moves to index 0, and c, checked next, is appended at index
        // 1.
        assertEquals(2, adapter.getSelectedCount());
        assertEquals("/sdcard/DCIM/c.jpg", adapter.getSelectedPhotos().get(1).path);
    }
}
