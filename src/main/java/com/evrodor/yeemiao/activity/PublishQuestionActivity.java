/*
 * Lets the user write either a text post or a question to a doctor (a chosen doctor or a quick
 * question sent to a section), with up to 300 characters and up to three attached photos. Launch
 * extras set in the static launchers are read in handIntent and decide the mode, the title and
 * which request is sent. Tapping submit validates the text, shows a loading dialog, uploads any
 * photos through ImageUploader, then sends the post or question with the returned URLs through
 * ApiRequests. On success it posts an EventBus event or opens the question detail, then finishes.
 * The isFlag field blocks duplicate submissions until a callback sets it back.
 */
package com.evrodor.yeemiao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.BaseListAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.AddSubjectResponse;
import com.evrodor.module.base.api.response.GetQuestionDetailedResponse;
import com.evrodor.yeemiao.model.api.response.QuestionResponse;
import com.evrodor.yeemiao.event.ListRefreshEvent;
import com.evrodor.yeemiao.event.QuestionAddedEvent;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.yeemiao.manager.AreaManager;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.yeemiao.manager.LocationManager;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.request.callback.ApiCallback;
import com.evrodor.yeemiao.request.callback.ApiError;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.GetDoctorQuestionList;
import com.evrodor.yeemiao.vo.Photo;
import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.CommonDialog;
import com.evrodor.yeemiao.widget.DialogHelper;
import com.evrodor.yeemiao.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 添加记录;提问页面
 *
 */
public class PublishQuestionActivity extends PhotoPickingActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code used when opening the album picker; onActivityResult matches it to replace the
     * attached photo list with the picker's selection.
     */
    public static final int CHOOSE_PHOTO_FROM_ALBUM_REQUEST_CODE = 1001;
    /**
     * Values of the add_type extra: ADD_JLQ takes the addJLQ/submitJLQ path and looks up the city,
     * while ADD_ASK_DOCTOR takes the addQuestion/submitQuestion path and reads ask_type.
     */
    public static final int ADD_JLQ = 1;
    public static final int ADD_ASK_DOCTOR = 2;// 医生

    /**
     * Values of the ask_type extra, read only in ADD_ASK_DOCTOR mode: COMMON sends to doctorId
     * through askDoctor, and QUICK sends to sectionId through quickAsk.
     */
    public static final int ASK_DOCTOR_COMMON = 1;// 普通提问
    public static final int ASK_DOCTOR_QUICK = 2;// 快速提问

    /**
     * Shared by every photo cell in the grid: the add-button drawable shows while a file loads,
     * decoded bitmaps are cached in memory, and RGB_565 uses 2 bytes per pixel instead of
     * ARGB_8888's 4.
     */
    public static DisplayImageOptions imageDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.btn_img_add).showImageOnFail(R.drawable.empty_image).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    TextView textEditView;
    /**
     * Filled asynchronously by the location callback in post mode; while it is still null,
     * submitJLQ sends a region id of -1.
     */
    Long cityId;
    /**
     * Cleared just before a request starts, and set back to true in each upload failure and in
     * each API success or error callback, so a second tap during a request starts no new one.
     */
    boolean isFlag = true;
    Dialog dialog;
    private Child currentChild;

    private GridView imageGridView;
    MyImageAdapter mAdapter;
    TextView wordsLeftView;
    private final int MAX_WORDS = 300;
    /**
     * Defaults to post mode; handIntent overwrites it from the add_type extra.
     */
    int addType = ADD_JLQ;

    // 医生属性
    private int askDoctorType = ASK_DOCTOR_COMMON;
    /**
     * Set to -1 when the launching intent carries no doctor_id.
     */
    private long doctorId; // 医生id
    private String doctorName; // 医生姓名

    TextView wordsLeftView2;
    private String sectionId;
    /**
     * Stays empty when the user has no current child, so the request still gets a non-null avatar
     * value.
     */
    private String headUrl = "";
    AreaManager manager = null;

    private LocationManager baiduLocation = LocationManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question);

        // Views must be looked up before handIntent runs, because it changes the hint on
        // textEditView in post mode.
        manager = AreaManager.getInstance();
        textEditView = (TextView) findViewById(R.id.memory_content);
        imageGridView = (GridView) findViewById(R.id.image_selected_grid);
        wordsLeftView2 = (TextView) findViewById(R.id.words_phont);
        wordsLeftView = (TextView) findViewById(R.id.words_left);
        imageGridView.setOnItemClickListener(this);
        // A fully transparent selector, so tapping a grid cell shows no highlight.
        imageGridView.setSelector(new ColorDrawable(0));
        // The adapter owns the photo list for the whole screen; every add, delete and upload goes
        // through mAdapter.getList().
        mAdapter = new MyImageAdapter(this, new ArrayList<Photo>());
        imageGridView.setAdapter(mAdapter);
        handIntent();

        setLimitWords();
        setSubmitListener();
        initDialog();

    }

    private String nickName = "";

    private void handIntent() {
        // Reads the mode and the sender's display data, then sets the title and the target for the
        // chosen flow; missing extras fall back to post mode, common asking and doctor id -1.
        addType = getIntent().getIntExtra("add_type", ADD_JLQ);
        currentChild = mUser.getCurrentChild();
        if (currentChild != null) {
            headUrl = currentChild.getHeadUrl();
        }
        nickName = mUser.getDisplayName();

        // Question mode starts with the quick-question title, which the common branch replaces
        // with the doctor's name when one was passed.
        if (addType == ADD_ASK_DOCTOR) {
            setTitle("快速提问");

            askDoctorType = getIntent().getIntExtra("ask_type", ASK_DOCTOR_COMMON);

            if (askDoctorType == ASK_DOCTOR_COMMON) {
                doctorId = getIntent().getLongExtra("doctor_id", -1L);
                doctorName = getIntent().getStringExtra("doctor_name");

                if (!TextUtils.isEmpty(doctorName)) {
                    setTitle(doctorName + "医生");
                }
            } else {
                // Quick questions go to a section rather than a doctor, so only section_id is read
                // here.
                sectionId = getIntent().getStringExtra("section_id");
            }
        } else {
            setTitle(R.string.shuoshuo);
            textEditView.setHint("我要说说");
            // Post mode asks for the device location; the callback stores the matching area id as
            // cityId, and a missing area or an error leaves cityId null.
            baiduLocation.requestLocation(new LocationManager.LocationListener() {

                @Override
                public void onGetLocation(DBArea area, LatLng latLng) {

                    if (area != null) {
                        cityId = area.getId();
                    }
                }

                @Override
                public void onError() {

                }
            });
        }

    }

    private void initDialog() {
        // The loading dialog shown while photos upload and the request runs; every result callback
        // dismisses it.
        dialog = new LoadingDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
    }

    private void setSubmitListener() {
        // Validation runs in order: raw text not empty (checkInputContent), trimmed text not
        // empty, then at least 10 trimmed characters for doctor questions; only after all three
        // does the request start.
        addRightButton(new ActionBarHost.ActionBarButton("提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (checkInputContent()) {
                    final String content = textEditView.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {// 判断是否已经输入内容
                        ToastUtils.show(R.string.publish_empty);
                    } else {
                        if (addType == ADD_ASK_DOCTOR) { // 判断输入内容的长度
                            // Counts the trimmed text, so "   hello   " has 5 characters and is
                            // rejected in question mode, while post mode has no minimum.
                            if (content.length() < 10) {
                                ToastUtils.show(R.string.question_describe);
                                return;
                            }
                        }

                        dialog.show();

                        // The request starts only if no other submission is running; the flag is
                        // cleared first so a second tap cannot start a duplicate.
                        if (isFlag) { // 执行的重复点击
                            isFlag = false;

                            if (addType == ADD_JLQ) {
                                addJLQ(content);

                            } else {
                                addQuestion(content);
                            }

                        }
                    }
                }

            }
        }));

    }

    private void setLimitWords() {

        // Sets both counters at their starting values: 3 free photo slots and MAX_WORDS characters
        // left.
        wordsLeftView2.setText(getString(R.string.words_left2, 3));
        wordsLeftView.setText(getString(R.string.words_left, MAX_WORDS));
        // LengthFilter stops input past 300 characters, so the counter below never goes negative.
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_WORDS)};
        textEditView.setFilters(filters);
        textEditView.addTextChangedListener(new TextWatcher() {

            // Runs on every edit and shows the characters left, for example 300 - 120 = 180 after
            // 120 characters.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 限制提问描述输入的文字
                wordsLeftView.setText(getString(
                        R.string.words_left, MAX_WORDS - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 添加记录请求
     *
     * @param content
     */
    public void addJLQ(final String content) {


        final List<Photo> list = mAdapter.getList();
        if (list != null && list.size() > 0) {// 有图片

            uploadImage(list, new ImageUploader.UploadCallback() {

                @Override
                public void onSuccess(List<String> urlList, String body) {
                    submitJLQ(content, urlList);
                }

                @Override
                public void onFailed(String failReason) {
                    // A failed upload ends the attempt: nothing is posted, the dialog closes and
                    // submit is enabled again.
                    ToastUtils.show("上传图片失败");
                    dialog.dismiss();
                    isFlag = true;
                }
            });
        } else {
            submitJLQ(content, null);
        }

    }

    /**
     * Builds the post request: image URLs as an array (null when there are none), the city id from
     * location (-1 if unknown), and the area path of the current child's region looked up through
     * AreaManager.
     */
    public void submitJLQ(final String content, List<String> urlList) {

        String[] imageUrls = null;

        // An empty URL list is treated like null, so the request gets null instead of a
        // zero-length array.
        if (urlList != null && urlList.size() > 0) {
            imageUrls = new String[urlList.size()];
            for (int i = 0; i < urlList.size(); i++) {
                imageUrls[i] = urlList.get(i);
            }
        }

        final String[] imageUrlsTmp = imageUrls;

        int regionId = -1;
        // Narrows the Long city id to the int the request takes.
        if (cityId != null) {
            regionId = cityId.valueOf(cityId).intValue();
        }

        String areapath = "";

        // areapath stays empty unless the child, its region id and the matching area all exist.
        if (currentChild != null) {
            Long areaId = currentChild.getRegionId();
            if (areaId != null) {
                DBArea area = manager.getArea(areaId);
                if (area != null) {
                    areapath = area.getPath();
                }
            }
        }
        ApiRequests.addSubject(this, content, regionId, areapath, imageUrlsTmp,
                nickName, headUrl, new ApiCallback<AddSubjectResponse>() {

                    @Override
                    public void onSuccess(AddSubjectResponse response) {
                        // notifySubjectAdded posts a refresh event and closes the screen.
                        dialog.dismiss();
                        notifySubjectAdded(response, content, imageUrlsTmp);
                        isFlag = true;
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        dialog.dismiss();
                        isFlag = true;
                    }
                });
    }

    /**
     * 添加问答请求
     */
    public void addQuestion(final String content) {

        final List<Photo> list = mAdapter.getList();
        if (list != null && list.size() > 0) {// 有图片

            uploadImage(list, new ImageUploader.UploadCallback() {

                @Override
                public void onSuccess(List<String> urlList, String body) {
                    submitQuestion(content, urlList);
                }

                @Override
                public void onFailed(String failReason) {
                    ToastUtils.show("上传图片失败");
                    dialog.dismiss();
                    isFlag = true;
                }
            });

        } else { // 无图片处理
            submitQuestion(content, null);
        }

    }

    /**
     * Joins image URLs into one comma-separated string, for example ["a.jpg", "b.jpg"] becomes
     * "a.jpg,b.jpg,", then the trailing comma is cut to give "a.jpg,b.jpg". With no URLs it sends
     * null. It then dispatches on askDoctorType.
     */
    public void submitQuestion(final String content, List<String> urlList) {
        String imageUrls = null;

        if (urlList != null && urlList.size() > 0) {

            StringBuilder sb = new StringBuilder();

            for (String imageUrl : urlList) {
                sb.append(imageUrl + ",");
            }

            imageUrls = sb.toString();

            if (imageUrls != null && imageUrls.length() > 0) {
                imageUrls = imageUrls.substring(0, imageUrls.length() - 1);
            }

        }

        final String imageUrlsTmp = imageUrls;

        if (askDoctorType == ASK_DOCTOR_COMMON) {
            askDoctor(content, imageUrlsTmp);
        } else {
            quickAsk(content, imageUrlsTmp);
        }

    }

    private void askDoctor(final String content, final String imageUrlsTmp) {
        // Sends to the chosen doctor with a fixed title literal and the joined URL string in two
        // arguments; on success notifyQuestionAdded posts an event and finishes.
        ApiRequests.askDoctor(this, "title", content, doctorId, imageUrlsTmp,
                imageUrlsTmp, nickName, headUrl,
                new ApiCallback<QuestionResponse>() {

                    @Override
                    public void onSuccess(QuestionResponse response) {
                        dialog.dismiss();
                        ToastUtils.show(R.string.publish_success);
                        notifyQuestionAdded(response.getData(), content, imageUrlsTmp);
                        isFlag = true;
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        ToastUtils.show(R.string.publish_error);
                        dialog.dismiss();
                        isFlag = true;
                    }
                });
    }

    private void quickAsk(final String content, final String imageUrlsTmp) {
        // Sends to the section read from the launch intent; the result carries the new question's
        // id.
        ApiRequests.quickAsk(this, "title", content, sectionId, imageUrlsTmp,
                imageUrlsTmp, nickName, headUrl,
                new ApiCallback<QuestionResponse>() {

                    @Override
                    public void onSuccess(QuestionResponse response) {
                        dialog.dismiss();

                        // The detail request runs asynchronously while this screen finishes right
                        // away; its callback opens the detail screen using this activity as
                        // context. A null id skips the detail step.
                        Long quesionId = response.getData();
                        if (quesionId != null) {
                            requestQuestionDeatiled(quesionId);
                        }

                        ToastUtils.show(R.string.publish_success);
                        finish();
                        isFlag = true;
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        ToastUtils.show(R.string.publish_error);
                        dialog.dismiss();
                        isFlag = true;
                    }
                });
    }

    /**
     * 发布提问信息
     */
    final void notifyQuestionAdded(Long questionId, String content, String imageUrlsTmp) {
        // Lets other screens refresh their question lists, then closes this one.
        QuestionAddedEvent event = new QuestionAddedEvent(1);
        EventBus.getDefault().post(event);
        finish();
    }

    final void notifySubjectAdded(AddSubjectResponse response, String content, String[] imageUrlsTmp) {
        // Lets other screens refresh their post lists, then closes this one.
        ListRefreshEvent refreshEvent = new ListRefreshEvent(1);
        EventBus.getDefault().post(refreshEvent);
        finish();
    }


    /**
     * Collects each photo's local path in list order and hands them to a new ImageUploader; the
     * callback gets the uploaded URLs or a failure reason.
     */
    private void uploadImage(final List<Photo> photoList, final ImageUploader.UploadCallback callback) {
        ImageUploader uploader = new ImageUploader();

        List<String> paths = new ArrayList<String>(photoList.size());

        for (Photo photo : photoList) {
            paths.add(photo.imgPath);
        }

        uploader.setImagePaths(paths);
        uploader.setCallback(callback);
        uploader.upload();
    }

    /**
     * Checks the raw, untrimmed length, so whitespace-only text passes here and is caught by the
     * trimmed check in the submit handler.
     */
    final boolean checkInputContent() {
        boolean flag = true;
        int size = 0;
        String content = textEditView.getText().toString();
        size = content.length();
        if (size == 0) {
            ToastUtils.show("请输入要发表的内容");
            flag = false;
        }
        return flag;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; canceled pickers leave the photo list as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_PHOTO_FROM_ALBUM_REQUEST_CODE) {
                if (data != null) {

                    ArrayList<Photo> photoList = data.getParcelableArrayListExtra("res_photo_list");
                    // The picker was given the current selection, so its result replaces the list
                    // instead of adding to it; a null list from the picker leaves no photos.
                    mAdapter.getList().clear();
                    if (photoList != null) {
                        mAdapter.getList().addAll(photoList);
                    }

                    // Shows the free photo slots left, for example 3 - 2 = 1 with two photos
                    // attached.
                    wordsLeftView2.setText(getString(R.string.words_left2, 3 - mAdapter.getList().size()));
                    mAdapter.notifyDataSetChanged();
                }

            } else if (requestCode == 12345) {

                // Result of the photo preview: every photo whose path is in deleted_pic_list is
                // removed.
                ArrayList<String> deletedList = data.getStringArrayListExtra("deleted_pic_list");

                // 删除的逻辑处理
                if (deletedList != null && deletedList.size() > 0) {

                    for (String imgPath : deletedList) {

                        List<Photo> photoList = mAdapter.getList();

                        if (photoList != null && photoList.size() > 0) {
                            // Removes through the iterator so the list can change while it is
                            // walked; each photo with a matching path is removed, duplicates
                            // included.
                            for (Iterator<Photo> photoIter = photoList.iterator(); photoIter.hasNext(); ) {
                                Photo photo = photoIter.next();
                                if (photo.imgPath.equals(imgPath)) {
                                    photoIter.remove();
                                }
                            }
                        }

                    }

                    wordsLeftView2.setText(getString(R.string.words_left2, 3 - mAdapter.getList().size()));
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    }



    @Override
    protected void onPhotoTake(String photoPath) {
        // Adds a camera shot as a new photo at the end of the list; an empty path adds nothing.
        if (!TextUtils.isEmpty(photoPath)) {
            Photo photo = new Photo();
            photo.imgPath = photoPath;
            mAdapter.getList().add(photo);
            mAdapter.notifyDataSetChanged();
            wordsLeftView2.setText(getString(R.string.words_left2, 3 - mAdapter.getList().size()));
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The add tile is the last cell and exists only while fewer than 3 photos are attached;
        // for example, with 2 photos, count is 3 and position 2 opens the camera/album chooser.
        int size = mAdapter.getList() == null ? 0 : mAdapter.getList().size();
        if (pos == mAdapter.getCount() - 1 && size < 3) {
            View dialogView = inflaterView(R.layout.chose_camera_album_dialog);
            final Button takePhotoBtn = (Button) dialogView.findViewById(R.id.take_photo_btn);
            Button choosePhotoBtn = (Button) dialogView.findViewById(R.id.choose_photo_btn);
            final CommonDialog dialog = DialogHelper.createDialog(this, dialogView);
            dialog.show();
            takePhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    dialog.cancel();

                }
            });

            choosePhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublishQuestionActivity.this, PhotoDirActivity.class);
                    // Passes the current selection and a limit of 3 so the picker can return the
                    // full new selection.
                    intent.putExtra("selected_photo_list", (ArrayList<Photo>) mAdapter.getList());
                    intent.putExtra("max_select_photo_size", 3);
                    startActivityForResult(intent, CHOOSE_PHOTO_FROM_ALBUM_REQUEST_CODE);
                    dialog.cancel();
                }
            });
        } else {
            // Any other cell is a photo; onImageClick opens the preview at that position.
            onImageClick(pos);
        }
    }

    protected void requestQuestionDeatiled(long id) {

        // Loads the full question so the detail screen can show it; errors go only to the base
        // callback.
        ApiRequests.getQuestionDetailed(PublishQuestionActivity.this, id, null, new ApiCallback<GetQuestionDetailedResponse>() {

            @Override
            public void onSuccess(GetQuestionDetailedResponse response) {
                GetDoctorQuestionList.DoctorQuestionList doctorQuestionList = response.getData();
                QuestionDetailActivity.launch(PublishQuestionActivity.this, getString(R.string.ask_detailed), doctorQuestionList, null, false);
            }

            @Override
            public void onError(ApiError error) {
                super.onError(error);
            }
        });
    }

    class MyImageAdapter extends BaseListAdapter<Photo> {

        /**
         * @param context
         * @param list
         */
        public MyImageAdapter(Context context, List<Photo> list) {
            super(context);
            setList(list);
        }

        @Override
        public Photo getItem(int position) {
            return (Photo) super.getItem(position);
        }

        @Override
        public int getCount() {
            // One extra cell for the add tile while under 3 photos: 0 photos gives 1, 2 gives 3,
            // and 3 gives 3 with no tile.
            int count = 1;

            if (mList != null) {
                if (mList.size() >= 3) {
                    count = mList.size();
                } else {
                    count = mList.size() + 1;
                }
            }

            return count;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            int size = mList == null ? 0 : mList.size();

            View view;
            // The same rule as getCount: the last position is the add tile only while fewer than 3
            // photos are attached.
            if (position == getCount() - 1
                    && size < 3) {// 图片添加按钮
                view = mInflater.inflate(R.layout.question_add_btn_item, null);
            } else {
                view = mInflater.inflate(R.layout.question_image_item, null);
                ImageView image = (ImageView) view.findViewById(R.id.image);
                ImageView deleteImage = (ImageView) view.findViewById(R.id.delete);
                //load image
                ImageLoader.getInstance().displayImage(
                        "file:///" + mList.get(position).imgPath, image, PublishQuestionActivity.imageDisplayOptions);

                deleteImage.setOnClickListener(new View.OnClickListener() { //删除图片

                    @Override
                    public void onClick(View v) {
                        // Removes by the position this cell was bound to, then redraws the grid
                        // and updates the free-slot counter.
                        mList.remove(position);
                        wordsLeftView2.setText(getString(R.string.words_left2, 3 - mList.size()));
                        notifyDataSetChanged();
                    }
                });

            }


            return view;
        }

    }

    /**
     * 入口： 添加记录
     */
    public static void launchForAddJLQ(Context context) {
        // Entry point for a text post; handIntent defaults the other extras.
        Intent intent = new Intent(context, PublishQuestionActivity.class);
        intent.putExtra("add_type", ADD_JLQ);
        context.startActivity(intent);
    }

    /**
     * 入口： 提问-》医生
     *
     */
    public static void launchForQuestion(Context context, long doctorId, String doctorName) {
        // Entry point for asking a specific doctor; the name also becomes the screen title.
        Intent intent = new Intent(context, PublishQuestionActivity.class);
        intent.putExtra("add_type", ADD_ASK_DOCTOR);
        intent.putExtra("ask_type", ASK_DOCTOR_COMMON);
        intent.putExtra("doctor_id", doctorId);
        intent.putExtra("doctor_name", doctorName);
        context.startActivity(intent);
    }

    private void onImageClick(int position) {
        // Sends every attached path with the tapped position so the preview can page through all
        // photos; deletions come back through onActivityResult.
        List<Photo> photoList = mAdapter.getList();
        ArrayList<String> pathList = new ArrayList<String>();
        for (Photo photo : photoList) {
            pathList.add(photo.imgPath);
        }
        PhotoDeleteActivity.launchForDeletePhoto(this, pathList, position);
    }

    /**
     * 入口： 快速提问
     *
     */
    public static void launchForQuickQuestion(Context context, String sectionId) {
        // Entry point for a quick question to a section; no doctor id or name is set.
        Intent intent = new Intent(context, PublishQuestionActivity.class);
        intent.putExtra("add_type", ADD_ASK_DOCTOR);
        intent.putExtra("ask_type", ASK_DOCTOR_QUICK);
        intent.putExtra("section_id", sectionId);
        context.startActivity(intent);
    }

}
