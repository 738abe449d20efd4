/*
 * Shows the babies matched by a relate request as a single-choice list and, on confirm, opens
 * FamilyRelationActivity to link the chosen baby with the current child. launch puts the list and
 * the current child id into the intent, and onCreate reads them back, preselects the first baby
 * and builds the adapter. selectedChild is the shared state: the row radio buttons write it,
 * getView reads it to decide which button is checked, and the OK listener reads it to pick the
 * baby to link.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.RadioButton;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.RelateBabyResponse;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.yeemiao.widget.list.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RelateChildCompleteActivity extends BaseActivity {
    /**
     * Intent extra keys used by both launch and onCreate.
     */
    private static final String CURRENT_CHILD="current_child";
    private static final String CHILDS="childs";
    private View calBtn;
    private View okBtn;
    private ListView listView;
    private long currentChildId;
    /**
     * The chosen row's child; it is compared with == against row tags, so it must be an element of
     * the list the adapter holds.
     */
    private RelateBabyResponse.RelateChild selectedChild=null;
    public static void launch(Context context, long currentChild, List<RelateBabyResponse.RelateChild> data){
        Intent intent=new Intent(context,RelateChildCompleteActivity.class);
        intent.putExtra(CURRENT_CHILD,currentChild);
        // Copies the list into an ArrayList so it can travel as a Serializable extra whatever List
        // type the caller passed.
        intent.putExtra(CHILDS,new ArrayList<>(data));
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relate_child_complete);
        List<RelateBabyResponse.RelateChild> data= (List<RelateBabyResponse.RelateChild>) this.getIntent().getSerializableExtra(CHILDS);
        // -1 when the extra is absent.
        currentChildId=this.getIntent().getLongExtra(CURRENT_CHILD,-1);
        // Preselects the first baby so OK works without a tap; with an empty or absent list
        // selectedChild stays null and OK does nothing.
        if(data!=null&&data.size()>0){
            selectedChild=data.get(0);
        }
        listView=(ListView)this.findViewById(R.id.list);
        listView.setAdapter(new RelateChildAdatapter(this,data));
        calBtn=this.findViewById(R.id.close_btn);
        okBtn=this.findViewById(R.id.tv_ok);
        calBtn.setOnClickListener(onCancel);
        okBtn.setOnClickListener(onOk);
    }
    private View.OnClickListener onCancel=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener onOk=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(selectedChild!=null){
                // a non-zero status means the baby was transferred out by the clinic
                if(selectedChild.status!= 0){
                    SimpleChooseDialog.show(RelateChildCompleteActivity.this, "当前宝宝被门诊迁出，请与门诊联系处理", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FamilyRelationActivity.launchByMatchBaby(RelateChildCompleteActivity.this,currentChildId,selectedChild.childId);
                        }
                    });
                }else{
                    FamilyRelationActivity.launchByMatchBaby(RelateChildCompleteActivity.this,currentChildId,selectedChild.childId);
                }
            }
        }
    };
    @Override
    protected void addToStack() {
        // Registers this screen under the "add_baby" key in the inherited stack hook.
        addToStack("add_baby");
    }
    private class RelateChildAdatapter extends ListAdapter<RelateBabyResponse.RelateChild> {
        public RelateChildAdatapter(Activity context, List<RelateBabyResponse.RelateChild> dataSource) {
            super(context, dataSource);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflaterView(R.layout.item_relate_baby);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                // Attached only when a row view is first inflated; recycled views keep it and read
                // the current row's child from the button tag.
                holder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //当前未被选中&点击的是已选中的，那么iscked为false
                        /**
                         * 还有一种就是点击未选中的选项
                         * 1、选项是已选中的，那么不做任何处理
                         * 2、选项未选中，那么切换选中项
                         */
                        boolean needSet=false;
                        // Keeps radio behaviour: checking a row selects it, and unchecking the
                        // already selected row re-asserts it, so the refresh below shows it
                        // checked again instead of leaving nothing selected; unchecking any other
                        // row changes nothing.
                        if(isChecked){
                            needSet=true;
                            // 原先选中项和新选中项不同，那么切换选中对象
                        }else if(selectedChild==buttonView.getTag()){
                            needSet=true;
                        }
                        if(needSet) {
                            selectedChild = (RelateBabyResponse.RelateChild) buttonView.getTag();
                            RelateChildAdatapter.this.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first row shows the topline view.
            if (position == 0) {
                holder.topline.setVisibility(View.VISIBLE);
            } else {
                holder.topline.setVisibility(View.GONE);
            }
            RelateBabyResponse.RelateChild child = dataSource.get(position);
            // The tag must be set before setChecked below, so any listener call it triggers sees
            // this row's child rather than the child of the view's previous row.
            holder.rb.setTag(child);
            holder.name.setText(child.name);
            holder.age.setText(child.age);
            // Compared by reference, so only the row holding selectedChild is checked and each
            // recycled view is reset.
            if (selectedChild != child) {
                holder.rb.setChecked(false);
            } else {
                holder.rb.setChecked(true);
            }
            return convertView;
        }


    }
    public static class ViewHolder {
        @BindView(R.id.topline)
        View topline;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.age)
        TextView age;
        @BindView(R.id.ck)
        RadioButton rb;

        ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
}
