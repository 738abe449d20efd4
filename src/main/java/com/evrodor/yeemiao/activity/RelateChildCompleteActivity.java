/*
 * Lists the children passed in by launch as a single-choice list and keeps the chosen one in
 * selectedChild. onCreate reads the list from the intent, preselects its first entry and hands the
 * list to RelateChildAdatapter. In each adapter row a radio button changes selectedChild and
 * redraws the list. The close button finishes the screen.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.RelateBabyResponse;
import com.evrodor.yeemiao.widget.materialdesign.view.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RelateChildCompleteActivity extends BaseActivity {


    private ListView listView;
    private View calBtn;
    private View okBtn;

    /**
     * Intent extra key shared by launch and onCreate.
     */
    private static final String CHILDS = "childs";

    /**
     * The adapter compares this by reference, so it marks a row only when it is one of the objects
     * in the adapter's own list.
     */
    RelateBabyResponse.RelateChild selectedChild  =null;



    public static void launch(Context context, List<RelateBabyResponse.RelateChild> data) {
        Intent intent = new Intent(context, RelateChildCompleteActivity.class);
        // Copying into an ArrayList lets the list travel as a Serializable extra; its elements
        // must be serializable too.
        intent.putExtra(CHILDS, new ArrayList<>(data));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relate_child_complete);

        List<RelateBabyResponse.RelateChild> childs = (List<RelateBabyResponse.RelateChild>) getIntent().getSerializableExtra(CHILDS);

        // With an empty list the selection stays null and no row starts checked.
        if(childs.size()>0){
            selectedChild = childs.get(0);
        }

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new RelateChildAdatapter(childs));

        calBtn = findViewById(R.id.close_btn);
        okBtn = findViewById(R.id.tv_ok);

        calBtn.setOnClickListener(onCancel);
        okBtn.setOnClickListener(onOk);


    }


    @Override
    protected void addToStack() {
        // Overrides the stack registration so that this screen is pushed under the "add_baby" key.
        mActivityStack.push(this, "add_baby");
    }



    class RelateChildAdatapter  extends BaseAdapter{
        List<RelateBabyResponse.RelateChild> childs = null;


       public RelateChildAdatapter( List<RelateBabyResponse.RelateChild> childs) {
            this.childs  = childs;
        }

        @Override
        public int getCount() {
            return childs ==null?0:childs.size();
        }

        @Override
        public Object getItem(int i) {
            return childs ==null?null: childs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: child views and the radio listener are set up only when a view is
            // first inflated, then reused through the ViewHolder tag.
            ViewHolder holder = null;
            if(view==null){
                holder = new ViewHolder();
                view =inflaterView(R.layout.item_relate_baby);
                holder.topline = view.findViewById(R.id.topline);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.age = (TextView) view.findViewById(R.id.age);
                holder.rb =(RadioButton) view.findViewById(R.id.ck);
                view.setTag(holder);

                holder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Each radio button's tag is the child bound in getView. Checking a row
                        // other than the selected one makes that row's child the selection.
                        // Unchecking any row is ignored, so one
                        // child stays chosen. The redraw then unchecks every other row.
                        if(b && !(selectedChild==compoundButton.getTag())){
                            selectedChild = (RelateBabyResponse.RelateChild) compoundButton.getTag();
                            notifyDataSetChanged();
                       }
                    }
                });
            }else{
                holder = (ViewHolder) view.getTag();
            }

            // The else branch is needed because a recycled view that once showed row 0 would
            // otherwise keep its top line.
            if(i==0)holder.topline.setVisibility(View.VISIBLE);
            else holder.topline.setVisibility(View.GONE);

            RelateBabyResponse.RelateChild child  = childs.get(i);

            // The tag is set before setChecked, so if setChecked fires the listener it reads this
            // row's child. For the selected row the tag equals selectedChild, and unchecking is
            // ignored, so binding never triggers another redraw.
            holder.rb.setTag(child);
            holder.name.setText(child.name);
            holder.age.setText(child.age);
            // A row is checked only when its child is the same object as selectedChild, so at most
            // one row is checked after a redraw.
            if(selectedChild!=child){
                holder.rb.setChecked(false);
            }else {
                holder.rb.setChecked(true);
            }
            return view;
        }
    }

    /**
     * Holds a row's views so that getView can skip findViewById on recycled rows.
     */
    public class ViewHolder{
        TextView name;
        TextView age;
        RadioButton rb;
        View topline;
    }

    private View.OnClickListener onCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    private View.OnClickListener onOk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
}
