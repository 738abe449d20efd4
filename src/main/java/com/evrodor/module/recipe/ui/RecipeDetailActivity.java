/*
 * Shows a recipe's detail page as a web view, with up to three comments added as footers under the
 * web content, a bottom bar with the comment count, a comment entry and a favorite toggle, and an
 * emoji keyboard for posting comments or replies. Control starts in initWebView, which checks
 * login, wires the views and reads the "id" extra, then calls loadRecipe. loadRecipe loads the
 * page URL and calls loadComments, and loadComments rebuilds the footers through showComments. The
 * keyboard's tag decides whether input is a reply (a Reply object) or a new comment (null), and
 * drafts are saved and restored under keys that follow that tag. Favorite toggles update local
 * state only after the server succeeds, and onBackPressed returns the recipe id and favorite state
 * to the caller.
 */
package com.evrodor.module.recipe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.FooterWebView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.response.result.ResultCommentList;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.api.response.result.ResultRecipeDetail;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.recipe.RecipeModel;
import com.evrodor.module.base.model.vo.Recipe;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPicker;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.route.RecipeRouter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.module.mother.ui.widget.ArticleFavoriteView;
import com.evrodor.module.recipe.callback.CommentApiCallback;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recipe Detail Page (辅食详情页).
 */
@Route(path = "/recipe/activity/detail")
public class RecipeDetailActivity extends WebActivity implements View.OnClickListener, EmojiKeyBoard.EmojiKeyBoardListener, PhotoPicker.PickerHost {

    /**
     * Tag shared by the separator footer and every comment row footer, so one removeFooter call
     * clears them all before a rebuild.
     */
    private static final String RELATE_COMMENT_TAG = "tag_relate_comment";
    /**
     * Tag for the "view all comments" footer; footerClickListener navigates only for footers
     * carrying this tag.
     */
    private static final String MORE_TAG = "tag_more";
    /**
     * Request code passed to the photo picker by onPhotoSelect; onPhotosPicked ignores results
     * that arrive with any other code.
     */
    private static final int PHOTO_REQUEST_CODE = 14568;
    /**
     * Read from the "id" extra, or -1 when it is absent; used as the key for every model call and
     * for new-comment drafts.
     */
    private long recipeId;
    /**
     * Stays null until loadRecipe succeeds, which is why the count and favorite updaters check it
     * first.
     */
    private Recipe recipe;
    private FooterWebView footerWebView;
    private EmojiKeyBoard emojiKeyBoard;
    private TextView commentCountView;
    private ArticleFavoriteView favoriteView;
    private CommentReplyAdapter commentAdapter;
    private PhotoPicker photoPicker;
    /**
     * Seeded from recipe.getCollection() and flipped only in the server success callbacks;
     * onBackPressed reports it to the caller.
     */
    private boolean favorited;


    /**
     * Shared by both the reply and the new-comment submissions. On success it increments the local
     * comment count and then reloads the footer comments, and that reload also refreshes the count
     * label.
     */
    private CommentApiCallback commentCallback = new CommentApiCallback(this) {

        @Override
        public void handleSuccess(int requestId, ResultId result, boolean isCache) {
            super.handleSuccess(requestId, result, isCache);
            // The server may omit stats, so an empty one is created to give the increment a
            // target.
            if (recipe.stats == null) {
                recipe.stats = new Recipe.Stat();
            }
            recipe.stats.commentQty++;
            loadComments();
            hideLoading();
        }

        @Override
        public void onFail(int requestId, String msg) {
            super.onFail(requestId, msg);
            hideLoading();
        }
    };
    /**
     * Comment row footers also use this listener but carry RELATE_COMMENT_TAG, so tapping them
     * does nothing here.
     */
    private FooterWebView.FooterItemListener footerClickListener = new FooterWebView.FooterItemListener() {

        @Override
        public void onFooterTap(String key, View target) {
            if (MORE_TAG.equals(key)) {
                RecipeRouter.openCommentList(RecipeDetailActivity.this, recipeId, false);
            }
        }

        @Override
        public void onFooterScroll(String key, View target, boolean visible) {

        }
    };

    @Override
    protected void initWebView(Bundle savedInstanceState) {
        super.initWebView(savedInstanceState);
        // Finishes before any view is wired or any request is sent when no user is logged in.
        if (!isLoggedIn()) {
            finish();
            return;
        }
        // The picker must exist before onPhotoSelect or onActivityResult can reach it.
        photoPicker = new PhotoPicker(this);
        footerWebView = (FooterWebView) findViewById(R.id.aay);
        // The empty layout stands in for the page until loadRecipe succeeds or shows an error.
        emptyView.showEmptyLayout();

        // At this point recipe is still null, so the count and favorite updates inside initViews
        // do nothing yet.
        initViews();
        initEmojiKeyBoard();
        AnalyticsTracker.onEvent("e0435");

        recipeId = getIntent().getLongExtra("id", -1);

        // start(Fragment, ...) sets "switch" to true, which adds an action bar button that opens
        // the full recipe list.
        boolean isSwitch = getIntent().getBooleanExtra("switch", false);
        if (isSwitch) {
            addButton(new ActionBarHost.ButtonConfig("所有辅食", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecipeRouter.openList(RecipeDetailActivity.this, false);
                }
            }));
        }

        // Tracked with the raw id, which is -1 if the extra was missing.
        trackEvent("supply_recipes_v", recipeId, null);
        loadRecipe(recipeId);
    }


    /**
     * Each attempt first resets to the empty layout, and the error view's retry calls this method
     * again with the same id. A successful but null result leaves the empty layout in place.
     * favorited is set before updateFavoriteView reads it, and loadComments runs last so
     * showComments can read recipe.stats.
     */
    private void loadRecipe(final long id) {
        emptyView.showEmptyLayout();
        RecipeModel.getInstance().loadRecipeDetail(id, new ResultCallback<ResultRecipeDetail>() {
            @Override
            public void onSuccess(int requestId, ResultRecipeDetail result, boolean isCache) {
                if (result != null) {
                    recipe = result.recipeInfo;
                    favorited = recipe.getCollection();
                    setTitle(recipe.getTitle());
                    loadUrl(recipe.getDetailUrl());
                    updateCommentCount();
                    updateFavoriteView(false);
                    loadComments();
                }
            }

            @Override
            public void onFail(int requestId, String msg) {
                emptyView.showErrorStatus(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadRecipe(id);
                    }
                });
            }
        });
    }


    /**
     * The null check makes repeated calls harmless. The keyboard starts hidden and disabled, and
     * the comment-entry and reply taps later call resetState on it.
     */
    private void initEmojiKeyBoard() {
        if (emojiKeyBoard == null) {
            emojiKeyBoard = (EmojiKeyBoard) this.findViewById(R.id.mm);
            emojiKeyBoard.setHint(R.string.nt);
            emojiKeyBoard.setPhotoBtnVisibility(true);
            emojiKeyBoard.setOnEmojiKeyBoardListener(this);
            emojiKeyBoard.setOnPhotoClickListener(new EmojiKeyBoard.PhotoClickListener() {
                @Override
                public void onPhotoClick(String image) {
                    // An attached image is previewed as a one-item list opened at index 0.
                    if (image != null) {
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.add(image);
                        PhotoPreviewActivity.startPreview(RecipeDetailActivity.this, imageList, 0);
                    }
                }
            });
            emojiKeyBoard.setVisibility(View.GONE);
            emojiKeyBoard.setEnabled(false);
        }
    }

    private void initViews() {
        commentCountView = (TextView) findViewById(R.id.j8);
        favoriteView = (ArticleFavoriteView) findViewById(R.id.of);
        findViewById(R.id.j6).setOnClickListener(this);
        findViewById(R.id.lo).setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        updateCommentCount();
        updateFavoriteView(false);
    }

    /**
     * Does nothing while recipe or its stats are missing, so the label keeps its previous text.
     */
    private void updateCommentCount() {
        if (recipe != null && recipe.stats != null) {
            commentCountView.setText(NumberFormatUtils.formatWan(recipe.stats.commentQty));
        }
    }

    /**
     * Shows a count of 0 when stats are missing. anim is true only from the favorite toggles, so
     * loads redraw without animation.
     */
    private void updateFavoriteView(boolean anim) {
        if (recipe != null) {
            ReactionBinder.bindFavorite(favoriteView, favorited, recipe.stats != null ? recipe.stats.favoritesQty : 0, anim);
        }
    }

    /**
     * Both tags are removed first so that repeated calls, after a post or a delete, replace the
     * footers instead of stacking them. A null or empty list leaves no comment footers at all.
     * Rows are built by driving the adapter by hand, one createViewHolder and onBindViewHolder per
     * position, and the item views are added as footers. For example, three replies give a
     * separator, three rows and the "view all" footer, which makes five footers.
     */
    private void showComments(List<Reply> replies) {
        footerWebView.removeFooter(RELATE_COMMENT_TAG);
        footerWebView.removeFooter(MORE_TAG);
        RecyclerView.ViewHolder holder;
        if (replies != null && replies.size() > 0) {
            initCommentAdapter();
            commentAdapter.resetData();
            commentAdapter.replaceItems(replies);

            LayoutInflater inflater = LayoutInflater.from(this);
            View line = inflater.inflate(R.layout.e4, null);
            footerWebView.addFooter(line, RELATE_COMMENT_TAG, null);

            for (int i = 0; i < commentAdapter.getItemCount(); i++) {
                holder = commentAdapter.createViewHolder(footerWebView, commentAdapter.getItemViewType(i));
                commentAdapter.onBindViewHolder(holder, i);
                footerWebView.addFooter(holder.itemView, RELATE_COMMENT_TAG, footerClickListener);
            }
            // The "view all" text uses the total commentQty, not the number of rows shown.
            if (recipe.stats != null) {
                View moreView = inflater.inflate(R.layout.e3, null);
                footerWebView.addFooter(moreView, MORE_TAG, footerClickListener);
                TextView textView = (TextView) moreView.findViewById(R.id.de);
                textView.setText(String.format(Locale.CHINESE, "查看全部%s条评论", NumberFormatUtils.formatWan(recipe.stats.commentQty)));
            }
        }
    }


    /**
     * Created once and reused; showComments refills it through resetData and replaceItems.
     */
    private void initCommentAdapter() {
        if (commentAdapter == null) {
            commentAdapter = new CommentReplyAdapter(recipeId);
            commentAdapter.setCommentListener(new ReplyAdapter.OnCommentClickListener() {
                @Override
                public void onCommentClick(Reply reply) {
                    // A tap on a comment starts a reply. It is refused while recipe comments are
                    // switched off in AppConfig or while the phone check fails.
                    if (!AppConfig.getInstance().isRecipeCommentOpen()) {
                        ToastUtils.showToastResource(R.string.e6);
                        return;
                    }
                    if (!User.checkUserPhone(RecipeDetailActivity.this)) {
                        return;
                    }
                    // Replies carry no photo. Putting the Reply in the tag switches onSubmit,
                    // refreshKeyboard and saveInputState to the reply path.
                    emojiKeyBoard.setPhotoBtnVisibility(false);
                    emojiKeyBoard.setTag(reply);
                    emojiKeyBoard.resetState();
                }
            });
            commentAdapter.setReplyActionListener(new ReplyAdapter.OnReplyActionListener() {
                @Override
                public void onReplyAction(final Reply reply) {
                    showReplyMenu(reply);
                }
            });
        }
    }

    /**
     * The delete item (id 2) is added only when the reply's author id matches the current user's
     * id, and the cancel item (id 0) is always added. Only id 2 triggers an action.
     */
    private void showReplyMenu(final Reply reply) {
        List<ActionSheetDialog.Item> items = new ArrayList<>();
        if (reply.user != null) {
            if (reply.user.id.equals(AccountManager.getInstance().getUser().getUserId())) {
                items.add(ActionSheetDialog.Item.create(2, "删除", ContextCompat.getColor(this, R.color.e3)));
            }
        }
        items.add(ActionSheetDialog.Item.create(0, "取消", ContextCompat.getColor(this, R.color.e6)));
        ActionSheets.showItems(this, items, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int which) {
                if (item.id == 2) {
                    IconTextDialog dialog1 = new IconTextDialog.ConfirmDialogBuilder(RecipeDetailActivity.this)
                            .setTextRes(R.string.ev)
                            .setConfirmText(R.string.es)
                            .setConfirmStyle(R.style.g4)
                            .setCancelText(R.string.dk)
                            .setCallback(new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    // The delete request is only started here. onConfirm returns
                                    // straight away without waiting for the server, and the footer
                                    // comments are reloaded only when the delete succeeds.
                                    RecipeModel.getInstance()
                                            .deleteComment(reply.id, new ResultCallback<Void>() {
                                                @Override
                                                public void onSuccess(int requestId, Void result, boolean isCache) {
                                                    loadComments();
                                                    ToastUtils.showToast("删除成功");
                                                }

                                                @Override
                                                public void onFail(int requestId, String msg) {
                                                    ToastUtils.showToast(msg);
                                                }
                                            });
                                    return super.onConfirm();
                                }
                            }).build();
                    dialog1.show();
                }
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with saveState in onStop, so keyboard input survives the activity being stopped
        // and resumed.
        emojiKeyBoard.restoreState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        emojiKeyBoard.saveState();
    }

    @Override
    public void onShow() {
        // Each time the keyboard is shown, it loads the draft that matches its current target.
        refreshKeyboard();
    }

    /**
     * 打开单张图片选择
     */
    @Override
    public void onPhotoSelect() {
        // Asks for at most one photo, tagged with PHOTO_REQUEST_CODE.
        this.startMultiPick(1, PHOTO_REQUEST_CODE);
    }

    /**
     * Text drafts use key 20 with the reply id for replies and key 19 with the recipe id for new
     * comments. Image drafts use key 21 with whichever id applies. These keys must match
     * saveInputState exactly, or saved drafts won't be found.
     */
    private void refreshKeyboard() {
        if (emojiKeyBoard.getTag() instanceof Reply) {
            Reply reply = (Reply) emojiKeyBoard.getTag();
            emojiKeyBoard.setHint(String.format("回复%s:", reply.user.nickName));
            emojiKeyBoard.setText(DraftManager.getDraftContent(20, reply.id));
            emojiKeyBoard.setChooseImage(DraftManager.getDraftContent(21, reply.id));
        } else {
            emojiKeyBoard.setHint(R.string.e7);
            emojiKeyBoard.setText(DraftManager.getDraftContent(19, recipeId));
            emojiKeyBoard.setChooseImage(DraftManager.getDraftContent(21, recipeId));
        }
    }

    /**
     * Uses the same key and id pairs that refreshKeyboard reads.
     */
    private void saveInputState(String text, String imagePath) {
        if (emojiKeyBoard.getTag() instanceof Reply) {
            Reply reply = (Reply) emojiKeyBoard.getTag();
            DraftManager.saveDraftForId(20, reply.id, text);
            DraftManager.saveDraftForId(21, reply.id, imagePath);
        } else {
            DraftManager.saveDraftForId(19, recipeId, text);
            DraftManager.saveDraftForId(21, recipeId, imagePath);
        }
    }

    /**
     * There are three paths. A reply sends trimmed content and ignores any image. A new comment
     * with an image uploads it first under "recipe" and then posts with the first returned URL. A
     * plain new comment posts text only. Every path ends in commentCallback, which hides the
     * loading view, and the keyboard is hidden at once whatever the outcome.
     */
    @Override
    public void onSubmit(final String content, String imagePath) {
        if (emojiKeyBoard.getTag() instanceof Reply) {
            Reply reply = (Reply) emojiKeyBoard.getTag();
            showLoading();
            RecipeModel.getInstance()
                    .replyToComment(recipeId, reply.id, content.trim(), commentCallback);
        } else if (imagePath != null) {
            showLoading();
            ImageUploader.upload(imagePath, "recipe", new BaseImageUploader.UploadCallback() {
                @Override
                public void onSuccess2(String path, List<String> urls) {
                    // If the upload succeeds but returns no URLs, the comment is still posted,
                    // with a null image URL.
                    String url = null;
                    if (urls != null && urls.size() > 0) {
                        url = urls.get(0);
                    }
                    RecipeModel.getInstance().postComment(recipeId, content, url, commentCallback);
                }

                @Override
                public void onFailure(String path) {
                    ToastUtils.showToast("上传图片失败");
                    hideLoading();
                }
            });
        } else {
            showLoading();
            RecipeModel.getInstance().postComment(recipeId, content, null, commentCallback);
        }
        emojiKeyBoard.hideEmojiBoard();
    }

    private void loadComments() {
        // Requests three comments for the footer. A failure is ignored, so the current footers
        // stay as they are.
        RecipeModel.getInstance().loadComments(recipeId, null, 3, new ResultCallback<ResultCommentList>() {
            @Override
            public void onSuccess(int requestId, ResultCommentList result, boolean isCache) {
                if (result != null) {
                    showComments(result.comments);
                }
                // Runs even when the result is null, so the labels still reflect local changes
                // made in commentCallback.
                updateCommentCount();
                updateFavoriteView(false);
            }

            @Override
            public void onFail(int requestId, String msg) {

            }
        });
    }

    @Override
    public void onCancel(String content, String imagePath) {
        // The draft is saved under the current target before the tag is cleared, so the next open
        // defaults to a new comment.
        saveInputState(content, imagePath);
        emojiKeyBoard.setTag(null);
        emojiKeyBoard.setHint(R.string.e7);
    }

    /**
     * This and the two methods below hand the request to photoPicker. The results come back
     * through onActivityResult and then onPhotosPicked.
     */
    public void startMultiPick(int maxCount) {
        photoPicker.startMultiPick(maxCount);
    }

    public void startMultiPick(int maxCount, int requestCode) {
        photoPicker.startMultiPick(maxCount, requestCode);
    }

    protected void startSinglePick() {
        photoPicker.startSinglePick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the picker, which calls onPhotosPicked for the
        // codes it handles.
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Only the first picked photo is attached to the keyboard. A null or empty list changes
     * nothing.
     */
    @Override
    public void onPhotosPicked(int requestCode, ArrayList<PhotoItem> photos) {
        if (PHOTO_REQUEST_CODE == requestCode) {
            if (photos != null && !photos.isEmpty()) {
                emojiKeyBoard.setChooseImage(photos.get(0).path);
            }
        }
    }

    /**
     * The first case opens the full comment list. The second starts a new comment, with the same
     * gates as a reply tap. The third toggles the favorite.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.j6: {
                RecipeRouter.openCommentList(this, recipeId, false);
                break;
            }
            case R.id.lo: {
                if (!AppConfig.getInstance().isRecipeCommentOpen()) {
                    ToastUtils.showToastResource(R.string.e6);
                    return;
                }
                if (!User.checkUserPhone(this)) {
                    return;
                }
                // New comments may carry a photo, unlike replies.
                emojiKeyBoard.setPhotoBtnVisibility(true);
                emojiKeyBoard.resetState();
                break;
            }
            case R.id.of: {
                // Logged before the request, whatever its outcome, and the branch follows the
                // local favorited flag.
                Analytics.onEvent("supply_recipes_collect_c");
                if (favorited) {
                    cancelFavorite();
                } else {
                    addFavorite();
                }
                break;
            }
        }
    }

    /**
     * The flag and count change only on success; for example, a favoritesQty of 10 becomes 9, and
     * the change is drawn with animation.
     */
    private void cancelFavorite() {
        showLoading();
        RecipeModel.getInstance().removeCollect(recipeId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(int requestId, Void result, boolean isCache) {
                hideLoading();
                favorited = false;
                ToastUtils.showToast("收藏已取消");
                if (recipe != null && recipe.stats != null) {
                    recipe.stats.favoritesQty--;
                }
                updateFavoriteView(true);
            }

            @Override
            public void onFail(int requestId, String msg) {
                hideLoading();
                ToastUtils.showToast(msg);
            }
        });
    }


    /**
     * Missing stats are created so a first favorite counts as 1. The view is redrawn only when a
     * recipe has loaded.
     */
    private void addFavorite() {
        showLoading();
        RecipeModel.getInstance().addCollect(recipeId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(int requestId, Void result, boolean isCache) {
                hideLoading();
                favorited = true;
                ToastUtils.showToast("收藏成功");
                if (recipe != null) {
                    if (recipe.stats == null) {
                        recipe.stats = new Recipe.Stat();
                    }
                    recipe.stats.favoritesQty++;
                    updateFavoriteView(true);
                }
            }

            @Override
            public void onFail(int requestId, String msg) {
                hideLoading();
                ToastUtils.showToast(msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cu;
    }

    /**
     * A result is set only after a recipe has loaded. Otherwise the caller gets the default
     * result, with no id or favorite state.
     */
    @Override
    public void onBackPressed() {
        if (recipe != null) {
            Intent intent = new Intent();
            intent.putExtra("recipeId", recipe.getId());
            intent.putExtra("isFavorite", favorited);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Sets "switch" to true so the page shows the list button, and sends the result back to the
     * fragment under requestCode.
     */
    public static void start(Fragment fragment, long id, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), RecipeDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("switch", true);
        fragment.startActivityForResult(intent, requestCode);
    }
}
