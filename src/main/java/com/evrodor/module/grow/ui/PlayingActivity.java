/*
 * Recording screen for type 4300 that shows a four-column grid of activity categories. Picking a
 * category replaces the hosted SleepAndPlayFragment with one built for that category; if the
 * current record fragment reports unsaved changes, a confirm dialog must be accepted first. Before
 * any switch the running timer of the current fragment is paused.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.yeemiao.R;

@Route(path = "/grow/activity/record/4300")
public class PlayingActivity extends BaseRecordActivity {

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("记录活动玩耍");
        setSubtitle("活动类型");
        toolAdapter.setItemClickListener(new ToolCategoryAdapter.ToolCategoryClickListener() {
            @Override
            public void onCategoryClick(final DBGrowToolCategory category) {
                // A null category or one with the same type code as the current selection returns
                // early, so tapping the active item neither asks for confirmation nor rebuilds the
                // fragment.
                if (category == null || (getSelectedCategory() != null && getSelectedCategory().getTypeCode() == category.getTypeCode())) {
                    return;
                }
                // Only a GrowRecordBaseFragment with unsaved changes triggers the leave prompt;
                // switchCategory runs only on confirm.
                if (contentFragment instanceof GrowRecordBaseFragment && contentFragment.hasUnsavedChanges()) {
                    String text = "是否离开当前记录页面，放弃已填写的记录数据";
                    IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder(PlayingActivity.this)
                            .setTitle(text)
                            .setConfirmText("离开")
                            .setConfirmStyle(R.style.g4)
                            .setCancelText("取消")
                            .setCallback(new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    switchCategory(category);
                                    return super.onConfirm();
                                }
                            })
                            .build();
                    iconTextDialog.show();

                } else {
                    switchCategory(category);
                }
            }
        });
        loadToolCategories();
    }


    private void switchCategory(final DBGrowToolCategory category) {
        //切换类型前子计时停止
        if (contentFragment instanceof SleepAndPlayFragment) {
            ((SleepAndPlayFragment) contentFragment).pauseTiming();
        }
        // The selection is set before loadTimingCount because the new bundle reads it through
        // getSelectedCategory.
        setSelectedCategory(category);
        loadTimingCount();
    }

    private void loadTimingCount() {
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());

        // The bundle passes childId, record, the newly selected category and the title path to the
        // fragment.
        contentFragment = getOrAddFragment(R.id.jr, SleepAndPlayFragment.class, bundle);
        contentLayout.setVisibility(View.GONE);
    }


    @Override
    protected int spanCount() {
        // The category grid uses 4 columns.
        return 4;
    }

}
