/*
 * Screen that lists the comments of one recipe and lets the user post a comment, optionally with
 * one image, or reply to a chosen comment through the inherited emoji keyboard. The keyboard's tag
 * holds the target: a Reply means replying to that comment, and anything else means a top-level
 * comment on the recipe. updateInputHint, onSubmit and saveDraft all branch on that tag. Pages
 * load through onPagerLoad, using the id of the last loaded comment as the cursor. Posts and
 * replies report to postCallback, while EventBus messages and the delete menu remove replies from,
 * or add them to, the adapter.
 */
package com.evrodor.module.recipe.ui;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.response.result.ResultCommentList;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.model.event.BusinessMessage;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.recipe.RecipeModel;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.ui.ReplyDetailActivity;
import com.evrodor.module.recipe.callback.CommentApiCallback;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 评论列表
 */
@Route(path = "/recipe/activity/comment_list")
public class RecipeCommentsActivity extends ReplyDetailActivity implements PagerListener {

    /**
     * Created only once, in initList. It is still null until initViews reaches that call.
     */
    private CommentReplyAdapter adapter;
    /**
     * Read from the "data" extra, default true. When false the keyboard is hidden and tapping a
     * comment does nothing.
     */
    private boolean inputEnabled;//是否可以输入
    /**
     * Stays -1 when the intent has no "id" extra. It keys the comment loads, the posts and the
     * draft types 19 and 21.
     */
    private long recipeId = -1;

    /**
     * Shared by replies, plain posts and image posts. On success it keeps the base toast, then
     * jumps to the top and reloads the adapter. Both outcomes hide the loading view that onSubmit
     * showed.
     */
    private CommentApiCallback postCallback = new CommentApiCallback(this) {
        @Override
        public void handleSuccess(int requestCode, ResultId result, boolean isCache) {
            super.handleSuccess(requestCode, result, isCache);
            replyList.getLazyListView().scrollToPosition(0);
            adapter.refresh();
            hideLoading();
        }

        @Override
        public void onFail(int requestCode, String error) {
            super.onFail(requestCode, error);
            hideLoading();
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("辅食评论");
        recipeId = getIntent().getLongExtra("id", -1);
        inputEnabled = getIntent().getBooleanExtra("data", true);
        final boolean showOriginBtn = getIntent().getBooleanExtra("showOriginArticleBtn", false);
        // With input enabled the keyboard shows its photo button, and a tapped photo opens the
        // preview.
        if (inputEnabled) {
            keyBoard.setPhotoBtnVisibility(true);
            keyBoard.setVisibility(View.VISIBLE);
            keyBoard.setOnPhotoClickListener(new EmojiKeyBoard.PhotoClickListener() {
                @Override
                public void onPhotoClick(String photo) {
                    // A null photo is ignored. Otherwise the single path is wrapped in a list and
                    // previewed from index 0.
                    if (photo != null) {
                        ArrayList<String> photoList = new ArrayList<>();
                        photoList.add(photo);
                        PhotoPreviewActivity.startPreview(RecipeCommentsActivity.this, photoList, 0);
                    }
                }
            });
        } else {
            // Without input the keyboard is gone, so the list's bottom margin is set to 0.
            // requestLayout makes that margin change take effect.
            keyBoard.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) replyList.getLayoutParams()).bottomMargin = 0;
            replyList.requestLayout();
        }

        if (showOriginBtn) {
            addButton(new ActionBarHost.ButtonConfig("查看原文", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recipe's detail page for the same recipeId this list was opened
                    // with.
                    MotherRouter.openActivityDetail(
                            RecipeCommentsActivity.this,
                            recipeId,
                            null,
                            getTitleHelper(),
                            false, false
                    );

                }
            }));
        }
        // The adapter is built before registering with EventBus, because the event handler calls
        // the adapter directly.
        initList();
        EventBus.getDefault().register(this);
        // Passes the app-wide switch for recipe comments to the keyboard, the same flag checked
        // again when a comment is tapped.
        keyBoard.setCommentConfig(AppConfig.getInstance().isRecipeCommentOpen());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with saveState in onStop, so the keyboard's state survives the activity going to
        // the background.
        keyBoard.restoreState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        keyBoard.saveState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the adapter is touched. Code 11001 removes a reply, and
     * 11002 adds one where the adapter places it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusinessMessage msg) {
        switch (msg.code) {
            case 11001:
                // Any other code is ignored, and a null payload is skipped in both cases.
                Reply reply = (Reply) msg.getPayload();
                if (reply != null) {
                    adapter.removeComment(reply);
                }
                break;
            case 11002:
                Reply reply1 = (Reply) msg.getPayload();
                if (reply1 != null) {
                    adapter.addComment(reply1);
                }
                break;
        }
    }

    private void initList() {
        // Guard so a repeated call cannot create and attach a second adapter.
        if (adapter == null) {
            adapter = new CommentReplyAdapter(recipeId);
            replyList.setAdapter(adapter);
            // The pager listener is attached before the first refresh, so later page requests
            // reach onPagerLoad.
            adapter.setPagerListener(this);
            adapter.refresh();
            adapter.setCommentListener(new ReplyAdapter.OnCommentClickListener() {
                @Override
                public void onCommentClick(Reply reply) {
                    // Taps only act when input is enabled. A closed comment switch shows a toast,
                    // and a failed phone check stops silently.
                    if (inputEnabled) {
                        if (!AppConfig.getInstance().isRecipeCommentOpen()) {
                            ToastUtils.showToastResource(R.string.e6);
                            return;
                        }
                        //判断手机号
                        if (!User.checkUserPhone(RecipeCommentsActivity.this)) {
                            return;
                        }
                        //同一个评论
                        if (keyBoard.isShowing() && keyBoard.getTag() != null && keyBoard.getTag() == reply) {
                            //收起键盘
                            keyBoard.hideEmojiBoard();
                        } else {
                            // Replies go out without an image, so the photo button is hidden. The
                            // tag then switches the keyboard into reply mode for this comment.
                            keyBoard.setPhotoBtnVisibility(false);
                            keyBoard.setTag(reply);
                            keyBoard.resetState();
                        }
                    }
                }
            });

            adapter.setReplyActionListener(new ReplyAdapter.OnReplyActionListener() {
                @Override
                public void onReplyAction(Reply reply) {
                    showReplyMenu(reply);
                }
            });
        }
    }

    /**
     * The menu always has "cancel" (id 0). "Delete" (id 2) is added only when the reply's author
     * id equals the signed-in user's id. Only id 2 triggers an action.
     */
    private void showReplyMenu(final Reply reply) {
        List<ActionSheetDialog.Item> items = new ArrayList<>();
        // 如果是自己发出的回复，可以删除
        if (reply.user != null && reply.user.id.equals(AccountManager.getInstance().getUser().getUserId())) {
            items.add(ActionSheetDialog.Item.create(
                    2,
                    "删除",
                    getResources().getColor(R.color.e3)
            ));
        }
        items.add(ActionSheetDialog.Item.create(
                0,
                "取消",
                getResources().getColor(R.color.e6)
        ));
        ActionSheets.showItems(
                this,
                items,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int position) {
                        if (item.id == 2) {
                            // 删除

                            IconTextDialog confirmDialog = new IconTextDialog.ConfirmDialogBuilder(RecipeCommentsActivity.this).setTextRes(R.string.ev).setConfirmText(R.string.es)
                                    .setConfirmStyle(R.style.g4).setCancelText(R.string.dk).setCallback(new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    // Runs only after the user confirms. A successful delete
                                    // removes the reply locally without reloading, and a failure
                                    // shows the server's error text.
                                    RecipeModel.getInstance().deleteComment(reply.id, new ResultCallback<Void>() {
                                        @Override
                                        public void onSuccess(int requestCode, Void result, boolean isCache) {
                                            adapter.removeComment(reply);
                                        }

                                        @Override
                                        public void onFail(int requestCode, String error) {
                                            ToastUtils.showToast(error);
                                        }
                                    });
                                    // The dialog receives whatever the base callback returns. The
                                    // delete request has only been started at this point, not
                                    // finished.
                                    return super.onConfirm();
                                }
                            }).build();
                            confirmDialog.show();
                        }
                    }
                }
        ).show();
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int size) {
        // Page 1 sends a null cursor. Later pages send the id of the last comment in the adapter.
        // For example, page 3 with last id 500 calls loadComments(recipeId, 500, size). With no
        // last comment, the cursor stays null.
        boolean first = page == 1;
        Long lastId = null;
        if (!first) {
            Comment comment = adapter.getLastComment();
            if (comment != null) {
                lastId = comment.id;
            }
        }
        RecipeModel.getInstance().loadComments(recipeId, lastId, size, new ResultCallback<ResultCommentList>() {
            @Override
            public void onSuccess(int requestCode, ResultCommentList result, boolean isCache) {
                // The same loadType goes back to the adapter, so a result or error is handled as
                // the kind of load that requested it.
                adapter.loadData(loadType, result.comments);
            }

            @Override
            public void onFail(int requestCode, String error) {
                adapter.onLoadError(loadType, error);
            }
        });
    }

    @Override
    public void onShow() {
        // Each time the keyboard opens, the hint and the saved draft are set for the current
        // target.
        updateInputHint();
    }

    @Override
    public void onPhotoSelect() {
        // The pick result arrives in onPhotosPicked.
        setPickType(1);
    }

    @Override
    public void onSubmit(final String text, final String imagePath) {
        // The analytics event is sent for every submit, before the reply, image and plain
        // branches.
        EventBuilder.create("recipe_comment_click").withId(recipeId).withPath("评论列表").send();
        // In reply mode the text is trimmed and any image is ignored. Comment text is sent as
        // typed.
        if (keyBoard.getTag() instanceof Reply) {
            Reply commentTag = (Reply) keyBoard.getTag();
            showLoading();
            RecipeModel.getInstance().replyToComment(recipeId, commentTag.id, text.trim(), postCallback);
        } else {
            if (imagePath != null) {
                showLoading();
                ImageUploader.upload(imagePath, "recipe", new BaseImageUploader.UploadCallback() {
                    @Override
                    public void onSuccess2(String url, List<String> compressObjectUrls) {
                        // The comment uses the first compressed URL. With a null or empty list it
                        // is posted with a null image.
                        String uploadImageUrl = null;
                        if (compressObjectUrls != null && compressObjectUrls.size() > 0) {
                            uploadImageUrl = compressObjectUrls.get(0);
                        }
                        RecipeModel.getInstance().postComment(recipeId, text, uploadImageUrl, postCallback);
                    }

                    @Override
                    public void onFailure(String error) {
                        // On upload failure the comment is not posted at all, and only the loading
                        // view is cleared.
                        ToastUtils.showToast("上传图片失败");
                        hideLoading();
                    }
                });
            } else {
                showLoading();
                RecipeModel.getInstance().postComment(recipeId, text, null, postCallback);
            }

        }
        // The keyboard closes right after the request starts, without waiting for postCallback.
        keyBoard.hideEmojiBoard();
    }

    @Override
    public void onCancel(String text, String imagePath) {
        // The draft must be saved before the tag is cleared, because saveDraft reads the tag to
        // choose between the reply and comment keys.
        saveDraft(text, imagePath);
        keyBoard.setTag(null);
        keyBoard.setPhotoBtnVisibility(true);
        keyBoard.setHint(R.string.e7);
    }


    @Override
    public void onPhotosPicked(int type, ArrayList<PhotoItem> photos) {
        super.onPhotosPicked(type, photos);
        if (photos != null && !photos.isEmpty()) {
            // Only the first picked photo is used, matching the single image a comment can carry.
            keyBoard.setChooseImage(photos.get(0).path);
        }
    }

    // 草稿类型: 19 评论内容, 20 回复内容, 21 评论图片
    private void updateInputHint() {
        // Replying to comment id 42 shows the author's nickname in the hint and loads draft (20,
        // 42). Otherwise the default hint is used, and both text and image drafts are keyed by
        // recipeId.
        if (keyBoard.getTag() instanceof Reply) {
            Reply commentTag = (Reply) keyBoard.getTag();
            keyBoard.setHint(String.format("回复%s:", commentTag.user.nickName));
            keyBoard.setText(DraftManager.getDraftContent(20, commentTag.id));
        } else {
            keyBoard.setHint(R.string.e7);
            keyBoard.setText(DraftManager.getDraftContent(19, recipeId));
            keyBoard.setChooseImage(DraftManager.getDraftContent(21, recipeId));
        }
    }

    /**
     * Uses the same keys as updateInputHint, so a draft saved here is restored when the keyboard
     * opens again. Reply mode stores only text, and a null keyboard saves nothing.
     */
    private void saveDraft(String text, String imagePath) {
        if (keyBoard != null) {
            if (keyBoard.getTag() instanceof Reply) {
                DraftManager.saveDraftForId(20, ((Reply) keyBoard.getTag()).id, text);
            } else {
                DraftManager.saveDraftForId(19, recipeId, text);
                DraftManager.saveDraftForId(21, recipeId, imagePath);
            }
        }
    }
}
