/*
 * Lists the child records passed in by start and lets the user choose one with radio buttons,
 * returning the chosen position. start copies the list into an ArrayList extra, and onCreate reads
 * it back. The adapter and the click listeners share selectedIndex: a checked radio updates it and
 * refreshes the list, and OK returns it under SelectedChild with RESULT_OK. Cancel finishes with
 * no result set.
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
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 当用户输入的宝宝信息找到多个档案时，进入该页面进行选择
 */
public class ChooseMaternityArchiveActivity extends PlayerControllerActivity {
    private static final String EXTRA_CHILDS = "childs";

    /**
     * A position in the passed list, not a child id. It starts at 0, so the first row is checked
     * if the user taps nothing.
     */
    private int selectedIndex = 0;

    public static void start(Fragment fragment, List<DBChild> data, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ChooseMaternityArchiveActivity.class);
        // Copied into an ArrayList so the list can travel as a Serializable extra; data must not
        // be null, since the ArrayList constructor throws on null.
        intent.putExtra(EXTRA_CHILDS, new ArrayList<>(data));
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw);

        // Unchecked cast of the extra written by start.
        List<DBChild> data = (List<DBChild>) getIntent().getSerializableExtra(EXTRA_CHILDS);

        if (data != null && data.size() > 0) {
            selectedIndex = 0;
        }

        RecyclerView childList = (RecyclerView) findViewById(R.id.a8r);
        childList.setLayoutManager(new LinearLayoutManager(this));
        childList.setAdapter(new ChooseMaternityArchiveActivity.ChildListAdapter(data));

        View cancelView = findViewById(R.id.ir);
        TextView okView = (TextView) findViewById(R.id.akj);
        okView.setText(R.string.l_);

        TextView infoView = (TextView) findViewById(com.umeng.R.id.info);
        infoView.setText("根据输入信息找到了以下两个宝宝，请选择要添加的宝宝");

        cancelView.setOnClickListener(cancelListener);
        okView.setOnClickListener(confirmListener);
        AnalyticsTracker.onEvent("e0369");
    }

    @Override
    protected void initPage() {
        startPage("add_baby");
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            finish();
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Returns the row position as an int extra, not the child record.
            intent.putExtra("SelectedChild", selectedIndex);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private class ChildListAdapter extends BaseRecyclerAdapter<ChooseMaternityArchiveActivity.ChildViewHolder, DBChild> {

        ChildListAdapter(List<DBChild> data) {
            super(data);
        }

        @Override
        public ChooseMaternityArchiveActivity.ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View hurdlerView = inflate(R.layout.po, parent);
            ChooseMaternityArchiveActivity.ChildViewHolder hurdlerHolder = new ChooseMaternityArchiveActivity.ChildViewHolder(hurdlerView);
            hurdlerHolder.selectRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The tag holds the row's position, set in onBindViewHolder. When that row
                        // is already selected nothing happens, so the setChecked(true) made during
                        // binding does not loop back into another refresh.
                        if (selectedIndex != (Integer) buttonView.getTag()) {
                            selectedIndex = (Integer) buttonView.getTag();
                            // Refreshing the whole list rebinds every row, which unchecks the
                            // previously selected one.
                            ChildListAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            });
            return hurdlerHolder;
        }

        @Override
        public void onBindViewHolder(ChooseMaternityArchiveActivity.ChildViewHolder hurdlerHolder, int position) {
            // Only the first row shows the divider.
            if (position == 0) {
                hurdlerHolder.divider.setVisibility(View.VISIBLE);
            } else {
                hurdlerHolder.divider.setVisibility(View.GONE);
            }

            DBChild child = getItem(position);
            // Set before setChecked below, so the listener reads this row's position and not one
            // left over from a recycled holder.
            hurdlerHolder.selectRadio.setTag(position);
            hurdlerHolder.nameView.setText(child.getName());
            // Gender 1 shows as male; any other value shows as female.
            String gender = child.getGender() == 1 ? "男" : "女";
            String birthday = DateUtils2.convertDateFormat(child.getBirthday(), "yyyy-MM-dd", "yyyy.MM.dd");
            hurdlerHolder.birthdayView.setText(String.format("%1$s %2$s", gender, birthday));

            // Every bind sets the checked state explicitly, so a recycled holder never keeps
            // another row's check.
            if(selectedIndex != position){
                hurdlerHolder.selectRadio.setChecked(false);
            }else{
                hurdlerHolder.selectRadio.setChecked(true);
            }
        }
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {
        View divider;
        TextView nameView;
        TextView birthdayView;
        RadioButton selectRadio;

        ChildViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.ai0);
            nameView = (TextView) itemView.findViewById(R.id.a0s);
            birthdayView = (TextView) itemView.findViewById(R.id.b0);
            selectRadio = (RadioButton) itemView.findViewById(R.id.ih);
        }
    }
}
