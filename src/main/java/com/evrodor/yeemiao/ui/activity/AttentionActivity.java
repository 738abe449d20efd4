/*
 * Shows vaccination notices for a list of vaccines passed in the intent, and closes the screen
 * when that extra is missing. initVaccineAttention picks the vaccines to cover and keys them by
 * vaccine id. loadVaccineDetail then requests their details and moves the empty view through
 * loading, empty and reload states. On success, createAttentionView adds one row per returned
 * detail and takes each name from the map. The map is shared state: it must be filled before the
 * request is sent, and it is read again when the response arrives.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.VaccineDetailListResponse;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.widget.EmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注意事项
 */
public class AttentionActivity extends ActionBarActivity {
    /**
     * Maps vaccine id to vaccine for the vaccines whose notices are requested; it is also used to
     * name each returned detail.
     */
    Map<String, DBVaccine> inoculatedVaccineMap;
    ArrayList<DBVaccine> vaccineList;
    private LinearLayout attentionLayout;
    private LinearLayout content;
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        setTitle(R.string.notice);
        // launch sends the list as a Serializable ArrayList, which is why the cast below is
        // unchecked.
        Serializable obj = getIntent().getSerializableExtra("vaccine_list");
        if (obj != null) {
            vaccineList = (ArrayList<DBVaccine>) obj;
            attentionLayout = (LinearLayout) findViewById(R.id.attention_layout);
            content = (LinearLayout) findViewById(R.id.content);
            emptyView = (EmptyView) findViewById(R.id.empty_view);
            findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            initVaccineAttention();
        } else {
            finish();
        }
    }

    private void initVaccineAttention() {
        // An empty or null list shows a toast and finishes instead of sending a request with no
        // ids.
        if (vaccineList != null && vaccineList.size() > 0) {
            inoculatedVaccineMap = new HashMap<String, DBVaccine>();
            for (DBVaccine vaccine : vaccineList) {
                // Only completed vaccines are kept at first; for example, three vaccines with
                // isComplete 1, 0, 1 give a map of two.
                if (vaccine.getIsComplete() == 1)
                    inoculatedVaccineMap.put(vaccine.getVccId(), vaccine);
            }
            // nothing completed yet: show notices for all vaccines
            if (inoculatedVaccineMap.size() == 0) {
                for (DBVaccine vaccine : vaccineList) {
                    inoculatedVaccineMap.put(vaccine.getVccId(), vaccine);
                }
            }
            loadVaccineDetail();
        } else {
            ToastMaster.shortToast("今天没有接种疫苗");
            finish();
        }
    }

    private void loadVaccineDetail() {
        StringBuffer sb = new StringBuffer();
        // Joins the keys, each followed by a comma; for example, ids A and B give "A,B,". The
        // order follows the HashMap's key iteration.
        for (String id : inoculatedVaccineMap.keySet()) {
            sb.append(id + ",");
        }
        emptyView.setLoadingStatus();
        API.getVaccineDetailList(this, sb.toString(), new ResponseListener<VaccineDetailListResponse>() {
            @Override
            public void onSuccess(VaccineDetailListResponse response) {
                if (response.getData() != null && response.getData().size() > 0) {
                    emptyView.hide();
                    createAttentionView(response.getData());
                } else {
                    emptyView.setEmptyStatus("暂无数据");
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                // On failure the empty view offers a reload that repeats the same request with the
                // same map.
                emptyView.setReloadState();
                emptyView.setOnRefreshClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadVaccineDetail();
                    }
                });
            }
        });
    }

    private void createAttentionView(List<DBVaccineDetail> list) {
        content.setVisibility(View.VISIBLE);
        for (DBVaccineDetail detail : list) {
            View attentionItem = inflateView(R.layout.item_attention);
            TextView vaccineName = (TextView) attentionItem.findViewById(R.id.vaccine_name);
            TextView vaccineAttention = (TextView) attentionItem.findViewById(R.id.vaccine_attention);
            // A null notice text is replaced by a fixed placeholder message.
            vaccineAttention.setText(detail.getJzzysx() != null ? detail.getJzzysx() : "暂无注意事项");
            // If a detail's vaccine id is not in the map, its name view is left unchanged.
            if (inoculatedVaccineMap.get(detail.getVccId()) != null) {
                vaccineName.setText(inoculatedVaccineMap.get(detail.getVccId()).getVccName());
            }
            attentionLayout.addView(attentionItem);
        }

    }

    /**
     * The list must be an ArrayList so it can travel as a Serializable extra under the key that
     * onCreate reads.
     */
    public static void launch(Context context, ArrayList<DBVaccine> vaccineList) {
        Intent intent = new Intent(context, AttentionActivity.class);
        intent.putExtra("vaccine_list", vaccineList);
        context.startActivity(intent);
    }

}
