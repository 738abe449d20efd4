/*
 * Shows a photo grid with a camera tile at position 0 followed by the photos, and keeps the user's
 * multi-selection. Adapter positions are one ahead of data indexes; getPhoto, getItemCount and
 * getItemViewType all account for that shift. Tapping a check mark adds or removes the photo in
 * the selected list, capped at maxCount, and redraws the mark. Tapping a picture or the camera
 * tile is forwarded to the PhotoSelectionListener. Click listeners are attached once per holder in
 * onCreateViewHolder and find their photo through view tags set in onBindViewHolder.
 */
package com.evrodor.module.base.photopicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseRecyclerAdapter<PhotoGridAdapter.PhotoViewHolder, PhotoItem> {

    private PhotoSelectionListener listener;

    /**
     * View type values; position 0 is the only TYPE_CAMERA position.
     */
    private final int TYPE_CAMERA = 0;
    private final int TYPE_PHOTO = 1;

    private final int maxCount;
    private final int mode;
    /**
     * Selected photos in the order they were ticked; contains and remove go through
     * PhotoItem.equals, which compares paths.
     */
    private final ArrayList<PhotoItem> selected = new ArrayList<>();

    PhotoGridAdapter(List<PhotoItem> data, int maxCount, int mode) {
        super(data);
        this.maxCount = maxCount;
        this.mode = mode;
    }

    void setListener(PhotoSelectionListener listener) {
        this.listener = listener;
    }

    int getSelectedCount() {
        return selected.size();
    }

    /**
     * Returns the adapter's own list, so callers see any later taps reflected in it.
     */
    ArrayList<PhotoItem> getSelectedPhotos() {
        return selected;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.l2, parent);
        PhotoViewHolder holder = new PhotoViewHolder(view);
        // Camera tiles get only the camera listener; their check view gets no listener and is
        // hidden on bind.
        if (TYPE_PHOTO == viewType) {
            holder.checkView.setOnClickListener(selectClickListener);
            holder.photoView.setOnClickListener(photoClickListener);
        } else {
            holder.photoView.setOnClickListener(cameraClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.photoView.setImageResource(R.drawable.ij);
            holder.checkView.setVisibility(View.INVISIBLE);
        } else {
            PhotoItem item = getPhoto(position);
            // In MODE_SINGLE the check mark is hidden, so a photo can only be chosen through its
            // picture tap.
            if (mode == PickModes.MODE_SINGLE) {
                holder.checkView.setVisibility(View.INVISIBLE);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
                if (selected.contains(item)) {
                    holder.checkView.setImageResource(R.drawable.qo);
                } else {
                    holder.checkView.setImageResource(R.drawable.qp);
                }
            }

            // The shared listeners find this row's photo through these tags; photoClickListener
            // reads the picture's tag under key R.id.kl.
            holder.checkView.setTag(item);
            holder.photoView.setTag(R.id.kl, item);
            holder.photoView.setImageUri(new File(item.path));
        }
    }

    // position 0 is the camera entry, so photos are shifted by one
    public PhotoItem getPhoto(int position) {
        // For example, position 1 maps to data index 0, while position 0 would map to -1, so pass
        // photo positions only.
        return super.getItem(position - 1);
    }

    @Override
    public PhotoItem getItem(int position) {
        // Keeps getItem on adapter positions, with the same shift as getPhoto.
        return getPhoto(position);
    }

    @Override
    public int getItemCount() {
        // One extra cell for the camera tile, so an empty photo list still shows one cell.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_CAMERA;
        }
        return TYPE_PHOTO;
    }

    private final View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoItem item = (PhotoItem) v.getTag(R.id.kl);
            if (listener != null) {
                listener.onPhotoClick(item);
            }
        }
    };

    private final View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The camera is refused once the selection is full, e.g. with maxCount 9 and 9 photos
            // selected only the limit toast appears.
            if (maxCount == selected.size()) {
                Toast.makeText(v.getContext(), "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
            } else {
                if (listener != null) {
                    listener.onCameraClick();
                }
            }
        }
    };

    private final View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoItem item = (PhotoItem) v.getTag();
            // A check view without a bound photo is ignored.
            if (item == null) {
                return;
            }
            // A selected photo can always be removed; a new one is added only while the selection
            // is below maxCount.
            if (selected.contains(item)) {
                selected.remove(item);
                ((ImageView) v).setImageResource(R.drawable.qp);

            } else {
                if (maxCount == selected.size()) {
                    Toast.makeText(v.getContext(), "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(item);
                    ((ImageView) v).setImageResource(R.drawable.qo);
                }
            }
            // The listener hears about every tap on a bound check mark, including one refused at
            // the limit, so the photo passed may not have changed state.
            if (listener != null) {
                listener.onSelectionChanged(item);
            }
        }
    };


    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        RemoteImageView photoView;
        ImageView checkView;

        PhotoViewHolder(View itemView) {
            super(itemView);

            photoView = (RemoteImageView) itemView.findViewById(R.id.uf);
            checkView = (ImageView) itemView.findViewById(R.id.hj);
        }
    }

    /**
     * Callbacks for grid taps; onSelectionChanged receives the photo whose check mark was tapped.
     */
    public interface PhotoSelectionListener {
        void onCameraClick();

        void onPhotoClick(PhotoItem photoItem);

        void onSelectionChanged(PhotoItem selectedPhoto);
    }
}
