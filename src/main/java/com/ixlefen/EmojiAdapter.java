/*
 * Shows EmojiInfo entries as RecyclerView items, each an image with a label, and reports taps to
 * one listener. Every created item view gets this adapter as its click handler. Binding stores the
 * item's EmojiInfo in the view tag, and onClick reads that tag back, so a tap reports the entry
 * last bound to that view.
 */
package com.ixlefen;

import com.evrodor.yeemiao.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Backing list, read by position and held by reference; null shows zero items.
     */
    private List<EmojiInfo> emojis;
    /**
     * Optional; while null, taps are ignored.
     */
    private OnEmojiClickListener listener;

    interface OnEmojiClickListener {
        void onEmojiClick(EmojiInfo emoji);
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {

        private ImageView emojiImage;

        private TextView emojiText;

        EmojiViewHolder(View view) {
            super(view);
            emojiImage = (ImageView) view.findViewById(R.id.img);
            emojiText = (TextView) view.findViewById(R.id.text);
        }
    }

    public EmojiAdapter(List<EmojiInfo> emojis) {
        this.emojis = emojis;
    }

    public void setListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public EmojiViewHolder createEmojiViewHolder(ViewGroup parent, int vt) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_item, parent, false);

        // One handler shared by all items, which finds the entry through the view tag instead of
        // the holder position.
        v.setOnClickListener(this);

        return new EmojiViewHolder(v);
    }

    public void bindEmojiViewHolder(EmojiViewHolder holder, int position) {
        EmojiInfo emoji = emojis.get(position);

        holder.emojiImage.setImageResource(emoji.resId);
        holder.emojiText.setText(emoji.text);

        // Must be set on every bind so a recycled view reports its current entry.
        holder.itemView.setTag(emoji);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            EmojiInfo emoji = (EmojiInfo) v.getTag();
            listener.onEmojiClick(emoji);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createEmojiViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindEmojiViewHolder((EmojiViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return emojis == null ? 0 : emojis.size();
    }
}
