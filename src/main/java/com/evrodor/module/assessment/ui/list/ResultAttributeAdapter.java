/*
 * Lists ResultAttributeList.Item rows, with an optional tip header in front when the tip text is
 * non-empty. The header takes position 0 and the count grows by one, so item rows read their data
 * one position back. Each item row tags its status button with its item, and a click passes that
 * item to the registered OnItemClickListener. The button's border, text color and label depend on
 * whether the item reports a finished assessment.
 */
package com.evrodor.module.assessment.ui.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.api.response.result.ResultAttributeList;
import com.evrodor.yeemiao.R;

public class ResultAttributeAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, ResultAttributeList.Item> {

    private String tipText;
    /**
     * These two values are the only view types getItemViewType returns.
     */
    private final int viewTypeHeader = 1;
    private final int viewTypeItem = 2;
    private OnItemClickListener itemClickListener;

    /**
     * No change is announced here, so the header appears or the rows shift only after the adapter
     * is refreshed.
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == viewTypeHeader) {
            return new TitleViewHolder(inflate(R.layout.jx, parent));
        } else if (viewType == viewTypeItem) {
            ResultViewHolder holder = new ResultViewHolder(inflate(R.layout.jw, parent));
            // The listener field is read at click time, so a listener set after holders exist
            // still receives clicks, and a null one makes the click a no-op.
            holder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        ResultAttributeList.Item item = (ResultAttributeList.Item) v.getTag();
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TitleViewHolder) {
            ((TitleViewHolder) viewHolder).titleText.setText(tipText);
        } else if (viewHolder instanceof ResultViewHolder) {
            ResultViewHolder resultViewHolder = (ResultViewHolder) viewHolder;
            // The tip header takes position 0 when present
            ResultAttributeList.Item item = getItem(hasTipText() ? position - 1 : position);
            resultViewHolder.statusButton.setTag(item);
            resultViewHolder.iconImage.showUrl(item.iconImg, -1);
            resultViewHolder.titleText.setText(item.title);
            resultViewHolder.remarkText.setText(item.remark);
            // A finished item gets the e5 border and e6 text with its finished label; otherwise
            // border and text both use e0 with a prompt label.
            if (item.hasFinishAssess()) {
                resultViewHolder.statusButton.setBorderColor(ContextCompat.getColor(resultViewHolder.statusButton.getContext(), R.color.e5));
                resultViewHolder.statusButton.setTextColor(ContextCompat.getColor(resultViewHolder.statusButton.getContext(), R.color.e6));
                resultViewHolder.statusButton.setText("已评测");
            } else {
                resultViewHolder.statusButton.setBorderColor(ContextCompat.getColor(resultViewHolder.statusButton.getContext(), R.color.e0));
                resultViewHolder.statusButton.setTextColor(ContextCompat.getColor(resultViewHolder.statusButton.getContext(), R.color.e0));
                resultViewHolder.statusButton.setText("去评测");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is a normal item row whenever the tip text is null or empty.
        if (position == 0 && hasTipText()) {
            return viewTypeHeader;
        }
        return viewTypeItem;
    }

    @Override
    public int getItemCount() {
        // Example: five items plus a tip give six rows; with no tip, five.
        return super.getItemCount() + (hasTipText() ? 1 : 0);
    }

    private boolean hasTipText() {
        // TextUtils.isEmpty is true for both null and "", so either hides the header.
        return !TextUtils.isEmpty(tipText);
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(com.umeng.R.id.text);
        }

    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {

        RemoteImageView iconImage;
        TextView titleText;
        TextView remarkText;
        RoundRectTextView statusButton;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);

            iconImage = itemView.findViewById(R.id.dk);
            titleText = itemView.findViewById(R.id.dl);
            remarkText = itemView.findViewById(R.id.dj);
            statusButton = itemView.findViewById(R.id.ah3);

        }

    }

    /**
     * Receives the item tagged on the clicked status button.
     */
    public interface OnItemClickListener {
        void onItemClick(ResultAttributeList.Item item);
    }

}
