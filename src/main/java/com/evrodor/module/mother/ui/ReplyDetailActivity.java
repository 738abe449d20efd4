/*
 * Abstract reply screen that inflates a pull-to-refresh list above an emoji keyboard and registers
 * itself for the keyboard's callbacks. Any change in the list's scroll state hides the keyboard.
 */
package com.evrodor.module.mother.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.EmojiContent;
import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

public abstract class ReplyDetailActivity extends ActionBarActivity implements EmojiKeyBoard
        .OnEmojiKeyBoardListener {

    PtrLazyListView listView;
    EmojiKeyBoard emojiKeyBoard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reply_detail);
        initViews();
    }

    /**
     * An override must still find both views before the listeners are attached, because the scroll
     * listener and keyboard callbacks use them.
     */
    protected void initViews(){
        listView= (PtrLazyListView) findViewById(R.id.ptr_lazy_list);
        emojiKeyBoard= (EmojiKeyBoard) findViewById(R.id.emoji);
        emojiKeyBoard.setOnEmojiKeyBoardListener(this);
        emojiKeyBoard.setHint(R.string.comment_hint);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                emojiKeyBoard.hideKeyBoard();
            }
        });

    }

    /**
     * The dismiss and send callbacks do nothing here; subclasses override them to react to the
     * keyboard.
     */
    @Override
    public void onDismiss() {

    }

    @Override
    public void onSend(EmojiContent content) {

    }


}
