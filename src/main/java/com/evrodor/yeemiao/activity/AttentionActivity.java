/*
 * Shows care notes for a list of vaccines passed in through the launching Intent, then closes when
 * the user taps the confirm button. onCreate reads the list and hands it to initVaccineAttention.
 * That method builds a map of vaccines keyed by id, holding the completed ones, or all of them if
 * none is completed. loadVaccineDetail sends the map's ids to the server and fills one row per
 * returned detail, using the same map to look up each row's display name. The view fields must be
 * bound before initVaccineAttention runs, because the request callbacks use them.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.VaccineDetailListResponse;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionActivity extends ActionBarActivity {
    private LinearLayout attentionLayout;
    private LinearLayout content;
    /**
     * Vaccines received from the "vaccine_list" extra; launch is the method that puts them there.
     */
    ArrayList<DBVaccine> vaccineList;
    EmptyView emptyView;
    /**
     * Keyed by vaccine id. The key set is the list of ids to request, and the values supply the
     * names shown in each row.
     */
    Map<String, DBVaccine> inoculatedVaccineMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        setTitle(R.string.notice);

        Serializable serVaccineList = getIntent().getSerializableExtra("vaccine_list");
        // If the extra is missing, the screen closes before any view is bound or any request is
        // sent.
        if (serVaccineList != null) {
            vaccineList = (ArrayList<DBVaccine>) serVaccineList;
            attentionLayout = (LinearLayout) findViewById(R.id.attention_layout);
            content = (LinearLayout)findViewById(R.id.content);

            emptyView = (EmptyView) findViewById(R.id.empty_view);
            findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttentionActivity.this.finish();
                }
            });
            initVaccineAttention();
        } else {
            finish();
            return;
        }

    }

    private void initVaccineAttention() {
        // An empty list closes the screen after a toast, so loadVaccineDetail is never reached
        // with an empty map.
        if (vaccineList != null && vaccineList.size() > 0) {
            inoculatedVaccineMap = new HashMap<>();
            for (DBVaccine dbVaccine : vaccineList) {
                // Only a value of exactly 1 counts as completed. Duplicate ids collapse to the
                // last vaccine put in the map.
                if (dbVaccine.getIsComplete() == 1) {
                    inoculatedVaccineMap.put(dbVaccine.getVccId(), dbVaccine);
                }
            }
            // No completed vaccine: show the notes for all of them
            if (inoculatedVaccineMap.size() == 0) {
                for (DBVaccine dbVaccine : vaccineList) {
                    inoculatedVaccineMap.put(dbVaccine.getVccId(), dbVaccine);
                }
            }
            loadVaccineDetail();
        } else {
            ToastUtils.show("今天没有接种疫苗");
            finish();
            return;
        }
    }


    final void loadVaccineDetail() {
        StringBuffer vaccineIds = new StringBuffer();
        // Ids are joined with a trailing comma, so ids a and b give "a,b,". The order follows
        // HashMap iteration and is unspecified.
        for (String vaccineId : inoculatedVaccineMap.keySet()) {
            vaccineIds.append(vaccineId + ",");
        }

        emptyView.showLoading();
        ApiRequests.getVaccineDetails(AttentionActivity.this, vaccineIds.toString(), new ApiCallback<VaccineDetailListResponse>() {
            @Override
            public void onSuccess(VaccineDetailListResponse response) {
                if (response.getData() != null && response.getData().size() > 0) {
                    emptyView.hideLoading();
                    createAttentionView(response.getData());
                } else {
                    emptyView.setEmptyStatus("暂无数据");
                }
            }

            @Override
            public void onError(ApiError error) {
                super.onError(error);
                emptyView.showError();
                // Retry calls this method again, which rebuilds the id string from the unchanged
                // map.
                emptyView.setOnRefreshClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadVaccineDetail();
                    }
                });
            }
        });
    }

    final void createAttentionView(List<DBVaccineDetail> vaccineDetails) {
        // The content container is made visible only once there is data to show.
        content.setVisibility(View.VISIBLE);
        for (DBVaccineDetail vaccineDetail : vaccineDetails) {
            View attentionView = inflaterView(R.layout.item_attention);
            TextView vName = (TextView) attentionView.findViewById(R.id.vaccine_name);
            TextView vAttention = (TextView) attentionView.findViewById(R.id.vaccine_attention);
            vAttention.setText(vaccineDetail.getJzzysx() != null ? vaccineDetail.getJzzysx() : "暂无注意事项");
            // A detail whose id is not in the map keeps the layout's default name text.
            if (inoculatedVaccineMap.get(vaccineDetail.getVccId()) != null) {
                vName.setText(inoculatedVaccineMap.get(vaccineDetail.getVccId()).getVccName());
            }
            attentionLayout.addView(attentionView);
        }
    }

    public static void launch( Context context, ArrayList<DBVaccine> vaccineList) {
        Intent intent = new Intent(context, AttentionActivity.class);
        intent.putExtra("vaccine_list", vaccineList);
        context.startActivity(intent);
    }
}
