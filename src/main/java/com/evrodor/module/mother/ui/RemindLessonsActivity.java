/*
 * Shows a care-reminder article in the inherited web view and lets the user switch articles
 * through a grid of keywords grouped by age. The article comes from the starting intent. The
 * action-bar button toggles the grid; on first use it fetches the age groups and builds the
 * adapter and section decoration. LessonGridAdapter lays each age group out as whole rows of
 * SPAN_COUNT cells and records the group name under its starting row, which GridSectionDecoration
 * reads to reserve and paint a header strip above that row. Tapping a keyword hides the grid,
 * fetches articles for the keyword's tag and loads the first one through showArticle.
 */
package com.evrodor.module.mother.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultAge;
import com.evrodor.module.base.api.response.result.ResultTimePoint;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.router.PageRouter;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 关爱提醒
 */
public class RemindLessonsActivity extends WebActivity {

    /**
     * Intent extra key under which start() stores the Article and initViews reads it back.
     */
    public static final String EXTRA_ARTICLE = "Article";

    /**
     * Age groups from the last successful getAges call, handed to the adapter.
     */
    private List<ResultAge> ages;
    /**
     * Stays null until the first getAges response, and the toggle listener treats null as "grid
     * never loaded".
     */
    private LessonGridAdapter adapter;
    private Article article;
    /**
     * Columns per grid row; the adapter's position arithmetic and the decoration's row lookup both
     * divide by this value, so they must agree.
     */
    private static final int SPAN_COUNT = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Assigned before the action item is added because toggleListener and the view holders
        // read recyclerView.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_grid);
        addActionItem(new ActionBarHost.ActionItem(R.drawable.list, toggleListener));

        updateTitle();

        // A missing article ends the activity before anything loads, so later code can assume
        // article is non-null.
        article = (Article) getIntent().getSerializableExtra(EXTRA_ARTICLE);
        if (article == null) {
            finish();
            return;
        }
        showArticle(article);

        // With no child registered the article still loads, but the dialog offers to route to the
        // add-child page on confirm.
        if (getUser().getChildCount() == 0) {
            ConfirmDialog.present(this, getString(R.string.article_remind_not_baby_tip), null, null, new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    PageRouter.toAddChild(RemindLessonsActivity.this);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remind_lessons;
    }


    /**
     * Falls back to the plain title when there is no current child. Example: getDateDifference
     * returns {0, 3, 20} in a 30-day month; day 20 exceeds 30 / 2 = 15, so the title is "3.5月龄",
     * and with 10 days it would be "3月龄".
     */
    private void updateTitle() {
        setTitle("关爱提醒");
        if (getUser().getCurrentChild() == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // The half-month threshold uses the length of the current month, not the birth month.
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        Date birth = DateUtils2.parseDate(getUser().getCurrentChild().getBirthday(), "yyyy-MM-dd");
        Date now = new Date();
        int[] times = DateUtils2.getDateDifference(birth, now);

        int year = times[0];
        int month = times[1];
        int day = times[2];

        // Recombines years and months into total months and splits them again, so a month part
        // above 11 rolls into the years.
        int months = year * 12 + month;

        int ageYear = months / 12;
        int ageMonth = months % 12;

        if (ageYear == 0 && ageMonth >= 0) {
            // 超过半个月时显示为半月龄
            if (day > maxDay / 2) {
                setTitle(String.format(Locale.CHINESE, "%1$d.%2$d月龄", ageMonth, 5));
            } else {
                setTitle(String.format(Locale.CHINESE, "%1$d月龄", ageMonth));
            }
        } else if (ageYear == 1) {
            if (ageMonth == 0) {
                setTitle(String.format(Locale.CHINESE, "%1$d岁", ageYear));
            } else {
                // %2$2d pads the month to width two, so 1 year 3 months gives "1岁 3个月".
                setTitle(String.format(Locale.CHINESE, "%1$d岁%2$2d个月", ageYear, ageMonth));
            }

        } else if (ageYear > 1) {
            if (ageMonth < 6) {
                setTitle(String.format(Locale.CHINESE, "%d岁", ageYear));
            } else {
                setTitle(String.format(Locale.CHINESE, "%d岁半", ageYear));
            }
        }

    }

    /**
     * A built and hidden grid fades in, and a built and visible grid fades out. Any other state,
     * including before the first load, fetches the age groups and shows the grid when they arrive.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (adapter != null && recyclerView.getVisibility() == View.GONE) {
                Animation fadeIn = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_in);
                recyclerView.startAnimation(fadeIn);
                recyclerView.setVisibility(View.VISIBLE);
            } else if (adapter != null && recyclerView.getVisibility() == View.VISIBLE) {
                Animation fadeOut = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_out);
                recyclerView.startAnimation(fadeOut);
                recyclerView.setVisibility(View.GONE);
            } else {
                ApiClient.getAges(RemindLessonsActivity.this, new TypedApiCallback<List<ResultAge>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<ResultAge>> response) {
                        ages = response.getData();
                        // The adapter, layout manager and decoration are set up only once; later
                        // responses only replace the adapter's data.
                        if (adapter == null) {
                            adapter = new LessonGridAdapter(RemindLessonsActivity.this);
                            recyclerView.setLayoutManager(new GridLayoutManager(RemindLessonsActivity.this, SPAN_COUNT));
                            recyclerView.a(new GridSectionDecoration());
                            recyclerView.setAdapter(adapter);
                        }
                        adapter.setData(ages);
                        Animation fadeIn = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_in);
                        recyclerView.startAnimation(fadeIn);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };

    /**
     * Replaces the stored article and loads its detail URL. The "t" parameter carrying the user id
     * is appended only to a non-empty URL, but loadUrl runs either way.
     */
    protected void showArticle(Article article) {
        this.article = article;
        String url = this.article.getDetailUrl();
        if (!TextUtils.isEmpty(url)) {
            url = StringUtils.appendQueryParameter(url, "t", String.valueOf(getUser().getUserId()));
        }
        loadUrl(url);
    }

    public static void start(Context context, Article article) {
        Intent intent = new Intent(context, RemindLessonsActivity.class);
        intent.putExtra(EXTRA_ARTICLE, article);
        context.startActivity(intent);
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        LessonViewHolder(View inflate) {
            super(inflate);
            titleView = (TextView) inflate.findViewById(R.id.tv_word);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView view = (TextView) v;
                    // The tag is the Float that bindItem set from the item's value, and it selects
                    // the articles requested from getArticlesByTag.
                    Float tag = (Float) view.getTag();
                    setTitle(view.getText());
                    // The inherited empty view shows a loading state on a white background while
                    // the grid fades out.
                    emptyView.setBackgroundColor(0xffffffff);
                    emptyView.showLoading();
                    Animation fadeOut = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_out);
                    recyclerView.startAnimation(fadeOut);
                    recyclerView.setVisibility(View.GONE);
                    if (tag != null) {
                        ApiClient.getArticlesByTag(RemindLessonsActivity.this, tag, 1
                                , new TypedApiCallback<List<Article>>() {
                                    @Override
                                    public void onSuccess(ApiResponse<List<Article>> response) {
                                        List<Article> articles = response.getData();
                                        // Only the first returned article is shown; a null or
                                        // empty list switches the empty view to the no-data state.
                                        if (articles != null && articles.size() > 0) {
                                            Article article = articles.get(0);
                                            showArticle(article);
                                        } else {
                                            emptyView.setBackgroundColor(0xffffffff);
                                            emptyView.setEmptyStatus(R.string.no_data);
                                        }
                                    }

                                    @Override
                                    public void onError(ApiException error) {
                                        emptyView.setErrorStatus(error.getDetail(), null);
                                    }
                                }, false);
                    }
                }
            });
        }
    }

    private RecyclerView recyclerView;

    private class LessonGridAdapter extends RecyclerView.Adapter {

        private int itemCount;

        /**
         * Group names keyed by the grid row where each group starts.
         */
        private SparseArray<String> titles = new SparseArray<>();
        /**
         * Keywords keyed by flattened grid position; positions with no entry are padding cells.
         */
        private SparseArray<ResultTimePoint> items = new SparseArray<>();
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LessonViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        LessonGridAdapter(Context context) {
            this.context = context;
        }

        /**
         * Example with SPAN_COUNT 4, group A of 6 items and group B of 3: A fills positions 0–5
         * over 2 rows and titles[0] is A. B starts at row 2, fills positions 8–10 and titles[2] is
         * B. itemCount becomes 3 * 4 = 12, and positions 6, 7 and 11 stay empty. Groups whose
         * items list is null are skipped and get no title.
         */
        void setData(List<ResultAge> ages) {
            items.clear();
            titles.clear();
            final int spanCount = SPAN_COUNT;
            int section = 0;
            if (ages != null) {
                for (ResultAge age : ages) {
                    if (age.items == null) {
                        continue;
                    }
                    int size = age.items.size();
                    // Each group takes whole rows so the next group always starts at column 0.
                    int row = (int) Math.ceil(size / (float) spanCount);
                    for (int i = 0; i < row; i++) {
                        for (int j = 0; j < spanCount; j++) {
                            int position = i * spanCount + j;
                            if (position >= size) {
                                break;
                            }
                            items.put(spanCount * section + position, age.items.get(position));
                        }
                    }
                    titles.put(section, age.name);
                    section += row;
                }
            }
            // The count includes the padding cells at the end of each group's last row.
            itemCount = section * spanCount;
            notifyDataSetChanged();
        }

        public LessonViewHolder createItemView(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_keyword, parent, false);
            return new LessonViewHolder(inflate);
        }

        /**
         * Padding positions have no item and are set to GONE, leaving blank cells so each group's
         * rows stay aligned.
         */
        public void bindItem(LessonViewHolder holder, int position) {
            ResultTimePoint item = items.get(position);
            if (item != null) {
                holder.titleView.setTag(item.value);
                holder.titleView.setText(item.name);
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }

    /**
     * Reserves a header strip above each row that starts an age group and paints the group name
     * there.
     */
    private class GridSectionDecoration extends RecyclerView.ItemDecoration {

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Dividing by SPAN_COUNT gives a row index, matching the row keys used in
            // adapter.titles.
            final int position = params.i_();
            final int section = position / SPAN_COUNT;
            boolean hasTitle = adapter.titles.get(section) != null;
            if (hasTitle) {
                // Every cell in a titled row gets the same top offset, which keeps the row level.
                final int titleHeight = getResources().getDimensionPixelSize(R.dimen.h50);
                outRect.set(0, titleHeight, 0, 0);
            }
        }

        @Override
        public void a(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.a(c, parent, state);

            final int left = parent.getPaddingLeft();
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int position = params.i_();
                final int section = position / SPAN_COUNT;
                String title = adapter.titles.get(section);
                boolean hasTitle = title != null;
                if (hasTitle) {
                    final int titleHeight = getResources().getDimensionPixelSize(R.dimen.h50);
                    final int titleTextSize = getResources().getDimensionPixelSize(R.dimen.h26);
                    // The strip sits directly above the child's top margin, spans the reserved
                    // title height and covers the parent's full measured width.
                    int top = child.getTop() - params.topMargin;
                    top -= titleHeight;
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor(0xfff6f6f6);
                    c.drawRect(new Rect(0, top, parent.getMeasuredWidth(), top + titleHeight), paint);
                    paint.setTextSize(titleTextSize);
                    paint.setColor(0xff595959);
                    // Text starts at the left padding plus an h12 inset, with its baseline half a
                    // text size above the strip's bottom edge.
                    c.drawText(title, left + getResources().getDimensionPixelSize(R.dimen.h12), top + (titleHeight - titleTextSize / 2), paint);
                }
            }
        }

    }

}
