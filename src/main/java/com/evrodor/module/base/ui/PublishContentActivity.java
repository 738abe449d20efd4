/*
 * Base screen for publishing text with photos: an emoji text box capped at a maximum length, a
 * five-column photo grid and a submit button in the action bar. On submit, the text is validated,
 * a loading indicator is shown, photos whose path WebNavigator.isLocal rejects are uploaded, and
 * submitContent receives the text plus a path list in the grid's original order. Limits come from
 * overridable getters read once in onCreate before the views are built. Subclasses supply the
 * layout, upload tag and submitContent, and can hook setupExtra, initData, onContentChanged and
 * the photo callbacks.
 */
package com.evrodor.module.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.EmojiEditText;
import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class PublishContentActivity extends PhotoPickActivity implements EmojiKeyBoard.EmojiKeyBoardListener {

    protected EmojiKeyBoard keyBoard;

    protected EmojiEditText contentEdit;

    protected RecyclerView photoList;

    protected ActionBarHost.ButtonConfig submitAction;

    protected ActionBarHost.ButtonConfig plainSubmitAction;

    /**
     * 提交时是否做完整校验，默认是true。 false表示只校验字数上限
     */
    public boolean immediateSubmit = true;

    private PhotoPickerAdapter photoAdapter;

    private int maxTextLength;

    private int minContentLength;

    private int maxPhotoCount;

    /**
     * Calling setText from here re-enters this watcher with the shortened text, which then skips
     * trimming. Example: with a limit of 800, pasting to 805 chars keeps the first 800, puts the
     * cursor at the end and shows a toast.
     */
    protected TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > maxTextLength) {
                contentEdit.setText(contentEdit.getText().toString().substring(0, maxTextLength));
                contentEdit.setSelection(contentEdit.getText().toString().length());
                ToastUtils.showToast(String.format(Locale.CHINESE, "最多输入%d个字", maxTextLength));
            }
            onContentChanged(contentEdit.getText().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Read before initViews, because the adapter is built with maxPhotoCount and the watcher
        // reads maxTextLength.
        maxTextLength = getMaxTextLength();
        minContentLength = getMinContentLength();
        maxPhotoCount = getMaxPhotoCount();
        initViews();
        setupExtra();
        initData();
    }

    public String getContentText() {
        if (contentEdit != null) {
            return contentEdit.getText().toString();
        } else {
            return null;
        }
    }

    /**
     * Returns null until initViews has created the adapter.
     */
    public List<PhotoItem> getSelectedPhotos() {
        return photoAdapter != null ? photoAdapter.getItems() : null;
    }

    protected void setupExtra() {

    }

    protected void initViews() {
        keyBoard = (EmojiKeyBoard) findViewById(R.id.mm);
        contentEdit = (EmojiEditText) findViewById(R.id.ze);
        contentEdit.addTextChangedListener(textWatcher);
        photoList = (RecyclerView) findViewById(R.id.st);

        keyBoard.setOnEmojiKeyBoardListener(this);
        keyBoard.bindEditText(contentEdit, true);

        // The adapter is given the photo cap; its listener forwards selection changes to
        // onImagesUploaded and photo requests to setPickType and then onPhotoChanged.
        photoAdapter = new PhotoPickerAdapter(this, maxPhotoCount);
        photoAdapter.setListener(new PhotoPickerAdapter.PhotoPickerListener() {
            @Override
            public void onSelectionChanged(List<String> selectedPhotos) {
                onImagesUploaded(selectedPhotos);
            }

            @Override
            public void onPhotosRequested(int parentIndex) {
                setPickType(parentIndex);
                onPhotoChanged();
            }

            @Override
            public void onAddPhotoClicked() {
                PublishContentActivity.this.onAddPhotoClicked();
            }
        });
        photoList.setAdapter(photoAdapter);
        photoList.setLayoutManager(new GridLayoutManager(this, 5));

        // The visible submit button; its click closes the emoji board first, then runs either the
        // full check or the length-only check, depending on immediateSubmit.
        submitAction = new ActionBarHost.ButtonConfig("提交", getResources().getColor(R.color.eb), R.drawable.e9, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyBoard.hideEmojiBoard();
                if (immediateSubmit) {
                    submit(v);
                } else {
                    submitDirect(v);
                }

            }
        });

        // Same label and colour as submitAction, but with a different drawable and no click
        // listener attached.
        plainSubmitAction = new ActionBarHost.ButtonConfig("提交",
                getResources().getColor(R.color.eb), R.drawable.e_, false, null);

        updateSubmitButton(true);
    }

    /**
     * The parameter shadows the field: it only chooses which button config is shown after the
     * action bar is cleared and does not change immediateSubmit.
     */
    protected void updateSubmitButton(boolean immediateSubmit) {
        resetActionBar();
        if (immediateSubmit) {
            addButton(submitAction);
        } else {
            addButton(plainSubmitAction);
        }

    }


    protected void submit(View view) {
        if (canSubmit()) {
            String content = contentEdit.getText().toString();
            // The button is disabled to block double taps; if a loading indicator is already up,
            // it is re-enabled and nothing is sent. On the success path, nothing here enables it
            // again, so submitContent has to do that.
            setViewEnabled(view, false);
            if (!isLoadingShowing()) {
                showLoading();
                uploadAndSubmit(content, view);
            } else {
                setViewEnabled(view, true);
            }
        }
    }

    protected boolean canSubmit() {
        // Short-circuits at the first failing check: not empty, at least minContentLength (8 by
        // default), at most maxTextLength (800 by default), then allowed characters.
        return contentEdit.validateNotEmpty() && contentEdit.validateMinLength(minContentLength, null)
                && contentEdit.validateMaxLength(maxTextLength) && contentEdit.validateCharacters();
    }

    protected void submitDirect(final View view) {
        // Only the upper length limit is checked here, so empty or very short text can still be
        // submitted.
        if (contentEdit.validateMaxLength(maxTextLength)) {
            String content = contentEdit.getText().toString();
            setViewEnabled(view, true);
            if (!isLoadingShowing()) {
                showLoading();
                uploadAndSubmit(content, view);
            } else {
                setViewEnabled(view, true);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the emoji board when the screen stops means it is not open when the user
        // returns.
        keyBoard.hideEmojiBoard();
    }

    protected abstract int getLayoutId();

    protected int getMaxTextLength() {
        return 800;
    }

    protected int getMinContentLength() {
        return 8;
    }

    protected int getMaxPhotoCount() {
        return 9;
    }

    protected void setContentText(String content) {
        // A null argument leaves the current text untouched; otherwise the cursor is moved to the
        // end.
        if (content == null) {
            return;
        }
        contentEdit.setText(content);
        contentEdit.setSelection(contentEdit.getText().toString().length());
    }

    protected void addPhotoPath(String path) {
        photoAdapter.loadFromPaths(path);
    }


    protected void setPhotoList(List<PhotoItem> photoList, boolean uploaded) {
        photoAdapter.setItems(photoList, uploaded);
    }

    protected void initData() {

    }


    protected void onAddPhotoClicked() {

    }

    protected void onContentChanged(String text) {
    }

    public void uploadAndSubmit(final String content, final View view) {
        // Empty path entries are skipped. Paths that WebNavigator.isLocal accepts are kept as they
        // are in remoteItems, while the rest go to localItems, and only localItems are uploaded.
        final List<PhotoItem> photos = photoAdapter.getItems();
        if (photos != null && photos.size() > 0) {
            final List<PhotoItem> remoteItems = new ArrayList<>();
            List<PhotoItem> localItems = new ArrayList<>();
            for (final PhotoItem photo : photos) {
                if (!TextUtils.isEmpty(photo.path)) {
                    if (WebNavigator.isLocal(photo.path)) {
                        remoteItems.add(photo);
                    } else {
                        localItems.add(photo);
                    }
                }
            }
            if (!localItems.isEmpty()) {
                uploadImages(localItems, new BaseImageUploader.UploadCallback() {
                    @Override
                    public void onSuccess2(String path, List<String> filePaths) {
                        // Rebuilds the list in grid order: a path found in remoteItems is kept,
                        // and any other path takes the next uploaded result from filePaths.
                        // Example: grid [A kept, B, C] with results [b', c'] gives [A, b', c'].
                        // remove(0) consumes the callback's list.
                        List<String> loadPaths = new ArrayList<>();
                        for (PhotoItem photoItem : photos) {
                            if (!TextUtils.isEmpty(photoItem.path)) {
                                boolean isLocalPath = false;
                                for (PhotoItem local : remoteItems) {
                                    if (!TextUtils.isEmpty(local.path) && local.path.equals(photoItem.path)) {
                                        loadPaths.add(photoItem.path);
                                        isLocalPath = true;
                                        break;
                                    }
                                }
                                if (!isLocalPath && !filePaths.isEmpty()) {
                                    loadPaths.add(filePaths.remove(0));
                                }
                            }
                        }
                        submitContent(content, loadPaths, view);
                    }

                    @Override
                    public void onFailure(String reason) {
                        // On failure the button is enabled again and the loading indicator is
                        // hidden, so the user can retry.
                        setViewEnabled(view, true);
                        ToastUtils.showToast("上传图片失败");
                        hideLoading();
                    }
                });
            } else {
                List<String> paths = new ArrayList<>();
                for (PhotoItem photoItem : remoteItems) {
                    paths.add(photoItem.path);
                }
                submitContent(content, paths, view);
            }

        } else {
            // With no photos, submitContent receives null rather than an empty list.
            submitContent(content, null, view);
        }
    }

    @Override
    public void onSubmit(String content, String jsonForUser) {
    }

    protected abstract void submitContent(String content, List<String> filePaths, View view);

    protected void onImagesUploaded(List<String> selectedPhotos) {
    }

    @Override
    public void onCancel(String content, String jsonForUser) {

    }

    private void uploadImages(List<PhotoItem> photos, BaseImageUploader.UploadCallback callback) {
        // One uploader per call, tagged with the subclass's getUploadTag, started with the paths
        // in the order given.
        ImageUploader imageUploader = new ImageUploader(getUploadTag());
        List<String> paths = new ArrayList<>(photos.size());
        for (PhotoItem photo : photos) {
            paths.add(photo.path);
        }

        imageUploader.setPaths(paths);
        imageUploader.setCallback(callback);
        imageUploader.start2();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 移除在预览中被删除的图片
        if (resultCode == RESULT_OK && requestCode == 12345) {
            ArrayList<String> deletedPaths = data.getStringArrayListExtra("list_deleted");
            photoAdapter.removeItemsByPath(deletedPaths);
        }
    }

    protected abstract String getUploadTag();


    @Override
    public void onPhotoSelect() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onPhotosPicked(int pickType, ArrayList<PhotoItem> files) {
        // Picked photos are appended to the existing ones rather than replacing them; a null or
        // empty pick is ignored.
        if (files != null && files.size() > 0) {
            photoAdapter.appendItems(files);
        }
    }

    protected void onPhotoChanged() {

    }

    public void setViewEnabled(View view, boolean enable) {
        view.setEnabled(enable);
        view.setFocusable(enable);
        view.setClickable(enable);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji board; the next one leaves the screen.
        if (keyBoard.isShowing()) {
            keyBoard.hideEmojiBoard();
        } else {
            superOnBackPressed();
        }
    }

    /**
     * Lets subclasses reach the default back behaviour without the emoji-board check.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }
}
