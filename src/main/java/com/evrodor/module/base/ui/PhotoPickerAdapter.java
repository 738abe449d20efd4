/*
 * Backs a photo-selection grid in which items holds the chosen PhotoItems and one trailing add
 * cell appears while fewer than maxCount photos are held. All cell clicks go to this adapter's
 * onClick, which tells them apart by view id. The add cell asks the listener for the remaining
 * count, a photo opens PhotoPreviewActivity at its index, and the delete button removes its photo.
 * Each mutating method refreshes the list and, except for a silent setItems, reports the current
 * paths through onSelectionChanged. loadFromPaths rebuilds items from a comma-separated string and
 * drops paths that the media store query finds no row for.
 */
package com.evrodor.module.base.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoPickerAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, PhotoItem> implements View.OnClickListener {

    /**
     * Type 0 is the trailing add cell and type 1 a photo cell, as chosen in getItemViewType.
     */
    private final int VIEW_TYPE_ADD = 0;
    private final int VIEW_TYPE_PHOTO = 1;

    public interface PhotoPickerListener {
        void onPhotosRequested(int needRemainCount);

        void onSelectionChanged(List<String> paths);

        void onAddPhotoClicked();
    }

    private int maxCount;
    private PhotoPickerListener listener;
    private Context context;

    /**
     * @param maxCount 最多几张图片
     */
    public PhotoPickerAdapter(Context context, int maxCount) {
        super(null);
        this.context = context;
        this.maxCount = maxCount;
    }

    public void setListener(PhotoPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: maxCount 9 with 3 photos gives 4 cells, the last being the add cell; 9 or more
        // photos give exactly 9 cells with no add cell.
        int count = getPhotoCount();
        if (count < maxCount) {
            return count + 1;
        } else {
            return maxCount;
        }
    }

    private int getPhotoCount() {
        // A null items list counts as zero photos.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_ADD: {
                View childView = inflate(R.layout.sd, parent);
                holder = new ItemViewHolder(childView);
                // Only this inner view of the add cell gets the click listener, and onClick
                // matches its id in the first branch.
                childView.findViewById(R.id.ag).setOnClickListener(this);
                break;
            }
            case VIEW_TYPE_PHOTO: {
                View photoView = inflate(R.layout.se, parent);
                holder = new PhotoViewHolder(photoView);
                PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
                // The delete button and the image share this adapter as their listener. The
                // PhotoItem they act on comes from the tags set in onBindViewHolder.
                photoHolder.deleteButton.setOnClickListener(this);
                photoHolder.imageView.setOnClickListener(this);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            PhotoItem photoBean = getItem(position);
            if (photoBean != null) {
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                // The delete button's plain tag and the image's R.id.kl tag both hold the bound
                // PhotoItem, which onClick reads back to know which photo was tapped.
                photoViewHolder.deleteButton.setTag(photoBean);
                photoViewHolder.imageView.setTag(R.id.kl, photoBean);
                // A path that is a URL is loaded by address; any other path is loaded as a local
                // file.
                if (WebNavigator.isUrl(photoBean.path)) {
                    photoViewHolder.imageView.setImageUri(photoBean.path);
                } else {
                    photoViewHolder.imageView.setImageUri(new File(photoBean.path));
                }
            }
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        RemoteImageView imageView;

        View deleteButton;

        PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(com.umeng.R.id.image);
            deleteButton = itemView.findViewById(R.id.l7);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Photo cells fill positions 0 to count-1. The one position after them, which exists only
        // below maxCount, is the add cell.
        if (position < getPhotoCount()) {
            return VIEW_TYPE_PHOTO;
        }
        return VIEW_TYPE_ADD;
    }

    public void loadFromPaths(String paths) {
        // A null string leaves the current items as they are. An empty string splits to one empty
        // part, which is skipped, so it clears the items.
        if (paths == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<PhotoItem> photoItems = new ArrayList<>();
        // Example: "a.jpg,,b.jpg" splits into three parts; the empty middle one is skipped, so at
        // most two queries run.
        String[] pathArray = paths.split(",");
        for (String path : pathArray) {
            if (StringUtils.isEmpty(path)) {
                continue;
            }
            Cursor cursor = null;
            try {
                // Looks the path up by the media store's DATA column. If the query throws, the
                // error is only printed and the path is still added below.
                cursor = resolver.query(
                        uri,
                        null,
                        MediaStore.Images.ImageColumns.DATA + "=?",
                        new String[]{path}, null
                );
                // Only paths that the media store knows nothing about are skipped
                if (!cursor.moveToFirst()) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the cursor on every way out of the try, including the
                // continue above.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            PhotoItem pickedPhoto = new PhotoItem();
            pickedPhoto.path = path;
            photoItems.add(pickedPhoto);
        }

        // Silent: the adapter refreshes, but onSelectionChanged is not called.
        setItems(photoItems, true);
    }

    public void appendItems(List<PhotoItem> list) {
        // Unlike loadFromPaths, this always reports the new path list to the listener.
        getItems().addAll(list);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(getSelectedPaths());
        }
    }

    public void setItems(List<PhotoItem> items, boolean isSilent) {
        // Replaces the whole list; a null argument leaves it empty.
        getItems().clear();
        if (items != null) {
            getItems().addAll(items);
        }
        notifyDataSetChanged();
        if (!isSilent && listener != null) {
            listener.onSelectionChanged(getSelectedPaths());
        }
    }

    public void removeItemsByPath(ArrayList<String> deletePaths) {

        if (deletePaths != null && deletePaths.size() > 0) {
            // Each path is checked against every item, so all photos with an equal path are
            // removed, not only the first.
            for (String item : deletePaths) {
                List<PhotoItem> lists = getItems();
                if (lists != null && lists.size() > 0) {
                    Iterator<PhotoItem> iterator = lists.iterator();
                    while (iterator.hasNext()) {
                        PhotoItem next = iterator.next();
                        if (next.path.equals(item)) {
                            iterator.remove();
                        }
                    }
                }
            }
            // The refresh and the report happen whenever deletePaths is non-empty, even if nothing
            // matched.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelectionChanged(getSelectedPaths());
            }
        }
    }

    public void removeItem(PhotoItem item) {
        // indexOf matches by equals, so an item not in the list changes nothing and reports
        // nothing.
        int location = getItems().indexOf(item);

        if (location != -1) {
            getItems().remove(location);
            // Notifies only the removed position instead of the whole data set.
            notifyItemRemoved(location);
            if (listener != null) {
                listener.onSelectionChanged(getSelectedPaths());
            }
        }

    }

    public List<String> getSelectedPaths() {
        List<PhotoItem> items = getItems();
        List<String> paths = new ArrayList<>();
        // Builds a new list in display order, so callers can change it without touching items.
        for (int i = 0; i < items.size(); i++) {
            paths.add(items.get(i).path);
        }
        return paths;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ag) {
            // Example: maxCount 9 with 4 photos asks the listener for 5 more; at 9 photos a toast
            // is shown instead.
            int photoCount = getPhotoCount();
            if (photoCount >= maxCount) {
                ToastUtils.showToast("最多选择" + maxCount + "张照片");
            } else {
                if (listener != null) {
                    listener.onPhotosRequested(maxCount - photoCount);
                }
            }
        } else if (id == com.umeng.R.id.image) {
            PhotoItem photo = (PhotoItem) v.getTag(R.id.kl);
            ArrayList<String> paths = new ArrayList<>();
            for (PhotoItem photoItem : items) {
                paths.add(photoItem.path);
            }
            int current = items.indexOf(photo);
            // Opens the preview on all current paths, starting at the tapped photo's index. The
            // view's context has to be an Activity for this cast.
            PhotoPreviewActivity.startPreview((Activity) v.getContext(), paths, null, current, true, -1);
        } else if (id == R.id.l7) {
            // The listener's onAddPhotoClicked runs first; the photo read from the button's tag is
            // removed afterwards.
            if (listener != null) {
                listener.onAddPhotoClicked();
            }
            PhotoItem photoBean = (PhotoItem) v.getTag();
            removeItem(photoBean);
        }
    }
}
