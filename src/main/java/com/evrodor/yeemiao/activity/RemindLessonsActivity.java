/*
 * Shows a care reminder article in the inherited web view and lets the user pick another article
 * by age from a pop-up grid. initUI sets an age-based title from the current child's birthday and
 * loads the article from the "Article" extra. If the user has no children, a dialog offers to open
 * ChooseInoculationPointAdrrActivity. The list button fetches the age list once and afterwards
 * only toggles the grid. TimePointAdapter lays age groups out in COL columns, AgeItemDecoration
 * draws each group's header above its first row, and tapping a cell loads the first article for
 * that age.
 */
package com.evrodor.yeemiao.activity;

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
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.ArticleListResponse;
import com.evrodor.yeemiao.model.api.response.AgeListResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.InputValidator;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.ConfirmDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindLessonsActivity extends WebActivity {

  RecyclerView mRecyclerView;

  List<AgeListResponse.Age> ages;
  /**
   * Column count of the grid; the layout manager, the adapter's row arithmetic and the
   * decoration's position-to-row division all depend on it.
   */
  private static final int COL = 4;
  /**
   * Stays null until the first age list arrives; onList uses this to choose between fetching the
   * list and only toggling the grid.
   */
  TimePointAdapter adapter;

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
    addRightButton(new ActionBarHost.ActionBarButton(R.drawable.list, onList));
    mRecyclerView = (RecyclerView) findViewById(R.id.recycler_grid);
    setDefaultTitle();
    initArticleData();
    if (mUser.getChildCount() == 0) {
      ConfirmDialog.show(this, R.string.article_remind_not_baby_tip, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(RemindLessonsActivity.this, ChooseInoculationPointAdrrActivity.class);
          startActivity(intent);
        }
      });

    }

  }

  private void setDefaultTitle() {
    // This fixed title remains when there is no current child or when none of the branches below
    // applies.
    setTitle("关爱提醒");
    if (mUser.getCurrentChild() != null) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      // Number of days in the current month, used to decide whether the leftover days count as
      // half a month.
      int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

      // ages[0] is multiplied by 12 below, so it is taken as whole years, ages[1] as extra months
      // and ages[2] as extra days.
      int[] ages = DateUtils.getDateDiff(DateUtils.parseDate(mUser.getCurrentChild().getBirthday(), "yyyy-MM-dd"), new Date());
      int day = ages[0];
      int month = ages[1];
      int date = ages[2];
      //  计算月份
      int totalmonths = day * 12 + month;
      //计算年龄
      int sui = totalmonths / 12;
      // 计算除过整年剩余月份
      int yue = totalmonths % 12;
      // Example: a difference of {0, 3, 20} in a 30-day month gives 0 years, 3 months and 20 > 15
      // days, so the title shows 3.5 months; with 10 days it would show 3 months.
      if ((sui == 0) && (yue >= 0)) {
        //小月龄
        if (date > max / 2) {
          setTitle(String.format("%1$d.%2$d月龄", yue, 5));
        } else {
          setTitle(String.format("%1$d月龄", yue));
        }
      } else if (sui == 1) {
        // At exactly one year only the year count is shown; otherwise the title shows both years
        // and months.
        if (yue == 0) {
          setTitle(String.format("%1$d岁", sui));
        } else
          setTitle(String.format("%1$d岁%2$2d个月", sui, yue));
      } else if (sui > 1) {
        // From two years on, the months are rounded down to a whole or half year: {2, 7, x} gives
        // 31 months, that is 2 years and 7 months, so the half-year form is used.
        if (yue < 6) {
          setTitle(String.format("%d岁", sui));
        } else {
          setTitle(String.format("%d岁半", sui));
        }
      }

    }
  }


  private View.OnClickListener onList = new View.OnClickListener() {
    @Override
    public void onClick(View view) {

      // Once the adapter exists, the button fades the grid in or out according to its current
      // visibility; before that, it requests the age list.
      if ((adapter != null) && (mRecyclerView.getVisibility() == View.GONE)) {
        Animation anim = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_in);
        mRecyclerView.startAnimation(anim);
        mRecyclerView.setVisibility(View.VISIBLE);
      } else if ((adapter != null) && (mRecyclerView.getVisibility() == View.VISIBLE)) {
        Animation anim = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_out);
        mRecyclerView.startAnimation(anim);
        mRecyclerView.setVisibility(View.GONE);
      } else ApiRequests.getAgeList(RemindLessonsActivity.this, new ApiCallback<AgeListResponse>() {
        @Override
        public void onSuccess(AgeListResponse response) {
          ages = response.getData();
          // The adapter, layout manager and decoration are created only once, so a request that
          // finishes after an earlier one replaces the ages without adding a second decoration.
          if (adapter == null) {
            adapter = new TimePointAdapter(RemindLessonsActivity.this);
            mRecyclerView.setLayoutManager(new GridLayoutManager(RemindLessonsActivity.this, COL));
            mRecyclerView.addItemDecoration(new AgeItemDecoration());
            mRecyclerView.setAdapter(adapter);
          }
          adapter.setAges(ages);
          Animation anim = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_in);
          mRecyclerView.startAnimation(anim);
          mRecyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(ApiError error) {
          super.onError(error);
        }
      });
    }
  };

  protected void initArticleData() {
    Article article = (Article) getIntent().getSerializableExtra("Article");
    showArticle(article);
  }


  protected void showArticle(Article article) {
    mArticle = article;
    String url = mArticle.getDetailUrl();

    // An article without a detail URL shows the empty page instead of loading anything.
    if (!TextUtils.isEmpty(url)) {
      Map<String, String> params = new HashMap<>(1);
      params.put("xdm", "android");
      // The user id is appended to the URL as parameter "t", and the "xdm" entry is passed to the
      // load call along with it.
      url = InputValidator.appendUrlParam(url,"t",String.valueOf(mUser.getUserId()));
      mWebView.loadUrl(url, params);
      onWebPageLoading();
    } else {
      onWebPageEmpty();
    }
  }


  class AgeItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
      // Integer division turns the adapter position into the row index that titles is keyed by;
      // for example, position 9 with 4 columns is row 2.
      int position = layoutParams.getViewLayoutPosition() / COL;
      boolean hastitle = adapter.titles.get(position) != null;
      // Every cell of a titled row gets the same top offset, so the whole row moves down to leave
      // room for the header band.
      if (hastitle) {
        outRect.set(0, getResources().getDimensionPixelSize(R.dimen.h50), 0, 0);
      }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
      super.onDraw(c, parent, state);
      final int left = parent.getPaddingLeft();
      final int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; ++i) {
        final View child = parent.getChildAt(i);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int position = params.getViewLayoutPosition() / COL;
        String title = adapter.titles.get(position);
        boolean hastitle = title != null;
        if (hastitle) {
          final int offset = getResources().getDimensionPixelSize(R.dimen.h50);
          final int titleSize = getResources().getDimensionPixelSize(R.dimen.h26);

          // The band fills the h50 offset directly above the cell across the full width. The text
          // baseline sits half a text size above the band's bottom: with an offset of 50 and a
          // size of 26, that is 37 pixels below the band's top. Each visible cell of the row
          // repaints the same band.
          final int viewTop = child.getTop() - params.topMargin;
          final int sectionTop = viewTop - offset;

          mPaint.setStyle(Paint.Style.FILL);
          mPaint.setTextAlign(Paint.Align.LEFT);
          mPaint.setColor(0xfff6f6f6);
          c.drawRect(new Rect(0, sectionTop, parent.getMeasuredWidth(), viewTop), mPaint);
          mPaint.setTextSize(titleSize);
          mPaint.setColor(0xff595959);
          c.drawText(title, getResources().getDimensionPixelSize(R.dimen.h12) + left, offset - titleSize / 2 + sectionTop, mPaint);
        }
      }
    }

  }


  /**
   * Maps flat grid positions to time points through grid, and row indexes to group names through
   * titles. Positions after a group's last item hold nothing and bind as hidden cells.
   */
  class TimePointAdapter extends RecyclerView.Adapter<TimePointViewHolder> {

    private Context mContext;


    private SparseArray<String> titles;
    private SparseArray<AgeListResponse.TimePoint> grid;

    private int count;

    public TimePointAdapter(Context context) {
      titles = new SparseArray<>();
      grid = new SparseArray<>();
      mContext = context;
    }

    // Each age group starts on a new row; its title is keyed by that row index
    public void setAges(List<AgeListResponse.Age> ages) {
      grid.clear();
      titles.clear();
      int start = 0;
      if (ages != null) {
        for (AgeListResponse.Age a : ages) {
          // A group whose item list is null is skipped, including its title.
          if (a.items != null) {
            int size = a.items.size();
            // Example with COL 4: groups of 5 and 3 items take rows 0–1 and row 2. They fill
            // positions 0–4 and 8–10, with titles at rows 0 and 2, and count becomes 12; positions
            // 5–7 and 11 stay empty.
            int row = (int) Math.ceil(size / (float) COL);
            int index = 0;
            for (int i = 0; i < row; i++) {
              for (int j = 0; j < COL; j++) {
                index = i * COL + j;
                // Only the inner loop breaks here, but every later row of the group also breaks at
                // once, because its indexes are larger.
                if (index >= size) break;
                grid.put(start * COL + index, a.items.get(index));
              }
            }
            titles.put(start, a.name);
            start += row;
          }
        }
      }
      // Counting whole rows includes each group's empty padding cells, so the grid keeps its row
      // alignment.
      count = start * COL;
      notifyDataSetChanged();
    }


    @Override
    public TimePointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View item = LayoutInflater.from(mContext).inflate(R.layout.item_keyword, parent, false);
      return new TimePointViewHolder(item);
    }

    @Override
    public void onBindViewHolder(TimePointViewHolder holder, int position) {
      AgeListResponse.TimePoint point = grid.get(position);
      if (point != null) {
        holder.text.setTag(point.value);
        holder.text.setText(point.name);
        holder.text.setVisibility(View.VISIBLE);
      } else {
        // Padding positions have no time point, so their text is hidden.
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
          // The tag set in onBindViewHolder is the time point's value, read back here as a Float.
          Float value = (Float) tv.getTag();
          RemindLessonsActivity.this.setTitle(tv.getText());
          RemindLessonsActivity.this.onWebPageLoading();
          Animation anim = AnimationUtils.loadAnimation(RemindLessonsActivity.this, R.anim.fade_out);
          mRecyclerView.startAnimation(anim);
          mRecyclerView.setVisibility(View.GONE);
          // Without a value no request is made, although the title and the loading state have
          // already changed.
          if (value != null) {
            // Requests page 1 for the tapped age and shows only its first article; an empty result
            // shows the empty page, and a failure shows the error page.
            ApiRequests.getArticlesByAge(RemindLessonsActivity.this, value, 1, new ApiCallback<ArticleListResponse>() {
              @Override
              public void onSuccess(ArticleListResponse response) {
                List<Article> articles = response.getData();
                if (articles != null && articles.size() > 0) {
                  Article article = articles.get(0);
                  showArticle(article);
                } else {
                  onWebPageEmpty();
                }
              }

              @Override
              public void onError(ApiError error) {
                onWebPageError();
              }
            },false);
          }
        }
      });
    }
  }
}
