/*
 * A horizontal colour picker. Each row pairs a CircleView swatch with the value's desc text. A tap
 * travels from the row view's tag through ColourAdapter's listener to dispatchItemClick, and then
 * to the listener set with setClickListener. The owner fills the list with setColourValue. The
 * view never changes selection itself. It redraws from each value's selected flag, which the owner
 * updates before calling clearSelection.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.model.vo.RecordColourValue;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ColourChooseView extends LinearLayout {


    public ColourChooseView(Context context) {
        super(context);
        initViews();
    }

    public ColourChooseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColourChooseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private ColourAdapter adapter;

    private void initViews() {
        // The inflated layout must contain a RecyclerView with id a9v. The layout manager is set
        // to horizontal so the swatches form a single row.
        LayoutInflater.from(getContext()).inflate(R.layout.kk, this);
        RecyclerView recyclerView = findViewById(R.id.a9v);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        this.adapter = new ColourAdapter();
        recyclerView.setAdapter(adapter);
        // Bridges the adapter's listener to the outer one, so the adapter never needs to know
        // about OnColourClickListener.
        adapter.setClickListener2(new ColourAdapter.OnColourItemClickListener() {
            @Override
            public void onItemClick(RecordColourValue colourValue) {
                dispatchItemClick(colourValue);
            }
        });
    }


    /**
     * 颜色点击回调
     */
    public interface OnColourClickListener {
        void onItemClick(RecordColourValue colour);
    }

    OnColourClickListener clickListener;

    /**
     * Clicks are dropped silently while no outer listener is set.
     */
    private void dispatchItemClick(RecordColourValue colourValue) {
        if (clickListener != null) {
            clickListener.onItemClick(colourValue);
        }
    }

    public void setColourValue(List<RecordColourValue> colourValues) {
        adapter.setItems(colourValues);
    }

    public void setClickListener(OnColourClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rebinds every row, so each CircleView is redrawn from its value's current selected flag. The
     * caller clears or changes those flags before calling this.
     */
    public void clearSelection(){
        adapter.notifyDataSetChanged();
    }


    public static class ColourViewHolder extends RecyclerView.ViewHolder {
        private final CircleView circleView;
        private final TextView nameView;

        public ColourViewHolder(View itemView) {
            super(itemView);
            circleView = itemView.findViewById(R.id.is);
            nameView = itemView.findViewById(R.id.al8);
        }
    }

    static class ColourAdapter extends BaseRecyclerAdapter<ColourViewHolder, RecordColourValue> {


        @NonNull
        @Override
        public ColourViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
            ColourViewHolder holder = new ColourViewHolder(this.inflate(R.layout.kl, parent));
            // The listener reads the tag instead of the adapter position, so a click always
            // reports the value last bound to that row.
            holder.itemView.setOnClickListener(view -> handleItemClick(view));
            return holder;
        }

        private void handleItemClick(View view) {
            RecordColourValue colour = (RecordColourValue) view.getTag();
            if (this.clickListener != null) {
                clickListener.onItemClick(colour);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ColourViewHolder holder, int position) {
            RecordColourValue entity = getItem(position);
            // Only the first item loses its left margin, so the row starts flush with the list
            // edge.
            if (position == 0) {
                removeLeftMargin(holder.itemView);
            }
            holder.nameView.setTextColor(holder.nameView.getContext().getResources().getColor(R.color.ea));
            holder.circleView.setColourValue(entity);
            holder.nameView.setText(entity.desc);
            // The tag is set on every bind, so a recycled row reports its new value when clicked.
            holder.itemView.setTag(entity);
        }

        private void removeLeftMargin(View view) {
            ((RecyclerView.LayoutParams) view.getLayoutParams()).leftMargin = 0;
            view.requestLayout();
        }

        OnColourItemClickListener clickListener;

        public void setClickListener2(OnColourItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public interface OnColourItemClickListener {
            void onItemClick(RecordColourValue colour);
        }

    }
}
