/*
 * Draws a vertical index bar on the right of a ListView, turns touches on it into a section, and
 * scrolls the list to that section's first position. While a section is selected, it also shows
 * the section's highlight label in a large box at the centre. Labels and positions come from the
 * adapter, which must implement the nested SectionIndexer. The host view has to forward size
 * changes, drawing and touches; onSizeChanged builds mIndexbarRect, which draw, contains and
 * getSectionByPoint read.
 */
package com.evrodor.yeemiao.widget.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;

public class IndexScroller {

	private float mDensity;
	private float mScaledDensity;
	private ListView mListView = null;
	private int mListViewWidth;
	private int mListViewHeight;
	private float mIndexbarWidth;
	private float mPreviewPadding;
	

	private float mMarginTop;
	private float mMarginBottom;
	private float mMarginLeft;
	private float mMarginRight;
	
	
	/**
	 * -1 means no section is selected; draw shows the preview only when this is 0 or more.
	 */
	private int mCurrentSection=-1;
	
	private boolean mIsIndexing = false;
	private SectionIndexer mIndexer = null;
	private RectF mIndexbarRect;

	public IndexScroller(Context context, ListView lv) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		mListView = lv;
		// Only adapters implementing the nested SectionIndexer are kept; otherwise mIndexer stays
		// null and onTouchEvent returns true for every event.
		setAdapter(mListView.getAdapter());

		// Sizes are given in dp and scaled by density: a 30 dp bar, 40 dp top and 50 dp bottom
		// margins.
		mIndexbarWidth = 30 * mDensity;
		mPreviewPadding = 0 * mDensity;
		
		mMarginTop = 40 * mDensity;
		mMarginBottom = 50 * mDensity;
		
		mMarginLeft = 0;
		mMarginRight = 0;

	}

	public void draw(Canvas canvas) {
		Paint indexbarPaint = new Paint();

		indexbarPaint.setColor(Color.WHITE);
		indexbarPaint.setAlpha(180);// 设置透明度
		indexbarPaint.setAntiAlias(true);

		// The background spans the full list height, while labels use the margin-trimmed
		// mIndexbarRect.
		RectF indexbarBg = new RectF(mListViewWidth-mMarginLeft-mIndexbarWidth,0,
				mListViewWidth, mListViewHeight);
		canvas.drawRoundRect(indexbarBg, 0, 0, indexbarPaint);

		if (mIndexer != null && mIndexer.count() > 0) {

			// Preview is shown when mCurrentSection is set
			String highlightLable = null;
			
			if (mCurrentSection >= 0) {
				highlightLable = mIndexer.getSectionHighlightLabel(mCurrentSection);
			}
			
			if (highlightLable != null) {
				Paint previewPaint = new Paint();
				previewPaint.setColor(Color.BLACK);
				previewPaint.setAlpha(96);
				previewPaint.setAntiAlias(true);
				previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

				Paint previewTextPaint = new Paint();
				previewTextPaint.setColor(Color.WHITE);
				previewTextPaint.setAntiAlias(true);
				previewTextPaint.setTextSize(50*mScaledDensity);
				
				float previewTextWidth = previewTextPaint.measureText(highlightLable);
				// previewSize is one text line's height plus padding on both sides. The box is
				// that height and that size times the character count wide, centred in the list,
				// so a 2-character label with a 60 px line gets a 120 by 60 px box.
				float previewSize = 2 * mPreviewPadding
						+ previewTextPaint.descent() - previewTextPaint.ascent();
				
				float preRecWidht = previewSize * highlightLable.length();
				float preRecHeight = previewSize;
				
				RectF previewRect = new RectF(
						(mListViewWidth - preRecWidht) / 2,
						(mListViewHeight - preRecHeight) / 2,
						(mListViewWidth - preRecWidht) / 2+preRecWidht,
						(mListViewHeight - preRecHeight) / 2+preRecHeight
				);

				canvas.drawRoundRect(previewRect, 5 * mDensity,
						5 * mDensity, previewPaint);
				
				canvas.drawText(highlightLable, previewRect.left
						+ (preRecWidht - previewTextWidth) / 2 - 1,
						previewRect.top + mPreviewPadding
								- previewTextPaint.ascent() + 1,
						previewTextPaint);
			}

			
			//index
			Paint indexPaint = new Paint();
			indexPaint.setColor(0xff007aff);
			indexPaint.setAntiAlias(true);
			indexPaint.setTypeface(Typeface.DEFAULT_BOLD);
			
			
			//index y position
			float sectionHeight = (mIndexbarRect.height()-mMarginTop-mMarginBottom) / mIndexer.count();
			// Each row is the rect height less both margins again, divided by count. Example at
			// density 1 with h 1000: the rect runs 40 to 950 (height 910), 910 - 90 = 820, and 10
			// sections give 82 px rows. Label i sits at 40 + 40 + i*82 plus paddingTop, which
			// centres one text line in its row.
			float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
			for (int i = 0; i < mIndexer.count(); i++) {
				// The first label is drawn at 12 sp and the rest at 13 sp.
				if (i == 0) {
					indexPaint.setTextSize(12*mScaledDensity);
				}else{
					indexPaint.setTextSize(13*mScaledDensity);
				}
				float paddingLeft = (mIndexbarWidth - indexPaint
						.measureText(mIndexer.getSectionIndexLabel(i))) / 2;
				canvas.drawText(mIndexer.getSectionIndexLabel(i), mIndexbarRect.left+
						paddingLeft,
						mIndexbarRect.top+mMarginTop + (i * sectionHeight) + paddingTop
								- indexPaint.ascent(), indexPaint);
			}
		}
	}

	/**
	 * Returns true when it consumes the event: a down inside the bar, or any move after such a
	 * down. An up clears the selection and returns false.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIndexer == null) {
			return true;
		}
		// If down event occurs inside index bar region, start indexing
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (contains(ev.getX(), ev.getY())) {
				mIsIndexing = true;
				// It demonstrates that the motion event started from index bar
				setListViewSelection(ev.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsIndexing) {
				// If this event moves inside index bar
				if (contains(ev.getX(), ev.getY())) {
					// Determine the section
					setListViewSelection(ev.getY());
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsIndexing) {
				mIsIndexing = false;
				mCurrentSection = -1;
			}
			break;
		}
		return false;
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		mListViewWidth = w;
		mListViewHeight = h;
		
		mIndexbarRect=new RectF(
				w-mMarginLeft-mIndexbarWidth,
				mMarginTop,
				w-mMarginRight
				, h-mMarginBottom);
	}

	public void show() {

	}

	public void hide() {

	}

	public void setAdapter(Adapter adapter) {
		if (adapter instanceof SectionIndexer) {
			mIndexer = (SectionIndexer) adapter;
		}
	}

	/**
	 * Only the left edge bounds x, so any point right of the bar's left edge counts; y must lie
	 * between the rect's top and bottom.
	 */
	public boolean contains(float x, float y) {
		// Determine if the point is in index bar region, which includes the
		// right margin of the bar
		return (x >= mIndexbarRect.left && y >= mIndexbarRect.top && y <= mIndexbarRect.top
				+ mIndexbarRect.height());
	}

	/**
	 * Uses the same row height as draw. Above the first row gives 0, from the last row's lower
	 * edge down gives the last section, and otherwise y is divided by row height. With the numbers
	 * above, y 300 gives (300 - 40 - 40) / 82 = 2.68, so section 2.
	 */
	private int getSectionByPoint(float y) {
		if (mIndexer == null||mIndexer.count()==0) {
			return -1;
		}
		
		if(y<mIndexbarRect.top+mMarginTop){
			return 0;
		}
		
		if(y>=mIndexbarRect.top+mIndexbarRect.height()-mMarginBottom){
			return mIndexer.count()-1;
		}
		
		return (int) ((y-mIndexbarRect.top-mMarginTop) / ((mIndexbarRect.height()-mMarginTop-mMarginBottom) / mIndexer.count()));
	}

	/**
	 * Stores the section so draw shows its preview, then jumps the list to the position the
	 * adapter gives for it.
	 */
	private void setListViewSelection(float postionY) {
		mCurrentSection = getSectionByPoint(postionY);
		if (mIndexer != null) {
			mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection));
		} 
	}

	/**
	 * The library's own indexer contract, separate from android.widget.SectionIndexer; count() is
	 * the number of label rows drawn.
	 */
	public static interface SectionIndexer {
		// Given the index of a section within the array of section objects,
		// returns the starting
		// position of that section within the adapter.
		public abstract int getPositionForSection(int sectionIndex);

		// Given a position within the adapter's data set, returns the index of
		// the corresponding section.
		public abstract int getSectionForPosition(int position);

		// Returns the label shown on the index bar for the given section.
		public abstract String getSectionIndexLabel(int position);
		
		/**
		 * Text shown in the centred preview while the section is selected, as opposed to the short
		 * label on the bar.
		 */
		public abstract String getSectionHighlightLabel(int position) ;

		public abstract int count();

	}
}
