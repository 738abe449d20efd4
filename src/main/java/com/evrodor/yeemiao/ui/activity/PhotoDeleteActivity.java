/*
 * Previews a list of image file paths in a swipeable pager, lets the user delete the current
 * picture, and hands the deleted paths back to the caller. launchForDeletePhoto starts it for a
 * result with REQUEST_CODE. The picture list and start index come from the intent, while
 * deleteList is kept across recreation through the saved state. Deleting removes the path from the
 * adapter's list and moves it to deleteList; the pager is then rebuilt and the counter redrawn.
 * The back key, the left title button, a tap on a photo and deleting the last picture all go
 * through onBackPressed, which returns deleteList under DELETED_PIC_LIST with RESULT_OK.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoDeleteActivity extends ActionBarActivity {
    public static final String PIC_LIST = "pic_list";
    public static final String PIC_CURRENT_INDEX = "pic_current_index";
    public static final String DELETED_PIC_LIST = "deleted_pic_list";
    public static final int REQUEST_CODE = 12345;

    private static final String ISLOCKED_ARG = "isLocked";
    private ViewPager mViewPager;
    private SamplePagerAdapter pagerAdapter;

    private TextView mPercent;

    /**
     * Zero-based index of the page shown, used only for the counter.
     */
    private int current;

    /**
     * Paths removed so far, in deletion order. The list is returned to the caller and saved with
     * the instance state.
     */
    private ArrayList<String> deleteList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            ArrayList<String> savedDeleted = savedInstanceState.getStringArrayList(DELETED_PIC_LIST);
            // A restored list replaces the empty one only when the bundle holds it.
            if (savedDeleted != null) {
                deleteList = savedDeleted;
            }
        }
        List<String> piclist = getIntent().getStringArrayListExtra(PIC_LIST);
        current = getIntent().getIntExtra(PIC_CURRENT_INDEX, 0);
        // With no pictures the activity closes before any layout is set, so the views stay null
        // and no result is set beyond the platform default.
        if (piclist == null || piclist.size() == 0) {
            finish();
        } else {
            setContentView(R.layout.activity_photo_preview);
            initTitleBar();
            mPercent = (TextView) findViewById(R.id.tv_desc);
            mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
            // The adapter keeps the intent's list object itself, so deletions edit that list.
            pagerAdapter = new SamplePagerAdapter(piclist);
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.addOnPageChangeListener(onPager);
            mViewPager.setCurrentItem(current);
            // Restores the pager's locked flag saved in onSaveInstanceState.
            if (savedInstanceState != null) {
                boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
                ((HackyViewPager) mViewPager).setLocked(isLocked);
            }
            updatePercent();
        }
    }

    private void initTitleBar() {
        setTitle("预览");
        addButton(new ActionBarHost.ButtonConfig(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mViewPager.getCurrentItem();
                // remove(index) returns the removed path, which is appended to deleteList. For
                // example, deleting page 1 of [a, b, c] leaves [a, c] and adds b.
                deleteList.add(pagerAdapter.getList().remove(index));
                // Together with getItemPosition returning POSITION_NONE, this makes the pager drop
                // and rebuild every page, so positions match the shortened list.
                pagerAdapter.notifyDataSetChanged();
                updatePercent();
                if (pagerAdapter.getList().size() == 0) {
                    onBackPressed();
                }
            }
        }));
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private ViewPager.OnPageChangeListener onPager = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            current = position;
            updatePercent();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    protected void updatePercent() {
        // Shows the one-based position over the count, for example "2/5" for current 1 with five
        // pictures.
        mPercent.setText(String.format("%1$d/%2$d", (current + 1), pagerAdapter.getCount()));
    }

    private boolean isViewPagerActive() {
        // False when onCreate finished early, because the pager is then never looked up.
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        // Saved even when empty, so a recreated activity still reports earlier deletions.
        outState.putStringArrayList(DELETED_PIC_LIST, deleteList);
        super.onSaveInstanceState(outState);
    }

    public class SamplePagerAdapter extends PagerAdapter {

        private List<String> photoList;

        public SamplePagerAdapter(List<String> list) {
            this.photoList = list;
        }

        public List<String> getList() {
            return photoList;
        }

        @Override
        public int getCount() {
            return photoList != null ? photoList.size() : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoView, loaded by Glide from the path as a local File and
            // filling the container.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.enable();
            Glide.with(PhotoDeleteActivity.this).load(new File(photoList.get(position))).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the photo goes through onBackPressed, so deletions made so far
                    // are reported.
                    onBackPressed();
                }
            });

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view doubles as the key object returned by instantiateItem, hence the
            // direct cast here and the identity check in isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as stale, so no page keeps showing a path
            // that has shifted to another index.
            return POSITION_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(DELETED_PIC_LIST, deleteList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Needs an Activity so that the result reaches that activity's onActivityResult with
     * REQUEST_CODE; displayPhotoIndex picks the first page shown.
     */
    public static void launchForDeletePhoto(Activity context, ArrayList<String> photoList, int displayPhotoIndex) {
        Intent intent = new Intent(context, PhotoDeleteActivity.class);
        intent.putStringArrayListExtra(PIC_LIST, photoList);
        intent.putExtra(PIC_CURRENT_INDEX, displayPhotoIndex);
        context.startActivityForResult(intent, REQUEST_CODE);
    }
}
