/*
 * A full-screen popup that lists the user's children as radio rows with the current child checked,
 * plus an add-child entry. Checking a row records that child in selectedId and schedules a switch
 * of the current child for 350 ms later. A new check within that time cancels the pending switch,
 * so only the last choice is applied. The switch and the add-child path both dismiss the popup.
 */
package com.evrodor.yeemiao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.materialdesign.view.RadioButton;

import java.util.List;

public class ChildListPopupWindow extends PopupWindow implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Activity context;
	private LayoutInflater inflater;
	private RadioButton currRadioBtn;
	/**
	 * Starts as the current child and is overwritten by each checked row. switchRunnable reads it
	 * when it fires.
	 */
	Long selectedId;
	private Handler handler = new Handler();
	private Runnable switchRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
			AccountManager.getInstance().getUser().switchChild(selectedId);
		}
	};

	public ChildListPopupWindow(Activity context,int mDisplay) {
		// A MATCH_PARENT width and height make the popup cover the screen below the anchor, so
		// taps outside the list land on its own views.
		super(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init(mDisplay);
	}

	public static ChildListPopupWindow show(Activity context,View anchor,int mDisplay) {
		ChildListPopupWindow window = new ChildListPopupWindow(context,mDisplay);
		window.showAsDropDown(anchor);
		return window;
	}

	private void init(int mDisplay) {
		setAnimationStyle(R.style.QuickActionAnimationPopUpCenter);
		View contentView;
		if(mDisplay == 1){
			contentView = inflater.inflate(R.layout.child_home_list_layout, null);
		}else{
			contentView = inflater.inflate(R.layout.child_home_list_layout_2, null);
			// setOnClickListener marks a view clickable even when given null. Taps inside the
			// content are then taken by the content view and don't reach the outer click handler.
			contentView.findViewById(R.id.content).setOnClickListener(null);;
		}	
		View addbabyBtn = contentView.findViewById(R.id.add_baby_btn);
		View addLayout = contentView.findViewById(R.id.add_baby_btn_layout);
		LinearLayout list = (LinearLayout) contentView
				.findViewById(R.id.baby_list_container);
		selectedId = AccountManager.getInstance().getUser().getCurrentChildId();
		List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
		int total = children == null ? 0 : children.size();
		for (int i = 0; i < total; i++) {
			Child child = children.get(i);
			View view = inflater.inflate(R.layout.child_list_item, null);
			TextView babyName = (TextView) view.findViewById(R.id.baby_name);
			RadioButton checkBox = (RadioButton) view
					.findViewById(R.id.select_baby_check_box);
			// The row's tag holds its radio button, and the button's tag holds its Child. onClick
			// and onCheckedChanged read these tags to find the child.
			view.setTag(checkBox);
			checkBox.setTag(child);
			babyName.setText(child.getDisplayName());
			// equals on the boxed id handles a null selectedId by not matching, so no row starts
			// checked.
			if (child.getId().equals(selectedId)) {
				currRadioBtn = checkBox;
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			list.addView(view);
			view.setOnClickListener(this);
			checkBox.setOnCheckedChangeListener(this);
		}
		// At ten or more children the add entry is hidden and gets no click listener.
		if (total >= 10) {
			addLayout.setVisibility(View.GONE);
		} else {
			addLayout.setVisibility(View.VISIBLE);
			addbabyBtn.setOnClickListener(this);
		}
		contentView.setOnClickListener(this);
		setContentView(contentView);
		setFocusable(true);
		// Giving the popup a non-null background lets it be dismissed by an outside touch or the
		// back key on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking does nothing here; only a newly checked button starts a switch.
		if (isChecked) {
			selectedId = ((Child) buttonView.getTag()).getId();
			if(currRadioBtn != null){
				currRadioBtn.setChecked(false);
			}
			// Removing the pending runnable first debounces the switch. Checking child A and then
			// child B within 350 ms switches only to B.
			handler.removeCallbacks(switchRunnable);
			handler.postDelayed(switchRunnable, 350);

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_baby_btn) {
			context.startActivity(new Intent(context, ChooseInoculationPointAdrrActivity.class));
			 this.dismiss();
		}  else if (id == R.id.root) {
			this.dismiss();
		} else if (id == R.id.child_item) {
			// setChecked(true) fires onCheckedChanged only when the state changes. Tapping the row
			// that is already checked schedules no switch.
			RadioButton btn = (RadioButton)v.getTag();
			btn.setChecked(true);

		}

	}

}
