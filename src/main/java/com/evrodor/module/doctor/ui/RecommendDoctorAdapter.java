/*
 * Drives a pull-refresh list of doctors with a header strip of recommended doctors above rows of
 * doctor cards. The header holder wraps a horizontal RecyclerView fed by the inner
 * RecommendItemAdapter, which is created on the first header bind and after that only has its
 * items swapped. Rows are bound from DBDoctor items. The boundary index splits the rows into a
 * leading recommended block and the rest, and it decides the dividers, the tip line on the first
 * row, and which click event and detail type are used. Offline doctors are dimmed both in the
 * header strip and in the rows.
 */
package com.evrodor.module.doctor.ui;

import android.app.Activity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.RelativeLayout;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.CornerMarkTextView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.PullRefreshListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultRecommendDoctor;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

/**
 * 推荐的医生
 */
class RecommendDoctorAdapter extends PullRefreshListAdapter {

    /**
     * Count of leading rows that form the recommended block; a row counts as recommended when its
     * position is below this value. The default -1 means there is no block: no position is below
     * it, so every click uses show type 2 and no recommended dividers or tip appear.
     */
    private int boundary = -1;
    /**
     * Inner adapter for the header strip; it is null until the first bindHeader call and reused
     * after that.
     */
    private RecommendItemAdapter adapter;

    /*
     * 分割线的提示文本
     */
    private String tipText = null;

    /**
     * Header holder factory for the base list adapter; the header is always the horizontal
     * recommendation strip.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHeaderHolder(parent);
    }

    /**
     * Every row view type gets the same doctor card holder; viewType is passed along but not used.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDoctorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDoctor((DoctorViewHolder) holder, position);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, Object headerData) {
        // The base adapter passes header data untyped, so it must be a List of
        // ResultRecommendDoctor or the cast fails.
        bindHeader((HorizontalListViewHolder) holder, (List<ResultRecommendDoctor>) headerData);
    }

    /**
     * 有内容就可以展示
     */
    @Override
    public boolean isLoadMoreEnabled() {
        // True only when the header list exists and holds at least one doctor, so a missing or
        // empty recommendation list turns load-more off.
        return header != null && ((List<ResultRecommendDoctor>) header).size() > 0;
    }

    /**
     * Inflates layout ph; the holder's constructor already sets its inner list to scroll
     * horizontally.
     */
    public HorizontalListViewHolder createHeaderHolder(ViewGroup parent) {
        View itemView = inflate(R.layout.ph, parent);
        return new HorizontalListViewHolder(itemView);
    }

    /**
     * The first call creates the inner adapter and attaches it to this holder's list. Later calls
     * only swap items, and only when a different list instance arrives: the check compares
     * references, so the same list changed in place is not pushed again here.
     */
    public void bindHeader(HorizontalListViewHolder holder, List<ResultRecommendDoctor> doctors) {
        if (adapter == null) {
            this.adapter = new RecommendItemAdapter(doctors);
            holder.doctorList.setAdapter(adapter);
        } else {
            if (doctors != this.adapter.getItems()) {
                this.adapter.setItems(doctors);
            }
        }
    }

    /**
     * One click listener is made per holder, so it cannot capture a fixed position. It reads the
     * position that bindDoctor stores on the card tag, which keeps clicks correct after the holder
     * is recycled to another row.
     */
    public DoctorViewHolder createDoctorHolder(ViewGroup parent, int viewType) {
        View convertView = inflate(R.layout.kf, parent);

        final DoctorViewHolder holder = new DoctorViewHolder(convertView);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                DBDoctor doctor = (DBDoctor) getItem(position);
                // 如果在推荐区域
                int showType = position < boundary ? 1 : 2;
                // Show type 1 marks a click inside the recommended block and picks the
                // recommend-doctor event; any other position is type 2. Example: with boundary 3,
                // position 2 gives type 1 and position 3 gives type 2. The last event value is 1
                // for online and 0 for offline.
                if (showType == 1) {
                    Analytics.trackEventWithTwoValues("askd_recommenddoctor_c", doctor.getId(), doctor.getIsOnline() ? 1 : 0);
                } else {
                    Analytics.trackEventWithTwoValues("askd_doctor_c", doctor.getId(), doctor.getIsOnline() ? 1 : 0);
                }

                // The same show type is passed to the detail screen together with the doctor.
                DoctorDetailActivity.start(v.getContext(), doctor, showType);

            }
        });

        return holder;
    }


    /**
     * Fills the card for the doctor at this position. Each optional view is set to shown or hidden
     * in both branches, because a recycled holder may still carry the state of an earlier row.
     */
    public void bindDoctor(DoctorViewHolder holder, int position) {
        final DBDoctor doctor = (DBDoctor) getItem(position);

        // Stored for the click listener set up in createDoctorHolder.
        holder.card.setTag(position);

        if (!StringUtils.isEmpty(doctor.getHospitalName())) {
            holder.hospitalView.setVisibility(View.VISIBLE);
            holder.hospitalView.setText(doctor.getHospitalName());
        } else {
            holder.hospitalView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(doctor.getSpecialistDesc())) {
            holder.specialistView.setVisibility(View.VISIBLE);
            holder.specialistView.setText(doctor.getSpecialistDesc());
        } else {
            holder.specialistView.setVisibility(View.GONE);
            holder.specialistView.setText(" ");
        }

        holder.picture.loadUrl(doctor.getPicUrl(), R.drawable.s7);

        // 分块tip文本显示控制
        if (position == 0 && boundary > 0 && !StringUtils.isEmpty(tipText)) {
            // Reached only for the first row, and only when a recommended block exists and tip
            // text is set; the tip label then sits between two divider lines.
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipLeftDivider.setVisibility(View.VISIBLE);
            holder.tipRightDivider.setVisibility(View.VISIBLE);
            holder.tipView.setText(tipText);
        } else if(position == 0){
            holder.tipView.setVisibility(View.GONE);
            holder.tipLeftDivider.setVisibility(View.GONE);
            holder.tipRightDivider.setVisibility(View.VISIBLE);
        } else {
            holder.tipView.setVisibility(View.GONE);
            holder.tipLeftDivider.setVisibility(View.GONE);
            holder.tipRightDivider.setVisibility(View.GONE);
        }

        holder.nameView.setText(doctor.getName());

        // The top divider marks rows inside the recommended block; with a boundary of -1 or 0 it
        // is hidden on every row.
        if (boundary > 0 && position < boundary) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }

        // The last recommended row swaps its normal bottom divider for lastDivider to close the
        // block. Example: boundary 3 gives this at position 2 only.
        if (boundary > 0 && position == boundary - 1) {
            holder.bottomDivider.setVisibility(View.GONE);
            holder.lastDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.lastDivider.setVisibility(View.GONE);
        }

        // An offline doctor gets a half-transparent photo, the offline mask and a fixed light
        // background. An online doctor resets all three, which is needed because holders are
        // reused.
        if (!doctor.getIsOnline()) {
            holder.picture.setAlpha(0.5f);
            holder.offlineMask.setVisibility(View.VISIBLE);
            holder.card.setBackgroundColor(0xfffafafa);
        } else {
            holder.picture.setAlpha(1.0f);
            holder.card.setBackgroundColor(holder.card.getResources().getColor(R.color.eb));
            holder.offlineMask.setVisibility(View.GONE);
        }
    }

    /**
     * Header holder; its inner list scrolls horizontally and receives RecommendItemAdapter from
     * bindHeader.
     */
    static class HorizontalListViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView doctorList;

        HorizontalListViewHolder(View v) {
            super(v);

            doctorList = (RecyclerView) v.findViewById(R.id.a8p);
            doctorList.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Row holder for doctor cards; the views are looked up once here and reused on every bind.
     */
    public static class DoctorViewHolder extends RecyclerView.ViewHolder {
        private RemoteImageView picture;
        private RelativeLayout card;
        private TextView nameView;
        private View topDivider, bottomDivider;
        private TextView hospitalView, specialistView;
        private View lastDivider;
        private TextView offlineMask;
        private TextView tipView;
        private View tipLeftDivider;
        private View tipRightDivider;

        DoctorViewHolder(View v) {
            super(v);
            picture = (RemoteImageView) v.findViewById(R.id.a_c);
            card = (RelativeLayout) v.findViewById(R.id.a_k);
            nameView = (TextView) v.findViewById(R.id.aiu);
            topDivider = v.findViewById(R.id.al0);
            hospitalView = (TextView) v.findViewById(R.id.ais);
            specialistView = (TextView) v.findViewById(R.id.air);
            offlineMask = (TextView) v.findViewById(R.id.ait);
            tipView = (TextView) v.findViewById(R.id.ak1);
            tipLeftDivider = v.findViewById(R.id.lw);
            tipRightDivider = v.findViewById(R.id.lx);
            bottomDivider = v.findViewById(R.id.lt);
            lastDivider = v.findViewById(R.id.lu);
        }
    }

    /**
     * Holder shared by the hot and normal layouts of the header strip, so both layouts must
     * contain all six ids.
     */
    private static class HotDoctorViewHolder extends RecyclerView.ViewHolder {
        private RemoteImageView picture;
        private TextView nameView;
        private TextView introView;
        private TextView remainView;
        private CornerMarkTextView cornerMark;
        private View offlineMask;

        HotDoctorViewHolder(View view) {
            super(view);
            picture = (RemoteImageView) view.findViewById(R.id.a82);
            nameView = (TextView) view.findViewById(R.id.a84);
            introView = (TextView) view.findViewById(R.id.a81);
            remainView = (TextView) view.findViewById(R.id.a85);
            cornerMark = (CornerMarkTextView) view.findViewById(R.id.k7);
            offlineMask = view.findViewById(R.id.a83);
        }
    }

    /**
     * Adapter for the header strip, whose cells depend on the item count. One doctor uses the hot
     * layout, two doctors get an extra "more" cell, and any other count shows plain normal cells.
     */
    private class RecommendItemAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, ResultRecommendDoctor> {

        final int TYPE_HOT = 0;
        final int TYPE_NORMAL = 1;
        final int TYPE_MORE = 2;

        RecommendItemAdapter(List<ResultRecommendDoctor> list) {
            super(list);
        }

        @Override
        public int getItemCount() {
            // Exactly two doctors give three positions, the third one being the "more" cell; other
            // counts map one to one. Example: 2 items give 3, 1 gives 1, 4 give 4.
            return items.size() == 2 ? 3 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A total of 1 gives TYPE_HOT, and a total of 2 at position 2 gives TYPE_MORE. Every
            // other case, including positions 0 and 1 of a two-item list, is TYPE_NORMAL.
            int total = items.size();

            if (total == 1) {
                return TYPE_HOT;
            } else if (total == 2 && position == 2) {
                return TYPE_MORE;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_HOT) {
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pj, parent, false);
                holder = new HotDoctorViewHolder(contentView);

                // The position comes from the a4n tag set in onBindViewHolder. The view's context
                // is cast to Activity, so the list must live in an Activity context.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag(R.id.a4n);
                        ResultRecommendDoctor doctor = items.get(position);
                        DoctorDetailActivity.openDoctorWithType((Activity) v.getContext(), doctor.doctorId, 3);
                        Analytics.trackEventWithTwoValues("askd_hotdoctor_c", doctor.doctorId, doctor.isOnline ? 1 : 0);
                    }
                });

            } else if (viewType == TYPE_MORE) {
                // The "more" cell uses a plain ItemViewHolder and gets no click listener or
                // binding here.
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pk, parent, false);
                holder = new ItemViewHolder(contentView);
            } else {
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pi, parent, false);
                holder = new HotDoctorViewHolder(contentView);

                // Normal cells act like the hot cell on click: they open detail type 3 and send
                // the hot-doctor event.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag(R.id.a4n);
                        ResultRecommendDoctor doctor = items.get(position);
                        DoctorDetailActivity.openDoctorWithType((Activity) v.getContext(), doctor.doctorId, 3);
                        Analytics.trackEventWithTwoValues("askd_hotdoctor_c", doctor.doctorId, doctor.isOnline ? 1 : 0);
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only doctor cells are bound; the "more" cell stays as inflated, so items.get is
            // never called with position 2 of a two-item list.
            if (holder instanceof HotDoctorViewHolder) {
                HotDoctorViewHolder rHolder = (HotDoctorViewHolder) holder;
                ResultRecommendDoctor doctor = items.get(position);

                rHolder.itemView.setTag(R.id.a4n, position);
                rHolder.picture.loadUrl(doctor.picUrl, R.drawable.s7);
                rHolder.nameView.setText(doctor.name);
                rHolder.introView.setText(doctor.introduction);

                // Margins are changed on the existing layout params object. Every cell gets the
                // left margin, and only the last doctor also gets a right margin.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rHolder.itemView.getLayoutParams();
                lp.leftMargin = rHolder.itemView.getResources().getDimensionPixelOffset(R.dimen.ij);

                if (position == 0) {
                    lp.leftMargin = rHolder.itemView.getResources().getDimensionPixelOffset(R.dimen.ij);
                }
                if (position == this.items.size() - 1) {
                    lp.rightMargin = rHolder.itemView.getResources().getDimensionPixelOffset(R.dimen.ij);
                }

                // With no tag the corner mark is made INVISIBLE rather than GONE, so it still
                // takes up its space.
                if (StringUtils.isEmpty(doctor.tag)) {
                    rHolder.cornerMark.setVisibility(View.INVISIBLE);
                } else {
                    rHolder.cornerMark.setVisibility(View.VISIBLE);
                    rHolder.cornerMark.setText(doctor.tag);
                    rHolder.cornerMark.setTriangleColor(rHolder.cornerMark.getResources().getColor(R.color.e0));
                }

                // Missing attributes or a remainQty of -1 fall back to the text 100. The number
                // begins at index 4 of the formatted string, after its four leading characters, so
                // the colored bold range runs from 4 to 4 + length; for num 100 that is 4 to 7.
                String num = doctor.attributes != null && doctor.attributes.remainQty != -1 ? String.valueOf(doctor.attributes.remainQty) : "100";
                SpannableString text = new SpanBuilder(rHolder.itemView.getContext())
                        .text(String.format(Locale.CHINESE, "今日还剩%s个提问名额", num))
                        .setColorResRange(R.color.e0, 4, 4 + num.length())
                        .setBold(4, 4 + num.length())
                        .build();
                rHolder.remainView.setText(text);

                // An offline doctor gets a dimmed photo, no remaining-quota line, the offline mask
                // and background d0; an online doctor is reset to d1.
                if (!doctor.isOnline) {
                    rHolder.picture.setAlpha(0.5f);
                    rHolder.remainView.setVisibility(View.GONE);
                    rHolder.offlineMask.setVisibility(View.VISIBLE);
                    rHolder.itemView.setBackgroundResource(R.drawable.d0);
                } else {
                    rHolder.picture.setAlpha(1.0f);
                    rHolder.remainView.setVisibility(View.VISIBLE);
                    rHolder.offlineMask.setVisibility(View.GONE);
                    rHolder.itemView.setBackgroundResource(R.drawable.d1);
                }
            }
        }
    }

    /**
     * Read on every bind and click; rows that are already bound keep their old dividers until they
     * are bound again.
     */
    void setBoundary(int boundary) {
        this.boundary = boundary;
    }

    /**
     * Shown only on the first row, and only when boundary is above zero.
     */
    void setTipText(String tipText) {
        this.tipText = tipText;
    }
}
