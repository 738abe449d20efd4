/*
 * Base screen for replying to a Msg passed in the launching Intent: it wires an emoji-aware text
 * box to an emoji keyboard and a live "n/800" counter, and adds a submit button to the action bar.
 * Pressing submit checks the text and hands the Msg and trimmed text to the subclass's sendReply.
 */
package com.evrodor.module.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.EmojiEditText;
import com.ixlefen.EmojiKeyBoard;
import com.ixlefen.EmojiTextProcessor;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.yeemiao.R;

import java.util.Locale;

public abstract class MessageReplyActivity extends ActionBarActivity implements View.OnClickListener, EmojiEditText.TextLengthListener {

    private EmojiEditText replyEdit;

    private TextView countText;

    private Msg msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cz);

        setTitle(R.string.k1);

        // The Msg must arrive as a Serializable extra under "data"; without it the screen closes
        // before any view is wired, so onClick never runs with a null msg.
        msg = (Msg) getIntent().getSerializableExtra("data");
        if (msg == null) {
            finish();
            return;
        }

        replyEdit = (EmojiEditText) findViewById(R.id.n8);

        EmojiKeyBoard keyBoard = (EmojiKeyBoard) findViewById(R.id.mm);

        countText = (TextView) findViewById(R.id.ake);

        replyEdit.addListener(new EmojiTextProcessor());
        replyEdit.setOnTextLengthListener(this);

        keyBoard.bindEditText(replyEdit);

        // The counter starts at zero and is then refreshed by onTextLengthChanged; the 800 here,
        // there and in onClick must stay equal.
        countText.setText("0/800");

        addButton(new ActionBarHost.ButtonConfig("提交", getResources().getColor(R.color.e0), true, this));
    }

    @Override
    public void onTextLengthChanged(int length) {
        countText.setText(String.format(Locale.CHINESE, "%1$d/%2$d", length, 800));
    }

    @Override
    public void onClick(View v) {
        // The checks see the untrimmed text, but trimming happens afterwards, so "  hi  " passes
        // and is sent as "hi".
        if (replyEdit.validateNotEmpty() && replyEdit.validateMaxLength(800)) {
            String content = replyEdit.getText().toString().trim();
            sendReply(msg, content);
        }
    }

    public abstract void sendReply(Msg msg, String content);

}
