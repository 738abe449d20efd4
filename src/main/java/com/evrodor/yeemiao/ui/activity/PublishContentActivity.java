/*
 * Base screen for writing a text entry with attached images; subclasses validate and send it
 * through checkInputContent, editChanged and submit. The text box and two tips, words left and
 * images left, stay in step with an image grid whose adapter owns the chosen Photo list. Every
 * change to the text or the images reports the current text and paths to editChanged. The
 * action-bar button disables itself, validates, shows a loading dialog and calls start, which
 * uploads any images first and passes the returned keys to submit. Drafts restore text and images
 * through setDraft, and images are added by the picker and removed by delete buttons or a preview
 * result.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.evrodor.photopicker.Photo;
import com.evrodor.photopicker.PhotoPickActivity;
import com.evrodor.photopicker.PhotoPreviewActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.ImageUploader;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.GetQuestionDetailedResponse;
import com.evrodor.module.base.model.db.DBDraft;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.vo.QuesContentData;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.Tip;
import com.evrodor.yeemiao.widget.list.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PublishContentActivity extends PhotoPickActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question);
        // Views must be bound before the grid is used on the next line.
        ButterKnife.bind(this);
        imageGridView.setSelector(new ColorDrawable(0));
        // The adapter exists before handIntent runs, so subclass overrides of handIntent can call
        // setDraft or setImages, which write into it.
        mAdapter = new MyImageAdapter(this, new ArrayList<Photo>());
        imageGridView.setAdapter(mAdapter);

        handIntent();
        initUI();
        addEventListeners();
    }


    /**
     * Empty hook; subclasses override it to read the launching intent.
     */
    protected void handIntent(){
    }

    private void addEventListeners() {
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Runs after every edit, including text set through setText, so subclasses see the
                // text together with the current image paths.
                editChanged(content, getChooseImages());
                updateWordsTip();
            }
        });

        addRightButton(new ActionBarHost.RightButton("提交", new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The button is disabled before anything else so a second tap cannot start a
                // second submission; each early exit below re-enables it.
                setRepeatSubmit(v, false);

                String content = editView.getText().toString().trim();

                if (!checkInputContent(content)) {
                    setRepeatSubmit(v, true);
                    return;
                }

                // If a loading dialog is already showing, start is not called again and the button
                // is only restored.
                if (!isShowingLoadingDialog()) {
                    showLoadingDialog();
                    start(content, v);
                } else {
                    setRepeatSubmit(v, true);
                }
            }
        }));
    }


    //校验内容
    protected abstract boolean checkInputContent(String content);

    /**
     * Receives the current text and image paths after any change to either.
     */
    protected abstract void editChanged(String content, List<String> imgs);

    /**
     * imgs holds the keys returned by the image upload, or null when no images were chosen.
     */
    protected abstract void submit(String content, List<String> imgs, View v);

    /**
     * Read by initUI to build the length filter, so a change only affects the limit if made before
     * initUI runs.
     */
    public int MAX_WORDS = 800;//max input words

    protected void initUI() {
        //字数提示
        imgTipView.setText(getString(R.string.words_left2, 3));
        // Both tips start from an empty screen: three images left and MAX_WORDS characters left.
        editTipView.setText(getString(R.string.words_left, MAX_WORDS));
        // The LengthFilter blocks typing or pasting past MAX_WORDS, which keeps the words-left
        // count at zero or above.
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_WORDS)};
        editView.setFilters(filters);
    }

    public void showTip(int content) {
        tip.show(content);
    }

    private void updateWordsTip() {
        // For example, with 800 allowed and 120 characters typed, the tip shows 680.
        editTipView.setText(getString(R.string.words_left, (MAX_WORDS - editView.getText().length())));
    }

    @BindView(R.id.memory_content)
    EditText editView;

    /**
     * A null draft leaves the screen unchanged; otherwise both text and images are restored from
     * it.
     */
    protected void setDraft(DBDraft draft) {

        if (draft != null) {
            setText(draft.getContent());
            setImages(draft.getImgs());
        }

    }

    protected void setText(String text) {
        if (text != null) {
            editView.setText(text);
            // Places the cursor after the restored text.
            editView.setSelection(text.length());
            updateWordsTip();
        }
    }

    protected void setImages(String imgs) {
        if (imgs != null) {
            ContentResolver resolver = getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ArrayList<Photo> list = new ArrayList<>();
            // The stored image list is one comma-separated string of file paths; empty entries
            // between commas are skipped.
            String[] arr = imgs.split(",");
            for (int i = 0; i < arr.length; i++) {
                Cursor cursor = null;
                String img = arr[i];
                if (!StringUtils.isEmpty(img)) {
                    // a failed lookup still keeps the image; only a missing media entry drops it
                    boolean available = true;
                    try {
                        cursor = resolver.query(uri,
                                null,
                                MediaStore.Images.Media.DATA + "=?",
                                new String[]{img},
                                null);
                        // A path is kept when the MediaStore has a row whose DATA column equals
                        // it; a null cursor throws here and is then handled like a failed lookup.
                        available = cursor.moveToFirst();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (available) {
                        Photo p = new Photo();
                        p.imgPath = img;
                        list.add(p);
                    }
                }
            }
            // draft is true, so restoring does not call editChanged.
            setImages(list, true);
        }
    }


    @BindView(R.id.words_left)
    TextView editTipView;
    @BindView(R.id.words_phont)
    TextView imgTipView;


    /**
     * 显示选中的图片
     */
    protected void setImages(List<Photo> ps, boolean draft) {
        // Replaces the whole selection rather than appending to it.
        mAdapter.getDataSource().clear();
        if (ps != null) {
            mAdapter.getDataSource().addAll(ps);
        }
        // The tip shows how many of three images remain, for example 1 when two are selected.
        imgTipView.setText(getString(R.string.words_left2, 3 - mAdapter.getDataSource().size()));
        mAdapter.notifyDataSetChanged();
        // Restoring a draft skips editChanged; other callers report the new selection.
        if (!draft) {
            editChanged(editView.getText().toString(), getChooseImages());
        }
    }


    protected void delImages(ArrayList<String> ps) {
        // Null or empty input changes nothing and skips the callback.
        if (ps != null && ps.size() > 0) {
            for (String p : ps) {
                List<Photo> list = mAdapter.getDataSource();
                if (list != null && list.size() > 0) {
                    Iterator<Photo> photoIterator = list.iterator();
                    // Every photo with a matching path is removed, so duplicates of one path all
                    // go.
                    while (photoIterator.hasNext()) {
                        Photo pp = photoIterator.next();
                        if (pp.imgPath.equals(p)) {
                            photoIterator.remove();
                        }
                    }
                }
            }
            imgTipView.setText(getString(R.string.words_left2, 3 - mAdapter.getDataSource().size()));
            mAdapter.notifyDataSetChanged();
            editChanged(editView.getText().toString(), getChooseImages());
        }
    }


    protected void delImage(int i) {
        // i is the position stored on the delete button; it equals the list index because image
        // cells come before the add cell.
        mAdapter.getDataSource().remove(i);
        imgTipView.setText(getString(R.string.words_left2, 3 - mAdapter.getDataSource().size()));
        mAdapter.notifyDataSetChanged();
        editChanged(editView.getText().toString(), getChooseImages());
    }


    /**
     * 获取图片路径
     */
    public List<String> getChooseImages() {
        // Builds a new list of paths in grid order, so callers can keep or change it without
        // touching the adapter.
        List<Photo> list = mAdapter.getDataSource();
        List<String> arr = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            arr.add(list.get(i).imgPath);
        }
        return arr;
    }


    public void start(final String content, final View v) {

        final List<Photo> list = mAdapter.getDataSource();
        // With no images the upload is skipped and submit gets null instead of an empty list.
        if (list != null && list.size() > 0) {
            uploadImage(list, new ImageUploader.UploadListener() {
                @Override
                public void onSuccess(List<String> photoKeys, String imageDomain) {
                    // Keys from the uploader, not local paths, are what reach submit.
                    submit(content, photoKeys, v);
                }

                @Override
                public void onFailed(String failMsg) {
                    // On upload failure the button is re-enabled and the loading dialog is closed,
                    // so the user can try again.
                    setRepeatSubmit(v, true);
                    ToastMaster.shortToast("上传图片失败");
                    dismissLoadingDialog();
                }
            });
        } else {
            submit(content, null, v);
        }
    }


    private void uploadImage(final List<Photo> photos, ImageUploader.UploadListener listener) {
        // A new uploader is used for each submission and is given the local paths in grid order.
        ImageUploader uploader = new ImageUploader();
        List<String> pathList = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            pathList.add(photo.imgPath);
        }
        uploader.setImagePathList(pathList);
        uploader.setListener(listener);
        uploader.startUpload();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // returned from the photo preview with the deleted images
                case 12345: {
                    // The extra lists the paths removed in the preview, which delImages then drops
                    // from the grid.
                    ArrayList<String> deletedList = data.getStringArrayListExtra("list_deleted");
                    delImages(deletedList);
                    break;
                }
            }
        }

    }

    @Override
    protected void onPhotoPicked(List<Photo> photoList) {
        if (photoList != null && photoList.size() > 0) {
            // Picked photos are appended after the existing ones, and the grid is refreshed before
            // the tip and the callback.
            mAdapter.getDataSource().addAll(photoList);
            mAdapter.notifyDataSetChanged();
            imgTipView.setText(getString(R.string.words_left2, 3 - mAdapter.getDataSource().size()));
            editChanged(editView.getText().toString(), getChooseImages());
        }
    }

    @OnItemClick(R.id.image_selected_grid)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int len;
        if (mAdapter.getDataSource() == null) {
            len = 0;
        } else {
            len = mAdapter.getDataSource().size();
        }
        // The add cell is the last position only while fewer than three images are chosen; with
        // two images getCount is 3, so tapping position 2 asks pickPhoto for 3 - 2 = 1 more photo.
        if (position == mAdapter.getCount() - 1 && len < 3) {
            if (mAdapter.getCount() - 1 >= 3) {
                ToastMaster.shortToast("最多选择3张照片");
            } else {
                pickPhoto(3 - (mAdapter.getCount() - 1));
            }
        } else {
            // Any image cell opens the preview at its own index.
            onImageClick(position);
        }
    }


    @BindView(R.id.image_selected_grid)
    GridView imageGridView;

    /**
     * 图片列表适配器
     */
    private MyImageAdapter mAdapter;

    /**
     * data is the question id sent with the detail request; on success the detail screen opens
     * with the returned content.
     */
    protected void requestQuestionDetail(long data) {
        API.getQuestionDetail(this, data, null, new ResponseListener<GetQuestionDetailedResponse>() {
            @Override
            public void onSuccess(GetQuestionDetailedResponse response) {
                QuesContentData data = response.getData();
                QuestionDetailActivity.launch(PublishContentActivity.this, getString(R.string.ask_detailed), data, null, false);
            }

            @Override
            public void onError(HError error) {
                // Errors fall back to the listener's default handling.
                super.onError(error);
            }
        });
    }

    public class MyImageAdapter extends ListAdapter<Photo> {

        /**
         * View type ids; getViewTypeCount returns 2 to match them.
         */
        final int ITEM_ADD = 0;
        final int ITEM_IMAGE = 1;

        public MyImageAdapter(Activity context, List<Photo> list) {
            super(context);
            setDataSource(list);
        }

        @Override
        public Photo getItem(int position) {
            return (Photo) super.getItem(position);
        }

        @Override
        public int getCount() {
            // With no list the grid shows only the add cell.
            int count = 1;
            if (dataSource != null) {
                // There is one extra add cell while fewer than three images are chosen: 0 images
                // give 1 cell, 2 give 3, and 3 give 3 with no add cell.
                count = dataSource.size() >= 3 ? dataSource.size() : dataSource.size() + 1;
            }
            return count;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int type = getItemViewType(position);

            ItemImageViewHolder holder;
            switch (type) {
                case ITEM_ADD:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.question_add_btn_item, null);
                    }
                    break;
                case ITEM_IMAGE:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.question_image_item, null);
                        // The listener is attached only when a cell is first inflated; recycled
                        // cells keep it and read the current position from the button's tag.
                        holder = new ItemImageViewHolder(convertView);
                        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int pos = (int) v.getTag();
                                delImage(pos);
                            }
                        });
                        convertView.setTag(holder);
                    }
                    holder = (ItemImageViewHolder) convertView.getTag();
                    // The tag is set again on every bind so a recycled cell deletes the item it
                    // now shows.
                    holder.deleteButton.setTag(position);
                    Photo photo = (Photo) dataSource.get(position);
                    ImageUtils.into(context, holder.imageView, new File(photo.imgPath));
                    break;
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int len;
            if (dataSource == null) {
                len = 0;
            } else {
                len = dataSource.size();
            }
            // Every position is an image except the last one while fewer than three are chosen.
            return position != getCount() - 1 || len >= 3 ? ITEM_IMAGE : ITEM_ADD;
        }

        public class ItemImageViewHolder {
            @BindView(R.id.image)
            ImageView imageView;

            @BindView(R.id.delete)
            ImageView deleteButton;

            ItemImageViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }


    private void onImageClick(int position) {
        List<Photo> photoList = mAdapter.getDataSource();
        ArrayList<String> picList = new ArrayList<>();
        // The preview gets the paths in grid order together with the tapped index, so the
        // positions line up.
        for (Photo p:photoList){
            picList.add(p.imgPath);
        }
        PhotoPreviewActivity.launch(this, picList, position, true);
    }

    @BindView(R.id.tip)
    Tip tip;

    /**
     * Enabled, focusable and clickable are switched together, so while false the view neither
     * reacts to taps nor takes focus.
     */
    public void setRepeatSubmit(View v, boolean clickAble) {
        v.setEnabled(clickAble);
        v.setFocusable(clickAble);
        v.setClickable(clickAble);
    }

}
