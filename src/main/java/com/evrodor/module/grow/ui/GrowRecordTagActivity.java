/*
 * Builds its grid in code. onCreate loads a flat list of maps from GrowTagData. The span lookup
 * and the adapter both call isHeader on the same position, so headers take a full row while tags
 * each fill one of four columns. A tag cell shows an image and a text; tapping it returns both
 * values from the same map as the activity result and closes the page.
 */
package com.evrodor.module.grow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.grow.widget.GrowTagData;

import java.util.List;
import java.util.Map;

/**
 * Picks the tag of a growth moment from GrowTagData's grid (category headers and tags). The chosen
 * tag goes back to the caller as "tag_text" and "tag_img".
 */
public class GrowRecordTagActivity extends ActionBarActivity {

    private static final int SPAN_COUNT = 4;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_TAG = 2;

    /**
     * Each map is one grid cell, in display order; key 2 holds the shown text and key 3 the value
     * passed to RemoteImageView.showUrl.
     */
    private List<Map<Integer, String>> tags;

    public static void startForResult(Activity activity, long childId, int requestCode) {
        Intent intent = new Intent(activity, GrowRecordTagActivity.class);
        intent.putExtra("childId", childId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加标签");
        tags = GrowTagData.getTagList();
        RecyclerView recyclerView = new RecyclerView(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header spans all four columns, so it always starts a new row and the tags
                // under it start at the first column.
                return isHeader(position) ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new TagAdapter());
        setContentView(recyclerView);
    }

    /** Key 1 holds "true" for a category header and "false" for a tag. */
    private boolean isHeader(int position) {
        // Any other value at key 1, or no value, counts as a tag.
        return "true".equals(tags.get(position).get(1));
    }

    private void onTagClick(Map<Integer, String> tag) {
        Intent data = new Intent();
        data.putExtra("tag_text", tag.get(2));
        data.putExtra("tag_img", tag.get(3));
        // Only tag cells get a click listener, so a header is never returned.
        setResult(RESULT_OK, data);
        finish();
    }

    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? TYPE_HEADER : TYPE_TAG;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 8 dp in pixels: on a screen with density 2 this is 16 px, and the 40 dp icon below
            // becomes 80 px.
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            if (viewType == TYPE_HEADER) {
                TextView header = new TextView(parent.getContext());
                header.setPadding(padding, padding, padding, padding);
                // A header is a bare TextView; onBindViewHolder tells it apart from a tag cell by
                // its class.
                return new RecyclerView.ViewHolder(header) {
                };
            }
            android.widget.LinearLayout item = new android.widget.LinearLayout(parent.getContext());
            item.setOrientation(android.widget.LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(padding, padding, padding, padding);
            int iconSize = (int) (40 * parent.getResources().getDisplayMetrics().density);
            // Child order matters: onBindViewHolder reads the image at index 0 and the text at
            // index 1.
            item.addView(new RemoteImageView(parent.getContext()), new android.widget.LinearLayout.LayoutParams(iconSize, iconSize));
            item.addView(new TextView(parent.getContext()));
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Map<Integer, String> tag = tags.get(position);
            if (holder.itemView instanceof TextView) {
                ((TextView) holder.itemView).setText(tag.get(2));
                return;
            }
            ViewGroup item = (ViewGroup) holder.itemView;
            ((RemoteImageView) item.getChildAt(0)).showUrl(tag.get(3), 0);
            ((TextView) item.getChildAt(1)).setText(tag.get(2));
            // The listener is set again on every bind, because a recycled cell must return the map
            // of its current position.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(tag);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }
    }
}
