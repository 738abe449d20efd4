/*
 * Base screen for a reply thread: a pull-to-refresh list above an emoji keyboard. The layout id
 * can be overridden, and initViews runs after setContentView to find the list and keyboard.
 * Scrolling the list closes the emoji board, and the keyboard may only open when
 * User.checkUserPhone allows it.
 */
package com.evrodor.module.base.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.yeemiao.R;

public abstract class ReplyDetailActivity extends PhotoPickActivity implements EmojiKeyBoard.EmojiKeyBoardListener {
    protected PtrLazyListView replyList;

    protected EmojiKeyBoard keyBoard;

    /**
     * Subclasses may return their own layout, but it must contain the a5g list and mm keyboard ids
     * that initViews looks up.
     */
    protected int getLayoutId() {
        return R.layout.cy;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    @Override
    public void onPhotoSelect() {

    }

    protected void initViews() {
        replyList = (PtrLazyListView) findViewById(R.id.a5g);
        keyBoard = (EmojiKeyBoard) findViewById(R.id.mm);

        keyBoard.setOnEmojiKeyBoardListener(this);
        keyBoard.setHint(R.string.e7);

        replyList.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including settling to idle, closes the emoji board.
                keyBoard.hideEmojiBoard();
            }
        });

        keyBoard.setShowKeyBoardListener(new EmojiKeyBoard.ShowKeyboardCallback() {
            @Override
            public boolean canShow() {
                // The keyboard opens only when this returns true; the check is delegated entirely
                // to User.checkUserPhone for this activity.
                return User.checkUserPhone(ReplyDetailActivity.this);
            }
        });
    }
}
