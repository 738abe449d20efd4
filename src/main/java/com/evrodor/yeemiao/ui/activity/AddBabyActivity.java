/*
 * Base screen for adding a baby, plus static launchers that pick the next screen from the region's
 * settings. Each launcher calls the region info API first. It opens the code-matching screen with
 * the region's source type when matching applies, or the manual entry screen otherwise.
 * showLeftCityText puts the selected region's name, or its city for a district, in the bar's left
 * text.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;

import com.evrodor.yeemiao.manager.PlaceManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.RegionInfoResponse;
import com.evrodor.module.base.model.db.DBArea;

public class AddBabyActivity extends ActionBarActivity {
	
	@Override
	protected void addToStack() {
		// Registers under the shared key "add_baby" instead of the default stack entry.
		addToStack("add_baby");
	}
	
	protected void showLeftCityText(long regionId) {
		// -1 means no region is selected, and the left text is left unchanged.
		if(regionId != -1L ){
			DBArea area = PlaceManager.getDefault().getAreaById(regionId);
			// A grade 3 area is replaced by its parent. For example, a grade 3 area whose parentId
			// is 10 shows area 10's name.
			if(area != null && area.getGrade() == 3){
				//区级地区改为显示所属的市
				area = PlaceManager.getDefault().getAreaById(area.getParentId());
				mActionBarHost.setLeftText(area.getName());
			}
			if(area != null){
				mActionBarHost.setLeftText(area.getName());
			}
		}
	}
	
	public static void launchMatchOrMaunal(final Activity context,final long regionId){
		API.regionInfo(context, regionId, new ResponseListener<RegionInfoResponse>() {
			@Override
            public void onSuccess(RegionInfoResponse response){
                RegionInfoResponse.Result result=response.getData();
               // Matching is used only when the region reports isOpen == 1. A null result or any
               // other value falls back to manual entry.
               if(result!=null&&result.isOpen==1){
            	   AddCodeMatchBabyActivity.launch(context,regionId, result.srcType);
               }else{
            	   AddMaunalBabyActivity.launch(context,regionId);
               }
            }
		});
	}
	
	public static void launchMatch(final Activity context,final long childId,final long regionId){
		// With no birthday or child number, the match starts from the existing child id alone.
		launchMatch(context, childId, null, null, regionId);
	}
	
	public static void launchMatch(final Activity context,final String birthDay,final String fchildno,final long regionId){
		// -1 as the child id means there is no existing child, so birthday and child number drive
		// the match.
		launchMatch(context,-1, birthDay, fchildno, regionId);
	}
	
	public static void launchMatch(final Activity context,final long childId,final String birthDay,final String fchildno,final long regionId){
		API.regionInfo(context, regionId, new ResponseListener<RegionInfoResponse>() {
			@Override
            public void onSuccess(RegionInfoResponse response){
                RegionInfoResponse.Result result=response.getData();
               // A null result falls back to manual entry, as in launchMatchOrMaunal, unless an
               // existing child is being matched (manual entry would add it a second time).
               if(result==null){
            	   if(childId==-1){
            		   AddMaunalBabyActivity.launch(context,regionId);
            	   }
            	   return;
               }
               // Unlike launchMatchOrMaunal, isOpen is not checked here. The region's source type
               // is passed on with the match inputs.
               AddCodeMatchBabyActivity.launch(context,childId,birthDay,fchildno,regionId,result.srcType);
            }
		});
	}
}
