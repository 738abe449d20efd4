/*
 * Shows the comments for one of a topic's two views by reusing the topic detail screen: the
 * view_type extra, default 1, picks which view's text goes into the title, the comment button is
 * always hidden and no share item is set up.
 */
package com.evrodor.module.circle.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.EmojiKeyBoard;

@Route(path = "/circle/activity/view_point")
public class JLQTopicViewPointCommentListActivity extends JLQTopicDetailActivity implements EmojiKeyBoard.EmojiKeyBoardListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pkMode = getIntent().getIntExtra("view_type", 1);
        setTitle("");
    }

    @Override
    protected void setCommentVisible(boolean visible) {
        this.commentButton.setVisibility(8);
    }

    @Override
    protected void refreshList() {
        // A pkMode other than 1 or 2 leaves the text empty, so with 12 comments the title reads
        // just "(12条)".
        String text = "";
        if (this.pkMode == 1) {
            text = this.topicDetail.view1Text;
        } else if (this.pkMode == 2) {
            text = this.topicDetail.view2Text;
        }
        setTitle(text + "(" + this.commentCount + "条" + ")");
    }

    @Override
    protected void dismissLoading() {
        this.commentAdapter = new com.evrodor.module.circle.adapter.TopicHeaderAdapter(this, this.topicId, this.topicDetail);
    }

    @Override
    protected void setupShareItem() {
    }
}
