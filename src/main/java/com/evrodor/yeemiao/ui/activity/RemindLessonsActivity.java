/*
 * Shows a care-reminder article in the inherited web view, titled with the current child's age,
 * and lets the user pick another age point from a four-column grid to load its article. The right
 * action-bar button toggles the grid; on first use it fetches the age list, creates the
 * TimePointAdapter and AgeItemDecoration and fills them. Tapping a cell hides the grid, fetches
 * the articles for the cell's value and loads the first one through showArticle, which appends the
 * user id to the URL. adapter, mRecyclerView and mArticle are shared across these callbacks.
 */
package com.evrodor.yeemiao.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AgeListResponse;
import com.evrodor.yeemiao.model.api.response.ArticleListResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RemindLessonsActivity extends WebActivity {
    /**
     * Columns per grid row; the layout manager, the setAges index math and the decoration's row
     * lookup all use this one constant, which keeps them consistent.
     */
    private static final int COL = 4;
    private View.OnClickListener onList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once an adapter exists, the button just fades the grid in or out; without one it
            // falls through to fetching the age list.
            if (adapter != null && mRecyclerView.getVisibility() == View.GONE) {
                Animation am = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_in);
                mRecyclerView.startAnimation(am);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else if (adapter != null && mRecyclerView.getVisibility() == View.VISIBLE) {
                Animation am = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_out);
                mRecyclerView.startAnimation(am);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                API.getAgeList(RemindLessonsActivity.this, new ResponseListener<AgeListResponse>() {
                    @Override
                    public void onSuccess(AgeListResponse response) {
                        ages = response.getData();
                        // The adapter, layout manager and decoration are created only on the first
                        // success, so repeated fetches do not stack decorations; the decoration
                        // reads adapter.titles, so the adapter must exist before it.
                        if (adapter == null) {
                            adapter = new TimePointAdapter(RemindLessonsActivity.this);
                            mRecyclerView.setLayoutManager(new GridLayoutManager(RemindLessonsActivity.this, COL));
                            mRecyclerView.addItemDecoration(new AgeItemDecoration());
                            mRecyclerView.setAdapter(adapter);
                        }
                        adapter.setAges(ages);
                        Animation am = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_in);
                        mRecyclerView.startAnimation(am);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }

                    // If this was the first fetch, adapter stays null and the next tap retries.
                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                    }
                });
            }
        }
    };
    private TimePointAdapter adapter;
    private RecyclerView mRecyclerView;
    private List<AgeListResponse.Age> ages;
    private Article mArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getWebContentLayout() {
        return R.layout.activity_remind_lessons;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);
        mShareBtn.setVisibility(View.GONE);
        hideShareButton = true;
        addRightButton(new ActionBarHost.RightButton(R.drawable.list, onList));
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_grid);
        setDefaultTitle();
        // The article arrives as the "Article" extra; without it the screen closes at once.
        mArticle = (Article) getIntent().getSerializableExtra("Article");
        if (mArticle == null) {
            finish();
        } else {
            showArticle(mArticle);
            // A user with no children gets a prompt whose listener opens
            // ChooseInoculationPointAdrrActivity; the article is loaded either way.
            if (getUser().getChildCount() == 0) {
                SimpleChooseDialog.show(this, R.string.article_remind_not_baby_tip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RemindLessonsActivity.this, ChooseInoculationPointAdrrActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }

    }

    private void setDefaultTitle() {
        // This fixed title stays when there is no current child; otherwise it is replaced by an
        // age label.
        setTitle("关爱提醒");
        if (getUser().getCurrentChild() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Days in the current calendar month, used to decide whether the child is past the
            // middle of a month.
            int month_maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            Date birthday;
            birthday = TimeUtils.parse(getUser().getCurrentChild().getBirthday(), "yyyy-MM-dd");
            int[] diff = TimeUtils.getDiffersYearMonthDay(birthday, new Date());
            int year = diff[0];
            int month = diff[1];
            int day = diff[2];
            // Folding years and months into total months and back normalises the pair, so gYear
            // counts whole years and gMonth the leftover months.
            int countM = year * 12 + month;
            int gYear = countM / 12;
            int gMonth = countM % 12;

            // Worked example: at 8 months 20 days in a 30-day month, 20 > 15 gives the half-month
            // label with 8 and 5; at 1 year 0 months it gives the plain one-year label; at 3 years
            // 7 months, gMonth 7 is not below 6, so it gives the half-year label for 3.
            if (gYear == 0 && gMonth >= 0) {
                if (day > month_maxDays / 2) {
                    //娃娃:8.5月龄
                    setTitle(String.format("%1$d.%2$d月龄", gMonth, 5));
                } else {
                    //娃娃:8月龄
                    setTitle(String.format("%1$d月龄", gMonth));
                }
            } else if (gYear == 1) {
                if (gMonth == 0) {
                    setTitle(String.format("%1$d岁", gYear));
                } else {
                    setTitle(String.format("%1$d岁%2$2d个月", gYear, gMonth));
                }
            } else if (gYear > 1) {
                if (gMonth < 6) {
                    setTitle(String.format("%d岁", gYear));
                } else {
                    setTitle(String.format("%d岁半", gYear));
                }
            }
        }

    }


    protected void showArticle(Article art) {
        mArticle = art;
        String mUrl = mArticle.getDetailUrl();
        // Only a non-empty URL gets the t argument with the user id; an empty one is passed to
        // loadUrl unchanged.
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = StringUtils.addArgumentToUrl(mUrl, "t", String.valueOf(getUser().getUserId()));
        }
        loadUrl(mUrl);
    }

    private class TimePointAdapter extends RecyclerView.Adapter<TimePointViewHolder> {
        /**
         * titles is keyed by grid row and grid by cell position; COL ties the row and cell indices
         * together.
         */
        private SparseArray<String> titles = new SparseArray<>();
        private SparseArray<AgeListResponse.TimePoint> grid = new SparseArray<>();
        private Context mContext;
        /**
         * Cell count; every age group fills whole rows, so this is always a multiple of COL.
         */
        private int count;

        public TimePointAdapter(Context context) {
            mContext = context;
        }

        /**
         * Worked example with COL 4: groups of 5 and 3 items take 2 rows and 1 row. Cells 0-4 and
         * 8-10 get time points, titles land on rows 0 and 2, and count is 12, which leaves cells
         * 5-7 and 11 empty.
         */
        public void setAges(List<AgeListResponse.Age> ages) {
            grid.clear();
            titles.clear();
            int offset = 0;
            if (ages != null) {
                for (AgeListResponse.Age a : ages) {
                    // A group with null items gets neither cells nor a title row.
                    if (a.items != null) {
                        int size = a.items.size();
                        int line = (int) Math.ceil(size / (float) COL);
                        for (int i = 0; i < line; i++) {
                            for (int j = 0; j < COL; j++) {
                                int index = i * COL + j;
                                if (index >= size) {
                                    break;
                                }
                                // Shifts the in-group index by the rows already used, so each
                                // group starts on a fresh row.
                                index = offset * COL + index;
                                grid.put(index, a.items.get(index - offset * COL));
                            }
                        }
                        titles.put(offset, a.name);
                        offset += line;
                    }
                }
            }

            count = offset * COL;
            notifyDataSetChanged();
        }

        @Override
        public TimePointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_keyword, parent, false);
            return new TimePointViewHolder(view);
        }


        @Override
        public void onBindViewHolder(TimePointViewHolder holder, int position) {
            AgeListResponse.TimePoint tp = grid.get(position);
            // Padding cells have no time point and are hidden, which keeps the grid aligned.
            if (tp != null) {
                // The time point value travels as the view tag to the click listener in
                // TimePointViewHolder.
                holder.text.setTag(Float.valueOf(tp.value));
                holder.text.setText(tp.name);
                holder.text.setVisibility(View.VISIBLE);
            } else {
                holder.text.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return count;
        }

    }

    public class TimePointViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public TimePointViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_word);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    Float f = (Float) tv.getTag();
                    // The tapped cell's text becomes the title, replacing the age label.
                    setTitle(tv.getText());
                    onWebPageLoading();
                    Animation am = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_out);
                    mRecyclerView.startAnimation(am);
                    mRecyclerView.setVisibility(View.GONE);
                    if (f != null) {
                        // Only the first returned article is shown; an empty list shows the empty
                        // page and a failure shows the error page.
                        API.getRemindArticles(RemindLessonsActivity.this, f, 1, new ResponseListener<ArticleListResponse>() {
                            @Override
                            public void onSuccess(ArticleListResponse response) {
                                List<Article> arts = response.getData();
                                if (arts != null && arts.size() > 0) {
                                    Article art = arts.get(0);
                                    showArticle(art);
                                } else {
                                    onWebPageEmpty();
                                }
                            }

                            @Override
                            public void onError(HError error) {
                                onWebPageError();
                            }
                        }, false);
                    }
                }
            });
        }
    }

    private class AgeItemDecoration extends RecyclerView.ItemDecoration {

        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Row index of the cell; every cell in a group's first row gets the space above it, so
            // the whole row shifts down evenly.
            int position = lp.getViewLayoutPosition() / COL;
            boolean needTitle = adapter.titles.get(position) != null;
            if (needTitle) {
                outRect.set(0, getResources().getDimensionPixelSize(R.dimen.h50), 0, 0);
            }

        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            final int left = parent.getPaddingLeft();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams lp =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                int position = lp.getViewLayoutPosition() / COL;
                String title = adapter.titles.get(position);
                boolean needTitle = title != null;
                if (needTitle) {
                    int b = getResources().getDimensionPixelSize(R.dimen.h50);
                    int s = getResources().getDimensionPixelSize(R.dimen.h26);
                    // The band sits directly above the child, in the h50 space reserved by
                    // getItemOffsets, from bottom - b up to bottom.
                    final int bottom = child.getTop() - lp.topMargin;
                    int top = bottom - b;

                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setColor(0xfff6f6f6);

                    c.drawRect(new Rect(0, top, parent.getMeasuredWidth(), bottom), mPaint);

                    mPaint.setTextSize(s);
                    mPaint.setColor(0xff595959);
                    // The text starts h12 to the right of the parent's left padding, with its
                    // baseline half a text size above the band's bottom edge.
                    c.drawText(title, left + getResources().getDimensionPixelSize(R.dimen.h12), top + (b - s / 2), mPaint);

                }
            }
        }
    }
}
