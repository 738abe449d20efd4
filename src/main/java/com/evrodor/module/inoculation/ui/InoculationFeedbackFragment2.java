/*
 * Shows one vaccination feedback record as a flat list of typed rows in a RecyclerView.
 * onViewInflated takes the record either from the serialized "data" argument or by fetching it
 * through FeedbackApi with the "childId" and "id" arguments. bindFeedback then turns the record
 * into RangeKey entries whose start field carries a row type code and whose tag carries that row's
 * payload. FeedbackAdapter reads start as the view type and builds the matching holder, and each
 * holder binds its own tag type. The childId and feedbackId found during loading are later passed
 * on to the add and append screens.
 */
package com.evrodor.module.inoculation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.vo.FeedbackVaccine;
import com.evrodor.module.base.model.vo.InoculationFeedback;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InoculationFeedbackFragment2 extends BaseFragment {

    /**
     * Row type codes. Each is stored in RangeKey.start and returned by getItemViewType, so each
     * one needs a matching case in onCreateViewHolder.
     */
    public final static int TYPE_DIVIDER = 0;
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_INFO = 2;
    public final static int TYPE_TEXT = 3;
    public final static int TYPE_IMAGES = 4;

    /**
     * Read from the arguments with -1 as the default, then forwarded to the fetch call and to both
     * follow-up screens.
     */
    private Long childId;
    /**
     * Set in onViewInflated, either from the passed record or from the "id" argument;
     * onAppendClick forwards it as the "id" extra.
     */
    private Long feedbackId;
    private EmptyView emptyView;
    private FeedbackAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.gw;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        emptyView = (EmptyView) view.findViewById(R.id.mt);
        RecyclerView recyclerView = view.findViewById(R.id.a8r);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        View appendBtn = view.findViewById(R.id.gd);
        // The adapter starts with no data; bindFeedback fills it later through setItems.
        adapter = new FeedbackAdapter(null);
        recyclerView.setAdapter(adapter);

        appendBtn.setOnClickListener(v -> onAppendClick(v));

        Bundle bundle = getArguments();

        childId = bundle.getLong("childId", -1L);
        // A record passed in directly is bound at once with no network call; otherwise it is
        // fetched by id.
        if (bundle.containsKey("data")) {
            InoculationFeedback feedback = (InoculationFeedback) bundle.getSerializable("data");
            if (feedback != null) {
                feedbackId = feedback.feedbackId;
                bindFeedback(feedback);
                emptyView.hide();
            } else {
                // Reached when the "data" key is present but holds null, so nothing is fetched.
                emptyView.showErrorStatus("未获取到反馈信息", null);
            }
        } else {
            feedbackId = bundle.getLong("id", -1L);
            // The loading state stays up until the callback either hides it or replaces it with an
            // error.
            emptyView.show();
            FeedbackApi.findInoculationFeedback(childId, feedbackId, new TypedApiCallback<InoculationFeedback>() {
                @Override
                public void onSuccess(ApiResponse<InoculationFeedback> response) {

                    // A successful response with no data still hides the empty view, which leaves
                    // the list empty.
                    if (response.getData() != null) {
                        bindFeedback(response.getData());
                    }

                    emptyView.hide();
                }

                @Override
                public void onError(ApiException e) {
                    emptyView.showErrorStatus(e.getDetail(), null);
                }
            });
        }

        // Resets the host's action bar and adds a single add-feedback button. The cast requires
        // the host to be an ActionBarActivity.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        if (activity != null) {
            activity.resetActionBar();
            activity.addButton(new ActionBarHost.ButtonConfig("新增反馈", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FeedbackAddActivity.class);
                    intent.putExtra("childId", childId);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }));
        }
    }

    /**
     * Opens the append screen for the record currently shown, using the ids stored during loading.
     */
    private void onAppendClick(View v) {
        Intent intent = new Intent(getContext(), AppendFeedbackActivity.class);
        intent.putExtra("id", feedbackId);
        intent.putExtra("childId", childId);
        startActivity(intent);
    }

    /**
     * Rebuilds the whole row list on each call, in display order: child, time and vaccine info
     * rows separated by dividers, then a header with three reaction rows, then an optional
     * description section. The finished list replaces the adapter's contents.
     */
    private void bindFeedback(InoculationFeedback feedback) {
        List<RangeKey> feedbacks = new ArrayList<>();
        // Each info row carries a map with "title" and "info" keys, which InfoHolder reads.
        Map<String, String> textMap = new HashMap<>();
        textMap.put("title", "宝宝姓名");
        textMap.put("info", feedback.childName);
        feedbacks.add(new RangeKey<>(TYPE_INFO, textMap));

        feedbacks.add(new RangeKey<>(TYPE_DIVIDER));

        textMap = new HashMap<>();
        textMap.put("title", "接种时间");
        textMap.put("info", DateUtils2.convertDateFormat(feedback.inoculationTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"));
        feedbacks.add(new RangeKey<>(TYPE_INFO, textMap));

        feedbacks.add(new RangeKey<>(TYPE_DIVIDER));

        // Vaccines are joined with newlines, each shown as its name followed by its dose index and
        // dose total. For example, two vaccines give "A(第1剂/共3剂)\nB(第2剂/共2剂)". A null list gives
        // empty info text.
        StringBuilder vaccinesBuilder = new StringBuilder();
        if (feedback.inoculateFeedbackVccVoList != null) {
            for (int i = 0; i < feedback.inoculateFeedbackVccVoList.size(); i++) {
                if (i > 0) {
                    vaccinesBuilder.append("\n");
                }
                FeedbackVaccine vaccine = feedback.inoculateFeedbackVccVoList.get(i);
                vaccinesBuilder.append(vaccine.vccName);
                vaccinesBuilder.append("(").append("第").append(vaccine.vccIdx).append("剂/共").append(vaccine.vccIdxNum).append("剂").append(")");
            }
        }

        textMap = new HashMap<>();
        textMap.put("title", "接种疫苗");
        textMap.put("info", vaccinesBuilder.toString());
        feedbacks.add(new RangeKey<>(TYPE_INFO, textMap));

        feedbacks.add(new RangeKey<>(TYPE_HEADER, "接种后反应"));

        // tempType 0, 1 and 2 each select one of three temperature ranges; any other value leaves
        // the info blank.
        String temperatureString = "";
        if (feedback.tempType == 0) {
            temperatureString = "37.1~37.5℃";
        } else if (feedback.tempType == 1) {
            temperatureString = "37.6~38.5℃";
        } else if (feedback.tempType == 2) {
            temperatureString = "≥38.6℃";
        }

        textMap = new HashMap<>();
        textMap.put("title", "体温（腋温℃）");
        textMap.put("info", temperatureString);
        feedbacks.add(new RangeKey<>(TYPE_INFO, textMap));

        // swellingType 0 selects the "none" label and 1 to 3 select the diameter ranges; any other
        // value leaves the info blank.
        String hotnessString = "";
        if (feedback.swellingType == 0) {
            hotnessString = "无";
        } else if (feedback.swellingType == 1) {
            hotnessString = "<=2.5";
        } else if (feedback.swellingType == 2) {
            hotnessString = "2.6~5.0";
        } else if (feedback.swellingType == 3) {
            hotnessString = ">5.0";
        }
        feedbacks.add(new RangeKey<>(TYPE_DIVIDER));

        textMap = new HashMap<>();
        textMap.put("title", "局部红肿（直径cm）");
        textMap.put("info", hotnessString);
        feedbacks.add(new RangeKey<>(TYPE_INFO, textMap));

        // indurationType 0 to 3 map to the same diameter ranges; other values give a blank value.
        hotnessString = "";
        if (feedback.indurationType == 0) {
            hotnessString = "无";
        } else if (feedback.indurationType == 1) {
            hotnessString = "<=2.5";
        } else if (feedback.indurationType == 2) {
            hotnessString = "2.6~5.0";
        } else if (feedback.indurationType == 3) {
            hotnessString = ">5.0";
        }
        feedbacks.add(new RangeKey<>(TYPE_DIVIDER));

        textMap = new HashMap<>();
        textMap.put("title", "局部硬结（直径cm）");
        textMap.put("info", hotnessString);
        feedbacks.add(new RangeKey<>(TYPE_INFO, textMap));

        // The section is added only when entries exist. For three entries the rows are: the
        // header; the first entry's text and images; the appended header; then, for each later
        // entry, a time row and a divider followed by its text and images.
        if (feedback.inoculateFeedbackDetailVoList != null && feedback.inoculateFeedbackDetailVoList.size() > 0) {
            feedbacks.add(new RangeKey<>(TYPE_HEADER, "补充描述"));
            InoculationFeedback.Description description;
            for (int i = 0; i < feedback.inoculateFeedbackDetailVoList.size(); i++) {
                description = feedback.inoculateFeedbackDetailVoList.get(i);
                // Entries after the first are appended feedback and show their creation time
                if (i >= 1) {
                    // The appended-feedback header is added only once, before the second entry.
                    if (i == 1) {
                        feedbacks.add(new RangeKey<>(TYPE_HEADER, "追加反馈"));
                    }
                    textMap = new HashMap<>();
                    textMap.put("title", "反馈时间");
                    textMap.put("info", description.createTime);
                    feedbacks.add(new RangeKey<>(TYPE_INFO, textMap));
                    feedbacks.add(new RangeKey<>(TYPE_DIVIDER));
                }
                // An entry with empty text shows only its images. The divider between text and
                // images appears only when both are present.
                if (!TextUtils.isEmpty(description.descr)) {
                    feedbacks.add(new RangeKey<>(TYPE_TEXT, description.descr));
                    if (description.imgUrls != null && description.imgUrls.size() > 0) {
                        feedbacks.add(new RangeKey<>(TYPE_DIVIDER));
                    }
                }
                if (description.imgUrls != null && description.imgUrls.size() > 0) {
                    feedbacks.add(new RangeKey<>(TYPE_IMAGES, description.imgUrls));
                }
            }
        }

        // Replaces the adapter's data with the freshly built rows.
        adapter.setItems(feedbacks);
    }

    /**
     * Header and divider holders add no binding of their own beyond GenericHolder.
     */
    private static class HeaderHolder extends GenericHolder<RangeKey<String>> {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DividerHolder extends GenericHolder<RangeKey<String>> {
        DividerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Hands the entry's image URL list to the grid view.
     */
    private static class ImagesHolder extends GenericHolder<RangeKey<List<String>>> {

        private final GridImageView imagesView;

        ImagesHolder(View itemView) {
            super(itemView);
            imagesView = itemView.findViewById(R.id.sq);
        }

        @Override
        public void bindData(int position, RangeKey<List<String>> stringRangeKey) {
            imagesView.setDateSource(stringRangeKey.tag);
        }
    }

    /**
     * The inflated root itself is cast to a TextView, so the text row layout must have a TextView
     * as its root.
     */
    private static class TextHolder extends GenericHolder<RangeKey<String>> {

        private final TextView textView;

        TextHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        @Override
        public void bindData(int position, RangeKey<String> data) {
            super.bindData(position, data);
            textView.setText(data.tag);
        }
    }

    /**
     * Reads the "title" and "info" keys from the row map; a missing key makes Map.get return null.
     */
    private static class InfoHolder extends GenericHolder<RangeKey<Map<String, String>>> {

        private final TextView titleView;
        private final TextView infoView;

        InfoHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.umeng.R.id.title);
            infoView = itemView.findViewById(com.umeng.R.id.info);
        }

        @Override
        public void bindData(int position, RangeKey<Map<String, String>> data) {
            super.bindData(position, data);
            Map<String, String> info = data.tag;
            titleView.setText(info.get("title"));
            infoView.setText(info.get("info"));
        }
    }

    /**
     * Holds raw RangeKey items of mixed tag types, told apart only by their start code.
     */
    private static class FeedbackAdapter extends BaseRecyclerAdapter<GenericHolder, RangeKey> {

        FeedbackAdapter(List<RangeKey> data) {
            super(data);
        }

        @NonNull
        @Override
        public GenericHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each TYPE_ code picks its own layout and holder class.
            switch (viewType) {
                case TYPE_HEADER:
                    return new HeaderHolder(inflate(R.layout.ku, parent));
                case TYPE_DIVIDER:
                    return new DividerHolder(inflate(R.layout.kq, parent));
                case TYPE_INFO:
                    return new InfoHolder(inflate(R.layout.ks, parent));
                case TYPE_TEXT:
                    return new TextHolder(inflate(R.layout.kt, parent));
                case TYPE_IMAGES:
                    return new ImagesHolder(inflate(R.layout.kr, parent));
                default:
                    return null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // start holds the TYPE_ code set in bindFeedback.
            return getItem(position).start;
        }

        @Override
        public void onBindViewHolder(GenericHolder holder, int position) {
            // The holder's expected tag type matches the item because both are chosen from the
            // same start value.
            holder.bindData(position, getItem(position));
        }
    }
}
