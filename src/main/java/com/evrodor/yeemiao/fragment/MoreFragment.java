/*
 * Shows the profile tab: the avatar, the display name, a badge with the count of unread replies,
 * and rows that each open another screen. Views and click handlers are bound once in
 * onInflateView. Every resume refreshes the avatar and name and requests the badge count again.
 */
package com.evrodor.yeemiao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.activity.AppointmentRecordActivity;
import com.evrodor.yeemiao.activity.BabyListActivity;
import com.evrodor.yeemiao.activity.MyFavoriteActivity;
import com.evrodor.yeemiao.activity.MyMessageInfoActivity;
import com.evrodor.yeemiao.activity.PublishInformation;
import com.evrodor.yeemiao.activity.SetActivity;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.LongResponse;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.yeemiao.request.ApiCallback;
import com.evrodor.yeemiao.request.ApiError;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.RoundRectTextView;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private RemoteImageView headIcon;
    private TextView uName;
    /**
     * The reply badge is hidden on error, on a zero or missing count, and after the messages row
     * is tapped.
     */
    RoundRectTextView mRed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInflateView(View inflatedView) {
        super.onInflateView(inflatedView);
        headIcon = (RemoteImageView) inflatedView.findViewById(R.id.baby_head);
        // The post-processor is set before any image is requested, so it applies to every image
        // shown here.
        headIcon.setPostProcessor(new ImagePostProcessor());
        uName = (TextView) inflatedView.findViewById(R.id.u_name);
        mRed = (RoundRectTextView) inflatedView.findViewById(R.id.rr_message_number);
        inflatedView.findViewById(R.id.baby_info).setOnClickListener(this);
        inflatedView.findViewById(R.id.my_set).setOnClickListener(this);
        inflatedView.findViewById(R.id.my_publish_layout).setOnClickListener(this);
        inflatedView.findViewById(R.id.my_message_layout).setOnClickListener(this);
        inflatedView.findViewById(R.id.my_favorite_layout).setOnClickListener(this);
        inflatedView.findViewById(R.id.my_appointment_layout).setOnClickListener(this);
    }

    /**
     * A null or non-positive count hides the badge. From 1 to 99 the digits are shown, so 7 shows
     * "7", and anything above 99 shows "N", so 150 shows "N".
     */
    private void requestRedHotNumber() {
        ApiRequests.loadRedHotNumber(getActivity(), MyMessageInfoActivity.REPLY_MSG_TYPE, new ApiCallback<LongResponse>() {

            @Override
            public void onError(ApiError error) {
                mRed.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(LongResponse response) {

                Long number = response.getData();
                if (number == null || number <= 0) {
                    mRed.setVisibility(View.GONE);
                    return;
                }
                mRed.setVisibility(View.VISIBLE);
                if (number > 99) {
                    mRed.setText("N");
                } else {
                    mRed.setText("" + number);
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // updateNewTag and updateBabyUI both load into headIcon. The account avatar is requested
        // first through ImageLoader, then the current child's head URL through setImageUri when a
        // child exists.
        updateNewTag();
        updateUserUI();
        updateBabyUI();

        requestRedHotNumber();
    }

    private void updateBabyUI() {
        if (mUser.getCurrentChild() != null) {
            headIcon.setImageUri(mUser.getCurrentChild().getHeadUrl());
        }
    }

    private void updateUserUI() {
        uName.setText(mUser.getDisplayName());
    }

    private void updateNewTag() {
        if (mUser.getAvatar() != null) {
            ImageLoader.getInstance().displayImage(mUser.getAvatar(), headIcon);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_set:
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
            case R.id.baby_info:
                startActivity(new Intent(getActivity(), BabyListActivity.class));
                break;
            case R.id.my_publish_layout:
                startActivity(new Intent(getActivity(), PublishInformation.class));
                break;
            // The badge is hidden at once when the messages screen opens, and the next resume
            // fetches the count again.
            case R.id.my_message_layout:
                startActivity(new Intent(getActivity(), MyMessageInfoActivity.class));
                mRed.setVisibility(View.GONE);
                break;
            case R.id.my_favorite_layout:
                startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
                break;
            case R.id.my_appointment_layout:
                startActivity(new Intent(getActivity(), AppointmentRecordActivity.class));
                break;
        }
    }
}
