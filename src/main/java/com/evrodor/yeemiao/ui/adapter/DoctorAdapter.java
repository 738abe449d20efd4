/*
 * Shows DBDoctor entries as item_ask_doctor rows, reusing row views through the ViewHolder kept in
 * each view's tag. When recommendCount is set, the first recommendCount rows are marked as
 * recommended. Their names get an orange suffix, and the last of them swaps the normal separator
 * for three others. Row 0 can also show the hint text from setRecommendStringInfo. Offline doctors
 * are drawn faded, with gray text and mLiuyan shown. A tap on a row's container goes to the
 * listener set through setOnItemClickListener, along with the row position. All settings are read
 * during getView, so changes apply only to rows bound afterwards.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.RelativeLayout;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

public class DoctorAdapter extends PtrLazyLoadAdapter<DBDoctor> {

    /**
     * -1 turns off the recommended section; any other value is the count of leading recommended
     * rows.
     */
    private int recommendCount = -1;
    /**
     * Hint text for row 0. It is shown only when a recommendation count is set and the text is
     * non-empty.
     */
    private String recommendStringInfo = null;
    private AdapterView.OnItemClickListener itemClickListener;

    public DoctorAdapter(Activity context, PtrLazyListView ptrLazyListView) {
        super(context, ptrLazyListView);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_ask_doctor, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DBDoctor data = getItem(position);
        // A new listener is set on every bind so that the captured position matches the row now
        // shown. The listener receives a null AdapterView and an id of 0.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, position, 0);
                }
            }
        });

        if (!StringUtils.isEmpty(data.getSectionName())) {
            holder.mKeshi.setVisibility(View.VISIBLE);
            holder.mKeshi.setText(data.getSectionName());
            // Rows whose section name equals this fixed label get the green badge and green text;
            // every other section gets the blue theme badge.
            if ("接种咨询".equals(data.getSectionName())) {
                holder.mKeshi.setBackgroundResource(R.drawable.btn_doctor_green_administrative);
                holder.mKeshi.setTextColor(context.getResources().getColor(R.color.green_7ed321));
            } else {
                holder.mKeshi.setBackgroundResource(R.drawable.btn_doctor_administrative);
                holder.mKeshi.setTextColor(context.getResources().getColor(R.color.blue_theme));
            }
        } else {
            holder.mKeshi.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(data.getHospitalName())) {
            holder.mHospital.setVisibility(View.VISIBLE);
            holder.mHospital.setText(data.getHospitalName());
        } else {
            holder.mHospital.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(data.getSpecialistDesc())) {
            holder.mDoctorInfo.setVisibility(View.VISIBLE);
            holder.mDoctorInfo.setText(data.getSpecialistDesc());
        } else {
            holder.mDoctorInfo.setVisibility(View.GONE);
            // A blank is written even while the view is hidden, which overwrites text left over
            // from a recycled row.
            holder.mDoctorInfo.setText(" ");
        }

        holder.mRemote.showUrl(data.getPicUrl(), R.drawable.icon_avatar_empty);

        // Every other case hides the hint explicitly, so a recycled former row 0 does not keep it.
        if (position == 0 && recommendCount != -1) {
            if (!StringUtils.isEmpty(recommendStringInfo)) {
                holder.mHintAddress.setVisibility(View.VISIBLE);
                holder.mHintAddress.setText(recommendStringInfo);
            } else {
                holder.mHintAddress.setVisibility(View.GONE);
            }
        } else {
            holder.mHintAddress.setVisibility(View.GONE);
        }

        // Example with recommendCount 3: rows 0 to 2 get the suffix, and row 2 also gets the extra
        // separators below. Both spans cover only the suffix characters at the end: size 14 in
        // density-independent units, and the orange color.
        if (recommendCount != -1 && recommendCount - 1 >= position) {
            String recommend = " (推荐)";
            SpannableStringBuilder ssb = new SpannableStringBuilder(data.getName() + recommend);
            ssb.setSpan(new AbsoluteSizeSpan(14, true), ssb.length() - recommend.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.doctor_FFB243)), ssb.length() - recommend.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mName.setText(ssb);
        } else {
            holder.mName.setText(data.getName());
        }
        // Only the last recommended row shows the three extra separators instead of mLine, marking
        // the end of the recommended block.
        if (recommendCount != -1 && recommendCount - 1 == position) {
            holder.mLine2.setVisibility(View.VISIBLE);
            holder.mLine3.setVisibility(View.VISIBLE);
            holder.mLine4.setVisibility(View.VISIBLE);
            holder.mLine.setVisibility(View.GONE);
        } else {
            holder.mLine2.setVisibility(View.GONE);
            holder.mLine3.setVisibility(View.GONE);
            holder.mLine4.setVisibility(View.GONE);
            holder.mLine.setVisibility(View.VISIBLE);
        }

        // Both branches reset alpha, text colors and mLiuyan visibility, so a reused row does not
        // keep the faded look of an offline doctor.
        if (!data.getIsOnline()) {
            holder.mRemote.setAlpha(0.5f);
            holder.mKeshi.setAlpha(0.5f);
            holder.mLiuyan.setVisibility(View.VISIBLE);
            holder.mName.setTextColor(context.getResources().getColor(R.color.gray_bfbfbf));
            holder.mHospital.setTextColor(context.getResources().getColor(R.color.gray_bfbfbf));
            holder.mDoctorInfo.setTextColor(context.getResources().getColor(R.color.gray_bfbfbf));
        } else {
            holder.mRemote.setAlpha(1f);
            holder.mKeshi.setAlpha(1f);
            holder.mLiuyan.setVisibility(View.GONE);

            holder.mName.setTextColor(context.getResources().getColor(R.color.gray_595959));
            holder.mHospital.setTextColor(context.getResources().getColor(R.color.gray_999999));
            holder.mDoctorInfo.setTextColor(context.getResources().getColor(R.color.gray_999999));
        }
        return convertView;
    }

    /**
     * Pass -1 to turn the recommended section off again.
     */
    public void setRecommendCount(int recommendCount) {
        this.recommendCount = recommendCount;
    }

    public void setRecommendStringInfo(String recommendStringInfo) {
        this.recommendStringInfo = recommendStringInfo;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds the views of one doctor row, bound through ButterKnife in the constructor.
     */
    public static class ViewHolder {
        @BindView(R.id.riv_ask_doctor_icon)
        RemoteImageView mRemote;
        @BindView(R.id.rl_ask_doctor_container)
        com.rey.material.widget.RelativeLayout mContainer;
        @BindView(R.id.tv_ask_doctor_name)
        TextView mName;
        @BindView(R.id.tv_ask_doctor_hospital)
        TextView mHospital;
        @BindView(R.id.tv_ask_doctor_keshi)
        TextView mKeshi;
        @BindView(R.id.tv_ask_doctor_doctorInfo)
        TextView mDoctorInfo;
        @BindView(R.id.tv_ask_doctor_liuyan)
        TextView mLiuyan;
        @BindView(R.id.tv_hint_address)
        TextView mHintAddress;

        @BindView(R.id.doctor_line)
        View mLine;
        @BindView(R.id.doctor_line2)
        View mLine2;
        @BindView(R.id.doctor_line3)
        View mLine3;
        @BindView(R.id.doctor_line4)
        View mLine4;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
