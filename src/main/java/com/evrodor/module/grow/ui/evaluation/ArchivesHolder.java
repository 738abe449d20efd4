/*
 * List row holder showing three measurement tabs, for height, weight and head circumference,
 * filled from a GrowConditionData carried in the RangeKey tag. Each tab forwards its root click to
 * the tab listener with its own index. Each tab's add click goes to the shared record listener.
 * Both listeners are held in fields and read at click time, so the setters can be called any time
 * after construction, and a listener can later be swapped or cleared.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.GrowConditionData;
import com.evrodor.module.base.model.vo.GrowHeadHeightWeightConditionData;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.grow.widget.GrowthArchivesTabWidget;
import com.evrodor.yeemiao.R;

public class ArchivesHolder extends GenericHolder<RangeKey> {

    private final GrowthArchivesTabWidget heightTab;
    private final GrowthArchivesTabWidget weightTab;
    private final GrowthArchivesTabWidget headTab;
    private OnTabSelectedListener tabListener;
    private OnRecordListener archiveListener;


    public ArchivesHolder(View itemView) {
        super(itemView);
        heightTab = itemView.findViewById(R.id.pv);
        weightTab = itemView.findViewById(R.id.pw);
        headTab = itemView.findViewById(R.id.px);
        // Root clicks pass the fixed indices 1, 2 and 3 for height, weight and head. The add
        // button of any tab triggers the same onRecord call. While a listener field is null, the
        // matching click does nothing.
        heightTab.setOnGrowArchiveTabClickListener(new GrowthArchivesTabWidget.OnGrowArchiveTabClickListener() {
            @Override
            public void onRootClick() {
                if (tabListener != null) {
                    tabListener.onTabSelected(1);
                }
            }

            @Override
            public void onAddClick() {
                if (archiveListener != null) {
                    archiveListener.onRecord();
                }
            }
        });
        weightTab.setOnGrowArchiveTabClickListener(new GrowthArchivesTabWidget.OnGrowArchiveTabClickListener() {
            @Override
            public void onRootClick() {
                if (tabListener != null) {
                    tabListener.onTabSelected(2);
                }
            }

            @Override
            public void onAddClick() {
                if (archiveListener != null) {
                    archiveListener.onRecord();
                }
            }
        });
        headTab.setOnGrowArchiveTabClickListener(new GrowthArchivesTabWidget.OnGrowArchiveTabClickListener() {
            @Override
            public void onRootClick() {
                if (tabListener != null) {
                    tabListener.onTabSelected(3);
                }
            }

            @Override
            public void onAddClick() {
                if (archiveListener != null) {
                    archiveListener.onRecord();
                }
            }
        });
    }

    public void setArchiveListener(OnRecordListener listener) {
        this.archiveListener = listener;
    }

    public void setTabListener(OnTabSelectedListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void bindData(int position, RangeKey item) {
        // Any other tag type leaves all three tabs untouched, so a rebound row keeps what it
        // showed last.
        if(item.tag instanceof GrowConditionData){
            GrowConditionData data = (GrowConditionData) item.tag;
            GrowHeadHeightWeightConditionData heightDTO = data.heightDTO;
            if(heightDTO!=null){
                // The value is shown through String.valueOf and the percentile gets a "%" suffix
                // by string concatenation. A null DTO switches that tab to its empty state
                // instead.
                heightTab.showRecord(String.valueOf(heightDTO.value),heightDTO.explain,heightDTO.percentile+"%",heightDTO.fromRecordDate,heightDTO.warnType);
            }else{
                heightTab.showEmpty();
            }

            GrowHeadHeightWeightConditionData weightDTO = data.weightDTO;
            if(weightDTO!=null){
                weightTab.showRecord(String.valueOf(weightDTO.value),weightDTO.explain,weightDTO.percentile+"%",weightDTO.fromRecordDate,weightDTO.warnType);
            }else{
                weightTab.showEmpty();
            }

            GrowHeadHeightWeightConditionData headCircumferenceDTO = data.headCircumferenceDTO;
            if(headCircumferenceDTO!=null){
                headTab.showRecord(String.valueOf(headCircumferenceDTO.value),headCircumferenceDTO.explain,headCircumferenceDTO.percentile+"%",headCircumferenceDTO.fromRecordDate,headCircumferenceDTO.warnType);
            }else{
                headTab.showEmpty();
            }

        }
    }
}
