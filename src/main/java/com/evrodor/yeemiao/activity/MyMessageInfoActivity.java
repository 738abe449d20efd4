/*
 * Lists reply messages of the types in REPLY_MSG_TYPE with pull-to-refresh, and marks unread ones
 * as read on the server after each successful load. The lazy and pull paths make the same unpaged
 * request. An empty or missing list puts the adapter in its empty state with a message. After a
 * list is shown, markAllMessageRead filters it and sends the remaining ids in one request.
 */
package com.evrodor.yeemiao.activity;

import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.MessageListAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.api.response.ReplyMessageResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.vo.ReplyMessage;
import com.evrodor.yeemiao.widget.list.LazyLoadPager;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import java.util.Iterator;
import java.util.List;

public class MyMessageInfoActivity extends ActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptr_lazy_listview_layout);
		setTitle(R.string.message);
		mListView=(PtrLazyListView) findViewById(R.id.ptr_lazy_list);
		adapter=new MessageListAdapter(this, mListView);
		// The request takes no page arguments, so a very large page size lets one response fill
		// the list; page and pageSize go unused.
		adapter.setPageSize(9999);
		adapter.setOnPtrLazyLoadPagerListener(new LazyLoadPager.LazyLoadCallback() {
			@Override
			public void onLazy(final int page, int pageSize) {
				ApiRequests.getReplyMessages(MyMessageInfoActivity.this, REPLY_MSG_TYPE, new ApiCallback<ReplyMessageResponse>() {
					@Override
					public void onSuccess(ReplyMessageResponse response) {
						ReplyMessageResponse result=response.getData();
						if(result!=null&&result.messageList!=null&&result.messageList.size()>0){
							adapter.fillLazyData(result.messageList);
							markAllMessageRead(result.messageList);
						}else{
							adapter.setEmptyStatus(R.string.message_is_empty);
						}
					}
					@Override
					public void onError(ApiError error) {
						super.onError(error);
						adapter.onLazyDataError();
					}
				});
			}
			
			@Override
			public void onPull(final int page, int pageSize) {
				ApiRequests.getReplyMessages(MyMessageInfoActivity.this, REPLY_MSG_TYPE, new ApiCallback<ReplyMessageResponse>() {
					@Override
					public void onSuccess(ReplyMessageResponse response) {
						ReplyMessageResponse result=response.getData();
						if(result!=null&&result.messageList!=null&&result.messageList.size()>0){
							adapter.fillPullData(result.messageList);
							markAllMessageRead(result.messageList);
						}else{
							adapter.setEmptyStatus(R.string.message_is_empty);
						}
					}
					@Override
					public void onError(ApiError error) {
						super.onError(error);
						adapter.onPullDataError();
					}
				});
			}
		});
		adapter.resetAndLoad();
	}
	/**
	 * Message types requested from the server; the same array serves both load paths.
	 */
	public static final int[] REPLY_MSG_TYPE=new int[]{
		0x3003,
		0x3004,
		0x3005,
		0x4002,
		0x4003,
		0x2003,
		0x2004
	};
	
	final void markAllMessageRead(List<ReplyMessage> messages){
		if(messages==null||messages.size()==0){
			return;
		}
		
		// keep only unread messages outside the types 0x3003-0x3005
		Iterator<ReplyMessage> ls=messages.iterator();
		while(ls.hasNext()){
			ReplyMessage m=ls.next();
			// Removal goes through the iterator so the list can shrink safely during the loop;
			// read messages are dropped along with the three listed types.
			if(m.read||m.messageType==12292||m.messageType==12293||m.messageType==12291){
				ls.remove();
			}
		}
		
		if(messages.size()>0){
			// Collects the remaining ids in list order; for example, three unread messages give a
			// three-element array for one request.
			long[] ids=new long[messages.size()];
			for(int i=0;i<messages.size();i++){
				ids[i]=messages.get(i).messageId;
			}
			// No context or callback is given, so the outcome of marking is not handled here.
			ApiRequests.markMessagesRead(null, ids,null);
		}
	}
	
	private PtrLazyListView mListView;
	MessageListAdapter adapter;
}
