/*
 * Keeps a reference to the single text view of a message row in a RecyclerView list, so an adapter
 * can set its text without looking the view up again.
 */
package com.evrodor.module.payment.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.umeng.R;

public class MessageHolder extends RecyclerView.ViewHolder {

    public TextView messageView;


    public MessageHolder(View itemView) {
        super(itemView);

        messageView = (TextView) itemView.findViewById(R.id.text);
    }
}
