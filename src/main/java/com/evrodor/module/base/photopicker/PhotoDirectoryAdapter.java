/*
 * Lists photo albums in a RecyclerView and reports the album a user taps. setItems puts a built-in
 * all-pictures entry at the head of the list, using the cover path given to the constructor and
 * the summed counts of the real albums. onBindViewHolder fills each row and stores its
 * PhotoDirectory as the row view's tag. The click listener attached in onCreateViewHolder reads
 * that tag back and passes it on, so a row must be bound before a tap on it can report anything.
 */
package com.evrodor.module.base.photopicker;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.List;

public class PhotoDirectoryAdapter extends BaseRecyclerAdapter<PhotoDirectoryAdapter.DirectoryViewHolder, PhotoDirectory> {

    /**
     * Optional; taps are dropped while it is null.
     */
    private OnDirectorySelectedListener listener;
    /**
     * Cover path for the all-pictures entry; when empty, that row shows the placeholder drawable
     * from onBindViewHolder.
     */
    private String allPhotosCover;

    PhotoDirectoryAdapter(List<PhotoDirectory> data, String allPhotosCover) {
        super(data);
        this.allPhotosCover = allPhotosCover;
    }

    void setListener(OnDirectorySelectedListener listener) {
        this.listener = listener;
    }

    // the first entry always stands for all pictures
    @Override
    public void setItems(List<PhotoDirectory> data) {
        // The list is cleared and rebuilt, so an earlier all-pictures entry or old albums never
        // pile up across calls.
        items.clear();
        PhotoDirectory allPhotos = new PhotoDirectory();
        allPhotos.path = allPhotosCover;
        allPhotos.name = "所有图片";
        items.add(allPhotos);
        if (data != null) {
            for (PhotoDirectory directory : data) {
                // Sums the album counts, e.g. albums of 3 and 5 photos give 8; with null data the
                // entry keeps count 0 and is the only item.
                allPhotos.count += directory.count;
            }
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.p3, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    PhotoDirectory photoDirectory = (PhotoDirectory) v.getTag();
                    listener.onPhotoDirSelected(photoDirectory);
                }
            }

        });
        DirectoryViewHolder viewHolder = new DirectoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        PhotoDirectory photoDirectory = items.get(position);
        holder.nameView.setText(photoDirectory.name);
        holder.countView.setVisibility(View.VISIBLE);
        // The count is shown with a grey unit suffix through Html.fromHtml, e.g. 8 followed by a
        // grey 张.
        holder.countView.setText(Html.fromHtml(photoDirectory.count + "<font color=\"#999999\">张</font>"));
        if (StringUtils.isEmpty(photoDirectory.path)) {
            holder.cover.setImageResource(R.drawable.kf);
        } else {
            holder.cover.setImageUri(new File(photoDirectory.path));
        }
        // This tag is what the click listener from onCreateViewHolder hands to onPhotoDirSelected.
        holder.itemView.setTag(photoDirectory);
    }

    static class DirectoryViewHolder extends RecyclerView.ViewHolder {
        RemoteImageView cover;
        TextView nameView;
        TextView countView;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            cover = (RemoteImageView) itemView.findViewById(R.id.lk);
            nameView = (TextView) itemView.findViewById(R.id.ll);
            countView = (TextView) itemView.findViewById(R.id.a3y);
        }
    }

    public interface OnDirectorySelectedListener {
        void onPhotoDirSelected(PhotoDirectory directory);
    }
}
