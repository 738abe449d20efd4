package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;

/**
 * One page of the emoji keyboard: InitEmojiUtils.NUM emoji of the face map, from page * NUM on,
 * and a delete cell last. An emoji cell's item is its index in the face map's key order; the
 * delete cell's item is null.
 */
public class EmojiGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Integer> mDrawables = new ArrayList<>();
    private final int mFirst;

    public EmojiGridAdapter(Context context, int page) {
        mContext = context;
        mFirst = page * InitEmojiUtils.NUM;
        // Indices follow the map's value iteration order; for example, with NUM 20, page 2 holds
        // values 40 to 59, and the last page holds fewer.
        List<Integer> all = new ArrayList<>(InitEmojiUtils.mFaceMap.values());
        for (int i = mFirst; i < mFirst + InitEmojiUtils.NUM && i < all.size(); i++) {
            mDrawables.add(all.get(i));
        }
    }

    @Override
    public int getCount() {
        // The extra cell is the delete cell, so a page with 5 emoji has 6 cells and delete sits at
        // position 5.
        return mDrawables.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The offset from mFirst gives the index in the whole map; for example, with NUM 20,
        // position 3 on page 2 gives 43, and the delete position gives null.
        return position < mDrawables.size() ? Integer.valueOf(mFirst + position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // A recycled view keeps its size and scale type, and only its image is replaced below.
        if (imageView == null) {
            imageView = new ImageView(mContext);
            int size = AppUtil.dip2px(mContext, 32);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (position < mDrawables.size()) {
            imageView.setImageResource(mDrawables.get(position));
        } else {
            imageView.setImageResource(R.drawable.del_selector);
        }
        return imageView;
    }
}
