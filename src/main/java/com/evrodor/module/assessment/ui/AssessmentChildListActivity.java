/*
 * Shows the current user's children in one page and, when one is tapped, asks the repository to
 * check that child's valid age range for the requested assessment type before returning. Data
 * reaches the adapter only through onPagerLoad, which supplies every child of the account as the
 * first page. On success the result intent carries the child id and the returned growUpMonth under
 * "state". On failure the screen stays open and shows the message as a toast.
 */
package com.evrodor.module.assessment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.assessment.ui.list.ChildAdapter;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.response.result.ResultValidChild;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.assessment.AssessmentRepository;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

/**
 * 孩子列表，因为要选择当前孩子
 *
 */
@Route(path = "/assessment/activity/child_list")
public class AssessmentChildListActivity extends ActionBarActivity implements PagerListener {


    private ChildAdapter adapter;
    /**
     * 测评类型
     */
    int type;

    String childName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r1);
        setTitle("选择宝宝");
        // The type is -1 when the caller passes none, and every value except 5 then shows
        // corrected age.
        type = getIntent().getIntExtra("type", -1);
        childName = getIntent().getStringExtra("name");
        LazyListView listView = findViewById(R.id.xn);
        listView.setBackgroundColor(ContextCompat.getColor(this, R.color.z));
        EmptyView emptyView = findViewById(R.id.mt);
        adapter = new ChildAdapter();
        // 一页就显示完
        adapter.setPageSize(999);
        listView.setAdapter(adapter);
        adapter.setEmptyView(emptyView);
        adapter.setPagerListener(this);
        adapter.refresh();

        boolean showCorrectedAge;
        switch (type) {
            case 5:
                showCorrectedAge = false;
                break;
            default:
                showCorrectedAge = true;
        }
        adapter.setShowCorrectedAge(showCorrectedAge);

        adapter.setItemClickListener(itemClickListener);

        trackEvent("fayuceping_xuanzebaobao_v", null, type);
    }

    @Override
    public void onPagerLoad(LoadType loadType, int nextPage, int pageSize) {
        // Paging arguments are ignored and all children come from the account at once, which is
        // why the page size is set to 999.
        adapter.applyFirstPage(AccountManager.getInstance().getUser().getAllChildren());
    }


    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast requires each item view's tag to be its Child. The name passed in is sent
            // as both the event id and the event type.
            Child child = (Child) v.getTag();
            //点击宝宝
            EventBuilder.create("fayuceping_xuanzebaobao_c")
                    .withId(childName)
                    .withType(childName)
                    .withChildId(child.getId())
                    .send();
            showLoading();
            // Closing waits until the repository checks the child against this type. Loading is
            // hidden on both outcomes.
            AssessmentRepository.getInstance().loadValidChildAgeRange(child.getId(), type, new ResultCallback<ResultValidChild>() {
                @Override
                public void onSuccess(int code, ResultValidChild result, boolean isCache) {
                    hideLoading();
                    // 正常就关闭
                    Intent intent = new Intent();
                    intent.putExtra("childId", child.getId());
                    // The caller reads this as the test state and falls back to 0 when the extra
                    // is absent.
                    intent.putExtra("state", result.growUpMonth);
                    setResult(RESULT_OK, intent);
                    finish();
                    // Zero animations make the close instant.
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onFail(int code, String msg) {
                    hideLoading();
                    ToastUtils.showToast(msg);
                }
            });


        }
    };

}
