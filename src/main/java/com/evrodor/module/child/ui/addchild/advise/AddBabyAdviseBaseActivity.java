/*
 * Serves as the base for the add-child fragments: it opens the related-children list and passes a
 * returned child number to the subclass through onChildNoSelected.
 */
package com.evrodor.module.child.ui.addchild.advise;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.child.ui.RelateChildCompleteActivity;

import java.util.List;

public abstract class AddBabyAdviseBaseActivity extends BaseFragment implements AddBabyAdviseActivity.Resettable {

    private static final int REQUEST_SELECT_CHILD = 0x2BE1;

    public void startRelateChildComplete(List<RelateBabyResponse.RelatedChild> list) {
        RelateChildCompleteActivity.start(this, list, REQUEST_SELECT_CHILD);
    }


    protected abstract void onChildNoSelected(String childNo);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with a non-empty child number reaches the subclass; an OK result
        // without one shows an error dialog, and a cancel does nothing.
        if (requestCode == REQUEST_SELECT_CHILD) {
            if (resultCode == Activity.RESULT_OK) {
                String childNo = data.getStringExtra("SelectedChildNo");
                if (childNo != null && childNo.length() > 0) {
                    onChildNoSelected(childNo);
                } else {
                    IconTextDialog.present(getActivity(), "同步失败,无法获取儿童编码", null);
                }
            }
        }
    }

}
