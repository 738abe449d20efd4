/*
 * Shows a vaccine's detail fields for the yeemiaoId argument. It first fills the text views from a
 * locally stored detail if one exists, then always requests the detail from the server. A reply
 * carrying data is saved locally and shown over the cached values. The failure text appears only
 * when nothing was cached and the server returned no data or an error.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.VaccineDetailResponse;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.yeemiao.util.VaccineUtils;

/**
 * 疫苗详情
 */
public class VaccDescFragment extends BaseFragment {


    @BindView(R.id.yeemiao_body)
    TextView tvBody;
    @BindView(R.id.yeemiao_effect)
    TextView tvEffect;

    @BindView(R.id.yeemiao_taboo)
    TextView tvTaboo;
    @BindView(R.id.yeemiao_notes)
    TextView tvNotes;
    @BindView(R.id.yeemiao_reaction)
    TextView tvReation;
    @BindView(R.id.progress)
    View loadView;


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_vacc_desc;

    }


    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        // A missing argument becomes an empty string, which is still used for both the local query
        // and the request.
        String yeemiaoId = getArguments().getString("yeemiaoId");
        if (yeemiaoId == null)
            yeemiaoId = "";
        // Views must be bound before loading, because a cached detail is shown right away inside
        // loadYeemiaoDesc.
        ButterKnife.bind(this, contentView);
        loadYeemiaoDesc(yeemiaoId);

    }


    public void refreshUI(DBVaccineDetail dbVaccineDetail) {

        tvEffect.setText(dbVaccineDetail.getJzxg());
        tvTaboo.setText(dbVaccineDetail.getJzjjz());
        tvNotes.setText(dbVaccineDetail.getJzzysx());
        tvReation.setText(dbVaccineDetail.getJzblfy());
        tvBody.setText(dbVaccineDetail.getInoculatePart());
    }

    public void refreshUIError() {

        tvEffect.setText("加载失败~");
        tvTaboo.setText("加载失败~");
        tvNotes.setText("加载失败~");
        tvReation.setText("加载失败~");
        tvBody.setText("加载失败~");
    }

    public void loadYeemiaoDesc(String yeemiaoId) {

        // Cached copy from local storage. It is final so the callbacks below can tell whether
        // something was already shown.
        final DBVaccineDetail dbVaccineDetail = VaccineUtils.queryDetail(yeemiaoId);
        if (dbVaccineDetail != null) {
            refreshUI(dbVaccineDetail);
            // The progress view hides as soon as cached data is shown, while the network request
            // still runs.
            loadView.setVisibility(View.GONE);
        }

        API.getVaccineDetail(getActivity(), yeemiaoId, new ResponseListener<VaccineDetailResponse>() {


            @Override
            public void onSuccess(VaccineDetailResponse response) {
                // Both outcomes hide the progress view, whether or not a cache hit already hid it.
                loadView.setVisibility(View.GONE);
                if (response.getData() != null) {
                    // Saves the new detail locally so a later opening can show it before the
                    // request finishes.
                    VaccineUtils.insertOrUpdateDetail(response.getData());
                    refreshUI(response.getData());
                } else {
                    // An empty reply leaves cached content on screen instead of replacing it with
                    // the failure text.
                    if (dbVaccineDetail == null)
                        refreshUIError();
                }

            }

            @Override
            public void onError(HError error) {
                loadView.setVisibility(View.GONE);
                // On a network error, cached content stays visible and only an empty screen gets
                // the failure text.
                if (dbVaccineDetail == null)
                    refreshUIError();
            }
        });


    }

}
