/*
 * Form for a feeding record built from one or more food types picked in a grid, plus an optional
 * total, a remark and a note for the "other" type. When editing, initView restores the time and
 * stores the saved food list in originalRecipes before loadRecipes fetches the food types. The
 * fetched list becomes the grid items, with the saved types pre-checked. RecipeAdapter keeps each
 * item's checked state in its FeedRecipe, so save and hasUnsavedChanges read selections straight
 * from the adapter items. save serializes the checked items to JSON and passes them, with the time
 * key, to the base class's saveRecord.
 */
package com.evrodor.module.grow.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.CheckBox;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.module.base.model.vo.FeedRecipe;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.yeemiao.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecipeFeedingFragment extends GrowRecordSaveFragment implements View.OnClickListener {

    private TextView dateView;
    private EditText totalEdit;
    private EditText remarkEdit;
    private EditText otherEdit;
    private RecipeAdapter recipeAdapter;
    /**
     * Food types stored in the record being edited. It is null for a new record or when the saved
     * list was empty.
     */
    private List<FeedRecipe> originalRecipes;
    /**
     * Type code whose item reveals the extra note field and whose note is saved as that item's
     * remark.
     */
    final int otherTypeCode = 4050;
    private Date date;
    private String dateKey;

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        dateView = (TextView) this.rootView.findViewById(R.id.oj);
        dateView.setOnClickListener(this);
        TextView typeView = (TextView) this.rootView.findViewById(R.id.a8h);

        totalEdit = (EditText) this.rootView.findViewById(R.id.ai1);
        remarkEdit = (EditText) this.rootView.findViewById(R.id.a99);
        otherEdit = (EditText) this.rootView.findViewById(R.id.a2w);

        RecyclerView recipeList = (RecyclerView) this.rootView.findViewById(R.id.a8q);
        // The grid has three columns. The check listener hears only about the other type and shows
        // or hides the note field and its companion view to match.
        recipeList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recipeAdapter = new RecipeAdapter();
        recipeAdapter.setCheckListener(new RecipeCheckListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checked) {
                    otherEdit.setVisibility(View.VISIBLE);
                    RecipeFeedingFragment.this.rootView.findViewById(R.id.a2x).setVisibility(View.VISIBLE);
                } else {
                    otherEdit.setVisibility(View.GONE);
                    RecipeFeedingFragment.this.rootView.findViewById(R.id.a2x).setVisibility(View.GONE);
                }
            }
        });
        recipeList.setAdapter(recipeAdapter);

        // Unlike the milk form, this form parses the saved beginTime with seconds.
        if (record != null) { //编辑
            GrowStatisticRecord.RecipeFeeding saved = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.RecipeFeeding.class);
            date = DateUtils2.parseDate(saved.beginTime, "yyyy-MM-dd HH:mm:ss");
            this.rootView.findViewById(R.id.a8j).setVisibility(View.VISIBLE);
            typeView.setText(!TextUtils.isEmpty(recordType.getTypeDesc()) ? recordType.getTypeDesc() : "");
            totalEdit.setText(String.valueOf(saved.total));
            if (!TextUtils.isEmpty(saved.remark)) {
                remarkEdit.setText(saved.remark);
            }
            // The saved food list is JSON of FeedRecipe entries. It is stored before loadRecipes
            // runs because the load callback reads it to pre-check items.
            if (!TextUtils.isEmpty(saved.assistedFood)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<FeedRecipe>>() {
                }.getType();
                List<FeedRecipe> list = gson.fromJson(saved.assistedFood, type);
                originalRecipes = list;
            }

        } else {
            date = new Date();
        }
        onTimePicked(dateView, date);
        // Called last so that originalRecipes is already set when results arrive.
        loadRecipes();

    }

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        // After 50 ms the form is reset: current time, every item unchecked in place and redrawn,
        // and all text fields cleared.
        runOnAppDelayed(new Runnable() {
            @Override
            public void run() {
                date = new Date();
                onTimePicked(dateView, date);
                if (recipeAdapter != null && recipeAdapter.getItems() != null) {
                    List<FeedRecipe> feedRecipes = recipeAdapter.getItems();
                    for (FeedRecipe f : feedRecipes) {
                        f.isCheck = false;
                    }
                    recipeAdapter.notifyDataSetChanged();
                }
                otherEdit.setText("");
                totalEdit.setText("");
                remarkEdit.setText("");
            }
        }, 50);
    }

    private void loadRecipes() {
        // Each child category of the loaded category becomes a fresh FeedRecipe. A failed load
        // leaves the grid unchanged.
        GrowService.getInstance().loadToolCategory(4004, new ResultCallback<GrowToolCategory>() {
            @Override
            public void onSuccess(int pkgId, GrowToolCategory data, boolean hasCache) {
                if (data != null && data.childTypeList != null) {
                    List<FeedRecipe> recipes = new ArrayList<>();
                    for (DBGrowToolCategory category : data.childTypeList) {
                        FeedRecipe recipe = new FeedRecipe();
                        // An item is checked when any saved entry has its type code. A non-empty
                        // saved remark is copied onto the item and also written into the note
                        // field, which is then shown.
                        if (originalRecipes != null && !originalRecipes.isEmpty()) {
                            for (FeedRecipe feedRecipe : originalRecipes) {
                                if (feedRecipe.typeCode == category.getTypeCode()) {
                                    recipe.isCheck = true;
                                    if (!TextUtils.isEmpty(feedRecipe.remark)) {
                                        recipe.remark = feedRecipe.remark;
                                        otherEdit.setText(recipe.remark);
                                        otherEdit.setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.a2x).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        recipe.typeCode = category.getTypeCode();
                        recipe.typeDesc = category.getTypeDesc();
                        recipe.imgUrl = category.getImgUrl();
                        recipes.add(recipe);
                    }
                    // The new FeedRecipe objects carry only the restored checks, not any checks
                    // made on earlier items.
                    recipeAdapter.setItems(recipes);
                }
            }

            @Override
            public void onFail(int pkgId, String msg) {

            }
        }, true);
    }

    @Override
    protected void onTimePicked(TextView textView, Date date) {
        if (textView.getId() == R.id.oj) {
            // The minute key is what save stores and what the unsaved-change check compares. Only
            // the display uses the formatted text.
            dateKey = DateUtils2.formatTimestampToMinute(date.getTime());
            textView.setText(DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.oj) {
            showTimePicker(dateView);
        }
    }

    @Override
    public void save() {
        super.save();
        // Only checked items are saved. The other type takes its remark from the note field at
        // save time, and this writes into the adapter's own item.
        List<FeedRecipe> list = new ArrayList<>();
        if (recipeAdapter != null && recipeAdapter.getItems() != null) {
            List<FeedRecipe> feedRecipes = recipeAdapter.getItems();
            for (FeedRecipe f : feedRecipes) {
                if (f.isCheck) {
                    if (f.typeCode == otherTypeCode) {
                        f.remark = otherEdit.getText().toString();
                    }
                    list.add(f);
                }
            }
        }
        // At least one type must be checked. The total may be left empty and is then saved as
        // null.
        if (list.isEmpty()) {
            ToastUtils.showToast("请选择喂食类型");
            return;
        }
        Long total = null;
        if (!TextUtils.isEmpty(totalEdit.getText().toString())) {
            total = Long.valueOf(Long.parseLong(totalEdit.getText().toString()));
        }
        String assistedFood = GsonUtils.toJson2(list);
        saveRecord(recordType.getTypeCode(), dateKey, total, assistedFood, remarkEdit.getText().toString(), null, childId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gx;
    }

    @Override
    public boolean hasUnsavedChanges() {
        String remark = remarkEdit.getText().toString();
        String total = totalEdit.getText().toString();
        if (record != null) {
            GrowStatisticRecord.BottleMilk saved = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.BottleMilk.class);
            // Editing: time and remark are compared as in the milk form. An empty total counts as
            // a change only when the saved total is 0.
            if (dateKey == null || !dateKey.equals(saved.beginTime)) {
                return true;
            }
            if (!TextUtils.isEmpty(total)) {
                if (Long.parseLong(total) != saved.total) {
                    return true;
                }
            } else if (saved.total == 0) {
                return true;
            }
            if (!TextUtils.isEmpty(remark)) {
                if (!remark.equals(saved.remark)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(saved.remark)) {
                return true;
            }
            // The food comparison runs only when a saved list exists. It first compares the number
            // of checked items with the saved count, then requires each checked type to appear
            // among the saved entries.
            if (recipeAdapter != null && recipeAdapter.getItems() != null && originalRecipes != null) {
                List<FeedRecipe> list = new ArrayList<>();
                List<FeedRecipe> feedRecipes = recipeAdapter.getItems();
                for (FeedRecipe f : feedRecipes) {
                    if (f.isCheck) {
                        list.add(f);
                    }
                }
                if (list.size() != originalRecipes.size()) {
                    return true;
                } else {
                    for (FeedRecipe current : list) {
                        // the first original entry of the same type decides; the "other" type also compares its note
                        boolean isNew = true;
                        for (FeedRecipe c : originalRecipes) {
                            if (current.typeCode == c.typeCode) {
                                if (current.typeCode == otherTypeCode) {
                                    String note = otherEdit.getText().toString();
                                    // An empty note matches only an empty saved remark. For
                                    // example, a saved remark "x" with a note "y" marks the other
                                    // type as new, so the record counts as changed.
                                    if (!TextUtils.isEmpty(note) ? note.equals(c.remark) : TextUtils.isEmpty(c.remark)) {
                                        isNew = false;
                                    }
                                } else {
                                    isNew = false;
                                }
                                break;
                            }
                        }
                        if (isNew) {
                            return true;
                        }
                    }
                }
            }
        } else {
            // New record: a changed minute, any total or remark text, or any checked item counts
            // as unsaved.
            if (dateKey == null || !dateKey.equals(DateUtils2.formatTimestampToMinute(date.getTime()))) {
                return true;
            }
            if (TextUtils.isEmpty(total) && TextUtils.isEmpty(remark)) {
                if (recipeAdapter != null && recipeAdapter.getItems() != null) {
                    List<FeedRecipe> list = recipeAdapter.getItems();
                    for (FeedRecipe bean : list) {
                        if (bean.isCheck) {
                            return true;
                        }
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The class is non-static so item clicks can compare against the fragment's otherTypeCode. It
     * starts with no items until loadRecipes sets them.
     */
    public class RecipeAdapter extends BaseRecyclerAdapter<RecipeViewHolder, FeedRecipe> {

        RecipeAdapter() {
            super(null);
        }

        RecipeCheckListener checkListener;

        void setCheckListener(RecipeCheckListener listener) {
            this.checkListener = listener;
        }

        @Override
        public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflate(R.layout.ko, parent);
            RecipeViewHolder holder = new RecipeViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecipeViewHolder holder, int position) {
            final FeedRecipe toolCategory = getItem(position);
            holder.descView.setText(toolCategory.typeDesc);
            holder.imageView.loadUrl(toolCategory.imgUrl, -1);

            // The checkbox only mirrors isCheck. It is made unclickable so the whole item handles
            // taps.
            holder.checkBox.setChecked(toolCategory.isCheck);
            holder.checkBox.setClickable(false);
            // The item view carries its FeedRecipe as a tag, so the click handler toggles the
            // model of whichever item this recycled view shows now.
            holder.itemView.setTag(toolCategory);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedRecipe recipe = (FeedRecipe) v.getTag();
                    recipe.isCheck = !recipe.isCheck;
                    holder.checkBox.setChecked(recipe.isCheck);
                    // Only the other type notifies the listener, passing its new checked state.
                    if (recipe.typeCode == otherTypeCode && checkListener != null) {
                        checkListener.onCheckedChanged(recipe.isCheck);
                    }
                }
            });
        }

    }

    interface RecipeCheckListener {
        void onCheckedChanged(boolean isChecked);
    }

    /**
     * Holds the checkbox, label and image of one grid cell, looked up once for each inflated view.
     */
    public static class RecipeViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView descView;
        RemoteImageView imageView;


        RecipeViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.hk);
            descView = (TextView) itemView.findViewById(com.umeng.R.id.text);
            imageView = (RemoteImageView) itemView.findViewById(com.umeng.R.id.icon);
        }
    }


}
