/*
 * Base for growth screen fragments tied to one child. The child id comes from the arguments in
 * onCreate, or from setChildId, which calls loadData only when the id changes. The class also
 * holds a pull-to-refresh handler and a scroll listener set by its owner. It opens a date range
 * dialog whose selection comes back through onSelected, which does nothing here so subclasses can
 * override it.
 */
package com.evrodor.module.grow.ui.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evrodor.common.widget.dialog.BlurDialog;
import com.evrodor.common.widget.list.OnScrollListener;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.grow.widget.DateRangeDialog;

/**
 * 成长界面fragment的基类
 */
public abstract class BaseGrowFragment extends BaseFragment implements DateRangeDialog.OnDateRangeSelectedListener {

    protected PtrCheckHandler refreshLayout;
    /**
     * 当前Fragment关联的成长监测子id
     */
    protected Long childId;

    /**
     * 绑定fragment与child关系，如果绑定的子女不同，则重新加载数据
     */
    public void setChildId(Long childId) {
        // Loads on the first set and on every change; setting the same id again does nothing, so 5
        // then 5 loads once. A null argument while the current id is null still loads.
        if (this.childId == null || !this.childId.equals(childId)) {
            this.childId = childId;
            loadData(childId);
        }
    }

    /**
     * 加载数据
     */
    protected abstract void loadData(Long childId);

    /**
     * 刷新方法，子类视情况决定自己是否要刷新数据
     */
    public void reload() {

    }

    /**
     * 内容区域列表
     */
    protected OnScrollListener contentList;

    /**
     * 添加内容滚动列表
     */
    public void addListener(OnScrollListener onScrollListener) {
        this.contentList = onScrollListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong returns 0 when the key is missing, so childId then becomes 0 rather than
            // null, and a later setChildId(0) will not load.
            this.childId = getArguments().getLong("childId");
        }
    }

    public void setRefreshLayout(PtrCheckHandler refreshLayout) {
        this.refreshLayout = refreshLayout;
    }


    /**
     * Set while a dialog is open so repeated taps do not stack dialogs. It is reset only in the
     * dialog's dismiss callback.
     */
    private boolean dialogShowing = false;

    public void showRecordDatePicker(int timeRange, int mstatus) {
        if (!dialogShowing) {
            dialogShowing = true;
            DateRangeDialog dialog = new DateRangeDialog(getActivity());
            dialog.setOnSelectRecordDateListener(this);
            dialog.setOnBlurDialogListener(new BlurDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dialogShowing = false;
                }
            });
            // The host activity must be an ActionBarActivity, because the dialog is shown inside
            // its content frame.
            dialog.show(((ActionBarActivity) getActivity()).getContentFrame(), childId, timeRange, mstatus);
        }
    }

    @Override
    public void onSelected(String startDate, String endDate) {

    }
}
