/*
 * Vertical panel tied to one child id that fills FrameLayout slots with BaseInoculationView pages:
 * a service grid, hospital info, a marquee card, a banner card, and a two-tab area showing either
 * a vaccination plan card or a child-care plan card. Each refresh reloads every slot through
 * loadPage. loadPage reuses the page already in a slot if it has the requested class, and
 * otherwise builds a new page by reflection. If the id matches no child, the tab bar is hidden.
 * Otherwise its height and the restored tab depend on whether the child has a child-care next
 * plan.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.home.widget.TabBar;
import com.evrodor.yeemiao.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Description: 接种面板
 */
public class InoculationPanel extends LinearLayout {

    private final PagerVisibilityOwner listCallback;
    private final RecyclerView recyclerView;
    /**
     * Id of the child shown by every page. It is handed to each page when the page is created or
     * reused.
     */
    private long childId;

    private FrameLayout topContainer;
    private FrameLayout bannerContainer;
    private FrameLayout middleContainer;
    private FrameLayout footerContainer;

    private FrameLayout preventionContainer;
    private FrameLayout growthContainer;

    private View emptyView;

    private TabBar tabBar;
    /**
     * 0 means the prevention tab, and any other value means the growth tab. It starts at 0 and
     * survives refreshes.
     */
    int selectedTab;
    int tabHeightSmall;
    int tabHeightLarge;

    public InoculationPanel(Context context, PagerVisibilityOwner listCallback, RecyclerView recyclerView) {
        super(context);
        this.listCallback = listCallback;
        this.recyclerView = recyclerView;
        initViews();
    }

    /**
     * Called once from the constructor. Every container field used by refresh is looked up here.
     */
    void initViews() {
        inflate(getContext(), R.layout.is, this);
        topContainer = findViewById(R.id.ac3);
        tabHeightSmall = getResources().getDimensionPixelSize(R.dimen.fn);
        tabHeightLarge = getResources().getDimensionPixelSize(R.dimen.jc);

        emptyView = findViewById(R.id.af7);

        tabBar = findViewById(R.id.af3);
        preventionContainer = findViewById(R.id.f4);
        growthContainer = findViewById(R.id.hp);

        middleContainer = findViewById(R.id.aw);
        footerContainer = findViewById(R.id.eu);

        bannerContainer = findViewById(R.id.rx);

        // There are two fixed tabs: 0 is prevention and 1 is growth. Only selecting the growth tab
        // sends an analytics event.
        tabBar.setTabAdapter(new TabBar.TabAdapter() {
            @Override
            public void onTabSelected(int position) {
                selectedTab = position;
                if (position == 0) {
                    showPreventionTab(NextPlanCardView.class);
                } else {
                    Analytics.onEvent("shouye_erbaotab_c");
                    showGrowthTab(ChildCareNextPlanCard.class);
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public String getLabel(int position) {
                if (position == 0) {
                    return "预防接种";
                } else {
                    return "儿童保健";
                }
            }
        });
    }

    public void setChildId(long childId) {
        this.childId = childId;
        refresh();
    }

    public void refresh() {
        // These four slots load before the child lookup, so they are filled even when the id
        // matches no child.
        loadTopPage(ServiceGridView.class);
        loadBannerPage(HospitalInfoView.class);
        loadMiddlePage(MarqueeAdvertCard.class);
        loadFooterPage(BannerAdvertCard.class);
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // For an unknown child, the tab bar and the empty view are hidden, and the tab containers
        // keep whatever they held.
        if (child == null) {
            hideEmptyView();
            hideTabBar();
            return;
        }
        tabBar.setVisibility(VISIBLE);
        if (child.getChildCareNextPlan() != null) {
            // With a child-care plan, the bar gets the small height and the tab chosen last is
            // shown again.
            tabBar.selectTab(tabHeightSmall);
            if (selectedTab == 0) {
                showPreventionTab(NextPlanCardView.class);
            } else {
                showGrowthTab(ChildCareNextPlanCard.class);
            }
        } else {
            // Without a child-care plan, the bar gets the large height and only the prevention
            // card is shown. selectedTab is left unchanged.
            tabBar.jumpToTab(tabHeightLarge);
            showPreventionTab(NextPlanCardView.class);
        }
    }

    private void hideTabBar() {
        tabBar.setVisibility(GONE);
    }

    /**
     * The most recent banner and marquee pages built by loadPage. reminderPage is used by
     * dispatchPageShow.
     */
    private BannerAdvertCard nutritionPage;
    private MarqueeAdvertCard reminderPage;

    private void loadPage(ViewGroup container, Class<? extends BaseInoculationView> clz) {

        BaseInoculationView view = null;
        // A slot holds at most one page, at index 0. A child of any other type would fail this
        // cast.
        if (container.getChildCount() > 0) {
            view = (BaseInoculationView) container.getChildAt(0);
        }

        // 判断当前的view是否可以重用
        if (view != null && clz.isInstance(view)) {
            view.setChildId(childId);
            return;
        } else {
            if (view != null) {
                // A page of a different class gets onRefresh before removeAllViews drops it.
                view.onRefresh();
            }
        }
        container.removeAllViews();
        try {
            // Every page class needs a public (Context, long) constructor, because getConstructor
            // finds public constructors only. Any reflection failure is printed, and the slot is
            // left empty.
            view = clz.getConstructor(Context.class, long.class).newInstance(getContext(), childId);
            // The page is bound and inflated before addView, so it already has content when it is
            // attached.
            view.bindParent(listCallback, recyclerView);
            view.inflateContent();
            container.addView(view);
            if (view instanceof BannerAdvertCard) {
                nutritionPage = (BannerAdvertCard) view;
            } else if (view instanceof MarqueeAdvertCard) {
                reminderPage = (MarqueeAdvertCard) view;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void showPreventionTab(Class<? extends BaseInoculationView> clz) {
        // Exactly one tab container is left visible: this one is shown and loaded, then the other
        // is hidden.
        preventionContainer.setVisibility(VISIBLE);
        loadPage(preventionContainer, clz);
        growthContainer.setVisibility(GONE);
    }

    private void showGrowthTab(Class<? extends BaseInoculationView> clz) {
        growthContainer.setVisibility(VISIBLE);
        loadPage(growthContainer, clz);
        preventionContainer.setVisibility(GONE);
    }

    private void loadTopPage(Class<? extends BaseInoculationView> clz) {
        loadPage(topContainer, clz);
    }

    private void loadBannerPage(Class<? extends BaseInoculationView> clz) {
        loadPage(bannerContainer, clz);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    private void loadMiddlePage(Class<? extends BaseInoculationView> clz) {
        loadPage(middleContainer, clz);
    }

    private void loadFooterPage(Class<? extends BaseInoculationView> clz) {
        loadPage(footerContainer, clz);
    }

    public void dispatchPageShow() {
        // Called by InoculationSwitcher after this panel is removed, which stops its marquee.
        if (reminderPage != null) {
            reminderPage.stopMarquee();
        }
    }
}
