/*
 * Base screen for picking one reason from a list; a subclass supplies the title, an optional
 * warning and the choices, and receives the pick. onCreate binds the views and fills the list
 * through ChooseReasonAdapter, which holds the current selection. Confirm reads that selection,
 * warns when there is none, or else hands the reason and its 1-based position to chooseReason and
 * closes.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.adapter.ChooseReasonAdapter;
import com.evrodor.yeemiao.util.ToastMaster;

public abstract class ChooseReasonActivity extends BaseActivity implements View.OnClickListener {
    //选项卡标题
    @BindView(R.id.choose_title)
    TextView chooseTitle;
    //关闭选择卡
    @BindView(R.id.close_btn)
    View closeBtn;
    //提交选择的原因按钮
    @BindView(R.id.tv_ok)
    View okBtn;
    @BindView(R.id.list_view)
    ListView listView;
    //选择卡的标题，具体哪一项的选择
    protected String titleString;
    /**
     * Toast text for confirming with no choice; when empty, a built-in prompt is shown instead.
     */
    protected String chooseWarning;
    //供选择的内容String数组
    protected String[] contentArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_reason);
        ButterKnife.bind(this);
        // titleString and contentArr are read here, so a subclass must set them before this
        // onCreate runs.
        chooseTitle.setText(titleString);
        listView.setAdapter(new ChooseReasonAdapter(contentArr, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only clears that row's background; the adapter keeps the selection
                // itself.
                view.setBackgroundResource(R.color.transparent);
            }
        });
    }

    @Override
    @OnClick({R.id.close_btn, R.id.tv_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.tv_ok:
                //获取当前被选中的条目
                ChooseReasonAdapter adapter = (ChooseReasonAdapter) listView.getAdapter();
                Integer selectIndex = adapter.getMyChoose();
                // -1 from getMyChoose means no item has been chosen yet.
                if (selectIndex == -1) {
                    if (chooseWarning.length() > 0) {
                        ToastMaster.shortToast(chooseWarning);
                    } else {
                        ToastMaster.shortToast("请选择一个原因");
                    }
                } else {
                    //关闭选择界面，回到数据输入界面
                    chooseReason(contentArr[selectIndex], selectIndex + 1);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择原因的结果
     *
     * @param reason
     */
    protected abstract void chooseReason(String reason, Integer index);

}
