/*
 * Sends the archive form fields collected by the parent input screen to the add-archive API. If
 * the server flags the child as already submitted, a dialog offers to open the existing record.
 * Otherwise the same fields are saved locally under the returned record id, the archive info
 * screen opens, and this screen finishes. On error, the default handling runs and then the loading
 * dialog is dismissed.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;

import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AddArchiveResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArchive;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;

public class AddArchiveActivity extends InputArchiveActivity{

	@Override
	protected void submit(String babyName, String birthday, String nation,
			String fatherName, String mothername, String tel, Long regionId,
			String address, int gender) {
		API.addArchive(this, babyName, birthday, nation, fatherName, mothername, tel, address, gender, regionId, new ResponseListener<AddArchiveResponse>() {
			@Override
			public void onSuccess(final AddArchiveResponse response) {
				final AddArchiveResponse.Result result = response.getData();
				// A repeat flag of 1 means this child was submitted before. Nothing is written
				// locally in that case.
				if(result.repeatFlag == 1){
					//提示已提交过建档信息
					SimpleChooseDialog.show(AddArchiveActivity.this, 
							"您已提交过该儿童的建档信息", 
							"去查看", "取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// recordId here points at the record the server already holds
									// for this child.
									ArchiveInfoActivity.launch(AddArchiveActivity.this,result.recordId);
									AddArchiveActivity.this.finish();;
								}
							});
				}
				else {
					ToastMaster.shortToast("添加成功");
					//更新本地数据库
					DBArchive archive = new DBArchive();
					archive.setRecordId(result.recordId);
					archive.setName(babyName);
					archive.setBirthday(birthday);
					archive.setNation(nation);
					archive.setFatherName(fatherName);
					archive.setMotherName(mothername);
					archive.setTelephone(tel);
					archive.setAddress(address);
					archive.setGender(gender);
					archive.setRegionId(regionId);
					// insertOrReplace overwrites any existing row with the same key, so a repeated
					// save does not add a duplicate.
					DBFactory.sharedSessions().getDBArchiveDao().insertOrReplace(archive);
					//跳转
					ArchiveInfoActivity.launch(AddArchiveActivity.this,result.recordId);
					AddArchiveActivity.this.finish();
				}
			}
			@Override
			public void onError(HError error) {
				// The loading dialog is dismissed only here. On success the activity finishes
				// instead.
				super.onError(error);
				dismissLoadingDialog();
			}
		});
	}
	
}
