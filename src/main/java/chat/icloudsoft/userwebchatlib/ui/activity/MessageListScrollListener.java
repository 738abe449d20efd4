package chat.icloudsoft.userwebchatlib.ui.activity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of the message list; scrolling needs no handling.
 */
class MessageListScrollListener extends RecyclerView.OnScrollListener {
    MessageListScrollListener(SessionDetailsActivity activity) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
