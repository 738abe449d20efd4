/*
 * Drives a RecyclerView that lists questions put to one doctor under a sticky header showing how
 * many questions the doctor has received. Every list item is a DoctorDetailActivity.QuestionItem,
 * and its itemType decides the row kind. TYPE_QUESTION rows are bound to a QuestionViewHolder.
 * Every other type gets an EmptyView that shows either an empty status or an error message whose
 * retry calls refresh. The doctor card is built through createViewHolder and bindHeader. The count
 * header is built through createHeaderHolder and bindHeaderHolder, and it reads the doctor passed
 * to setDoctor. A click on a question row reports the adapter position stored in the row's tag to
 * the listener set with setItemClickListener.
 */
package com.evrodor.module.doctor.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.PullRefreshListAdapter;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.model.vo.QuesData;
import com.evrodor.module.base.widget.TextViewHolder;
import com.evrodor.module.doctor.reply.DoctorReplyFormatter;
import com.evrodor.module.doctor.reply.QuestionViewHolder;
import com.evrodor.yeemiao.R;

public class DoctorDetailAdapter extends PullRefreshListAdapter implements StickyHeaderAdapter {

    private final static int TYPE_DOCTOR_DETAIL = 1;
    private final static int TYPE_QUESTION = 2;

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every item in the list must be a QuestionItem, or this cast fails for any position.
        DoctorDetailActivity.QuestionItem item = (DoctorDetailActivity.QuestionItem) getItem(position);
        return item.itemType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createDoctorHolder(parent);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder2, Object data) {
        bindDoctorItem((DoctorViewHolder) holder2, (DBDoctor) data);
    }

    @Override
    protected boolean isFooterEnabled() {
        // The footer is hidden only when the list holds exactly one item and that item is the
        // doctor-detail entry. For example, one item of TYPE_DOCTOR_DETAIL gives false, while
        // three items of any type give true.
        return getItemCount() != 1 || ((DoctorDetailActivity.QuestionItem) getItem(0)).itemType != TYPE_DOCTOR_DETAIL;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row shares header 0, so one question-count header stands over the whole list.
        return 0;
    }

    static class DoctorViewHolder extends RecyclerView.ViewHolder {

        RemoteImageView avatarView;

        TextView nameView;

        TextView onlineTimeView;

        TextView hospitalView;

        TextView specialistView;

        DoctorViewHolder(View itemView) {
            super(itemView);
            avatarView = (RemoteImageView) itemView.findViewById(R.id.a7q);
            nameView = (TextView) itemView.findViewById(R.id.ajp);
            onlineTimeView = (TextView) itemView.findViewById(R.id.ajq);
            hospitalView = (TextView) itemView.findViewById(R.id.ajo);
            specialistView = (TextView) itemView.findViewById(R.id.kf);
        }
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long sectionId) {
        return createCountHolder(parent, sectionId);
    }

    @Override
    public void bindHeaderHolder(RecyclerView.ViewHolder holder, int section) {
        bindCountText((TextViewHolder) holder, section);
    }

    @Override
    protected void hideEmptyView() {
        super.hideEmptyView();
    }

    private DBDoctor doctor;

    @Override
    public boolean isLoadMoreEnabled() {
        // Loading more is allowed only once the base adapter has a non-null header object.
        return getHeader() != null;
    }

    public void setDoctor(DBDoctor doctor) {
        this.doctor = doctor;
    }

    public DoctorViewHolder createDoctorHolder(ViewGroup parent) {
        View view = inflate(R.layout.fz, parent);
        return new DoctorViewHolder(view);
    }

    /**
     * Fills the doctor card. The item view's tag is set to the doctor id.
     */
    public void bindDoctorItem(DoctorViewHolder holder, DBDoctor doctor) {
        holder.nameView.setText(doctor.getName());
        holder.avatarView.loadUrl(doctor.getPicUrl(), R.drawable.s7);

        // The online-time label is written in both branches, with or without the time appended, so
        // a recycled card never keeps a previous doctor's time.
        if (!StringUtils.isEmpty(doctor.getOnlineTime())) {
            String string = "在线时间：" + doctor.getOnlineTime();
            holder.onlineTimeView.setText(string);
        } else {
            holder.onlineTimeView.setText("在线时间：");
        }

        if (!StringUtils.isEmpty(doctor.getSpecialistDesc())) {
            holder.specialistView.setText(doctor.getSpecialistDesc());
        }
        holder.hospitalView.setText(doctor.getHospitalName());
        holder.itemView.setTag(doctor.getId());
    }

    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only TYPE_QUESTION builds a question row. Every other view type, TYPE_DOCTOR_DETAIL
        // included, gets an EmptyView holder.
        if (viewType == TYPE_QUESTION) {
            View view = inflate(R.layout.ke, parent);
            QuestionViewHolder holder = new QuestionViewHolder(view);
            holder.replyView.setBackgroundDrawable(null);
            holder.feedReplyView.setBackgroundDrawable(null);
            holder.replyView.setDisplayHelper(new DoctorReplyFormatter(parent.getContext(), true, false));
            holder.feedReplyView.setVisibility(View.GONE);
            holder.tagText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.moreText.setText("查看更多回复");
            // The listener is attached once, when the holder is created. It reads the position
            // from the tag at click time, so it always uses the value written by the latest bind.
            holder.itemView.setOnClickListener(v -> dispatchItemClick(v));
            return holder;
        } else {
            return new EmptyViewHolder(new EmptyView(parent.getContext()));
        }
    }

    private void dispatchItemClick(View v) {
        if (itemClickListener != null) {
            // The tag is the adapter position set in onBindViewHolder. It is passed on with a null
            // parent and an id of 0.
            Integer pos = (Integer) v.getTag();
            itemClickListener.onItemClick(null, v, pos, 0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
            DoctorDetailActivity.QuestionItem item = (DoctorDetailActivity.QuestionItem) getItem(position);
            QuesData q = (QuesData) item.data;
            // A question with no data or no content is collapsed to a 0x0, GONE row rather than
            // removed, so the item count stays unchanged.
            if (q == null || TextUtils.isEmpty(q.content)) {
                questionViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                questionViewHolder.itemView.setVisibility(View.GONE);
                return;
            }
            questionViewHolder.itemView.setTag(position);
            // A recycled holder that was collapsed for an empty question gets its full-width
            // layout and visibility back before it is filled.
            if (questionViewHolder.itemView.getVisibility() == View.GONE) {
                questionViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                questionViewHolder.itemView.setVisibility(View.VISIBLE);
            }
            if (q.user != null) {
                questionViewHolder.avatar.loadUrl(q.user.avatar, R.drawable.s7);
                questionViewHolder.nameText.setText(q.user.name);
            } else {
                questionViewHolder.avatar.setImageResource(R.drawable.s7);
                questionViewHolder.nameText.setText("");
            }

            if (StringUtils.isEmpty(q.childDesc)) {
                questionViewHolder.contentText.setMText(q.content);
            } else {
                // When a child description is present, it is put in parentheses ahead of the
                // content. For example, childDesc "A" and content "B" give "(A)  B".
                questionViewHolder.contentText.setMText(String.format("(%1$s)  %2$s", q.childDesc, q.content));
            }

            questionViewHolder.timeText.setText(DateUtils2.formatDateMinute(q.createTime));

            if (q.imgUrls != null && q.imgUrls.size() > 0) {
                questionViewHolder.imageGrid.setVisibility(View.VISIBLE);
                questionViewHolder.imageGrid.setDateSource(q.imgUrls);
            } else {
                questionViewHolder.imageGrid.setVisibility(View.GONE);
            }

            // A missing stats object counts as zero praises and zero replies.
            int praiseQty = q.stats == null ? 0 : q.stats.praiseQty;
            ReactionBinder.bindPraise(questionViewHolder.praiseView, q.isPraise, praiseQty, false);

            int replyQty = q.stats == null ? 0 : q.stats.replyQty;
            questionViewHolder.countText.setVisibility(View.GONE);

            // Only the first reply is shown inline, and only if the reply list is non-empty.
            if (q.replies != null && q.replies.size() > 0) {
                questionViewHolder.replyLayout.setVisibility(View.VISIBLE);
                questionViewHolder.replyView.setVisibility(View.VISIBLE);
                questionViewHolder.replyView.setData(q.replies.get(0));
            } else {
                questionViewHolder.replyLayout.setVisibility(View.GONE);
                questionViewHolder.replyView.setVisibility(View.GONE);
            }

            // The "more replies" link depends on the reply count from stats, not on the size of
            // the reply list. A replyQty of 2 shows it, and 1 or 0 hides it.
            if (replyQty > 1) {
                questionViewHolder.moreText.setVisibility(View.VISIBLE);
            } else {
                questionViewHolder.moreText.setVisibility(View.GONE);
            }

        } else {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            // Non-question items carry a String in data. A null or empty string shows the empty
            // status. Any other string is shown as an error message with a retry action.
            if (TextUtils.isEmpty((String) ((DoctorDetailActivity.QuestionItem) getItem(position)).data)) {
                ((EmptyView) emptyViewHolder.itemView).setEmptyStatus("暂无数据");
            } else {
                ((EmptyView) emptyViewHolder.itemView).showErrorStatus((String) ((DoctorDetailActivity.QuestionItem) getItem(position)).data, v -> onRetryClick(v));
            }
        }
    }

    /**
     * Retrying reloads the whole list through refresh.
     */
    private void onRetryClick(View v) {
        refresh();
    }

    public TextViewHolder createCountHolder(ViewGroup parent, long sectionId) {
        View view = inflate(R.layout.q_, parent);
        return new TextViewHolder(view);
    }

    public void bindCountText(TextViewHolder holder, int section) {
        // Shows 0 until setDoctor has supplied a doctor.
        holder.textView.setText(String.format("已有 %d 人提问", doctor != null ? doctor.getQuestionSum() : 0));
    }

    void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
