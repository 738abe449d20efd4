/*
 * Full-screen pager that shows image paths or URLs, one per page, with an "n/total" label that
 * follows the selected page. launch packs the list, start index and a delete flag into the intent,
 * and onCreate reads them back and binds the list to SamplePagerAdapter. In delete mode a
 * title-bar button removes the current path from the shared list and records it. Leaving through
 * onBackPressed then returns the removed paths to the caller. The pager's lock state survives
 * recreation through the saved-instance bundle.
 */
package com.evrodor.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rey.material.widget.ProgressView;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.activity.ActionBarActivity;
import com.evrodor.yeemiao.util.StatusBarUtils;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class PhotoPreviewActivity extends ActionBarActivity {

    /**
     * Request code used only in delete mode; the caller's onActivityResult then reads the removed
     * paths under LIST_DELETED.
     */
    public static final int REQUEST_CODE_DELETE = 12345;
    public static final String LIST_DELETED = "list_deleted";
    private static final String ISLOCKED_ARG = "isLocked";
    private static final String PIC_LIST = "pic_list";
    private static final String PIC_INDEX = "pic_index";
    private static final String PIC_DELETEDABLE = "pic_deleteable";
    private ViewPager viewPager;
    private TextView percentView;

    /**
     * Index of the page on screen; it starts at the launch index, is changed by onPager and drives
     * the label.
     */
    private int current;
    private List<String> picList;
    private boolean deleteable = false;
    private SamplePagerAdapter adapter;
    /**
     * Paths removed in delete mode, in deletion order; returned even when nothing was deleted.
     */
    private ArrayList<String> deleteList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to a null list, index 0 and a read-only preview.
        picList = getIntent().getStringArrayListExtra(PIC_LIST);
        current = getIntent().getIntExtra(PIC_INDEX, 0);
        deleteable = getIntent().getBooleanExtra(PIC_DELETEDABLE, false);
        setContentView(R.layout.activity_photo_preview);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
        if (!deleteable) {
            mActionBarHost.hideTitleBar();
        } else {
            initDeleteTitleBar();
        }
        percentView = (TextView)findViewById(R.id.tv_desc);
        // The layout's pager is a HackyViewPager; this cast and the later ones depend on that.
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);

        // Now we get to setup our adapter
        adapter = new SamplePagerAdapter(picList);
        // The adapter keeps this same picList object, so a deletion through adapter.photoList also
        // shrinks picList.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(current);
        viewPager.addOnPageChangeListener(onPager);

        // Restores the lock flag written by onSaveInstanceState; a fresh launch has no bundle and
        // skips this.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }

        // Example: launched at index 2 with five paths, the label reads "3/5".
        updatePercent();
    }

    /**
     * Delete mode only: sets the title, a right-hand delete button, and a left button that leaves
     * the same way as the back key.
     */
    private void initDeleteTitleBar(){
        setTitle("预览");
        addRightButton(new ActionBarHost.RightButton(getString(R.string.delete), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the page on screen from the shared list and keeps its path for the
                // result; notifyDataSetChanged then rebuilds the pages because getItemPosition
                // reports every page as gone.
                int index = viewPager.getCurrentItem();
                deleteList.add(adapter.photoList.remove(index));
                adapter.notifyDataSetChanged();
                // Deleting the last image closes the screen and returns the full deleteList.
                if (adapter.getCount() == 0) {
                    PhotoPreviewActivity.this.onBackPressed();
                }
            }
        }));
        setLeftButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoPreviewActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Shows the 1-based page number over the current list size, or over 0 when no list was passed.
     */
    protected void updatePercent() {
        percentView.setText(
                String.format("%1$d/%2$d",
                        (current + 1),
                        picList != null ? picList.size() : 0));
    }

    @Override
    public void onBackPressed() {
        // Only delete mode sets a result; a read-only preview finishes without one, matching
        // launch, which used startActivity in that case.
        if (deleteable) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(LIST_DELETED, deleteList);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * True only when the pager exists and is a HackyViewPager, the one case whose lock state can
     * be saved.
     */
    private boolean isViewPagerActive() {
        return (viewPager != null && viewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) viewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps current and the label in step with swipes; the scroll callbacks do nothing.
     */
    private ViewPager.OnPageChangeListener onPager = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            PhotoPreviewActivity.this.current = index;
            updatePercent();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    /**
     * Pager adapter over image locations: it inflates a fresh page for each position and loads the
     * image into it asynchronously.
     */
    public class SamplePagerAdapter extends PagerAdapter {

        /**
         * Same list object as the activity's picList, not a copy.
         */
        private List<String> photoList;

        public SamplePagerAdapter(List<String> list){
            this.photoList = list;
        }

        @Override
        public int getCount() {
            return photoList != null ? photoList.size() : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so it can be added to the container below; the view
            // itself is the page key compared in isViewFromObject and removed in destroyItem.
            View v = LayoutInflater.from(PhotoPreviewActivity.this).inflate(R.layout.item_preview_photo, container, false);

            final PhotoView photoView = (PhotoView) v.findViewById(R.id.photo_view);
            photoView.enable();

            //加载图片
            final ProgressView progress = (ProgressView) v.findViewById(R.id.loading_progressbar);
            final View errorView = v.findViewById(R.id.error_view);

            container.addView(v);
            String imageUrl = photoList.get(position);

            // Anything not starting with "http", which also covers "https", is read as a local
            // file path; everything else goes to Glide as a URL string.
            if (!imageUrl.startsWith("http")) { //本地图片
                // Both branches skip the memory cache, scale the image to fit, and switch among
                // the spinner, error and image views in the same way.
                Glide.with(PhotoPreviewActivity.this)
                        .load(new File(imageUrl))
                        .skipMemoryCache(true)
                        .fitCenter()
                        .into(new SimpleTarget<GlideDrawable>() {
                            // While loading only the spinner shows; the image view stays
                            // INVISIBLE, so it keeps its layout space.
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                errorView.setVisibility(View.GONE);
                                progress.setVisibility(View.VISIBLE);
                                photoView.setVisibility(View.INVISIBLE);
                            }

                            // On failure the error view replaces the spinner and no image is
                            // shown.
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                progress.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                photoView.setVisibility(View.INVISIBLE);
                            }

                            // On success the drawable goes straight onto the PhotoView, and the
                            // spinner and error view are hidden.
                            @Override
                            public void onResourceReady(GlideDrawable resource,
                                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                                progress.setVisibility(View.GONE);
                                errorView.setVisibility(View.GONE);
                                photoView.setVisibility(View.VISIBLE);
                                photoView.setImageDrawable(resource);
                            }
                        });
            } else {
                Glide.with(PhotoPreviewActivity.this)
                        .load(imageUrl)
                        .skipMemoryCache(true)
                        .fitCenter()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                errorView.setVisibility(View.GONE);
                                progress.setVisibility(View.VISIBLE);
                                photoView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                progress.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                photoView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onResourceReady(GlideDrawable resource,
                                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                                progress.setVisibility(View.GONE);
                                errorView.setVisibility(View.GONE);
                                photoView.setVisibility(View.VISIBLE);
                                photoView.setImageDrawable(resource);
                            }
                        });
            }

            photoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the image closes the preview via onBackPressed, so deletions made
                    // so far are returned as a result.
                    PhotoPreviewActivity.this.onBackPressed();
                }
            });



            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
            // pages, so a deleted path's page does not stay on screen.
            return POSITION_NONE;
        }
    }

    /**
     * 打开图片预览，列表为空时不打开
     */
    public static void launch(Activity context, ArrayList<String> list, int defaultSelect, boolean deleteable) {
        // A null or empty list opens nothing, so a preview started here has at least one entry.
        if (list == null || list.size() == 0) {
            return;
        }

        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra(PIC_INDEX, defaultSelect);
        intent.putStringArrayListExtra(PIC_LIST, list);
        intent.putExtra(PIC_DELETEDABLE, deleteable);
        // Only delete mode waits for a result, under REQUEST_CODE_DELETE, so the calling Activity
        // receives the removed paths.
        if (deleteable) {
            context.startActivityForResult(intent, REQUEST_CODE_DELETE);
        } else {
            context.startActivity(intent);
        }
    }

    public static void launch(Activity context, ArrayList<String> list, int defaultSelect) {
        launch(context, list, defaultSelect, false);
    }

    /**
     * Copies the array into a list and opens it read-only; a null or empty array opens nothing.
     */
    public static void launch(Activity context, String[] arr, int defaultSelect) {
        if (arr == null || arr.length == 0) {
            return;
        }

        ArrayList<String> list = new ArrayList<String>(arr.length);
        for (int i = 0; arr != null && i < arr.length; i++) {
            list.add(arr[i]);
        }
        launch(context, list, defaultSelect, false);
    }

    /**
     * Wraps one path in a one-element list and opens it read-only at index 0.
     */
    public static void launch(Activity context, String img) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(img);
        launch(context, list, 0, false);
    }



}
