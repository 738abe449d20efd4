/*
 * Fills five text views with a vaccine's details, looked up by the "yeemiaoId" argument.
 * loadYeemiaoDesc first shows any cached detail from VaccineDetailStore and hides the progress
 * view. It then requests fresh detail from the server every time. A non-null result is saved to
 * the store and shown, while a failure or empty result shows the error text only when nothing was
 * cached.
 */
package com.evrodor.yeemiao.fragment;

import com.evrodor.module.base.ui.BaseFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.VaccineDetailResponse;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.yeemiao.manager.VaccineDetailStore;
import com.evrodor.yeemiao.net.callback.ApiCallback;
import com.evrodor.yeemiao.net.callback.ApiError;

public class VaccDescFragment extends BaseFragment {

    private TextView tvEffect;
    private TextView tvTaboo;
    private TextView tvNotes;
    private TextView tvReation;
    private TextView tvBody;
    View loadView;
    @Override
    protected int getContentViewId() {
        return R.layout.fragment_vacc_desc;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        Bundle bundle = getArguments();
        String yeemiaoId = bundle.getString("yeemiaoId");
        // A missing id becomes an empty string, so the cache lookup and the request still run with
        // a non-null id.
        if (yeemiaoId == null) yeemiaoId = "";
        tvEffect = (TextView) contentView.findViewById(R.id.yeemiao_effect);
        tvTaboo = (TextView) contentView.findViewById(R.id.yeemiao_taboo);
        tvNotes = (TextView) contentView.findViewById(R.id.yeemiao_notes);
        tvReation = (TextView) contentView.findViewById(R.id.yeemiao_reaction);
        tvBody=(TextView)contentView.findViewById(R.id.yeemiao_body);
        loadView = contentView.findViewById(R.id.progress);
        loadYeemiaoDesc(yeemiaoId);
    }

    /**
     * Can run twice per load, first with cached data and then with server data, and the later call
     * overwrites the text.
     */
    public void refreshUI(DBVaccineDetail item){
        tvEffect.setText(item.getJzxg());
        tvTaboo.setText(item.getJzjjz());
        tvNotes.setText(item.getJzzysx());
        tvReation.setText(item.getJzblfy());
        tvBody.setText(item.getInoculatePart());
    }

    public void refreshUIError(){
        tvEffect.setText("加载失败~");
        tvTaboo.setText("加载失败~");
        tvNotes.setText("加载失败~");
        tvReation.setText("加载失败~");
        tvBody.setText("加载失败~");
    }

    public void loadYeemiaoDesc(String yeemiaoId) {
        // Final so the callback can check whether cached content is already on screen.
        final DBVaccineDetail detail = VaccineDetailStore.getVaccineDetail(yeemiaoId);
        if (detail != null) {
            refreshUI(detail);
            loadView.setVisibility(View.GONE);
        }
        ApiRequests.getVaccineDetail(getActivity(), yeemiaoId, new ApiCallback<VaccineDetailResponse>() {
            @Override
            public void onSuccess(VaccineDetailResponse response) {
                // Hidden on every response, success or error, even when the cache hit has already
                // hidden it.
                loadView.setVisibility(View.GONE);
                if (response.getData() != null) {
                    VaccineDetailStore.saveVaccineDetail(response.getData());
                    refreshUI(response.getData());
                } else if (detail == null) {
                    refreshUIError();
                }
            }

            @Override
            public void onError(ApiError error) {
                loadView.setVisibility(View.GONE);
                if (detail == null) {
                    refreshUIError();
                }
            }
        });
    }
}
