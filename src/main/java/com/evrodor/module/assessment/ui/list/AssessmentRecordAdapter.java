/*
 * Builds a mixed list from RangeKey entries, where each key's start value picks the row kind and
 * its tag carries the data. Start 1 shows an AssessmentRecord (avatar, name, month age, gender
 * styling). Starts 2 and 3 show an AssessmentRecord.AssessmentDetail, and 3 adds a progress ring.
 * Start 4 is a toggle row holding an AssessmentDetailGroup. Rows 2 and 3 tag their button with the
 * bound detail so the click handlers can pass it to the one OnDetailClickListener. The toggle
 * edits the shared items list in place, adding or removing start-2 keys for the group's details,
 * and keeps the group's expanded flag as the state it reads.
 */
package com.evrodor.module.assessment.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.TriangleTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.common.widget.list.SimpleListAdapter;
import com.evrodor.module.assessment.model.AssessmentDetailGroup;
import com.evrodor.module.assessment.widget.CircularProgressView;
import com.evrodor.module.base.model.vo.AssessmentRecord;
import com.evrodor.yeemiao.R;

import java.util.List;

public class AssessmentRecordAdapter extends SimpleListAdapter<RecyclerView.ViewHolder, RangeKey> {

    /**
     * Stays null until setDetailListener is called; until then both button handlers ignore clicks.
     */
    private OnDetailClickListener detailListener;

    public void setDetailListener(OnDetailClickListener detailListener) {
        this.detailListener = detailListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The viewType values are the key start values returned by getItemViewType.
        if (viewType == 1) {
            return new RecordChildViewHolder(inflate(R.layout.jo, parent));
        } else if (viewType == 2) {
            HeaderViewHolder holder = new HeaderViewHolder(inflate(R.layout.jq, parent));
            // The listener is attached once per holder, but the detail is read from the button's
            // tag at click time, because the holder is reused for other rows.
            holder.actionButton.setOnClickListener(view -> onDetailClick2(view));
            return holder;
        } else if (viewType == 3) {
            DetailViewHolder holder = new DetailViewHolder(inflate(R.layout.jn, parent));
            holder.actionButton.setOnClickListener(view -> onRetryClick(view));
            return holder;
        } else if (viewType == 4) {
            ExpandViewHolder holder = new ExpandViewHolder(inflate(R.layout.jp, parent));
            // The holder is captured so the toggle can read the key stored on its row at bind time.
            holder.itemView.setOnClickListener(view -> toggleExpand(holder, view));
            return holder;
        }
        return null;
    }

    /**
     * Reads the detail that onBindViewHolder stored on the header row's button and forwards it
     * with the clicked view.
     */
    private void onDetailClick2(View view) {
        if (detailListener != null) {
            AssessmentRecord.AssessmentDetail detail = (AssessmentRecord.AssessmentDetail) view.getTag();
            detailListener.onDetailClick(view, detail);
        }
    }

    /**
     * Forwards the detail row's tagged detail through the same listener method as header rows, so
     * the listener can tell them apart only by the view.
     */
    private void onRetryClick(View view) {
        if (detailListener != null) {
            AssessmentRecord.AssessmentDetail detail = (AssessmentRecord.AssessmentDetail) view.getTag();
            detailListener.onDetailClick(view, detail);
        }
    }

    // Collapses or expands the group's details right at the expand row's position
    private void toggleExpand(ExpandViewHolder holder, View view) {
        // The key tag is written in onBindViewHolder; the position is the holder's current
        // adapter position at click time.
        RangeKey key = (RangeKey) holder.itemView.getTag();
        // The position is NO_POSITION while the holder is being removed or before layout catches
        // up, and then the click is dropped.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The group object is the key's own tag, so flipping expanded here survives rebinding and
        // is what onBindViewHolder reads.
        AssessmentDetailGroup group = (AssessmentDetailGroup) key.tag;
        List<AssessmentRecord.AssessmentDetail> details = group.details;
        if (group.expanded) {
            group.expanded = false;
            holder.arrowImage.setImageResource(R.drawable.hz);
            for (int i = 0; i < details.size(); i++) {
                AssessmentRecord.AssessmentDetail detail = details.get(i);
                // Each detail is wrapped in a start-2 key, so expanded details render with the
                // header layout.
                RangeKey rangeKey = new RangeKey(2, detail);
                items.remove(rangeKey);
            }
            // After removals the whole list is refreshed rather than one range.
            notifyDataSetChanged();
        } else {
            group.expanded = true;
            holder.arrowImage.setImageResource(R.drawable.i0);
            // Details are inserted starting at the expand row's current position, which pushes the
            // expand row below them. Example: expand row at 4 with 3 details inserts at 4, 5, 6
            // and the toggle moves to 7.
            for (int i = 0; i < details.size(); i++) {
                AssessmentRecord.AssessmentDetail detail = details.get(i);
                RangeKey rangeKey = new RangeKey(2, detail);
                int index = position + i;
                // Writes into the adapter's items list, which getItem reads from.
                items.add(index, rangeKey);
            }
            // Only the inserted range is announced, so rows after it keep their holders.
            notifyItemRangeInserted(position, details.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The key's start field doubles as the view type, so every key must carry one of 1 to 4.
        RangeKey key = getItem(position);
        return key.start;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        RangeKey key = getItem(position);
        if (viewHolder instanceof RecordChildViewHolder) {
            // For start 1 the key's tag must be an AssessmentRecord, or this cast fails.
            AssessmentRecord item = (AssessmentRecord) key.tag;
            RecordChildViewHolder holder = (RecordChildViewHolder) viewHolder;

            holder.avatar.loadUrl(item.headUrl, R.drawable.i2);
            holder.nameText.setText(item.name);
            holder.ageText.setText(item.monthAge);

            // Only gender 1 gets the green triangle and its icon; any other value, including
            // unknown ones, gets the orange styling.
            if (item.gender == 1) {
                holder.genderTriangle.setTriangleColor(0xFF7BD557);
                holder.genderIcon.setImageResource(R.drawable.lj);
            } else {
                holder.genderTriangle.setTriangleColor(0xFFFFAB42);
                holder.genderIcon.setImageResource(R.drawable.mi);
            }
        } else if (viewHolder instanceof HeaderViewHolder) {
            AssessmentRecord.AssessmentDetail item = (AssessmentRecord.AssessmentDetail) key.tag;
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.dateText.setText(item.assessDate);
            // The tag is what onDetailClick2 reads back when the button is pressed.
            holder.actionButton.setTag(item);
            // A key end of 123 selects the drawable background; any other end gets the plain
            // color.
            if (key.end == 123) {
                holder.rowLayout.setBackgroundResource(R.drawable.at);
            } else {
                holder.rowLayout.setBackgroundResource(R.color.eb);
            }
        } else if (viewHolder instanceof DetailViewHolder) {
            DetailViewHolder holder = (DetailViewHolder) viewHolder;
            AssessmentRecord.AssessmentDetail item = (AssessmentRecord.AssessmentDetail) key.tag;
            holder.actionButton.setTag(item);

            holder.titleText.setText(item.assessMonthAge);
            holder.dateText.setText(item.assessDate);
            // Progress is taken as a percentage and scaled to a fraction, for example 75 becomes
            // 0.75f.
            holder.progressView.setCurrentPercentage(item.progress / 100f);
            if (key.end == 123) {
                holder.rowLayout.setBackgroundResource(R.drawable.at);
            } else {
                holder.rowLayout.setBackgroundResource(R.color.eb);
            }

        } else if (viewHolder instanceof ExpandViewHolder) {
            ExpandViewHolder holder = (ExpandViewHolder) viewHolder;
            // Stores the key that toggleExpand reads back on click.
            holder.itemView.setTag(key);
            AssessmentDetailGroup group = (AssessmentDetailGroup) key.tag;
            // The arrow follows the group's expanded flag, so a recycled toggle row shows its own
            // group's state.
            if (!group.expanded) {
                holder.arrowImage.setImageResource(R.drawable.i0);
            } else {
                holder.arrowImage.setImageResource(R.drawable.hz);
            }
        }

    }

    /**
     * Each holder looks its views up once when created, so binding only sets values.
     */
    static class RecordChildViewHolder extends RecyclerView.ViewHolder {

        private RemoteImageView avatar;
        private TextView nameText;
        private TextView ageText;
        private TriangleTextView genderTriangle;
        private ImageView genderIcon;

        public RecordChildViewHolder(View itemView) {
            super(itemView);

            avatar = (RemoteImageView) itemView.findViewById(R.id.r1);
            nameText = (TextView) itemView.findViewById(R.id.a0s);
            ageText = (TextView) itemView.findViewById(R.id.b0);
            genderTriangle = (TriangleTextView) itemView.findViewById(R.id.k7);
            genderIcon = (ImageView) itemView.findViewById(R.id.py);
        }

    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;
        private RoundRectTextView actionButton;
        private RelativeLayout rowLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);

            dateText = itemView.findViewById(R.id.ko);
            actionButton = itemView.findViewById(R.id.le);
            rowLayout = itemView.findViewById(R.id.a_l);

        }

    }

    static class DetailViewHolder extends RecyclerView.ViewHolder {

        private CircularProgressView progressView;
        private TextView titleText;
        private TextView dateText;
        private RoundRectTextView actionButton;
        private RelativeLayout rowLayout;

        DetailViewHolder(View itemView) {
            super(itemView);

            progressView = itemView.findViewById(R.id.a58);
            titleText = itemView.findViewById(R.id.dl);
            dateText = itemView.findViewById(R.id.ko);
            actionButton = itemView.findViewById(R.id.le);
            rowLayout = itemView.findViewById(R.id.a_l);

        }

    }

    static class ExpandViewHolder extends RecyclerView.ViewHolder {

        private ImageView arrowImage;

        public ExpandViewHolder(View itemView) {
            super(itemView);

            arrowImage = itemView.findViewById(R.id.o0);

        }

    }

    /**
     * Called for both header and detail row buttons with the detail tagged on that button.
     */
    public interface OnDetailClickListener {

        public void onDetailClick(View view, AssessmentRecord.AssessmentDetail detail);

    }

}
