/*
 * Shows a paged list of common questions for one vaccine, with a chosen question opened. onCreate
 * reads the vaccine id, the vaccine name and an optional question id from the intent, then wires
 * the adapter to this activity as its pager listener. Each page request from the adapter arrives
 * in onPagerLoad, which asks VaccineQuestionApi for that offset and limit. On success, the
 * question whose id matches the intent id is marked not shrunk and the others shrunk, and the
 * adapter gets the list; on failure it gets the error message.
 */
package com.evrodor.module.vaccine.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.api.response.result.ResultVaccineQuestion;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.vaccine.VaccineQuestionApi;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.vaccine.ui.adapter.VaccineQuestionAdapter;
import com.evrodor.yeemiao.R;

/**
 * 疫苗常见问题列表页
 */
@Route(path = "/vaccine/activity/vaccine_question")
public class VaccineQuestionListActivity extends ActionBarActivity implements PagerListener {

    private String yeemiaoId;

    private String yeemiaoName;

    private Long questionId;

    private VaccineQuestionAdapter questionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr);
        setTitle(R.string.sy);
        yeemiaoId = getIntent().getStringExtra("yeemiaoId");
        yeemiaoName = getIntent().getStringExtra("yeemiaoName");
        // Defaults to -1 when the intent has no "id", so no question matches unless one really has
        // id -1, and every question starts shrunk.
        questionId = getIntent().getLongExtra("id", -1L);
        PtrLazyListView vQuestionList = findViewById(R.id.a6h);

        questionAdapter = new VaccineQuestionAdapter();
        vQuestionList.setAdapter(questionAdapter);
        // The listener is attached before refresh(), so any load that refresh triggers is routed
        // to onPagerLoad.
        questionAdapter.setPagerListener(this);
        questionAdapter.refresh();
        // Records a view event that carries the vaccine name read above.
        trackEvent("vacc_detail_question_v", yeemiaoName, null);
    }

    @Override
    public void onPagerLoad(final LoadType request, int offset, int limit) {
        VaccineQuestionApi.getInstance().getVaccineQuestions(yeemiaoId, offset, limit, new DataCallback<ResultVaccineQuestion>() {
            @Override
            public void onSuccess(int statusCode, ResultVaccineQuestion response, boolean backSource) {
                showQuestions(statusCode, response, backSource);
            }


            // A null response is dropped entirely: neither loadData nor onLoadError runs, so the
            // adapter gets no result for that request.
            public void showQuestions(int statusCode, ResultVaccineQuestion response, boolean backSource) {
                if (response != null) {
                    if (response.vccQuestionAnswers != null) {
                        // Only the question passed in by id starts expanded
                        for (ResultVaccineQuestion.Question question : response.vccQuestionAnswers) {
                            // Example: with questionId 12, a question with id 12 gets isShrink
                            // false and all others get true.
                            question.isShrink = question.id == questionId ? false : true;
                        }
                    }
                    // The original LoadType is passed back so the adapter can match this page to
                    // the request that asked for it; the list may still be null here.
                    questionAdapter.loadData(request, response.vccQuestionAnswers);
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                questionAdapter.onLoadError(request, message);
            }
        });

    }

}
