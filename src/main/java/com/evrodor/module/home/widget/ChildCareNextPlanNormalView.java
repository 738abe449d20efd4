/*
 * A card for the child's next child-care plan. inflateLayout finds the views, makes project items
 * open their link through WebNavigator, applies a bundled font to the date texts and caches a
 * highlight size. bindData fills status, name, one of three date displays, the project list and
 * the info icon. The info icon shows the plan description in a one-button dialog.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.ChildCareNextPlan;
import com.evrodor.module.base.model.vo.ChildCareProject;
import com.evrodor.yeemiao.R;

public class ChildCareNextPlanNormalView extends NextPlanView<ChildCareNextPlan> {

    private TextView statusText;
    private TextView nameText;
    private View dateLayout;
    private TextView bestDateText;
    private TextView stopDateText;
    private TextView remainText;
    private ProjectListView projectList;

    private View infoIcon;

    /**
     * Pixel size taken from a dimension resource and used as the absolute text size for
     * highlighted numbers; set in inflateLayout, so bindData relies on that having run.
     */
    private int highlightSize;


    public ChildCareNextPlanNormalView(@NonNull Context context) {
        super(context);
    }

    public ChildCareNextPlanNormalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildCareNextPlanNormalView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        statusText = findViewById(R.id.a1c);
        nameText = findViewById(R.id.a1a);

        dateLayout = findViewById(R.id.ho);
        bestDateText = findViewById(R.id.a1_);
        stopDateText = findViewById(R.id.a15);

        remainText = findViewById(R.id.a18);

        projectList = findViewById(R.id.a17);
        projectList.setOnItemOperatorListener(new ItemScrollView.ItemOperatorListener<ChildCareProject>() {
            @Override
            public void onItemSelected(int position, ChildCareProject data) {
                // Opens the tapped project's link with this card's path.
                WebNavigator.open(getContext(), data.link, getPath(), false);
            }

            @Override
            public void onItemShown(int position, ChildCareProject data) {

            }
        });

        // A font load failure is only printed, and the three texts keep their default typeface.
        try {
            Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", 0);
            bestDateText.setTypeface(typeface);
            stopDateText.setTypeface(typeface);
            remainText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        infoIcon = findViewById(R.id.a1h);
        infoIcon.setOnClickListener(view -> onInfoClick(view));

        highlightSize = getResources().getDimensionPixelSize(R.dimen.jw);

    }

    private void onInfoClick(View v) {
        Analytics.onEvent("shouye_shuoming_c");

        // data here is the inherited field, not a bindData parameter; bindData hides the icon when
        // the description is null.
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(getContext())
                .setText(data.description)
                .setConfirmText(R.string.l_)
                .setButtons(1)
                .build();
        dialog.show();
    }

    @Override
    public void bindData(Child child, ChildCareNextPlan data) {
        if (data != null) {
            statusText.setText(data.statusName);
            nameText.setText(data.name);

            // Priority: both best-date bounds show the range; otherwise days left to the best
            // date; otherwise stop date plus days left; otherwise nothing. A null cardDateInfo
            // leaves all of these views unchanged.
            if (data.cardDateInfo != null) {
                if (data.cardDateInfo.bestDateStart != null && data.cardDateInfo.bestDateEnd != null) {
                    bestDateText.setText(data.cardDateInfo.bestDateStart);
                    stopDateText.setText(data.cardDateInfo.bestDateEnd);
                    dateLayout.setVisibility(View.VISIBLE);
                    remainText.setVisibility(View.GONE);
                } else {
                    dateLayout.setVisibility(View.GONE);
                    if (data.cardDateInfo.bestDateRemain != null) {
                        String day = String.valueOf(data.cardDateInfo.bestDateRemain);
                        String text = String.format("最佳时间还剩 %s 天，快带宝宝去体检吧", day);
                        // Example: remain 5 gives "最佳时间还剩 5 天，…", the prefix holds no digits, so
                        // indexOf returns 7 and the span covers 7 to 8.
                        int index = text.indexOf(day);
                        SpanBuilder spanBuilder = new SpanBuilder(getContext());
                        spanBuilder.text(text);
                        spanBuilder.setForegroundColor(ContextCompat.getColor(getContext(), R.color.ee), index, index + day.length());
                        spanBuilder.setBold(index, index + day.length());
                        spanBuilder.setAbsoluteSizeRange(highlightSize, index, index + day.length());
                        remainText.setText(spanBuilder.build());
                        remainText.setVisibility(View.VISIBLE);

                    } else if (data.cardDateInfo.stopDateRemain != null && data.cardDateInfo.stopDate != null) {
                        String day = String.valueOf(data.cardDateInfo.stopDateRemain);

                        String text = String.format("截止时间至 %1$s，还剩 %2$s 天", data.cardDateInfo.stopDate, day);
                        // The stop date comes right after a fixed prefix with no digits, so
                        // indexOf finds it.
                        int index1 = text.indexOf(data.cardDateInfo.stopDate);
                        // lastIndexOf is used because the count comes last; if the stop date
                        // contains the same digits, indexOf would land inside the date.
                        int index2 = text.lastIndexOf(day);

                        SpanBuilder spanBuilder = new SpanBuilder(getContext());
                        spanBuilder.text(text);
                        spanBuilder.setForegroundColor(ContextCompat.getColor(getContext(), R.color.ee), index1, index1 + data.cardDateInfo.stopDate.length());
                        spanBuilder.setBold(index1, index1 + data.cardDateInfo.stopDate.length());
                        spanBuilder.setAbsoluteSizeRange(highlightSize, index1, index1 + data.cardDateInfo.stopDate.length());

                        spanBuilder.setForegroundColor(ContextCompat.getColor(getContext(), R.color.ee), index2, index2 + day.length());
                        spanBuilder.setBold(index2, index2 + day.length());
                        spanBuilder.setAbsoluteSizeRange(highlightSize, index2, index2 + day.length());

                        remainText.setVisibility(View.VISIBLE);
                        remainText.setText(spanBuilder.build());
                    } else {
                        remainText.setVisibility(View.GONE);
                    }
                }
            }

            // A null or empty project list hides the list view.
            if (data.projects != null && data.projects.size() > 0) {
                projectList.setVisibility(View.VISIBLE);
                projectList.setItemList(data.projects);
            } else {
                projectList.setVisibility(View.GONE);
            }

            if (data.description == null) {
                infoIcon.setVisibility(View.GONE);
            } else {
                infoIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.em;
    }
}
