/*
 * Shows a child's vaccination record screen by placing one of three fragments in a single
 * container, chosen from the account's data for that child. The id comes from the launching
 * intent, or from the current child when the intent has none. A child that cannot be found gets a
 * tip whose button starts adding a child, and a successful add runs the selection again. A
 * synchronized child gets a tip that opens the vaccine table and closes this screen. Any other
 * child gets the record fragment.
 */
package com.evrodor.module.vaccine.ui;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/vaccine/activity/vaccine_record_modify")
public class ModifyVaccineRecordActivity extends ActionBarActivity {

    private static final int ADD_CHILD_REQUEST_CODE = 0x3938;
    private Long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di);

        // -1 marks a missing extra; the boxed Long is unboxed to compare with -1, so an intent
        // without childId falls back to the current child.
        Long id=getIntent().getLongExtra("childId",-1);
        if(id==-1){
            id= AccountManager.getInstance().getUser().getCurrentChildId();
        }

        showRecordContent(id);
    }

    private void showRecordContent(Long childId) {
        this.childId = childId;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // No child for this id: the tip's button opens the add-child screen under
        // ADD_CHILD_REQUEST_CODE, and onActivityResult handles the answer.
        if (child == null) {
            setTitle(R.string.az);
            Bundle args = new Bundle();
            args.putString("tip_message_text", "添加宝宝后\n才可使用接种证功能");
            args.putString("button_text", "添加宝宝");
            args.putInt("image_res_id", R.drawable.rp);
            EmptyTipFragment fragment = getOrAddFragment(R.id.jg, EmptyTipFragment.class, args);
            fragment.setListener(new EmptyTipFragment.OnTipButtonClickListener() {
                @Override
                public void onButtonClick() {
                    ChildRouter.openAddForResult(ModifyVaccineRecordActivity.this, ADD_CHILD_REQUEST_CODE);
                }
            });
        } else {
            // A synchronized child gets a tip instead of the record fragment, and its button opens
            // the vaccine table for this child.
            if (child.isSynchronized()) {
                setTitle(R.string.az);
                Bundle args = new Bundle();
                args.putString("tip_message_text", "对接宝宝，无法添加接种记录");
                args.putString("button_text", "查看接种本");
                args.putInt("image_res_id", R.drawable.rm);

                EmptyTipFragment fragment = getOrAddFragment(R.id.jg, EmptyTipFragment.class, args);
                fragment.setListener(new EmptyTipFragment.OnTipButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        VaccineRouter.openVaccineTableType1(ModifyVaccineRecordActivity.this,childId, false);

                        // Finishing after the table opens means going back from the table does not
                        // return to this tip.
                        finish();
                    }
                });
            } else {
                setTitle(R.string.su);
                Bundle args = new Bundle();
                // Passes the id on under the same childId key this activity reads from its intent.
                args.putLong("childId",childId);
                getOrAddFragment(R.id.jg, VaccineRecordFragment.class, args);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add re-renders, using the current child id rather than any data in the
        // result intent.
        if (requestCode == ADD_CHILD_REQUEST_CODE && resultCode == RESULT_OK) {
            showRecordContent(AccountManager.getInstance().getUser().getCurrentChildId());
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through handleExit instead of the default activity behavior.
        handleExit();
    }
}
