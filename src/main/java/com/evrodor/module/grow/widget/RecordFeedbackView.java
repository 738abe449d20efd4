/*
 * A vertical list of RecordFeedback entries, each shown by its title. A tap on a row reads the
 * entry stored in the row's tag and passes it to the adapter's listener. From there it goes
 * through dispatchItemClick to the listener set with setClickListener. setDataSource replaces the
 * whole list through the adapter. The view keeps no selection of its own and only reports which
 * entry was tapped.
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
import com.evrodor.module.base.model.vo.RecordFeedback;
import com.evrodor.yeemiao.R;

import java.util.List;

public class RecordFeedbackView extends LinearLayout {


    public RecordFeedbackView(Context context) {
        super(context);
        initViews();
    }

    public RecordFeedbackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecordFeedbackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private FeedbackAdapter adapter;

    private void initViews() {
        // The inflated layout must contain a RecyclerView with id a9v. Its manager stacks rows
        // vertically.
        LayoutInflater.from(getContext()).inflate(R.layout.qn, this);
        RecyclerView recyclerView = findViewById(R.id.a9v);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        this.adapter = new FeedbackAdapter();
        recyclerView.setAdapter(adapter);
        // Wired once in initViews, so every adapter click goes through dispatchItemClick to
        // whatever outer listener is set at the time.
        adapter.setClickListener3(new FeedbackAdapter.OnFeedbackItemClickListener() {
            @Override
            public void onItemClick(RecordFeedback colourValue) {
                dispatchItemClick(colourValue);
            }
        });
    }


    /**
     * 反馈点击回调
     */
    public interface OnFeedbackClickListener {
        void onItemClick(RecordFeedback feedback);
    }

    OnFeedbackClickListener clickListener;

    /**
     * A tap is ignored while no outer listener is set, so nothing fails before setClickListener is
     * called.
     */
    private void dispatchItemClick(RecordFeedback colourValue) {
        if (clickListener != null) {
            clickListener.onItemClick(colourValue);
        }
    }

    /**
     * The adapter takes the list as given, and each row reads its title from the entry at its
     * position when bound.
     */
    public void setDataSource(List<RecordFeedback> dataSource) {
        adapter.setItems(dataSource);
    }

    public void setClickListener(OnFeedbackClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.a9d);
        }
    }

    static class FeedbackAdapter extends BaseRecyclerAdapter<FeedbackViewHolder, RecordFeedback> {


        @NonNull
        @Override
        public FeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FeedbackViewHolder holder = new FeedbackViewHolder(this.inflate(R.layout.qo, parent));
            // The click handler is attached once when the holder is created. It finds its entry
            // from the view tag, so recycled rows need no new listener.
            holder.itemView.setOnClickListener(view -> handleItemClick(view));
            return holder;
        }

        private void handleItemClick(View view) {
            RecordFeedback colour = (RecordFeedback) view.getTag();
            if (this.clickListener != null) {
                clickListener.onItemClick(colour);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull FeedbackViewHolder holder, int position) {
            RecordFeedback entity = getItem(position);
            holder.titleView.setText(entity.title);
            // The tag is refreshed on every bind, so a click always reports the entry now shown in
            // that row.
            holder.itemView.setTag(entity);
        }


        OnFeedbackItemClickListener clickListener;

        public void setClickListener3(OnFeedbackItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public interface OnFeedbackItemClickListener {
            void onItemClick(RecordFeedback colour);
        }

    }
}
