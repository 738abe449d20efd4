/*
 * Lets the user choose which child a customer-service chat is about, or an extra "其他" entry, and
 * then opens that chat through ChatUtil. The child ids arrive in the "childIds" extra set by
 * start; the first id is preselected and -1 is appended as the no-child entry. The activity's
 * selectedChildId is the single selection state, and both row clicks and radio button changes
 * write to it. ChildAdapter tracks which RadioButton is currently checked so it can clear it.
 * Confirming passes the chosen id to ChatUtil.openChildChat.
 */
package com.evrodor.module.more.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rey.material.widget.RadioButton;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.more.utils.ChatUtil;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class SelectChildToChatActivity extends BaseActivity implements View.OnClickListener {

    protected View closeButton;
    protected View okButton;
    protected RecyclerView recyclerView;
    /**
     * -1 stands for the "其他" entry, and ChatUtil also treats -1 as opening the chat without a
     * child.
     */
    private long selectedChildId = -1L;
    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.activity_select_child_to_chat);
        closeButton = findViewById(R.id.close_btn);
        okButton = findViewById(R.id.tv_ok);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        titleView = (TextView) findViewById(R.id.choose_title);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        List<Long> list = (List<Long>) getIntent().getSerializableExtra("childIds");
        // With no ids there is nothing to choose, so the screen closes at once.
        if (list == null || list.size() == 0) {
            finish();
        } else {
            selectedChildId = list.get(0);
            list.add(-1L);
            recyclerView.setAdapter(new ChildAdapter(list));
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            finish();
        } else if (id == R.id.tv_ok) {
            // The true flag makes ChatUtil finish this screen once the chat is started. That
            // happens after the URL request succeeds or fails, or at once for -1.
            ChatUtil.openChildChat(this, selectedChildId, true);
        }
    }

    /**
     * The list is an ArrayList so it can travel as a Serializable extra; a missing or empty list
     * makes the new screen finish right away.
     */
    public static void start(Activity activity, ArrayList<Long> list) {
        Intent intent = new Intent(activity, SelectChildToChatActivity.class);
        intent.putExtra("childIds", list);
        activity.startActivity(intent);
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView ageView;
        RadioButton checkBox;


        ChildViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            ageView = (TextView) itemView.findViewById(R.id.age);
            checkBox = (RadioButton) itemView.findViewById(R.id.ck);

        }
    }


    private class ChildAdapter extends BaseRecyclerAdapter {

        /**
         * The RadioButton currently shown as checked, kept so that selecting another row can
         * uncheck it. It follows whichever recycled view last became checked.
         */
        private RadioButton selectedCheckBox;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChild((ChildViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChildHolder(parent, viewType);
        }

        public ChildAdapter(List<Long> list) {
            super(list);
        }

        public ChildViewHolder createChildHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.item_select_child_chat, parent);
            final ChildViewHolder holder = new ChildViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id comes from the button's tag, set in bindChild. Comparing it with
                    // selectedChildId unboxes it, so a tap on the already selected row does
                    // nothing.
                    Long tag = (Long) holder.checkBox.getTag();
                    if (selectedChildId != tag) {
                        if (selectedCheckBox != null) {
                            selectedCheckBox.setChecked(false);
                        }
                        // selectedCheckBox is switched before setChecked(true), so the change
                        // listener below, fired by that call, sees this button as the current one.
                        selectedCheckBox = holder.checkBox;
                        selectedCheckBox.setChecked(true);
                        selectedChildId = tag;
                    }

                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check changes the selection; unchecks come from clearing the previous
                    // button.
                    if (isChecked) {
                        Long tag = (Long) buttonView.getTag();
                        if (selectedCheckBox != null) {
                            selectedCheckBox.setChecked(false);
                        }
                        selectedCheckBox = (RadioButton) buttonView;
                        selectedCheckBox.setChecked(true);
                        selectedChildId = tag;
                    }
                }
            });
            return holder;
        }

        public void bindChild(ChildViewHolder holder, int position) {
            // Items are Long ids, with -1 for the extra entry.
            Long item = (Long) items.get(position);
            if (Long.valueOf(-1L).equals(item)) {
                holder.nameView.setText("其他");
                holder.ageView.setText("");
            } else {
                // Real ids are looked up among the logged-in user's children. The row shows the
                // display name, then gender in parentheses, then age.
                Child child = AccountManager.getInstance().getUser().getChild(item);
                holder.nameView.setText(child.getDisplayName());
                String genderStr = child.getGenderStr();
                String age = child.getAge();
                holder.ageView.setText("(" + genderStr + ") " + age);
            }
            // The tag is set before setChecked so that the change listener, if setChecked fires
            // it, reads this row's id and not the id the recycled view held before.
            holder.checkBox.setTag(item);
            // Checked state is recomputed from selectedChildId on every bind, so recycled views
            // never keep a stale check.
            if (selectedChildId == item) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
    }
}
