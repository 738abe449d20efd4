/*
 * Turns parser callbacks into rows added straight into a SlideExpandableListView. Loading clears
 * the list, each added group appends a divider and a SlideItemView, and completion appends a
 * closing divider.
 */
package com.evrodor.yeemiao.widget.list;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;

import java.util.List;

/**
 * 疫苗接种列表适配器
 *
 */
public class VaccSlideExpandableListAdapter extends AbsVaccineParser {

    protected SlideExpandableListView mListView;

    public VaccSlideExpandableListAdapter(Activity context, Child child, SlideExpandableListView listView) {
        super(context, child, 1, 1, 1);
        mListView = listView;
    }

    @Override
    public void onLonding() {
        mListView.removeAllItemViews();
    }

    @Override
    public void onPlanLoadOk(List<DBVaccine> plans) {
    }

    @Override
    public void onAddItem(AbsVaccineParser.GroupData yemiaoItem) {
        // The parser has added the group to mDataSource already, so size()-1 is this group's index.
        createItemView(mDataSource.size() - 1, yemiaoItem);
    }

    /**
     * Each group is preceded by a divider and onComplete adds one more, so three groups give four
     * dividers.
     */
    public void createItemView(int position, AbsVaccineParser.GroupData yemiaoItem) {
        addDivider();
        addItemView(position, yemiaoItem);

    }

    @Override
    public void onComplete() {
        addDivider();
    }

    /**
     * Sets the onLoadListener field that this class inherits from AbsVaccineParser.
     */
    public void setOnLoadListener(AbsVaccineParser.OnLoadListener onCompleteListener) {
        onLoadListener = onCompleteListener;
    }

    /**
     * Full-width divider whose height is the w20 dimension in pixels.
     */
    private View addDivider() {
        SlideItemDivider divider = new SlideItemDivider(mContext);
        mListView.addItemView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources()
                .getDimensionPixelOffset(R.dimen.w20)));
        return divider;
    }

    private View addItemView(int position, AbsVaccineParser.GroupData yemiaoItem) {
        // The row's index is the group's position in mDataSource, and the plan list is passed
        // along as mPlanArray.
        SlideItemView item = new SlideItemView(mContext, mChild, position, yemiaoItem, mPlanArray);
        mListView.addItemView(item);
        return item;
    }
}
