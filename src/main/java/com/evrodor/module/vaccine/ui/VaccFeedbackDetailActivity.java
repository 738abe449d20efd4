/*
 * Shows one vaccination feedback record as a flat list of label/value rows, dividers, section
 * titles, text and images. onCreate reads the feedback id and child id from the launching intent,
 * wires the append button to open VaccAppendFeedbackActivity with those same ids, and requests the
 * detail through ApiClient. The success callback appends ListItem entries to FeedbackDetailAdapter
 * in display order. The adapter turns each item's viewType into one of the shared holder classes
 * and lets that holder bind the item.
 */
package com.evrodor.module.vaccine.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultInoculateFeedback;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.DividerHolder;
import com.evrodor.module.base.widget.ItemViewHolder;
import com.evrodor.module.base.widget.ListItem;
import com.evrodor.module.base.widget.SectionHeaderHolder;
import com.evrodor.module.base.widget.SpacerHolder;
import com.evrodor.module.base.widget.TextItemHolder;
import com.evrodor.module.base.widget.TipItemHolder;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * Expects the launching intent to carry "id" and "childId" extras, which VaccFeedbackListActivity
 * puts from the tapped row.
 */
public class VaccFeedbackDetailActivity extends ActionBarActivity {

    Long feedbackId;

    Long childId;

    RecyclerView recyclerView;

    View appendButton;

    FeedbackDetailAdapter detailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacc_feedback_detail);

        setTitle("反馈详情");

        // Both ids fall back to -1 when the intent lacks the extra, and are passed unchanged to
        // the detail request and to the append screen.
        feedbackId = getIntent().getLongExtra("id", -1);
        childId = getIntent().getLongExtra("childId", -1);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        appendButton = findViewById(R.id.button);
        // The adapter starts with null data; every row arrives later through addItem in the detail
        // callback.
        detailAdapter = new FeedbackDetailAdapter(null);
        recyclerView.setAdapter(detailAdapter);

        appendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The append screen receives the same two ids this screen was opened with.
                Intent intent = new Intent(VaccFeedbackDetailActivity.this, VaccAppendFeedbackActivity.class);
                intent.putExtra("id", feedbackId);
                intent.putExtra("childId", childId);
                startActivity(intent);
            }
        });

        // The request is keyed by child id and feedback id. Only onSuccess is overridden, so rows
        // are built once per onCreate and only when the response carries data.
        ApiClient.getInoculateFeedbackDetail(this, childId, feedbackId, new TypedApiCallback<ResultInoculateFeedback>() {
            @Override
            public void onSuccess(ApiResponse<ResultInoculateFeedback> apiResponse) {
                if (apiResponse.getData() != null) {
                    ResultInoculateFeedback response = apiResponse.getData();
                    detailAdapter.addItem(ListItem.createLabelValue("儿童姓名", response.childName));
                    detailAdapter.addItem(ListItem.createDivider());
                    detailAdapter.addItem(ListItem.createLabelValue("反馈时间", DateUtils2.convertDateFormat(response.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")));
                    detailAdapter.addItem(ListItem.createDivider());

                    // Builds one line per vaccine as name(第idx剂/共num剂), with newlines only between
                    // lines. For example, vaccines A at dose 1 of 3 and B at dose 2 of 2 give
                    // "A(第1剂/共3剂)\nB(第2剂/共2剂)". A null list leaves the value empty, but the row is
                    // still added.
                    StringBuilder vaccineBuilder = new StringBuilder();

                    if (response.inoculateFeedbackVccVoList != null) {
                        for (int i = 0; i < response.inoculateFeedbackVccVoList.size(); i++) {
                            if (i != 0) {
                                vaccineBuilder.append("\n");
                            }
                            ResultInoculateFeedback.Vaccine vaccine = response.inoculateFeedbackVccVoList.get(i);
                            vaccineBuilder.append(vaccine.vccName);
                            vaccineBuilder.append("(第");
                            vaccineBuilder.append(vaccine.vccIdx);
                            vaccineBuilder.append("剂/共");
                            vaccineBuilder.append(vaccine.vccIdxNum);
                            vaccineBuilder.append("剂)");
                        }
                    }
                    detailAdapter.addItem(ListItem.createLabelValue("接种疫苗", vaccineBuilder.toString()));
                    detailAdapter.addItem(ListItem.createTitle("接种后反应", null));
                    String tempDescText = "";
                    // tempType codes 0, 1 and 2 map to the three temperature bands. Any other
                    // value leaves the text empty, so the row still appears with a blank value.
                    if (response.tempType == 0) {
                        tempDescText = "37.1~37.5℃";
                    } else if (response.tempType == 1) {
                        tempDescText = "37.6~38.5℃";
                    } else if (response.tempType == 2) {
                        tempDescText = "≥38.6℃";
                    }
                    detailAdapter.addItem(ListItem.createLabelValue("体温", tempDescText));

                    String swellingText = "";
                    // swellingType 0 means none, and 1 to 3 are increasing size bands; for
                    // example, 2 yields "2.6~5.0cm". Unknown codes give an empty value.
                    if (response.swellingType == 0) {
                        swellingText = "无";
                    } else if (response.swellingType == 1) {
                        swellingText = "<=2.5cm";
                    } else if (response.swellingType == 2) {
                        swellingText = "2.6~5.0cm";
                    } else if (response.swellingType == 3) {
                        swellingText = ">5.0cm";
                    }
                    detailAdapter.addItem(ListItem.createDivider());
                    detailAdapter.addItem(ListItem.createLabelValue("局部红肿", swellingText));

                    String hardnessText = "";
                    // indurationType uses the same four codes and labels as swellingType.
                    if (response.indurationType == 0) {
                        hardnessText = "无";
                    } else if (response.indurationType == 1) {
                        hardnessText = "<=2.5cm";
                    } else if (response.indurationType == 2) {
                        hardnessText = "2.6~5.0cm";
                    } else if (response.indurationType == 3) {
                        hardnessText = ">5.0cm";
                    }
                    detailAdapter.addItem(ListItem.createDivider());
                    detailAdapter.addItem(ListItem.createLabelValue("局部硬结", hardnessText));

                    // The whole supplement section, title included, is skipped when the
                    // description list is null or empty.
                    if (response.inoculateFeedbackDetailVoList != null && response.inoculateFeedbackDetailVoList.size() > 0) {
                        detailAdapter.addItem(ListItem.createTitle("补充描述", null));

                        for (int i = 0; i < response.inoculateFeedbackDetailVoList.size(); i++) {
                            ResultInoculateFeedback.Description desc = response.inoculateFeedbackDetailVoList.get(i);
                            // Entries after the first one are appended feedback
                            if (i >= 1) {
                                // The "追加反馈" title is added once, just before the second entry.
                                // With three entries the order is: first entry, title, then a time
                                // row and divider before each of the second and third.
                                if (i == 1) {
                                    detailAdapter.addItem(ListItem.createTitle("追加反馈", null));
                                }
                                // Appended entries show their createTime as received, without the
                                // convertDateFormat call used for the main feedback time.
                                detailAdapter.addItem(ListItem.createLabelValue("反馈时间", desc.createTime));
                                detailAdapter.addItem(ListItem.createDivider());
                            }
                            if (desc.descr != null) {
                                detailAdapter.addItem(ListItem.createText(desc.descr));
                                // A divider separates text from images only when an entry has
                                // both; text-only or image-only entries get none.
                                if (desc.imgUrls != null && desc.imgUrls.size() > 0) {
                                    detailAdapter.addItem(ListItem.createDivider());
                                }
                            }

                            // Images are added even when descr is null, so an image-only entry
                            // still shows its pictures.
                            if (desc.imgUrls != null && desc.imgUrls.size() > 0) {
                                detailAdapter.addItem(ListItem.createImages(desc.imgUrls));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps each ListItem viewType to a holder: 0 section header, 1 text, 2 divider, 3 tip and 4
     * spacer. Binding is delegated to the holder's own bind method.
     */
    private class FeedbackDetailAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        private FeedbackDetailAdapter(List<ListItem> datas) {
            super(datas);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    // Section header and tip holders take the w30 dimension resource as a size
                    // argument.
                    return SectionHeaderHolder.create(parent, getResources().getDimensionPixelSize(R.dimen.w30), 0);
                case 1:
                    return TextItemHolder.create(parent);
                case 2:
                    return DividerHolder.create(parent);
                case 3:
                    return TipItemHolder.create(parent, getResources().getDimensionPixelSize(R.dimen.w30));
                case 4:
                    return SpacerHolder.create(parent);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from the item, so createHolder's switch must cover
            // every viewType the ListItem factories used above produce.
            return ((ListItem) getItem(position)).viewType;
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            ListItem item = (ListItem) getItem(position);
            holder.bind(item);
        }
    }
}
