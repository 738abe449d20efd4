/*
 * Lets the user pick one of several related children and returns the choice to the calling
 * fragment. start copies the list into an intent extra, and onCreate reads it back, preselects the
 * first entry and shows every entry in a single-choice list. The adapter keeps selectedChild and
 * the radio buttons in step, and the confirm button returns the chosen child's fchildno under
 * "SelectedChildNo" with RESULT_OK.
 */
package com.evrodor.module.child.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.RadioButton;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class RelateChildCompleteActivity extends BaseActivity {

    private static final String EXTRA_CHILDS = "childs";

    private RecyclerView childList;

    /*取消*/
    private View cancelView;
    /*确定*/
    private View confirmView;

    /**
     * The single selected entry, shared by the adapter and confirmListener; it stays null when the
     * list is empty or missing.
     */
    private RelateBabyResponse.RelatedChild selectedChild = null;

    public static void start(Fragment fragment, List<RelateBabyResponse.RelatedChild> childs, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), RelateChildCompleteActivity.class);
        // Copied into an ArrayList so the list can be put as a Serializable extra.
        intent.putExtra(EXTRA_CHILDS, new ArrayList<>(childs));
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.cw);
        List<RelateBabyResponse.RelatedChild> childs = (List<RelateBabyResponse.RelatedChild>) getIntent().getSerializableExtra(EXTRA_CHILDS);
        // The first entry is preselected, so the user can confirm without tapping a row.
        if (childs != null && childs.size() > 0) {
            selectedChild = childs.get(0);
        }
        childList = (RecyclerView) findViewById(R.id.a8r);
        childList.setLayoutManager(new LinearLayoutManager(this));
        childList.setAdapter(new ChildAdapter(childs));
        cancelView = findViewById(R.id.ir);
        confirmView = findViewById(R.id.akj);
        cancelView.setOnClickListener(cancelListener);
        confirmView.setOnClickListener(confirmListener);

    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes without setResult, so the caller receives RESULT_CANCELED.
            finish();
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Nothing happens when no child is selected, for example with an empty list.
            if (selectedChild == null) return;
            Intent data = new Intent();
            data.putExtra("SelectedChildNo", selectedChild.fchildno);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private class ChildAdapter extends BaseRecyclerAdapter<ChildViewHolder, RelateBabyResponse.RelatedChild> {

        public ChildAdapter(List<RelateBabyResponse.RelatedChild> data) {
            super(data);
        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.pn, parent);
            ChildViewHolder holder = new ChildViewHolder(view);
            view.setTag(holder);
            // Reads the child from the button's tag, which onBindViewHolder sets, and reacts only
            // when a different child is checked; the rebind then unchecks every other row.
            // Unchecking, or re-checking the already selected child during a rebind, is ignored,
            // so rebinding does not loop.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && selectedChild != buttonView.getTag()) {
                        selectedChild = (RelateBabyResponse.RelatedChild) buttonView.getTag();
                        notifyDataSetChanged();
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ChildViewHolder holder, int position) {
            // Only the first row shows its container view.
            if (position == 0) {
                holder.container.setVisibility(View.VISIBLE);
            } else {
                holder.container.setVisibility(View.GONE);
            }
            RelateBabyResponse.RelatedChild child = items.get(position);
            // The tag is set before setChecked, so any listener call during binding sees this
            // row's child.
            holder.checkBox.setTag(child);
            holder.nameView.setText(child.name);
            holder.ageView.setText(child.age);
            // Compares by reference: the row holding the selectedChild object is checked and all
            // others are unchecked.
            if (selectedChild != child) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
            }
        }
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView ageView;
        RadioButton checkBox;
        View container;

        ChildViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ai0);
            nameView = (TextView) itemView.findViewById(R.id.a0s);
            ageView = (TextView) itemView.findViewById(R.id.b0);
            checkBox = (RadioButton) itemView.findViewById(R.id.ih);
        }
    }

    @Override
    protected void initPage() {
        startPage("add_baby");
    }
}
