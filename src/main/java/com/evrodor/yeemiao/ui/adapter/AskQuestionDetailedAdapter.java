/*
 * Renders the reply list of a question-detail screen, with one item_ask_reply_info row per
 * QuesContentData.Reply. Each view keeps its ViewHolder in its tag, so rows are reused. getView
 * first decides whether the row opens a section: with a positive doctorReplyCount, row 0 heads the
 * doctor replies and row doctorReplyCount heads the normal replies; otherwise only row 0 gets the
 * normal-reply header. It then turns the reply into a Reply model and hands that model to the
 * AskReplyTextView. The model holds the author nickname, the VIP flags, an optional replied-to
 * user, an optional doctor profile, the content and the time.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.vo.QuesContentData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.yeemiao.widget.text.AskReplyTextView;

/**
 * 问题详情界面adapter
 */
public class AskQuestionDetailedAdapter extends PtrLazyLoadAdapter<QuesContentData.Reply> {

    /**
     * Number of leading items that are doctor replies. Null or zero means there is no doctor
     * section, so only the row 0 header is shown.
     */
    private Integer doctorReplyCount;

    public AskQuestionDetailedAdapter(Activity context, PtrLazyListView ptrLazyListView) {
        super(context, ptrLazyListView, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so views are looked up only when a
        // new row is inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_ask_reply_info, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example with doctorReplyCount 3: row 0 shows the orange doctor-reply label, rows 1 and 2
        // hide the header, row 3 shows the blue normal-reply label, and later rows hide it again.
        // Every branch sets visibility explicitly, because a recycled row may still show a header
        // from its earlier position.
        if (doctorReplyCount != null && doctorReplyCount > 0) {
            if (position == 0) {
                holder.mHot.setVisibility(View.VISIBLE);
                holder.mDoctorReply.setVisibility(View.VISIBLE);
                holder.mDoctorReply.setText(R.string.doctor_reply);
                holder.mDoctorReply.setBackgroundResource(R.drawable.labe_doctor_orange_2);
            } else {
                if (position == doctorReplyCount) {
                    holder.mHot.setVisibility(View.VISIBLE);
                    holder.mDoctorReply.setVisibility(View.VISIBLE);
                    holder.mDoctorReply.setText(R.string.normal_reply);
                    holder.mDoctorReply.setBackgroundResource(R.drawable.labe_doctor_blue_2);
                } else {
                    holder.mHot.setVisibility(View.GONE);
                    holder.mDoctorReply.setVisibility(View.GONE);
                }
            }
        } else {
            if (position == 0) {
                holder.mHot.setVisibility(View.VISIBLE);
                holder.mDoctorReply.setVisibility(View.VISIBLE);
                holder.mDoctorReply.setText(R.string.normal_reply);
                holder.mDoctorReply.setBackgroundResource(R.drawable.labe_doctor_blue_2);
            } else {
                holder.mHot.setVisibility(View.GONE);
                holder.mDoctorReply.setVisibility(View.GONE);
            }
        }

        QuesContentData.Reply replyVO = getItem(position);
        String replyContent = replyVO.getReplyContent();
        String nickName = "";
        QuesContentData.User userVO = replyVO.getUserVO();
        String userName = replyVO.getUserName();
        String replyUserName = replyVO.getReplyUserName();
        // Doctor replies take the name only from the attached user object. Other replies prefer
        // the flat user name and fall back to the user object. The name stays empty when both are
        // absent.
        if ("1".equals(replyVO.getIsDoctor())) {
            if (userVO != null)
                nickName = userVO.getUserName();
        } else {
            if (!StringUtils.isEmpty(userName))
                nickName = userName;
            else {
                if (userVO != null)
                    nickName = userVO.getUserName();
            }
        }

        String isOfficial = replyVO.getIsOfficial();
        // An empty official flag counts as "0", so the doctor profile below is also built for
        // replies that have no flag.
        if (StringUtils.isEmpty(isOfficial)) {
            isOfficial = "0";
        }

        Reply.User user = new Reply.User();
        Reply.User feedUser = new Reply.User();
        Reply reply = new Reply();

        // A doctor profile is attached only when a user object exists and the reply is not
        // official. The id is set only when getDcotorId returns a value; otherwise DBDoctor keeps
        // its default id.
        if (userVO != null) {
            if ("0".equals(isOfficial)) {
                DBDoctor doctor = new DBDoctor();
                Long doctorId = userVO.getDcotorId();
                if (doctorId != null) {
                    doctor.setId(doctorId);
                }
                doctor.setPicUrl(userVO.getUserAvatar());
                doctor.setName(userVO.getUserName());
                doctor.setSectionName(userVO.getDoctorSections());
                doctor.setOnlineTime(userVO.getOnlineTime());
                doctor.setHospitalName(userVO.getHospitalName());
                doctor.setSpecialistDesc(userVO.getSpecialistDescription());
                reply.doctorVo = doctor;
            }
        }

        user.nickName = nickName;
        // The author is VIP if the reply is flagged as coming from a doctor or as official. This
        // reads the raw official flag, not the defaulted value above.
        user.isVip = "1".equals(replyVO.getIsDoctor()) || "1".equals(replyVO.getIsOfficial());
        reply.user = user;

        // The replied-to user is attached only when its name is non-empty, so reply.feedUser stays
        // unset otherwise. Its VIP flag comes from getIsVersion.
        if (!StringUtils.isEmpty(replyUserName)) {
            feedUser.nickName = replyUserName;
            feedUser.isVip = "1".equals(replyVO.getIsVersion());
            reply.feedUser = feedUser;
        }

        reply.content = replyContent;

        reply.createTime = replyVO.getReplyDateTime();

        holder.replyInfo.setData(reply);
        return convertView;
    }

    /**
     * Only rows bound after this call see the new count; rows already on screen keep their headers
     * until they are bound again.
     */
    public void setDoctorReplyCount(Integer doctorReplyCount) {
        this.doctorReplyCount = doctorReplyCount;
    }

    /**
     * Holds the header container, section label and reply text view of one row. The constructor
     * binds all three through ButterKnife.
     */
    public static class ViewHolder {
        @BindView(R.id.tv_ask_reply_replyInfo)
        AskReplyTextView replyInfo;
        @BindView(R.id.rl_ask_repley_hot)
        RelativeLayout mHot;
        @BindView(R.id.tv_ask_reply_doctorReply)
        TextView mDoctorReply;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
