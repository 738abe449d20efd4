/*
 * Shows a lessons home screen with one vaccination-reminder card, up to three featured-lesson
 * icons, and buttons that open the lesson category and search screens. On inflate it paints the
 * articles cached under the "remind" and "boutique" tags and then starts a pull-to-refresh
 * automatically. With no cache it shows a loading empty view and fetches directly. loadData asks
 * the server for index data for the current child's age in months, and parseUIData fills the
 * views, keeps each article as its view's click tag and re-saves it under its tag for the next
 * launch. ChildEvent types 2, 3 and 4 also trigger a reload.
 */
package com.evrodor.yeemiao.fragment;

import com.evrodor.module.base.ui.BaseFragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evrodor.yeemiao.R;
import com.evrodor.module.mother.ui.ArticleDetailActivity;
import com.evrodor.yeemiao.activity.ChildCareLessonsActivity;
import com.evrodor.yeemiao.activity.DoumiaoLessonsActivity;
import com.evrodor.module.mother.ui.RemindLessonsActivity;
import com.evrodor.yeemiao.activity.SearchMotherlessonsActivity;
import com.evrodor.yeemiao.activity.VaccineLessonsActivity;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.LessonsIndexDataResponse;
import com.evrodor.yeemiao.event.ChildEvent;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ImageLoader;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.common.widget.ptr.PtrClassicFrameLayout;
import com.evrodor.yeemiao.widget.ptr.PtrDefaultHandler;
import com.evrodor.yeemiao.widget.ptr.PtrFrameLayout;
import com.evrodor.yeemiao.widget.ptr.PtrHandler;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 精选课程
 */
public class MotherlessonsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Tag under which the single reminder article is cached between launches.
	 */
	private static final String TAG_REMIND = "remind";

	/**
	 * Tag for cached featured articles; parseUIData saves at most three.
	 */
	private static final String TAG_BOUTIQUE = "boutique";

	// 搜索按钮
	private View btnSearch;

	// 疫苗课堂
	private View btnVaccine;

	// 儿童照护
	private View btnChildcare;

	// 哆喵讲堂
	private View btnDoumiao;

	/**
	 * parseUIData switches this to child 1 whenever it paints content.
	 */
	private ViewAnimator viewAnimator;

	EmptyView vaEmptyView;

	// 接种提醒
	private ImageView remindIcon;
	private TextView remindTitle;
	private TextView remindIntro;
	private View remindIconRipple;

	// 精选课程图标
	private ImageView boutiqueIcon1;
	private ImageView boutiqueIcon2;
	private ImageView boutiqueIcon3;
	private View boutiqueIcon1Ripple;
	private View boutiqueIcon2Ripple;
	private View boutiqueIcon3Ripple;

	PtrClassicFrameLayout mClassicFrameLayout;

	PtrHandler prtHandler = new PtrDefaultHandler() {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			loadData();
		}

		@Override
		public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
			// While firstInitData is true the pull gesture is refused, so the header cannot start
			// a second request during the initial load; the empty view's retry button is the route
			// then.
			return !firstInitData && super.checkCanDoRefresh(frame, content, header);
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_motherlessons;
	}

	/**
	 * True only while nothing has been shown: set when the cache is empty, cleared after the first
	 * response with a non-null result.
	 */
	boolean firstInitData = false;

	@Override
	public void onInflateView(View view) {
		super.onInflateView(view);
		// 初始化控件
		mClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
		btnSearch = view.findViewById(R.id.btn_search);
		btnVaccine = view.findViewById(R.id.iv_item_vaccine);
		btnChildcare = view.findViewById(R.id.iv_item_childcare);
		btnDoumiao = view.findViewById(R.id.iv_item_doumiao);
		viewAnimator = (ViewAnimator) view.findViewById(R.id.va);
		vaEmptyView = (EmptyView) view.findViewById(R.id.va_empty_view);
		remindIcon = (ImageView) view.findViewById(R.id.remind_icon);
		remindTitle = (TextView) view.findViewById(R.id.remind_title);
		remindIntro = (TextView) view.findViewById(R.id.remind_intro);
		remindIconRipple = view.findViewById(R.id.remind_icon_ripple);
		boutiqueIcon1 = (ImageView) view.findViewById(R.id.boutique_icon1);
		boutiqueIcon2 = (ImageView) view.findViewById(R.id.boutique_icon2);
		boutiqueIcon3 = (ImageView) view.findViewById(R.id.boutique_icon3);
		boutiqueIcon1Ripple = view.findViewById(R.id.boutique_icon1_ripple);
		boutiqueIcon2Ripple = view.findViewById(R.id.boutique_icon2_ripple);
		boutiqueIcon3Ripple = view.findViewById(R.id.boutique_icon3_ripple);

		mClassicFrameLayout.setPtrHandler(prtHandler);

		btnSearch.setOnClickListener(this);
		btnVaccine.setOnClickListener(this);
		btnChildcare.setOnClickListener(this);
		btnDoumiao.setOnClickListener(this);
		remindIconRipple.setOnClickListener(this);
		boutiqueIcon1Ripple.setOnClickListener(this);
		boutiqueIcon2Ripple.setOnClickListener(this);
		boutiqueIcon3Ripple.setOnClickListener(this);

		List<Article> remindArticles = Article.getByTag(TAG_REMIND);
		List<Article> boutiqueArticles = Article.getByTag(TAG_BOUTIQUE);
		// Both tags need at least one cached row. A cached reminder without featured rows, or the
		// reverse, counts as no cache and takes the loading path.
		if (remindArticles != null && boutiqueArticles != null && remindArticles.size() > 0 && boutiqueArticles.size() > 0) {
			firstInitData = false;
			parseUIData(remindArticles.get(0), boutiqueArticles);
			 // autoRefresh is posted 120 ms later instead of called here; it drives the header,
			 // which calls onRefreshBegin and so loadData, refreshing the cached content painted
			 // just above.
			 mClassicFrameLayout.postDelayed(new Runnable() {
				 @Override
				public void run() {
					mClassicFrameLayout.autoRefresh();
				}
			 }, 120);
		} else {
			firstInitData = true;
			// 加载
			vaEmptyView.setLoadingStatus();
			vaEmptyView.setOnRefreshClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadData();
				}
			});

			loadData();
		}
		// Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
		// life, not just while its view exists.
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(ChildEvent event) {
		// Only types 2, 3 and 4 reload; any other type is ignored.
		switch (event.type) {
		case 2:
		case 3:
		case 4:
			loadData();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			SearchMotherlessonsActivity.launch(getActivity());
			break;
		case R.id.iv_item_vaccine:
			// 疫苗大学
			startActivity(new Intent(getActivity(), VaccineLessonsActivity.class));
			break;
		case R.id.iv_item_childcare:
			// 儿童照护
			startActivity(new Intent(getActivity(), ChildCareLessonsActivity.class));
			break;
		case R.id.iv_item_doumiao:
			// 哆喵讲堂
			startActivity(new Intent(getActivity(), DoumiaoLessonsActivity.class));
			break;
		case R.id.remind_icon_ripple:
			// 接种提醒
			Article article = (Article) v.getTag();
			if (article != null) {
				Intent intent = new Intent(getActivity(), RemindLessonsActivity.class);
				intent.putExtra("Article", article);
				startActivity(intent);
			}
			break;
		case R.id.boutique_icon1_ripple:
		case R.id.boutique_icon2_ripple:
		case R.id.boutique_icon3_ripple:
			// 精品课程
			Article articleBoutique = (Article) v.getTag();
			if (articleBoutique != null) {
				// Falls back to the generic boutique title when the article has no category name.
				String title = articleBoutique.getCategoryName() == null ? getString(R.string.boutique) : articleBoutique.getCategoryName();
				ArticleDetailActivity.launch(getActivity(), articleBoutique, title);
			}
			break;
		}
	}

	final void loadData() {
		// -1 is sent when there is no current child; otherwise the months since the child's
		// "yyyy-MM-dd" birthday, as a fraction.
		float months = -1f;
		if (mUser.getCurrentChild() != null) {
			months = DateUtils.monthsBetween(DateUtils.parse(mUser.getCurrentChild().getBirthday(), "yyyy-MM-dd"), new Date());
		}
		// Asks for 3 items, the number of featured icons parseUIData can fill.
		ApiRequests.getLessonsIndexData(getActivity(), months, 3, new ApiCallback<LessonsIndexDataResponse>() {
			@Override
			public void onSuccess(LessonsIndexDataResponse response) {
				LessonsIndexDataResponse.Result r = response.getData();
				// A null result leaves the cached rows and firstInitData unchanged, and
				// still ends the refresh on this path.
				if (r == null) {
					vaEmptyView.setEmptyStatus(R.string.no_data);
					mClassicFrameLayout.refreshComplete();
				} else {
					// 提醒
					Article.deleteByTag(TAG_REMIND);
					Article.deleteByTag(TAG_BOUTIQUE);
					parseUIData(r.remind, r.recommends);
					firstInitData = false;
					mClassicFrameLayout.refreshComplete();
				}
			}

			@Override
			public void onError(ApiError error) {
				// Once content is on screen, a failed refresh keeps it and only stops the header
				// spinner.
				if (firstInitData) {
					vaEmptyView.setErrorStatus();
				}
				mClassicFrameLayout.refreshComplete();
			}
		});
	}

	/**
	 * rArticle and rArticles may each be null and are skipped independently, yet child 1 is shown
	 * regardless.
	 */
	final void parseUIData(Article rArticle, List<Article> rArticles) {
		// 提醒
		if (rArticle != null) {
			remindTitle.setText(rArticle.getTitle());
			remindIntro.setText(rArticle.getSummary());
			remindIconRipple.setTag(rArticle);
			ImageLoader.display(remindIcon, rArticle.getImgUrl());

			// Tagging and saving makes this article the cache that onInflateView reads on the next
			// launch.
			rArticle.setTag(TAG_REMIND);
			rArticle.saveOrUpdate();
		}

		if (rArticles != null) {
			int length = rArticles.size();
			// Each slot is filled only if the list reaches it: with 2 recommends, icons 1 and 2
			// update and icon 3 keeps its previous image and tag.
			if (length > 0) {
				Article article = rArticles.get(0);
				ImageLoader.display(boutiqueIcon1, article.getImgUrl());
				article.setTag(TAG_BOUTIQUE);
				article.saveOrUpdate();
				boutiqueIcon1Ripple.setTag(article);
			}

			if (length > 1) {
				Article article = rArticles.get(1);
				ImageLoader.display(boutiqueIcon2, article.getImgUrl());
				article.setTag(TAG_BOUTIQUE);
				article.saveOrUpdate();
				boutiqueIcon2Ripple.setTag(article);
			}

			if (length > 2) {
				Article article = rArticles.get(2);
				ImageLoader.display(boutiqueIcon3, article.getImgUrl());
				article.setTag(TAG_BOUTIQUE);
				article.saveOrUpdate();
				boutiqueIcon3Ripple.setTag(article);
			}
		}

		viewAnimator.setDisplayedChild(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
