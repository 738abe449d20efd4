/*
 * Text view that runs its registered EmojiProcessor objects over text before display, so bracketed
 * emoji names show as images. setText(Editable) runs them from offset 0 on the given Editable,
 * then hands it to MTextView.
 */
package com.ixlefen;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import java.util.concurrent.CopyOnWriteArrayList;

public class EmojiTextView extends MTextView implements EmojiDisplay {

    private CopyOnWriteArrayList<EmojiProcessor> listeners;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // listeners is only created here, so the processor methods below need init to have run.
        listeners = new CopyOnWriteArrayList<EmojiProcessor>();
        setLineSpacing(1.2f);
    }

    @Override
    public void setText(Editable text) {
        if (text != null) {
            this.apply(getContext(), text, getTextSize(), 0);
        }
        super.setText(text);
    }

    private String lastText;

    public void setMText(String text) {
        if(lastText == null || !lastText.equals(text)){
            if (text != null) {
                Spanned s = Html.fromHtml(TextFormatter.toHtml(text));
                // Non-Editable results are copied into a SpannableStringBuilder so processors can
                // attach spans.
                if(s instanceof Editable){
                    setText((Editable) s);
                }else{
                    setText(new SpannableStringBuilder(s));
                }
            } else {
                // A String does not fit the Editable overload, so this reaches the superclass
                // setText and no processor runs.
                setText("");
            }
        }
    }

    @Override
    public void apply(Context context, Editable editable, float textSize, int start) {
        // Iterates a snapshot: processors added or removed during a pass count from the next pass;
        // they run in the order added.
        for (EmojiProcessor listener : listeners) {
            listener.apply(context, editable, textSize, start);
        }
    }

    @Override
    public void addListener(EmojiProcessor listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EmojiProcessor listener) {
        listeners.remove(listener);
    }

    @Override
    public void clear() {
        listeners.clear();
    }
}
