/*
 * Serves one fragment page per GraphOrderIcon. createFragment picks the fragment class from the
 * icon. getItem then fills the argument bundle according to that class and sends an analytics
 * event on every call. setChildId has to run before any page is created: getItem unboxes childId
 * into the bundle, and childBirth is resolved in the same call.
 */
package com.evrodor.module.health.ui.pager;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.GraphOrderIcon;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.health.ui.chart.BaseGrowthChartFragment;
import com.evrodor.module.health.ui.chart.TypeOneChartFragment;
import com.evrodor.module.health.ui.chart.TypeThreeChartFragment;
import com.evrodor.module.health.ui.chart.TypeTwoChartFragment;
import com.evrodor.module.health.ui.widget.GrowthChartFragment;
import com.evrodor.module.health.ui.widget.GrowthRecordFragment;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表适配器
 */
public class GraphPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Replaced as a whole by setIcons; may be null, which getCount treats as no pages.
     */
    protected List<GraphOrderIcon> icons = new ArrayList<GraphOrderIcon>();
    private Long childId;
    private UrlBuilder urlBuilder;
    private String childBirth;

    public GraphPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setIcons(List<GraphOrderIcon> icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    public void setChildId(Long childId) {
        this.childId = childId;
        // childBirth falls back to an empty string when the account has no child with this id.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        childBirth = child != null ? child.getBirthday() : "";
    }

    public void setUrlBuilder(UrlBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
    }

    @Override
    public int getCount() {
        return icons != null ? icons.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment baseFragment = createFragment(position);
        // position must be below getCount(), since icons is read directly here.
        GraphOrderIcon item = icons.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("code", item.typeCode);
        // putLong unboxes childId, so a null id throws here.
        bundle.putLong("childId", childId);
        EventBuilder eventBuilder = EventBuilder.create("chengzhangzhushou_chengzhangjilu_s");
        eventBuilder.withType(icons.get(position).typeDesc);
        eventBuilder.withChildId(childId);
        // Record pages take their flag from sortTime: empty gives false with an empty path, any
        // value gives true with the reminder path. They also receive the prompt title, content,
        // count and type.
        if (baseFragment instanceof GrowthRecordFragment){
            if (TextUtils.isEmpty(icons.get(position).sortTime)){
                bundle.putBoolean("flag",false);
                eventBuilder.withPath("");
            }else {
                bundle.putBoolean("flag", true);
                eventBuilder.withPath("长久未记录提醒");
            }
            bundle.putString("title", item.promptTitle);
            bundle.putString("data", item.promptContent);
            bundle.putString("count", item.promptCount);
            bundle.putString("type", item.typeDesc);
        } else if (baseFragment instanceof BaseGrowthChartFragment) {
            eventBuilder.withPathItem(urlBuilder);
            bundle.putString("childBirth", childBirth);
        } else if (baseFragment instanceof GrowthChartFragment) {
            bundle.putString("data", item.sortTime);
            bundle.putString("childBirth", childBirth);
            eventBuilder.withPathItem(urlBuilder);
        }
        // Every page, whatever its type, also gets the UrlBuilder under path.
        bundle.putSerializable("path", urlBuilder);
        eventBuilder.send();
        baseFragment.setArguments(bundle);
        return baseFragment;
    }

    /**
     * A non-empty promptTitle wins over typeCode. Otherwise 5200, 4500 and 4600 map to the three
     * typed chart fragments and any other code to GrowthChartFragment. An out-of-range position
     * yields a placeholder fragment with a fixed layout.
     */
    private BaseFragment createFragment(int pos) {
        if (pos >= 0 && pos < icons.size()) {
            GraphOrderIcon item = icons.get(pos);
            if (!TextUtils.isEmpty(item.promptTitle)){
                return new GrowthRecordFragment();
            }else {
                switch (item.typeCode) {
                    case 5200:
                        return new TypeThreeChartFragment();
                    case 4500:
                        return new TypeTwoChartFragment();
                    case 4600:
                        return new TypeOneChartFragment();
                    default:
                        return new GrowthChartFragment();
                }
            }
        } else {
            return new BaseFragment() {
                @Override
                protected int getLayoutId() {
                    return R.layout.g5;
                }
            };
        }
    }


}
