/*
 * Records a feeding by swapping the content fragment to match the type code of the chosen
 * category. Code 4001, and any code not listed, shows BreastMilkRecordFragment with contentLayout
 * hidden. Codes 4002 and 4003 show MilkFeedingFragment and 4004 shows RecipeFeedingFragment, all
 * with contentLayout visible. Before a switch, a confirmation dialog appears if the current
 * fragment holds an existing record or unsaved changes, and a breast-milk fragment's timer is
 * stopped. Every fragment receives the child id, record, selected category and title path.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.yeemiao.R;

/**
 *   喂食记录
 */
@Route(path = "/grow/activity/record/4000")
public class FeedingActivity extends BaseRecordActivity {

    @Override
    protected int spanCount() {
        return 4;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("记录喂食");
        setSubtitle("喂食类型");
        toolAdapter.setItemClickListener(new ToolCategoryAdapter.ToolCategoryClickListener() {
            @Override
            public void onCategoryClick(DBGrowToolCategory category) {
                if (category != null) {
                    // 如果用户点击的是同一个种类，不需要重复加载
                    if (getSelectedCategory() != null && getSelectedCategory().getTypeCode() == category.getTypeCode()) {
                        return;
                    }
                    // 如果有正在填写的未提交信息，需要弹出对话框
                    if (contentFragment != null && (contentFragment.isExistingRecord() || contentFragment.hasUnsavedChanges())) {
                        IconTextDialog confirmDialog = new IconTextDialog.ConfirmDialogBuilder(FeedingActivity.this)
                                .setText("是否离开当前记录页面，放弃已填写的记录数据")
                                .setConfirmText("离开")
                                .setConfirmStyle(R.style.g4)
                                .setCancelText("取消")
                                .setCallback(new DialogListener.DialogCallback() {
                                    @Override
                                    public boolean onConfirm() {
                                        // The category is switched before the dialog's default
                                        // confirm handling runs.
                                        handleCategory(category);
                                        return super.onConfirm();
                                    }
                                }).build();
                        confirmDialog.show();
                    } else {
                        handleCategory(category);
                    }
                }
            }
        });
        loadToolCategories();
    }

    private void handleCategory(DBGrowToolCategory category) {
        // The timer on the outgoing breast-milk page is stopped before the fragment is replaced.
        if (contentFragment instanceof BreastMilkRecordFragment) {
            ((BreastMilkRecordFragment) contentFragment).stopTimer(3);
        }
        // The selection must be stored before the switch because every show method copies
        // getSelectedCategory into the fragment arguments.
        setSelectedCategory(category);
        switch (category.getTypeCode()) {
            case 4001:
                loadTimingCount();
                break;
            case 4002:
                showSecondaryFragment();
                break;
            case 4003:
                showTertiaryFragment();
                break;
            case 4004:
                showQuaternaryFragment();
                break;
            // An unknown type code falls back to the breast-milk page, the same as 4001.
            default:
                loadTimingCount();
                break;
        }
    }

    private void loadTimingCount() {
        // Only the breast-milk page hides contentLayout, while the other three pages make it
        // visible.
        contentLayout.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        contentFragment = getOrAddFragment(R.id.jr, BreastMilkRecordFragment.class, bundle);
    }

    private void showSecondaryFragment() {
        contentLayout.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        // Codes 4002 and 4003 both load MilkFeedingFragment and differ only in the category passed
        // in the arguments.
        contentFragment = getOrAddFragment(R.id.jr, MilkFeedingFragment.class, bundle);
    }

    private void showTertiaryFragment() {
        contentLayout.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        contentFragment = getOrAddFragment(R.id.jr, MilkFeedingFragment.class, bundle);
    }

    private void showQuaternaryFragment() {
        contentLayout.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        contentFragment = getOrAddFragment(R.id.jr, RecipeFeedingFragment.class, bundle);
    }
}
