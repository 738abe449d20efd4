package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import chat.icloudsoft.userwebchatlib.bean.ClickTextBean;
import chat.icloudsoft.userwebchatlib.bean.MatchBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.utils.MatchUtils;

/**
 * The messages of the chat page. Sent messages (a request with positionFlag "1") stand on the
 * right, the service's messages (a response) on the left. A message is a picture, a voice, a file
 * or text; text shows its emoji keys as pictures and its {$TEXT_CMD|shown|sent$} and
 * {$TEXT_LINK|shown|address$} entries as taps that send the command or open the address.
 */
public class SessionMessageAdapter extends RecyclerView.Adapter<SessionMessageAdapter.MessageHolder> {
    /**
     * Matches a complete tagged entry anywhere in the content: group 1 is the kind and group 2 its
     * address, and the \1 back-reference makes the closing tag name match the opening one; for
     * example, "<weixin><img>pic.png</img></weixin>" gives "img" and "pic.png".
     */
    private static final Pattern TAGGED = Pattern.compile("<weixin><(img|voice|file)>(.*?)</\\1></weixin>");
    /**
     * These prefixes are tested with startsWith; the image and voice prefixes only count when no
     * complete tagged entry is found, and then the message's local path is shown instead.
     */
    private static final String IMG_MARK = "<weixin><img>";
    private static final String VOICE_MARK = "<weixin><voice>";
    private static final String FILE_MARK = "<weixin>< file>";

    private final Context mContext;
    private final List<MessBean> mList;
    private final RecyclerView mRecyclerView;
    /**
     * The one player in use, or null when nothing is playing; play replaces it and release clears
     * it.
     */
    private MediaPlayer mPlayer;

    public SessionMessageAdapter(Context context, List<MessBean> list, RecyclerView recyclerView) {
        mContext = context;
        mList = list;
        mRecyclerView = recyclerView;
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final TextView text;
        final ImageView image;

        MessageHolder(LinearLayout row, TextView text, ImageView image) {
            super(row);
            this.row = row;
            this.text = text;
            this.image = image;
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets both a text view and a 120 dp square image, so one layout serves every
        // kind and viewType is never read.
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = AppUtil.dip2px(mContext, 8);
        row.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(mContext);
        text.setTextColor(Color.parseColor("#333333"));
        text.setPadding(padding, padding / 2, padding, padding / 2);
        ImageView image = new ImageView(mContext);
        int size = AppUtil.dip2px(mContext, 120);
        image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(image);
        return new MessageHolder(row, text, image);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MessBean bean = mList.get(position);
        // A request is a message from this side; otherwise the response is read. Both have the
        // RequestBean type, so one code path reads either.
        MessBean.ImccBean.RequestBean part = bean.getImcc().getRequest() != null
                ? bean.getImcc().getRequest() : bean.getImcc().getResponse();
        // A response never stands on the right, whatever its positionFlag, and a request without
        // "1" stands on the left.
        boolean mine = bean.getImcc().getRequest() != null && "1".equals(part.getpositionFlag());
        holder.row.setGravity(mine ? Gravity.END : Gravity.START);
        holder.text.setBackgroundColor(mine ? Color.parseColor("#9EEA6A") : Color.WHITE);
        // A recycled row keeps the listener, movement method and visibility of the message it
        // showed before (a row reused from a voice message would still play on tap), so all of
        // them are reset here.
        holder.text.setOnClickListener(null);
        holder.text.setMovementMethod(null);
        holder.image.setVisibility(View.GONE);
        holder.text.setVisibility(View.VISIBLE);

        // A missing message or content is treated as empty text, which falls through to showText.
        String content = part.getMessage() == null || part.getMessage().getContent() == null ? "" : part.getMessage().getContent();
        String localPath = part.getimgPath();
        Matcher tagged = TAGGED.matcher(content);
        // find(0) resets the matcher and searches from the start every time, so the later branches
        // can test it again.
        if (content.startsWith(IMG_MARK) && !tagged.find(0)) {
            showImage(holder, localPath);
        } else if (content.startsWith(VOICE_MARK) && !tagged.find(0)) {
            showVoice(holder, localPath);
        } else if (content.startsWith(FILE_MARK)) {
            holder.text.setText("[文件] " + (localPath == null ? "" : new File(localPath).getName()));
        } else if (tagged.find(0)) {
            // Remote media: the tag's address is loaded or played, and any other kind becomes a
            // file link named by the last path segment of the address.
            String type = tagged.group(1);
            String address = tagged.group(2);
            if ("img".equals(type)) {
                showImage(holder, address);
            } else if ("voice".equals(type)) {
                showVoice(holder, address);
            } else {
                showLink(holder, "[文件] " + Uri.parse(address).getLastPathSegment(), address);
            }
        } else {
            showText(holder.text, content);
        }
    }

    private void showImage(MessageHolder holder, String pathOrUrl) {
        // Glide loads either a local path or a remote address into the image view.
        holder.text.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(pathOrUrl).into(holder.image);
    }

    private void showVoice(MessageHolder holder, final String pathOrUrl) {
        holder.text.setText("[语音]");
        // Nothing is loaded until the user taps; the address is captured for play.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(pathOrUrl);
            }
        });
    }

    private void showLink(MessageHolder holder, String shown, final String address) {
        holder.text.setText(shown);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddress(address);
            }
        });
    }

    /** text with emoji pictures and tappable command and link entries */
    private void showText(TextView textView, String content) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (content.contains("TEXT_CMD") || content.contains("TEXT_LINK")) {
            List<ClickTextBean> entries = MatchUtils.matchClickString(content);
            // Entry 0 is added as plain text with no span; each later entry starts a new line, and
            // its span covers exactly its desc, from start to the builder's end.
            text.append(entries.get(0).desc);
            for (int i = 1; i < entries.size(); i++) {
                final ClickTextBean entry = entries.get(i);
                text.append("\n");
                int start = text.length();
                text.append(entry.desc);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A clickType of "1" is an address to open; any other type is sent as a
                        // local broadcast carrying its shown text and its click value.
                        if ("1".equals(entry.clickType)) {
                            openAddress(entry.click);
                        } else {
                            Intent intent = new Intent(Constant.BROADCAST_RECEIVER_Click_MSG_ACTION_KEY);
                            intent.putExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Display_key, entry.desc);
                            intent.putExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Content_key, entry.click);
                            BaseActivity.sendLocalBroadcast(intent);
                        }
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Taps only reach ClickableSpans through LinkMovementMethod; binding resets it to null
            // for other rows.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            text.append(content);
        }
        // Emoji keys are matched on the finished text, after the entries were replaced by their
        // desc, so the start and end offsets fit this builder.
        List<MatchBean> emojis = MatchUtils.matchDesc(MatchUtils.qqRule, text.toString(), InitEmojiUtils.mFaceMap);
        // Emoji pictures are 1.3 times the text size; for example, 14 px text gives 18 px (18.2
        // cut to an int).
        int size = (int) (textView.getTextSize() * 1.3f);
        for (MatchBean emoji : emojis) {
            // A match whose drawable_id is 0 gets no span and stays as text.
            if (emoji.drawable_id != 0) {
                Drawable drawable = mContext.getResources().getDrawable(emoji.drawable_id);
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(drawable), emoji.start, emoji.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
    }

    private void openAddress(String address) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            // NEW_TASK lets the start work even when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** plays a voice message; a tap while one plays stops it first */
    private void play(String pathOrUrl) {
        // Stopping any current voice first means only one plays at a time; a null address then
        // only stops playback.
        release();
        if (pathOrUrl == null) {
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(pathOrUrl);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Only the current player starts; a player replaced by a later tap is left
                    // unstarted.
                    if (mp == mPlayer) {
                        mp.start();
                    }
                }
            });
            // Preparing asynchronously keeps the UI thread free while a remote voice buffers;
            // playback starts in onPrepared.
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    /** stops a voice that plays */
    public void release() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException on a player that never started, such as one
                // still preparing; the exception is ignored so that release still runs.
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
