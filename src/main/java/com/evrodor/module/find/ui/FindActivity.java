/*
 * Hosts a ParentingFragment under this activity's title and is reached through the router path
 * declared on the class.
 */
package com.evrodor.module.find.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.parenting.ParentingFragment;
import com.evrodor.yeemiao.R;

@Route(path = "/find/fragment/find")
public class FindActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.b8);
        this.setTitle(R.string.hf);

        //开始传的锚点
        String anchorKey= getIntent().getStringExtra("anchor");

        // The fragment gets the title helper as its stats path and the launching intent's anchor
        // extra, which is null if the extra is absent.
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", getTitleHelper());
        bundle.putString("anchor",anchorKey);


        addFragment(R.id.p6, new ParentingFragment(), "find", bundle,false);
    }
}
