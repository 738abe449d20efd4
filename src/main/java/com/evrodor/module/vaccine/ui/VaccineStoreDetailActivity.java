/*
 * Shows one clinic's vaccine inventory: the clinic name, the last inventory update time, optional
 * notes, and the vaccines split into out-of-stock and in-stock groups under sticky section
 * headers. onCreate reads the hospital id from the intent and starts two separate requests: the
 * hospital through HospitalManager for its name, and the inventory through HospitalApi. The
 * inventory callback builds a flat list of content items plus a TreeMap from each section's first
 * position to its header item. VaccineStoreAdapter renders the content items, while
 * StickyItemDecoration asks it for header ids and header views built from that map. The hospital
 * detail button opens the detail screen for the same id.
 */
package com.evrodor.module.vaccine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sticky.header.StickyHeaderAdapter;
import com.sticky.header.StickyItemDecoration;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalInventory;
import com.evrodor.module.base.manager.HospitalManager;
import com.evrodor.module.base.manager.ManagerCallbacks;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.ItemViewHolder;
import com.evrodor.module.base.widget.ListItem;
import com.evrodor.module.base.widget.SectionHeaderHolder;
import com.evrodor.module.base.widget.TextItemHolder;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.base.widget.TipItemHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Route(path = "/vaccine/activity/vaccine_store")
public class VaccineStoreDetailActivity extends ActionBarActivity implements View.OnClickListener {

    private TextView hospitalNameView;

    private TextView updateTimeView;

    private RecyclerView recyclerView;

    private EmptyView emptyView;

    /**
     * Read once in onCreate. It is -1 when the launching intent has no "hospitalId" extra, as
     * happens when start() is given null.
     */
    private long hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_store_detail);
        hospitalNameView = (TextView) findViewById(R.id.hospital_name);
        updateTimeView = (TextView) findViewById(R.id.update_time);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        findViewById(R.id.hospital_detail_btn).setOnClickListener(this);
        setTitle("门诊疫苗库存");

        // 获取门诊id
        hospitalId = getIntent().getLongExtra("hospitalId", -1);

        // 获取医院名称
        HospitalManager.getInstance().fetchHospitalForced(hospitalId, new ManagerCallbacks.LoadCallback<Hospital>() {
            @Override
            public void onSuccess(int what, Hospital result, boolean isLocal) {
                if (result != null) {
                    hospitalNameView.setText(result.getName());
                }
            }

            @Override
            public void onFail(int what, String message) {

            }
        });

        // The empty layout stays over the list until the inventory callback either hides it or
        // replaces it with a status.
        emptyView.showEmptyLayout();

        HospitalApi.getHospitalInventory(this, hospitalId, new TypedApiCallback<ResultHospitalInventory>() {
            @Override
            public void onSuccess(ApiResponse<ResultHospitalInventory> apiResponse) {
                if (apiResponse.getData() != null) {
                    List<ListItem> list = new ArrayList<>();
                    TreeMap<Integer, ListItem> sectionMap = new TreeMap<>();
                    Date updateTimeDate = DateUtils2.parseDate(apiResponse.getData().updateTime, "yyyy-MM-dd HH:mm:ss");
                    // days is the gap between the server's update time and now. A value above 15
                    // shows the warning tip: an update 16 days ago shows it, and one 15 days ago
                    // hides it.
                    long days = DateUtils2.daysBetween(updateTimeDate.getTime(), new Date().getTime());
                    // The tip view is looked up again on each successful response rather than
                    // cached in a field.
                    Tip tip = (Tip) findViewById(R.id.tip);
                    if (days > 15) {
                        tip.showText("门诊最近更新库存时间是15天前",true,200);
                    } else {
                        tip.hide();
                    }
                    // 更新时间
                    String updateTimeText = String.format("更新时间:  %s", DateUtils2.formatDate(updateTimeDate, "yyyy.MM.dd HH:mm"));
                    updateTimeView.setText(updateTimeText);

                    // 门诊提示
                    if (!StringUtils.isEmpty(apiResponse.getData().remark)) {
                        sectionMap.put(list.size(), ListItem.createHeader("门诊提示", getResources().getColor(R.color.theme_text_color), null, 0));
                        list.add(ListItem.createText(apiResponse.getData().remark, getResources().getColor(R.color.theme_text_descr_color)));
                    }

                    // 温馨提示
                    if (!StringUtils.isEmpty(apiResponse.getData().tips)) {
                        sectionMap.put(list.size(), ListItem.createHeader("温馨提示", getResources().getColor(R.color.theme_text_color), null, 0));
                        list.add(ListItem.createText(apiResponse.getData().tips, getResources().getColor(R.color.theme_text_descr_color), true));
                    }

                    final List<ResultHospitalInventory.Vaccine> stokenVaccines = new ArrayList<>();
                    final List<ResultHospitalInventory.Vaccine> unstokenVaccines = new ArrayList<>();

                    // 库存疫苗信息
                    for (int i = 0; apiResponse.getData().vccs != null && i < apiResponse.getData().vccs.size(); i++) {
                        if (apiResponse.getData().vccs.get(i).status == 1) {
                            stokenVaccines.add(apiResponse.getData().vccs.get(i));
                        } else {
                            unstokenVaccines.add(apiResponse.getData().vccs.get(i));
                        }
                    }

                    // 未备有疫苗
                    if (unstokenVaccines.size() > 0) {

                        sectionMap.put(list.size(), ListItem.createHeader("以下疫苗暂时", getResources().getColor(R.color.theme_text_color), "无库存", getResources().getColor(R.color.theme_red)));
                        for (int i = 0; i < unstokenVaccines.size(); i++) {
                            list.add(ListItem.createText(unstokenVaccines.get(i).vccName, getResources().getColor(R.color.theme_text_color)));
                            // Dividers go between vaccines only, not after the last one: three
                            // vaccines give text, divider, text, divider, text, five items in all.
                            if (i != unstokenVaccines.size() - 1) {
                                list.add(ListItem.createDivider());
                            }
                        }
                    }

                    if (stokenVaccines.size() > 0) {
                        sectionMap.put(list.size(), ListItem.createHeader("以下疫苗暂时", getResources().getColor(R.color.theme_text_color), "有库存", getResources().getColor(R.color.theme_light_blue)));
                        for (int i = 0; i < stokenVaccines.size(); i++) {
                            list.add(ListItem.createText(stokenVaccines.get(i).vccName, getResources().getColor(R.color.theme_text_color)));
                            if (i != stokenVaccines.size() - 1) {
                                list.add(ListItem.createDivider());
                            }
                        }
                    }

                    // Example: with remark and tips present, two out-of-stock vaccines and one
                    // in-stock vaccine, list holds remark(0), tips(1), vaccine(2), divider(3),
                    // vaccine(4), vaccine(5), and sectionMap has keys 0, 1, 2 and 5.
                    VaccineStoreAdapter adapter = new VaccineStoreAdapter(list, sectionMap);
                    recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                    recyclerView.setAdapter(adapter);
                    // The decoration draws sticky headers from the adapter's getHeaderId and
                    // header holder methods. A new adapter and decoration are added each time this
                    // callback runs.
                    recyclerView.addItemDecoration(new StickyItemDecoration(adapter));
                    emptyView.hide();
                } else {
                    emptyView.showStatus(R.drawable.prompt_vaccine_stroe,"未获取到门诊库存信息");
                }
            }

            @Override
            public void onError(ApiException apiError) {
                // Network errors get the EmptyView error state. Other API errors show the
                // inventory prompt image with the server's detail text.
                if (apiError.isNetworkError()) {
                    emptyView.setErrorStatus(apiError.getDetail());
                } else {
                    emptyView.showStatus(R.drawable.prompt_vaccine_stroe, apiError.getDetail());
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        HospitalRouter.openHospitalDetail(this, -1, hospitalId, false);
    }

    /**
     * A null hospitalId puts no extra, so the activity reads the -1 default.
     */
    public static void start(Context context, Long hospitalId) {
        Intent intent = new Intent(context, VaccineStoreDetailActivity.class);
        if (hospitalId != null) {
            intent.putExtra("hospitalId", hospitalId);
        }
        context.startActivity(intent);
    }

    /**
     * Content items come from the list. Section headers never occupy an adapter position and are
     * supplied only through the StickyHeaderAdapter methods, using sectionMap.
     */
    public class VaccineStoreAdapter extends BaseRecyclerAdapter implements StickyHeaderAdapter {

        private TreeMap<Integer, ListItem> sectionMap;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public VaccineStoreAdapter(List<ListItem> data, TreeMap<Integer, ListItem> section) {
            super(data);
            this.sectionMap = section;
        }

        @Override
        public int getItemViewType(int position) {
            return ((ListItem)getItem(position)).viewType;
        }

        // The header id is the start position of the section the item belongs to
        @Override
        public long getHeaderId(int position) {
            // Walks the keys in ascending TreeMap order and keeps the last key not greater than
            // position. With keys 0, 1, 2 and 5, position 3 returns 2 and position 5 returns 5.
            // Every section is added with at least one item and the first one starts at 0, so no
            // content position falls back to -1.
            long sectionPosition = -1;
            for (Map.Entry<Integer, ListItem> entry : sectionMap.entrySet()) {
                if (position >= entry.getKey()) {
                    sectionPosition = entry.getKey();
                } else if (position < entry.getKey()) {
                    break;
                }
            }
            return sectionPosition;
        }

        @Override
        public ItemViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
            // All headers use one text holder sized with w40, whatever the header id.
            TextItemHolder textHolder = TextItemHolder.create(parent, getResources().getDimensionPixelSize(R.dimen.w40));
            return textHolder;
        }

        @Override
        public void bindHeaderHolder(RecyclerView.ViewHolder holder, int headerPosition) {
            ListItem listItem = null;
            // headerPosition is matched as an exact map key, as getHeaderId returns. A value that
            // is not a key leaves the holder unbound.
            for (Map.Entry<Integer, ListItem> entry : sectionMap.entrySet()) {
                if (entry.getKey() == headerPosition) {
                    listItem = entry.getValue();
                    break;
                }
            }
            if (listItem != null) {
                TextItemHolder textHolder = (TextItemHolder) holder;
                textHolder.bind(listItem);
            }
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            // Only view types 0 and 3 get holders here: a section header holder and a tip holder,
            // both sized with w40.
            switch (viewType) {
                case 0:
                    return SectionHeaderHolder.create(parent, getResources().getDimensionPixelSize(R.dimen.w40));
                case 3:
                    return TipItemHolder.create(parent, getResources().getDimensionPixelSize(R.dimen.w40));
            }
            return null;
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            ListItem listItem = (ListItem) getItem(position);
            holder.bind(listItem);
        }
    }

}
