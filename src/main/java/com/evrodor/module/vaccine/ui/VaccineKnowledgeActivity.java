/*
 * Shows the loading state, fetches the knowledge groups, and flattens them into one list of rows
 * for KnowledgeAdapter: a header per group, then one row per resource. The view type of a group's
 * rows follows the group's type. Empty and failed results go to the EmptyView, whose retry reloads
 * everything.
 */
package com.evrodor.module.vaccine.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultVaccineKnowledge;
import com.evrodor.module.base.model.inoculate.VaccineApi;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.vaccine.model.VaccineKnowledgeItem;
import com.evrodor.module.vaccine.ui.adapter.KnowledgeAdapter;
import com.evrodor.module.vaccine.ui.adapter.VaccineViewTypes;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗知识: the knowledge groups of VaccineApi.getVaccineStoreList, each a header with its
 * resources. Groups of type 5 (vaccine buttons) and 1 (features) list their resources as title
 * rows, whose clicks KnowledgeAdapter switches on those types; other groups list article cards.
 */
@Route(path = "/vaccine/activity/vaccine_knowledge")
public class VaccineKnowledgeActivity extends ActionBarActivity {

    private KnowledgeAdapter adapter;
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_knowledge);
        setTitle("疫苗知识");
        RecyclerView listView = findViewById(R.id.vaccine_knowledge_list);
        emptyView = findViewById(R.id.vaccine_knowledge_empty);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new KnowledgeAdapter();
        // Hands the adapter the page's title helper, which the adapter receives before any items.
        adapter.setPageName(getTitleHelper());
        listView.setAdapter(adapter);
        loadKnowledge();
    }

    private void loadKnowledge() {
        // Shown on every load, including retries, until a result or error replaces it.
        emptyView.showLoading();
        VaccineApi.getVaccineStoreList(new TypedApiCallback<List<ResultVaccineKnowledge>>() {
            @Override
            public void onSuccess(ApiResponse<List<ResultVaccineKnowledge>> response) {
                List<VaccineKnowledgeItem> items = toItems(response.getData());
                // Set even when empty, so a retry that returns nothing also clears any earlier
                // rows.
                adapter.setItems(items);
                if (items.isEmpty()) {
                    emptyView.setEmptyStatus("暂无疫苗知识");
                } else {
                    emptyView.hide();
                }
            }

            @Override
            public void onError(ApiException e) {
                // The retry calls loadKnowledge again, which shows loading once more before the
                // new request.
                emptyView.showErrorStatus(e.getDetail(), v -> loadKnowledge());
            }
        });
    }

    private List<VaccineKnowledgeItem> toItems(List<ResultVaccineKnowledge> groups) {
        List<VaccineKnowledgeItem> items = new ArrayList<>();
        // A null response becomes an empty list, so the page shows its empty status rather than
        // failing.
        if (groups == null) {
            return items;
        }
        // Read once per conversion and shared by every resource row.
        int textColor = getResources().getColor(R.color.theme_text_color);
        for (ResultVaccineKnowledge group : groups) {
            // A group with no resources is skipped whole, so no header is shown without rows under
            // it.
            if (group.resourceList == null || group.resourceList.isEmpty()) {
                continue;
            }
            // Header rows carry the group's name as their tag and leave the extra fields unset.
            items.add(new VaccineKnowledgeItem(VaccineViewTypes.TYPE_HEADER, group.name));
            // For example, a group of type 5 or 1 gives TYPE_TITLE rows, while a group of type 3
            // gives TYPE_IMAGE rows.
            int viewType = group.type == 5 || group.type == 1 ? VaccineViewTypes.TYPE_TITLE : VaccineViewTypes.TYPE_IMAGE;
            for (ResultVaccineKnowledge.VaccineResource resource : group.resourceList) {
                VaccineKnowledgeItem item = new VaccineKnowledgeItem(viewType, resource);
                // Every resource row copies its group's name and type, which is what the adapter's
                // click reads and switches on.
                item.name = group.name;
                item.type = group.type;
                item.iconId = textColor;
                items.add(item);
            }
        }
        return items;
    }
}
