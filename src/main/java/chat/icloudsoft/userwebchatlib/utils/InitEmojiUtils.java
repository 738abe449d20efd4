/*
 * Emoji support for the chat input: a static table from bracketed codes such as "[B014]" to
 * drawable resources, plus factories for GridView pages that show the emoji and handle taps. All
 * state is static and public, so the maps, counters and sizes are shared by every caller and
 * writable from any class. mFaceMap stays empty until initFaceMap runs. getGridView builds one
 * grid per page position and hands the EditText and tab list to its click listener.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.ui.adapter.EmojiGridAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InitEmojiUtils {

	private static final String TAG = "InitEmojiUtils";
	/**
	 * Unlike NUM_PAGE this is not final, so any class can change it; at its starting value, NUM
	 * times NUM_PAGE is 100, the number of entries initFaceMap adds.
	 */
	public static int NUM = 20;

	public static final int NUM_PAGE = 5;

	/**
	 * LinkedHashMap keeps insertion order, so iteration follows the drawables f0 to f99 rather
	 * than the codes, which are not sorted: [B014] comes first and [B000] fifteenth.
	 */
	public static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	public static Map<String, String> mWeiXinFaceMap = new LinkedHashMap<String, String>();

	public static Map<String, String> mQqConvertWeiXinFaceMap = new LinkedHashMap<String, String>();

	/**
	 * Shared mutable counters with no setter or lock; every reader sees the last value any caller
	 * wrote.
	 */
	public static int mCurrentPage = 0;

	public static int defaultCount = 0;

	/**
	 * Adds 100 distinct code-to-drawable pairs and returns the same static map, not a copy.
	 * Calling it again only rewrites each key with the same value, so the size stays 100 unless
	 * other code has added keys.
	 */
	public static Map<String, Integer> initFaceMap() {
		mFaceMap.put("[B014]", R.drawable.f0);
		mFaceMap.put("[B001]", R.drawable.f1);
		mFaceMap.put("[B002]", R.drawable.f2);
		mFaceMap.put("[B003]", R.drawable.f3);
		mFaceMap.put("[B004]", R.drawable.f4);
		mFaceMap.put("[B005]", R.drawable.f5);
		mFaceMap.put("[B006]", R.drawable.f6);
		mFaceMap.put("[B007]", R.drawable.f7);
		mFaceMap.put("[B008]", R.drawable.f8);
		mFaceMap.put("[B009]", R.drawable.f9);
		mFaceMap.put("[B010]", R.drawable.f10);
		mFaceMap.put("[B011]", R.drawable.f11);
		mFaceMap.put("[B012]", R.drawable.f12);
		mFaceMap.put("[B013]", R.drawable.f13);
		mFaceMap.put("[B000]", R.drawable.f14);
		mFaceMap.put("[B050]", R.drawable.f15);
		mFaceMap.put("[B051]", R.drawable.f16);
		mFaceMap.put("[B096]", R.drawable.f17);
		mFaceMap.put("[B053]", R.drawable.f18);
		mFaceMap.put("[B054]", R.drawable.f19);
		mFaceMap.put("[B073]", R.drawable.f20);
		mFaceMap.put("[B074]", R.drawable.f21);
		mFaceMap.put("[B075]", R.drawable.f22);
		mFaceMap.put("[B076]", R.drawable.f23);
		mFaceMap.put("[B077]", R.drawable.f24);
		mFaceMap.put("[B078]", R.drawable.f25);
		mFaceMap.put("[B055]", R.drawable.f26);
		mFaceMap.put("[B056]", R.drawable.f27);
		mFaceMap.put("[B057]", R.drawable.f28);
		mFaceMap.put("[B058]", R.drawable.f29);
		mFaceMap.put("[B079]", R.drawable.f30);
		mFaceMap.put("[B080]", R.drawable.f31);
		mFaceMap.put("[B081]", R.drawable.f32);
		mFaceMap.put("[B082]", R.drawable.f33);
		mFaceMap.put("[B083]", R.drawable.f34);
		mFaceMap.put("[B084]", R.drawable.f35);
		mFaceMap.put("[B085]", R.drawable.f36);
		mFaceMap.put("[B086]", R.drawable.f37);
		mFaceMap.put("[B087]", R.drawable.f38);
		mFaceMap.put("[B088]", R.drawable.f39);
		mFaceMap.put("[B097]", R.drawable.f40);
		mFaceMap.put("[B098]", R.drawable.f41);
		mFaceMap.put("[B099]", R.drawable.f42);
		mFaceMap.put("[B100]", R.drawable.f43);
		mFaceMap.put("[B101]", R.drawable.f44);
		mFaceMap.put("[B102]", R.drawable.f45);
		mFaceMap.put("[B103]", R.drawable.f46);
		mFaceMap.put("[B104]", R.drawable.f47);
		mFaceMap.put("[B105]", R.drawable.f48);
		mFaceMap.put("[B106]", R.drawable.f49);
		mFaceMap.put("[B107]", R.drawable.f50);
		mFaceMap.put("[B108]", R.drawable.f51);
		mFaceMap.put("[B109]", R.drawable.f52);
		mFaceMap.put("[B110]", R.drawable.f53);
		mFaceMap.put("[B111]", R.drawable.f54);
		mFaceMap.put("[B112]", R.drawable.f55);
		mFaceMap.put("[B032]", R.drawable.f56);
		mFaceMap.put("[B113]", R.drawable.f57);
		mFaceMap.put("[B114]", R.drawable.f58);
		mFaceMap.put("[B115]", R.drawable.f59);
		mFaceMap.put("[B063]", R.drawable.f60);
		mFaceMap.put("[B064]", R.drawable.f61);
		mFaceMap.put("[B059]", R.drawable.f62);
		mFaceMap.put("[B033]", R.drawable.f63);
		mFaceMap.put("[B034]", R.drawable.f64);
		mFaceMap.put("[B116]", R.drawable.f65);
		mFaceMap.put("[B036]", R.drawable.f66);
		mFaceMap.put("[B037]", R.drawable.f67);
		mFaceMap.put("[B038]", R.drawable.f68);
		mFaceMap.put("[B091]", R.drawable.f69);
		mFaceMap.put("[B092]", R.drawable.f70);
		mFaceMap.put("[B093]", R.drawable.f71);
		mFaceMap.put("[B029]", R.drawable.f72);
		mFaceMap.put("[B117]", R.drawable.f73);
		mFaceMap.put("[B072]", R.drawable.f74);
		mFaceMap.put("[B045]", R.drawable.f75);
		mFaceMap.put("[B042]", R.drawable.f76);
		mFaceMap.put("[B039]", R.drawable.f77);
		mFaceMap.put("[B062]", R.drawable.f78);
		mFaceMap.put("[B046]", R.drawable.f79);
		mFaceMap.put("[B047]", R.drawable.f80);
		mFaceMap.put("[B071]", R.drawable.f81);

		mFaceMap.put("[B095]", R.drawable.f82);

		mFaceMap.put("[B118]", R.drawable.f83);
		mFaceMap.put("[B119]", R.drawable.f84);
		mFaceMap.put("[B120]", R.drawable.f85);
		mFaceMap.put("[B121]", R.drawable.f86);
		mFaceMap.put("[B122]", R.drawable.f87);
		mFaceMap.put("[B123]", R.drawable.f88);
		mFaceMap.put("[B124]", R.drawable.f89);
		mFaceMap.put("[B027]", R.drawable.f90);
		mFaceMap.put("[B021]", R.drawable.f91);
		mFaceMap.put("[B023]", R.drawable.f92);
		mFaceMap.put("[B025]", R.drawable.f93);
		mFaceMap.put("[B026]", R.drawable.f94);
		mFaceMap.put("[B125]", R.drawable.f95);
		mFaceMap.put("[B126]", R.drawable.f96);
		mFaceMap.put("[B127]", R.drawable.f97);
		mFaceMap.put("[B128]", R.drawable.f98);
		mFaceMap.put("[B129]", R.drawable.f99);

		return mFaceMap;
	}

	/**
	 * 
	 * 给定具体显示表情的页面
	 * 
	 * @param position
	 * 
	 * @param mEtContext
	 *            对应的是对应哪一个EditText把表情显示在上面的
	 * 
	 * @param tabs
	 * @return
	 */
	public static GridView getGridView(int position, EditText mEtContext,
			List<String> tabs) {
		// Uses the context held statically in ContextHelper, so that field must already be set
		// when this overload is called.
		return getGridView(ContextHelper.context, position, mEtContext, tabs);
	}

	/**
	 * 获取显示表情的GridView
	 * 
	 * @param context
	 * @param position
	 * 
	 * @param mEtContext
	 *            对应的是对应哪一个EditText把表情显示在上面的
	 * 
	 * @param tabs
	 * @return
	 */

	public static GridView getGridView(Context context, int position,
			EditText mEtContext, List<String> tabs) {
		// Builds one page laid out in seven columns; e.g. 21 items fill exactly 3 rows, and 22
		// start a fourth.
		GridView gridView = new GridView(context);
		gridView.setNumColumns(7);
		// Transparent selector, background and cache hint keep the pressed and scrolling states
		// from painting over the parent's background.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		// These spacing values are pixels, not dp, so the gaps look smaller on dense screens.
		gridView.setHorizontalSpacing(2);
		gridView.setVerticalSpacing(2);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gridView.setGravity(Gravity.CENTER);

		// position reaches only the adapter; the grid itself does not use the page index.
		gridView.setAdapter(new EmojiGridAdapter(context, position));
		// Each page gets its own touch listener.
		gridView.setOnTouchListener(forbidenScroll());

		// 为GridView加上点击事件
		gridView.setOnItemClickListener(new EmojiItemClickListener(mEtContext,
				context, tabs));

		return gridView;
	}

	/**
	 * 禁止GridView滚动
	 * 
	 * @return
	 */
	private static View.OnTouchListener forbidenScroll() {
		// Creates a new ScrollForbidTouchListener on every call, so each grid has its own
		// instance.
		return new ScrollForbidTouchListener();
	}

}
