/*
 * Hosts a growth chart view and its controls: two tabs, a reminder card, and a tip panel shown
 * when there is no child or no chart data. The chart view is created once in the constructor, and
 * its refresh callback chooses between tip and chart using currentChildId and the chart's point
 * count. bind takes a map with childId and growRemindCard entries. On a child change it looks the
 * child up in the signed-in account and sets the preterm badge, then shows or hides the card. User
 * actions go to the adapter's ActionListener, and card show, tap and close events are also logged
 * through EventBuilder.
 */
package com.evrodor.module.grow.ui.chart;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.GrowRemindCard;
import com.evrodor.module.base.widget.CornerDrawable;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.grow.timer.GrowthCalculator;
import com.evrodor.module.grow.ui.chart.listener.ClickListener;
import com.evrodor.yeemiao.R;

import java.util.Map;

class RemindCardHolder extends GenericHolder {
    private final View recordBadge;
    private final RoundRectTextView firstTab;
    private final RoundRectTextView secondTab;
    private final TextView cardContent;
    private final RoundRectTextView cardButton;
    private final RelativeLayout cardLayout;
    /**
     * Starts at -1, so any real childId, including 0, counts as a change on the first bind.
     */
    private long currentChildId = -1;
    /**
     * Copied from the last shown card and read by the close and card-button handlers for their
     * analytics events.
     */
    private long cardChildId;
    /**
     * Stays -1 until a card is shown; the close handler passes it to onActionThree.
     */
    private long cardId = -1;

    /**
     * The tip views are looked up lazily on the first showTip call and stay null until then.
     */
    private View tipView;
    private TextView tipTitleView;
    private TextView tipButtonView;

    private GrowChartAdapter.ActionListener listener;

    RemindCardHolder(BaseGrowthChart chart, View itemView) {
        super(itemView);
        ViewGroup chartContainer = itemView.findViewById(R.id.hf);

        // The chart supplies its own view, added to the container once for the holder's lifetime.
        chartContainer.addView(chart.createChartView(itemView.getContext()));

        recordBadge = itemView.findViewById(R.id.a01);
        firstTab = itemView.findViewById(R.id.a7u);
        secondTab = itemView.findViewById(R.id.oy);


        // The holder starts with the first tab styled as selected.
        styleTabs(firstTab, secondTab);

        cardLayout = itemView.findViewById(R.id.qt);
        cardContent = itemView.findViewById(R.id.qs);

        cardButton = itemView.findViewById(R.id.am);

        // 关闭提醒卡片
        itemView.findViewById(R.id.ajd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs with the child of the last shown card, then hides the card and reports its
                // cardId.
                EventBuilder.create("shengzhangquxian_tixingkapianguanbi_c").withChildId(cardChildId).send();
                cardLayout.setVisibility(View.GONE);
                listener.onActionThree(cardId);
            }
        });

        // 刷新曲线事件监听
        chart.setRefreshListener(new ClickListener() {
            @Override
            public void onClick() {
                // A positive currentChildId means a child is bound; 0 or -1 falls back to the
                // add-child tip. With a child but no chart points the record tip is shown,
                // otherwise the tip is hidden.
                if (currentChildId > 0) {
                    // 是否有数据，没有数据给提示
                    if (chart.getPointCount() == 0) {
                        showTip("添加宝宝身高体重\n查看宝宝生长发育情况", "去记录");
                    } else {
                        hideTip();
                    }
                } else {
                    showTip("添加宝宝\n查看宝宝生长发育情况", "去添加");
                }
            }
        });

        // Opens a fixed share-article address through WebNavigator, with a title taken from a
        // string resource.
        itemView.findViewById(R.id.qh).setOnClickListener(RemindCardHolder::openShareArticle);

        firstTab.setOnClickListener(this::selectFirstTab);
        secondTab.setOnClickListener(this::selectSecondTab);
    }


    private static void openShareArticle(View v) {
        String shareUrl = "https://share.example/mm/api/share/article-detail-5745";
        String title = YeemiaoApp.getInstance().getString(R.string.lq);
        UrlBuilder url = UrlBuilder.createWithPath(title);
        WebNavigator.open(v.getContext(), shareUrl, url, false);
    }

    /**
     * Styles the first tab as selected and the second as unselected, then reports onActionTwo.
     * selectSecondTab mirrors this with onActionFour.
     */
    private void selectFirstTab(View v) {
        styleTabs(firstTab, secondTab);
        if (listener != null) {
            listener.onActionTwo();
        }
    }

    private void selectSecondTab(View v) {
        styleTabs(secondTab, firstTab);
        if (listener != null) {
            listener.onActionFour();
        }
    }

    void setListener(GrowChartAdapter.ActionListener listener) {
        this.listener = listener;
    }

    /**
     * The map is raw, and childId must be present as a Long. Unboxing a missing entry throws
     * NullPointerException, and any other type throws ClassCastException.
     */
    void bind(Map data) {
        if (data != null) {
            long childId = (Long) data.get("childId");
            GrowRemindCard card = (GrowRemindCard) data.get("growRemindCard");
            // Only a changed child re-reads the account and updates the badge and tip. A repeat
            // bind for the same child just refreshes the card, or shows the add-child tip when the
            // id is not positive.
            if (currentChildId != childId) {
                currentChildId = childId;
                Child child = AccountManager.getInstance().getUser().getChild(currentChildId);
                if (child != null) {
                    // Preterm children show the badge and get the first tab styled as selected
                    // again; for others the tab styling is left as it was.
                    if (GrowthCalculator.getInstance().isPreterm(child)) {
                        recordBadge.setVisibility(View.VISIBLE);
                        styleTabs(firstTab, secondTab);
                    } else {
                        recordBadge.setVisibility(View.GONE);
                    }
                    hideTip();
                    this.showCard(card);
                } else {
                    recordBadge.setVisibility(View.GONE);
                    showTip("添加宝宝\n查看宝宝生长发育情况", "去添加");
                }
            } else {
                if (childId <= 0) {
                    showTip("添加宝宝\n查看宝宝生长发育情况", "去添加");
                } else {
                    this.showCard(card);
                }
            }
        }
    }

    /**
     * A null card hides the card area. A non-null card shows it and logs a show event on every
     * call, including repeat binds for the same child.
     */
    private void showCard(GrowRemindCard card) {
        if (card != null) {
            cardLayout.setVisibility(View.VISIBLE);

            EventBuilder.create("shengzhangquxian_tixingkapian_s").withChildId(card.childId).send();

            // Empty content keeps the previous text rather than blanking the card.
            if (!TextUtils.isEmpty(card.cardContent)) {
                cardContent.setText(card.cardContent);
            }
            cardChildId = card.childId;
            cardId = card.cardId;
            // The click listener is replaced on each show and reads cardChildId at tap time.
            cardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBuilder.create("shengzhangquxian_tixingkapian_c")
                            .withChildId(cardChildId)
                            .send();
                    if (listener != null) {
                        listener.onActionOne();
                    }
                }
            });
        } else {
            cardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the first argument as selected and the second as unselected. Each gets a round dot
     * drawable sized from a dimension resource, with radius size >> 1 (e.g. 24 px gives 12, and 25
     * also gives 12), plus a tinted background and text colour.
     */
    private void styleTabs(RoundRectTextView first, RoundRectTextView second) {
        int size = itemView.getResources().getDimensionPixelSize(R.dimen.c6);
        int radius = size >> 1;
        CornerDrawable d = new CornerDrawable(radius, 0xFF97969B);
        d.setBounds(0, 0, size, size);
        second.setCompoundDrawables(d, null, null, null);
        second.setRectColor(0x1997969B);
        second.setTextColor(0xFF97969B);


        CornerDrawable sd = new CornerDrawable(radius, 0xFFFF6D00);
        sd.setBounds(0, 0, size, size);
        first.setCompoundDrawables(sd, null, null, null);
        first.setRectColor(0x19FF6D00);
        first.setTextColor(0xFFFF6D00);
    }

    /**
     * The first call looks up the tip views and sets their background and button handler; later
     * calls only update the two texts and show the tip.
     */
    private void showTip(String title, String button) {
        if (tipView == null) {
            tipView = itemView.findViewById(R.id.ae);
            tipTitleView = itemView.findViewById(R.id.af);
            tipButtonView = itemView.findViewById(R.id.ad);
            CornerDrawable bg = new CornerDrawable(itemView.getResources().getDimensionPixelSize(R.dimen.bx), 0xFFF1F9EF);
            tipView.setBackground(bg);
            tipView.findViewById(R.id.ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target is chosen at tap time: with a child bound it reports onActionOne,
                    // the same as the card button, otherwise onActionFive.
                    if (currentChildId > 0) {
                        if (listener != null) {
                            listener.onActionOne();
                        }
                    } else {
                        if (listener != null) {
                            listener.onActionFive();
                        }
                    }
                }
            });
        }
        tipTitleView.setText(title);
        tipButtonView.setText(button);
        tipView.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        // Does nothing when showTip has never run, since the tip views are not looked up yet.
        if (tipView != null)
            tipView.setVisibility(View.GONE);
    }
}
