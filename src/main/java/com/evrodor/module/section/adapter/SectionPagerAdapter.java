/*
 * Supplies one tab page per section: getFragmentClass picks the page fragment from the section's
 * type, setupFragment fills its arguments, and getPageTitle names the tab. Sections are only
 * appended, each time followed by notifyDataSetChanged, and getItemPosition answers POSITION_NONE
 * so the pager drops and rebuilds its existing pages on every such change. A listener is told when
 * the pager sets its current page.
 */
package com.evrodor.module.section.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.db.DBSection;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.mother.ui.feed2.ActivityListFragment;
import com.evrodor.module.mother.ui.feed2.ArticleListFragment;
import com.evrodor.module.mother.ui.feed2.FeatureListFragment;
import com.evrodor.module.mother.ui.feed2.LessonListFragment;
import com.evrodor.module.mother.ui.feed2.RecommendFragment;
import com.evrodor.module.mother.ui.feed2.VideoFeedFragment;
import com.evrodor.module.parenting.ArticleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 子栏目适配器
 */
public class SectionPagerAdapter extends FragmentTabAdapter {

    public static final int SECTION_TYPE_0 = 0; // 父栏目
    public static final int SECTION_TYPE_1 = 1; // 内容列表
    public static final int SECTION_TYPE_2 = 2; // 活动列表
    public static final int SECTION_TYPE_3 = 3;
    public static final int SECTION_TYPE_4 = 4; // 课堂资讯列表
    public static final int SECTION_TYPE_6 = 6; // 知识视频

    /**
     * Tab order follows insertion order; duplicates are not filtered.
     */
    public final List<DBSection> sections = new ArrayList<>();
    private OnPrimaryItemListener listener;

    /**
     * Tracking code from the constructor, copied into each page's arguments under "type".
     */
    private String type;
    /** The hosting page's analytics path; each section page gets a child of it. */
    private UrlBuilder pageInfo;


    public SectionPagerAdapter(Context context, FragmentManager fm, String trackingCode, OnPrimaryItemListener listener) {
        super(context, fm);
        this.listener = listener;
        type = trackingCode;
    }

    public void setPageInfo(UrlBuilder pageInfo) {
        this.pageInfo = pageInfo;
    }

    public UrlBuilder getUrlBuilder() {
        return pageInfo;
    }

    /**
     * A null section is ignored; a non-null one is appended and the pager refreshed.
     */
    public void addSection(DBSection section) {
        if (section != null) {
            sections.add(section);
            notifyDataSetChanged();
        }
    }

    public void addSections(List<DBSection> list) {
        if (list != null) {
            //  隐藏课堂资讯
            FunctionCache cache = FunctionCache.getInstance();
            // When isAnyMissing("20001") is false, only the first type-4 section is removed, and
            // from the caller's own list; breaking right after remove also avoids skipping the
            // element that shifts into index i.
            if (!cache.isAnyMissing("20001")) {
                for (int i = 0; i < list.size(); i++) {
                    DBSection section = list.get(i);
                    if (section.getType() == SECTION_TYPE_4) {
                        list.remove(i);
                        break;
                    }
                }
            }
            sections.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setupFragment(int position, Fragment fragment) {
        DBSection section = getSection(position);
        // An out-of-range position still gets an empty bundle set as its arguments.
        Bundle bundle = new Bundle();
        if (section != null) {
            bundle.putLong("sectionId", section.getId());
            bundle.putInt("sectionType", section.getType());
            bundle.putString("sectionName", section.getName());
            bundle.putString("categoryCode", section.getFeedValue());
            bundle.putString("type", type);
            // Child path named after the section, built from pageInfo, which is null until
            // setPageInfo is called.
            bundle.putSerializable("path", UrlBuilder.createChild(getUrlBuilder(), section.getName()));
        }
        fragment.setArguments(bundle);
    }

    private DBSection getSection(int position) {
        if (position >= 0 && position < sections.size()) {
            return sections.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        DBSection section = getSection(position);
        if (section != null) {
            return section.getName();
        }
        return null;
    }

    @Override
    public Class<?> getFragmentClass(int position) {
        // Types 0 to 4 and 6 have dedicated fragments; type 5, unknown types and out-of-range
        // positions fall back to RecommendFragment.
        DBSection section = getSection(position);
        if (section != null) {
            switch (section.getType()) {
                case SECTION_TYPE_0:
                    return ArticleFragment.class;
                case SECTION_TYPE_1:
                    return ArticleListFragment.class;
                case SECTION_TYPE_2:
                    return ActivityListFragment.class;
                case SECTION_TYPE_3:
                    return FeatureListFragment.class;
                case SECTION_TYPE_4:
                    return LessonListFragment.class;
                case SECTION_TYPE_6:
                    return VideoFeedFragment.class;
            }
        }
        // 默认返回推荐页面
        return RecommendFragment.class;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // ViewPager may call this several times for the same page, so the listener can receive the
        // same object repeatedly.
        super.setPrimaryItem(container, position, object);
        if (listener != null) {
            listener.onSetPrimaryItem(object);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every page as gone on each notifyDataSetChanged, so pages are re-created with
        // arguments for the current section list.
        return POSITION_NONE;
    }

    /**
     * Lets the host react to the page object the pager reports as current.
     */
    public interface OnPrimaryItemListener {
        void onSetPrimaryItem(Object object);
    }
}
