/*
 * A feedback form built on PublishContentActivity. The base class supplies the main text field
 * contentEdit, the photo upload (here limited to 3 photos) and the submit flow. This class adds a
 * problem-type picker and a second text field. submit refuses to continue until a type is chosen,
 * then hands over to the base submit. submitContent receives the text, the image list and the
 * pressed button, and posts them with the current time through UserApi. On success it shows a
 * toast, awards points and closes the screen. On failure it re-enables the button so the user can
 * retry.
 */
package com.evrodor.module.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.util.ColorUtil;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.ButtonIndicatorView;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.ui.PublishContentActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
@Route(path = "/setting/activity/feedback")
public class FeedbackActivity extends PublishContentActivity {
    /**
     * -1 means no type has been chosen. The adapter sets it to position * 10, so it becomes 0, 10
     * or 20.
     */
    private int selectedType = -1;
    /**
     * A second input, separate from the base contentEdit. Its text is sent as its own argument to
     * submitFeedback.
     */
    private EditText contentEdit3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.hc);
        this.contentEdit3 = findViewById(R.id.jo);
        ButtonIndicatorView buttonIndicatorView = findViewById(R.id.gf);
        List<String> titles = new ArrayList<>();
        titles.add("功能异常");
        titles.add("产品建议");
        titles.add("其他");
        // The order of the titles fixes each type code: feature malfunction gives 0, product
        // suggestion gives 10 and other gives 20.
        buttonIndicatorView.setAdapter(new FeedbackTypeAdapter(titles));
    }

    @Override
    protected void setupExtra() {
        // Only changes the hint text of the base class's main input.
        this.contentEdit.setHint("描述您遇到的问题或建议，上传页面截图更方便哦");
    }

    @Override
    protected int getMaxPhotoCount() {
        return 3;
    }

    @Override
    protected void submit(View v) {
        // Until a type is picked, a toast asks for one and nothing is submitted. The base submit
        // runs only after a type is set.
        if(selectedType == -1) {
            ToastUtils.showToast("请选问题类型~");
        } else {
            super.submit(v);
        }
    }

    @Override
    protected void submitContent(String content, List<String> images, final View button) {
        // Sends the type code, the main text, the second field's text, the image list and the
        // current date-time in one request.
        UserApi.submitFeedback(this, this.selectedType, content, this.contentEdit3.getText().toString(), images, DateUtils2.getCurrentDateTime(), new TypedApiCallback<Integer>() {

            @Override
            public void onSuccess(ApiResponse<Integer> response) {
                hideLoading();
                ToastUtils.showToast(R.string.he);
                // Adds points with code 27 before closing the screen.
                PointRepository.getInstance().addPoints(new int[] {27});
                FeedbackActivity.this.finish();
            }

            @Override
            public void onError(ApiException e) {
                hideLoading();
                // Re-enables the button that was passed in so the user can try again. The success
                // path finishes the screen instead.
                setViewEnabled(button, true);
                ToastUtils.showToast(R.string.hd);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.b5;
    }

    @Override
    protected String getUploadTag() {
        return "feedback";
    }

    private class FeedbackTypeAdapter extends ButtonIndicatorView.ButtonIndicatorAdapter {
        private int[] selectedColors;
        private int[] unselectedColors;
        private List<String> types;

        FeedbackTypeAdapter(List<String> types) {
            this.types = types;
        }

        @Override
        protected int[] getSelectedColors() {
            // The colours are built once and cached. They are ordered fill, border, then
            // R.color.e0 passed through ColorUtil.getColor with 0.2f.
            if (selectedColors == null) {
                int color = FeedbackActivity.this.getResources().getColor(R.color.e0);
                int borderColor = FeedbackActivity.this.getResources().getColor(R.color.e0);
                int textColor = borderColor;
                selectedColors = new int[]{color, borderColor, ColorUtil.getColor(textColor, 0.2f)};
            }
            return selectedColors;
        }

        @Override
        protected int[] getNormalColors() {
            if (unselectedColors == null) {
                // Also cached after the first call, in the same three-slot order as the selected
                // colours.
                unselectedColors = new int[]{FeedbackActivity.this.getResources().getColor(R.color.e4),
                        FeedbackActivity.this.getResources().getColor(R.color.c9),
                        FeedbackActivity.this.getResources().getColor(R.color.c9)};
            }
            return unselectedColors;
        }

        @Override
        protected String getTitle(int position) {
            return types.get(position);
        }

        @Override
        protected void onItemSelected(int position, boolean selected) {
            // Ignores the selected flag and stores the position times ten; for example, "other" at
            // position 2 gives 20.
            FeedbackActivity.this.selectedType = position * 10;
        }

        @Override
        public int getCount() {
            // A null list counts as zero buttons.
            return types != null ? types.size() : 0;
        }
    }
}
