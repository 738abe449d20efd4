/*
 * Shows a paged, pull-to-refresh list of lessons and opens a lesson's page when its row is tapped.
 * The adapter asks for pages through onPagerLoad, which fetches courses from ArticleApi and hands
 * the result or the error back to the same adapter with the caller's LoadType. The first page is
 * requested when the fragment first becomes visible, not when its view is inflated. LessonAdapter
 * fills each row from a Lesson, and LessonViewHolder looks up the row's views once when the row is
 * created.
 */
package com.evrodor.module.mother.ui.feed2;

import android.graphics.Paint;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.ListDividerDecoration;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LessonListFragment extends BaseSectionFragment implements PagerListener {

    private PtrLazyListView listView;
    private LessonAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        listView = view.findViewById(R.id.a5g);
        listView.setBackgroundColor(0xFFFFFFFF);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.bn);
        // The divider is drawn in the color resource, and paddingLeft, read in pixels, is passed
        // to the divider factory together with it.
        listView.getLazyListView().addItemDecoration(ListDividerDecoration.createHorizontal(getResources().getColor(R.color.z), 0, 0, paddingLeft));
        // Pull-to-refresh is allowed only when the inherited ptrHandler exists and agrees, and the
        // adapter's own check also passes, so a null ptrHandler turns pulling off.
        adapter = new LessonAdapter() {
            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                return ptrHandler != null && ptrHandler.checkCanDoRefresh(frame, content, header)
                        && super.checkCanDoRefresh(frame, content, header);
            }
        };
        listView.setAdapter(adapter);
        adapter.setEmptyView(listView.getEmptyView());
        // Registering this fragment makes the adapter call onPagerLoad whenever it needs a page.
        adapter.setPagerListener(this);
        bindScrollListener(listView);
    }

    @Override
    public void onPagerLoad(final com.evrodor.common.widget.list.LoadType loadType, int page, int size) {
        // loadType is final so the callbacks can give the adapter the same load type that asked
        // for the page.
        ArticleApi.getCourses(getActivity(), null, page, size, new TypedApiCallback<List<Lesson>>() {
            @Override
            public void onSuccess(ApiResponse<List<Lesson>> returnData) {
                onLessonsLoaded(returnData);
            }

            // A helper inside the anonymous callback, not an override, so onSuccess is the only
            // caller.
            public void onLessonsLoaded(ApiResponse<List<Lesson>> response) {
                List<Lesson> items = response.getData();
                // A null data list is treated as an empty page, so a lazy or pull load still
                // finishes and the adapter can show its empty view.
                if (items != null) {
                    adapter.loadData(loadType, items);
                } else {
                    adapter.loadData(loadType, new ArrayList<Lesson>());
                }
            }


            @Override
            public void onError(ApiException exception) {
                // On failure the adapter gets the error detail with the same load type, so it can
                // end the matching lazy or pull load.
                adapter.onLoadError(loadType, exception.getDetail());
            }
        });
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first data request is made here, the first time the fragment becomes visible.
        adapter.refresh();
    }

    @Override
    public void refresh() {
        // Does not fetch data itself: it scrolls the list with -1 and calls the adapter's
        // scheduleStopRefresh.
        listView.scrollToPosition(-1);
        adapter.scheduleStopRefresh();
    }

    /**
     * Uses a single row type: creation and binding go through createItemViewHolder and bindItem,
     * and the holder is cast to LessonViewHolder.
     */
    public class LessonAdapter extends SimplePullListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LessonViewHolder) holder, position);
        }

        public LessonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.nn, parent);
            LessonViewHolder holder = new LessonViewHolder(view);
            // One listener is attached when the row is created. It reads the lesson from the view
            // tag that bindItem sets, so a tap always acts on the lesson currently bound to that
            // row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Lesson lesson = (Lesson) v.getTag();
                    Analytics.trackEventWithValue("mmket_kecheng_c", lesson.id);
                    MotherRouter.openResolvedPage(LessonListFragment.this.getContext(), lesson.code, false);
                }
            });
            return holder;
        }

        public void bindItem(LessonViewHolder holder, int position) {
            Lesson lesson = (Lesson) getItem(position);
            holder.itemView.setTag(lesson);
            holder.coverImage.showUrl(lesson.imgUrl, R.drawable.kg);
            holder.auditionView.setVisibility(lesson.isAudition ? View.VISIBLE : View.GONE);
            // Both analytics events fire on every bind, so a lesson scrolled back into view is
            // counted again.
            Analytics.trackEventWithValue("mmkt_kecheng_s", lesson.id);
            AnalyticsTracker.onEvent("e0530");
            if (!lesson.isRelease) {
                holder.unreleasedView.setVisibility(View.VISIBLE);
            } else {
                holder.unreleasedView.setVisibility(View.GONE);
            }
            // Audio lessons get their title prefixed with three spaces, and a drawable span over
            // range 0 to 1 draws an icon at the first space, e.g. "   Sleep" shows as icon plus "
            // Sleep".
            if (lesson.isAudio()) {
                SpannableString titleString = new SpanBuilder(LessonListFragment.this.getActivity())
                        .text(String.format("   %s", lesson.title))
                        .setDrawableSpan(R.drawable.qw, 0, 1)
                        .build();
                holder.titleView.setText(titleString);
            } else {
                holder.titleView.setText(lesson.title);
            }
            holder.updateTipsView.setText(lesson.updateTips);
            if (lesson.isSerie) {
                holder.serieBadge.setVisibility(View.VISIBLE);
            } else {
                holder.serieBadge.setVisibility(View.GONE);
            }
            holder.courseQtyView.setText(String.format("节数：%s节", lesson.courseQty));

            // A positive price shows the struck-through original price. Otherwise it is hidden.
            // The container set visible here is overwritten again by the stats block below.
            if (lesson.price != null && lesson.price > 0) {
                holder.priceContainer.setVisibility(View.VISIBLE);
                holder.originalPriceView.setText(lesson.getOriginalPrice(true));

                holder.originalPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.originalPriceView.setVisibility(View.GONE);
            }

            // A free lesson reads "免费" only when price is exactly 0. A null or positive price
            // reads "限时免费".
            if (lesson.isFree()) {
                if (lesson.price != null && lesson.price == 0) {
                    holder.priceView.setText("免费");
                } else {
                    holder.priceView.setText("限时免费");
                }
                holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LessonListFragment.this.getResources().getDimensionPixelSize(R.dimen.jg));

            } else if (lesson.discountPrice != null && lesson.discountPrice > 0) {
                // The size span covers characters 0 to 5, starting with the four-character prefix
                // "优惠价 ", and the rest keeps the k4 size set below.
                SpannableString priceString = new SpanBuilder(LessonListFragment.this.getActivity())
                        .text(String.format(Locale.CHINESE, "优惠价 %s", lesson.getCurrentPrice(true)))
                        .setDimenSizeRange(R.dimen.iv, 0, 5)
                        .build();
                holder.priceView.setText(priceString);

                holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LessonListFragment.this.getResources().getDimensionPixelSize(R.dimen.k4));
            } else if (lesson.price != null && lesson.price > 0) {
                holder.priceView.setText(lesson.getOriginalPrice(true));
                holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LessonListFragment.this.getResources().getDimensionPixelSize(R.dimen.k4));
            }

            // Paid lessons show how many bought it. Free lessons, or a negative saleQty, fall
            // through to the play count. Either way the container then matches the original price
            // view's visibility.
            if (lesson.stat != null && !lesson.isFree() && lesson.stat.saleQty >= 0) {
                holder.priceContainer.setVisibility(holder.originalPriceView.getVisibility());
                // Counts above 10000 are shown in units of 万: 25000 gives 25000 / 10000 = 2.5 to
                // formatDecimal. Exactly 10000 stays in the plain branch as "10000人购买".
                if (lesson.stat.saleQty > 10000) {
                    String qtyString = NumberFormatUtils.formatDecimal(((double) lesson.stat.saleQty) /
                            10000);
                    holder.salesView.setText(String.format("%s万人购买", qtyString));
                } else {
                    holder.salesView.setText(String.format(Locale.CHINESE, "%d人购买", lesson.stat.saleQty));
                }
            } else if (lesson.stat != null && lesson.stat.playQty >= 0) {
                holder.priceContainer.setVisibility(holder.originalPriceView.getVisibility());
                if (lesson.stat.playQty > 10000) {
                    String qtyString = NumberFormatUtils.formatDecimal(((double) lesson.stat.playQty) /
                            10000);
                    holder.salesView.setText(String.format("%s万人已看", qtyString));
                } else {
                    holder.salesView.setText(String.format(Locale.CHINESE, "%d人已看", lesson.stat.playQty));
                }
            } else {
                // Without usable stats the sales text is cleared and the whole price container is
                // hidden, including any price set above.
                holder.salesView.setText("");
                holder.priceContainer.setVisibility(View.GONE);
            }
            if (lesson.stat != null && lesson.stat.shareFreeQty > 0) {
                holder.shareFreeView.setVisibility(View.VISIBLE);
            } else {
                holder.shareFreeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds one row's views, found once when the row is created, so binding does no view lookups.
     */
    public static class LessonViewHolder extends RecyclerView.ViewHolder {
        RemoteImageView coverImage;
        TextView titleView;
        TextView updateTipsView;
        View auditionView;
        View shareFreeView;
        View unreleasedView;
        RoundRectTextView serieBadge;
        TextView courseQtyView;

        TextView salesView;
        View priceContainer;
        TextView originalPriceView;
        TextView priceView;


        LessonViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.ww);
            titleView = itemView.findViewById(R.id.xa);
            updateTipsView = itemView.findViewById(R.id.anb);
            auditionView = itemView.findViewById(R.id.pp);
            shareFreeView = itemView.findViewById(R.id.rg);
            unreleasedView = itemView.findViewById(R.id.x5);

            serieBadge = itemView.findViewById(R.id.x7);
            courseQtyView = itemView.findViewById(R.id.wy);

            salesView = itemView.findViewById(R.id.wz);
            priceContainer = itemView.findViewById(R.id.k_);
            originalPriceView = itemView.findViewById(R.id.x1);
            // setFlags replaces the paint's flags with these two, so the original price is always
            // drawn struck through and anti-aliased.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            priceView = itemView.findViewById(R.id.x6);
        }

    }

}
