/*
 * Runs the multi-step add-baby flow inside a single container (R.id.jw), swapping fragments and
 * setting the title, subtitle and back arrow for each step. The input step reports name, region
 * and birth date. queryRegionAndNext then loads the region's info and routes to the docking step
 * when matchStatus is 1, or to the non-docking step otherwise. The docking and relation steps can
 * switch back and forth through listeners, and each switch rebuilds the argument bundle.
 * currentFragment tracks the visible step so the skip button can label its event and reset that
 * step, and the system back key goes to handleExit.
 */
package com.evrodor.module.child.ui.addchild.advise;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.region.RegionInfoLoader;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

/**
 * Activity 添加宝宝页面
 */
@Route(path = "/child/activity/add_advise")
public class AddBabyAdviseActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView subtitleView;

    private View backView;

    /**
     * Set by every show…Step method and read by the skip button to pick the event label and to
     * call reset.
     */
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        // The title view id comes from the com.umeng R class rather than this app's R.
        titleView = (TextView) findViewById(com.umeng.R.id.title);
        subtitleView = (TextView) findViewById(R.id.aea);

        backView = findViewById(R.id.ed);
        backView.setOnClickListener(this);
        findViewById(R.id.adb).setOnClickListener(this);

        // The flow always starts on the input step.
        showInputStep();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow, visible on every later step, returns straight to the input step rather
        // than to the previous one.
        if (id == R.id.ed) {
            showInputStep();
        } else if (id == R.id.adb) {
            // Skip tracks which page it came from before resetting that page: page 1 for the input
            // step, page 2 for any other.
            if (currentFragment instanceof BabyInfoInputFragment) {
                //跳过 (完善信息页面)
                EventBuilder.create("qianzhiguanlian_skip_c").withType((Object) "前置关联流程页面1").send();
            } else {
                EventBuilder.create("qianzhiguanlian_skip_c").withType((Object) "前置关联流程页面2").send();
            }
            resetCurrentFragment();
        }
    }

    /**
     * 第一步   展示宝宝信息完善界面
     */
    public void showInputStep() {
        // The first step has nothing to go back to, so the back arrow is hidden.
        titleView.setText(R.string.an);
        subtitleView.setText(R.string.ak);
        backView.setVisibility(View.GONE);

        BabyInfoInputFragment fragment = getOrAddFragment(R.id.jw, BabyInfoInputFragment.class, new Bundle());
        // The listener is set again each time this step is shown, so the fragment returned by
        // getOrAddFragment always routes into queryRegionAndNext.
        fragment.setFinishListener((childName, regionId, childBirth) -> queryRegionAndNext(childName, regionId, childBirth));
        currentFragment = fragment;
    }

    /**
     * 查询region地区模块信息
     *
     * @param childName  孩子的姓名
     * @param regionId   地区id
     * @param childBirth 孩子的出生日期
     */
    private void queryRegionAndNext(String childName, long regionId, String childBirth) {
        // The region is looked up only after input is finished. On failure the user stays on the
        // input step, and the error is shown as a toast.
        RegionInfoLoader.loadRegionInfo(regionId, new RegionInfoLoader.RegionInfoListener() {
            @Override
            public void onRegionInfo(Long regionId, int matchStatus, int regionType, int nonDockingScanCodeStatus, int scanCodeStatus) {
                Bundle bundle = new Bundle();
                bundle.putString("childName", childName);
                bundle.putLong("regionId", regionId.longValue());
                bundle.putString("childBirth", childBirth);
                // matchStatus 1 leads to the docking step with regionType added. Any other value
                // leads to the non-docking step, which gets scanCodeStatus under
                // "non_docking_scan_code_status". Neither bundle carries a relationId.
                if (matchStatus == 1) {
                    bundle.putInt("regionType", regionType);
                    showDockingStep(bundle);
                } else {
                    bundle.putInt("non_docking_scan_code_status", scanCodeStatus);
                    showNonDockingStep(bundle);
                }
            }

            @Override
            public void onRegionInfoFailed(String errorMsg) {
                ToastUtils.showToast(errorMsg);
            }
        });
    }

    /**
     * 下一步--未匹配时的页面
     */
    private void showNonDockingStep(Bundle bundle) {
        titleView.setText(R.string.aj);
        subtitleView.setText(R.string.ak);
        backView.setVisibility(View.VISIBLE);
        // This step sets no listener; its fragment is reached only from the region lookup.
        currentFragment = getOrAddFragment(R.id.jw, AddBabyAdviseFragment.class, bundle);
    }

    /**
     * 匹配时的下一页
     */
    private void showDockingStep(Bundle bundle) {
        titleView.setText(R.string.am);
        subtitleView.setText(R.string.al);
        backView.setVisibility(View.VISIBLE);

        // The listener moves on to the relation step with the child's details and the chosen
        // relation id.
        AddBabyAdviseBarcodeActivity fragment = getOrAddFragment(R.id.jw, AddBabyAdviseBarcodeActivity.class, bundle);
        fragment.setSwitchPhoneMatchListener((childName, childBirth, regionId, relationId) ->
                goToRelationStep(childName, childBirth, regionId, relationId));
        currentFragment = fragment;
    }

    /**
     * 跳转到关系选择页面
     *
     * @param childName   孩子的姓名
     * @param childBirth  孩子的出生信息
     * @param regionId    region地区id
     * @param relationId  关系id
     */
    private void goToRelationStep(String childName, String childBirth, long regionId, int relationId) {
        // Same keys as the region lookup's bundle plus relationId, so the relation step receives
        // the selected relation.
        Bundle params = new Bundle();
        params.putString("childName", childName);
        params.putLong("regionId", regionId);
        params.putString("childBirth", childBirth);
        params.putInt("relationId", relationId);

        showRelationStep(params);
    }

    /**
     * 展示关系选择界面
     */
    private void showRelationStep(Bundle bundle) {
        titleView.setText(R.string.am);
        subtitleView.setText(R.string.al);
        backView.setVisibility(View.VISIBLE);

        // Its listener leads back to the docking step, so these two steps can alternate any number
        // of times.
        AddBabyAdviseVCodeActivity fragment = getOrAddFragment(R.id.jw, AddBabyAdviseVCodeActivity.class, bundle);
        fragment.setSwitchCodeMatchListener((childName, childBirth, regionId, relationId) -> goToDockingStep(childName, childBirth, regionId, relationId));
        currentFragment = fragment;
    }

    /**
     * 切换回匹配时的页面
     *
     * @param childName   孩子的姓名
     * @param childBirth  孩子的出生日期
     * @param regionId    地区的id
     * @param relationId  亲子关系的id
     */
    private void goToDockingStep(String childName, String childBirth, long regionId, int relationId) {
        // Rebuilds the docking bundle from the relation step's values. Unlike the region lookup's
        // bundle, it has relationId and no regionType.
        Bundle params = new Bundle();
        params.putString("childName", childName);
        params.putLong("regionId", regionId);
        params.putString("childBirth", childBirth);
        params.putInt("relationId", relationId);

        showDockingStep(params);
    }

    private void resetCurrentFragment() {
        // Fragments that do not implement Resettable ignore the skip button.
        if (currentFragment instanceof Resettable) {
            ((Resettable) currentFragment).reset();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling; super.onBackPressed is never called.
        handleExit();
    }

    /**
     * 可重置的页面
     */
    public interface Resettable {
        /**
         * 重置
         */
        void reset();
    }

}
