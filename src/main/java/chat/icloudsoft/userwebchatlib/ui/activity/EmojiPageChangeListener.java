/*
 * Stores the selected emoji page in the static InitEmojiUtils.mCurrentPage. The activity argument
 * is not kept, and scroll events do nothing.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import androidx.viewpager.widget.ViewPager;

import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;

/**
 * Remembers the emoji page shown, so the emoji keyboard opens on it next time.
 */
class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {
    EmojiPageChangeListener(SessionDetailsActivity activity) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A static field, so the value is shared by every emoji pager in the process.
        InitEmojiUtils.mCurrentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
