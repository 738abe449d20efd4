/*
 * Builds a segmented tab bar on top of Indicator. For each Data entry, addItem creates an ItemView
 * that shows the entry's title in a centered TextView. The first item gets the left drawable, the
 * last item the right drawable and every other item the middle one. Selecting an item sets its
 * title's pressed state.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class ToggleBar extends Indicator<ToggleBar.Data> {

	public static class Data{
		public String title;
		public String type;
		public Object data;

        public Data(String title) {
			this.title=title;
		}

		public Data(String title,String type) {
			this.title=title;
			this.type=type;
		}
		
		public Data(String title,String type,Object data) {
			this.title=title;
			this.type=type;
			this.data=data;
		}
	}
	
	
	private int itemWidth=-1;
	private int itemHeight=-1;
	/**
	 * These resource ids are read when each ItemView is built, so the setters only affect items
	 * created after they are called.
	 */
	private int mLeftDrawable=R.drawable.inoc_left_tab_bg;
	private int mMiddleDrawable=R.drawable.inoc_middle_tab_bg;
	private int mRightDrawable=R.drawable.inoc_right_tab_bg;
	private int mTabTextColor=R.color.toggle_bar_tab_text;
	
	public ToggleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxVisibleItem=8;
	}

	public ToggleBar(Context context) {
		this(context, null);
		mMaxVisibleItem=8;
	}
	
	/**
	 * Takes a color resource id, not a color value, because initViews loads it with
	 * getColorStateList.
	 */
	public void setTabTextColor(int color){
		mTabTextColor=color;
	}
	
	public void setLeftDrawable(int resId){
		mLeftDrawable=resId;
	}
	
	public void setMiddleDrawable(int resId){
		mMiddleDrawable=resId;
	}
	
	public void setRightDrawable(int resId){
		mRightDrawable=resId;
	}
	
	
	@Override
	protected Indicator<Data>.TabSelector addItem(int index, Data keyDate, int len) {
		ItemView itemView= new ItemView(getContext(), index, keyDate);

		return itemView;
	}
	
	
	private class ItemView extends Indicator<Data>.TabSelector{
		private TextView tvTitle;

		public ItemView(Context context, int index, Data data) {
			super(context);
			this.index = index;
			this.data = data;
			initViews(context);
		}
		
		
		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			// Copies selection into the title's pressed state, so state-dependent text colors and
			// backgrounds can follow the selection.
			tvTitle.setPressed(selected);
		}

		private void initViews(Context context){
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER);
			
			
			tvTitle=new TextView(getContext());
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.w26));
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setGravity(Gravity.CENTER);
			// Replaces the white set just above with the color state list from mTabTextColor.
			tvTitle.setTextColor(getResources().getColorStateList(mTabTextColor));
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(-1, -1);
			tvTitle.setLayoutParams(lp);
			String title=((Data)data).title;
			tvTitle.setText(title);
			
			// Example with three items: index 0 gets the left drawable, 1 the middle and 2 the
			// right. A single item has index 0 and gets the left drawable.
			if(index==0){
				tvTitle.setBackgroundResource(mLeftDrawable);
			}else if (index == mData.size()-1) {
				tvTitle.setBackgroundResource(mRightDrawable);
			}else {
				tvTitle.setBackgroundResource(mMiddleDrawable);
			}
			
			
			addView(tvTitle);
		}

	}
	
}
