/*
 * Shows the signed-in user's children as a swipeable list, with an empty-state panel and an add
 * button when there are none. loadChildren fetches the children from the server into mUser.
 * updateList then copies mUser's children into BabyAdapter and chooses which of the progress, list
 * or empty views is visible, and onResume calls it again so changes made on other screens appear
 * on return. Each row has a content area that opens the child's details and a swipe menu with a
 * sync button and a delete button. Delete asks for confirmation, calls the server, removes the
 * child from mUser and refreshes the list.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.ChildListResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.request.core.ApiCallback;
import com.evrodor.yeemiao.request.core.ApiError;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.ConfirmDialog;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.widget.SimpleSwipeMenuLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BabyListActivity extends ActionBarActivity {
	private View progress;
	private View addNewBabyView;
	private View navBtn;
	private ListView listView;
	private BabyAdapter adapter;
	/**
	 * Row source for the list; it holds whatever list addChild last handed it and tracks the row
	 * whose menu was last opened through its tool icon.
	 */
	public class BabyAdapter extends BaseAdapter{
		List<Child> children=new ArrayList<Child>();
		
		/**
		 * The context argument is not stored; inflation and resources come from the enclosing
		 * activity.
		 */
		public BabyAdapter(Context context){
		}
		
		/**
		 * Replaces the held list rather than appending to it, then asks the list view to redraw; a
		 * null list makes getCount return 0, so no rows are shown.
		 */
		public void addChild(List<Child> children){
			this.children=children;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return children==null?0:children.size();
		}

		@Override
		public Child getItem(int position) {
			return children==null?null:children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// Rows are built and wired only when no recycled view is offered; the listeners read
			// the child from view tags that fillValues resets, so a recycled row acts on whichever
			// child it now shows.
			if(view==null){
				ViewHolder holder=new ViewHolder();
				final SimpleSwipeMenuLayout layout=(SimpleSwipeMenuLayout) inflaterView(R.layout.item_baby);
				holder.spContent=layout.findViewById(R.id.sp_content);
				holder.head=(RemoteImageView) layout.findViewById(R.id.head);
				holder.name=(TextView) layout.findViewById(R.id.name);
				holder.age=(TextView) layout.findViewById(R.id.age);
				holder.btn1=(TextView) layout.findViewById(R.id.btn1);
				holder.btn2=(TextView) layout.findViewById(R.id.btn2);
				holder.tool=(ImageView) layout.findViewById(R.id.iv_tool);
				
				holder.head.setDefaultImageResource(R.drawable.doctor_default_avatar);
				holder.head.setPostProcessor(new ImagePostProcessor());
				
				// setCompoundDrawables draws nothing useful without bounds, so the drawable's own
				// minimum size is used, and the icon sits above the label.
				Drawable drawable=getResources().getDrawable(R.drawable.sync_selector);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.btn1.setCompoundDrawables(null, drawable, null, null);
				holder.btn1.setText(R.string.go_sync);
				
				Drawable drawable1=getResources().getDrawable(R.drawable.del_selector);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				holder.btn2.setCompoundDrawables(null, drawable1, null, null);
				holder.btn2.setText(R.string.delete);
				layout.setTag(holder);
				
				holder.tool.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Before opening this row, closes the menu of a different row last opened
						// this way if it is still open, then records this row as currSwipeMenu.
						if(currSwipeMenu==null||layout==currSwipeMenu){
							
						}else{
							if(currSwipeMenu.isOpen()){
								currSwipeMenu.close();
							}
						}
						currSwipeMenu=layout;
						layout.open();
					}
				});
				// Swaps the tool icon between its edit and close images whenever the menu opens or
				// shuts.
				layout.setOnSwipeListener(new SimpleSwipeMenuLayout.OnSwipeStateListener() {
					
					@Override
					public void change(boolean opened) {
						ViewHolder holder=(ViewHolder) layout.getTag();
						if(opened){
							holder.tool.setImageResource(R.drawable.dose_close_edit);
						}else{
							holder.tool.setImageResource(R.drawable.dose_edit);
						}
					}
				});

				holder.spContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tag is the child id set in fillValues.
						Long id=(Long) v.getTag();
						BabyInfoActivity.launchByBabyId(BabyListActivity.this, id);
					}
				});
				
				holder.btn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Child child=(Child) v.getTag();
						AddBabyInfoActivity.launchMatchBaby(BabyListActivity.this, child.getId(), "", child.getRegionId());
					}
				});
				holder.btn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Child child=(Child) v.getTag();
						ConfirmDialog.show(BabyListActivity.this, R.string.del_babay_tip, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The menu closes before the request goes out; on success the
								// child is dropped from mUser and updateList rebuilds the adapter,
								// switching to the empty panel if no children remain.
								layout.close();
								ApiRequests.deleteChild(BabyListActivity.this, child.getId(), new ApiCallback<NullDataResponse>(){

									@Override
									public void onSuccess(
											NullDataResponse response) {
										mUser.removeChild(child.getId());
										updateList();
										ToastUtils.showToast(R.string.del_baby_success);
									}
								
								});
							}
						});
					}
				});
				view=layout;
			}
			
			fillValues(position, (SimpleSwipeMenuLayout) view);
			return view;
		}
		/**
		 * Row whose menu the tool icon last opened; null until the first such tap.
		 */
		SimpleSwipeMenuLayout currSwipeMenu;
		

		/**
		 * Binds one child to a row and refreshes the tags the click listeners read.
		 */
		public void fillValues(int position,SimpleSwipeMenuLayout view){
			Child child=getItem(position);
			ViewHolder holder=(ViewHolder) view.getTag();
			holder.spContent.setTag(child.getId());
			holder.btn1.setTag(child);
			holder.btn2.setTag(child);
			holder.head.setImageUri(child.getHeadUrl());
			holder.name.setText(child.getDisplayName());
			// The birthday is parsed as yyyy-MM-dd, for example "2020-03-15", and the age is
			// measured up to the current date.
			holder.age.setText(DateUtils.formatAge(DateUtils.parseDate(child.getBirthday(),"yyyy-MM-dd"), new Date()));
			// The sync button shows only for a child that canScan and is not yet synchronized;
			// every other case hides it.
			if(child.canScan()){
				if(child.isSynchronized()){
					holder.btn1.setVisibility(View.GONE);
				}else{
					holder.btn1.setVisibility(View.VISIBLE);
				}
			}else{
				holder.btn1.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Caches a row's views and is stored as the row layout's tag.
	 */
	public class ViewHolder{
		RemoteImageView head;
		public ImageView tool;
		TextView name;
		TextView age;
		TextView btn1;
		TextView btn2;
		View spContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_baby_list);
		this.setTitle(R.string.my_baby);
		listView=(ListView) findViewById(R.id.list_view);
		progress=findViewById(R.id.progress);
		addNewBabyView=findViewById(R.id.add_new_baby_view);
		// The in-panel add button and the action-bar plus button share one listener.
		findViewById(R.id.add_baby_button).setOnClickListener(onAddBay);
		navBtn=addRightButton(new ActionBarHost.ActionBarButton(R.drawable.plus,onAddBay));
		adapter=new BabyAdapter(this);
		listView.setAdapter(adapter);
		loadChildren();
	}

	private View.OnClickListener onAddBay=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// With 10 or more children a dialog explains that no more can be added and nothing
			// starts; otherwise the add flow begins at choosing an inoculation point.
			if(mUser.getChildCount()>=10){
				ConfirmDialog.show(BabyListActivity.this, R.string.can_not_add_baby, null);
			}else{
				Intent intent=new Intent(BabyListActivity.this,ChooseInoculationPointAdrrActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Shows only the progress view while the request runs; success and error both end in
	 * updateList, so after an error whatever mUser already held is shown.
	 */
	private void loadChildren(){
		progress.setVisibility(View.VISIBLE);
		addNewBabyView.setVisibility(View.GONE);
		navBtn.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		ApiRequests.queryChildren(this,new ApiCallback<ChildListResponse>(){

			@Override
			public void onSuccess(ChildListResponse response) {
				mUser.updateAllChildren(response.getData());
				updateList();
			}

			@Override
			public void onError(ApiError error) {
				updateList();
			}
		
		});
	}
	/**
	 * Reads only from mUser, so it can run after a fetch and again in onResume without a network
	 * call.
	 */
	final void updateList(){
		if(mUser.getChildCount()>0){
			adapter.addChild(mUser.getAllChildren());
			navBtn.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			addNewBabyView.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
		}else{
			navBtn.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			addNewBabyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}
	
	
}
