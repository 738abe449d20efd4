/*
 * Lets the user pick one forum subcategory and returns it to the caller. start opens the screen
 * for a result; onCreate sets up the list and calls loadCategories, which fetches categories from
 * ForumManager, gathers the top-level ones with no subcategories into a synthetic "其它" group
 * appended at the end, and passes the list to the adapter. Each row shows a group title and a
 * FlagLayout of its subcategory labels. Picking a label puts the DBSubjectCategory in the
 * "category" extra, sets RESULT_OK and finishes the activity.
 */
package com.evrodor.module.circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.SubjectCategory;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.find.ui.FlagLayout;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/circle/activity/select_category")
public class SelectCategoryActivity extends ActionBarActivity {

    EmptyView emptyView;
    RecyclerView recyclerView;

    CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d4);
        setTitle("选择标签");
        trackEvent("forum_chooselabel_v", null, null);
        recyclerView = (RecyclerView) findViewById(R.id.xn);
        emptyView = (EmptyView) findViewById(R.id.mt);
        // The empty view stays up until a load succeeds; loadCategories shows it again on every
        // call, including retries after an error.
        emptyView.showEmptyLayout();

        adapter = new CategoryAdapter(this);
        recyclerView.setAdapter(adapter);
        loadCategories();
    }

    public void loadCategories() {
        emptyView.showEmptyLayout();
        // The callback changes the categories list it receives, removing entries and appending
        // one, before handing it to the adapter.
        ForumManager.getInstance().loadSubjectCategories(this, new ResultCallback<List<SubjectCategory>>() {
            @Override
            public void onSuccess(int accumulate, List<SubjectCategory> categories, boolean success) {
                boolean haveSub = false;
                if (categories != null) {
                    List<DBSubjectCategory> otherList = new ArrayList<>();
                    // 收集其他 的分类
                    for (int i = 0; i < categories.size(); i++) {
                        SubjectCategory category = categories.get(i);
                        // Both null and empty subCategoryList count as having no subcategories.
                        if (category.subCategoryList == null || category.subCategoryList.size() == 0) {
                            // A top-level category with no subcategories of its own becomes a leaf
                            // under the synthetic "其它" group; its type is -1 and it is neither a
                            // same-age nor a same-city category.
                            otherList.add(new DBSubjectCategory(category.get__id(), category.getId(), category.getCode(),
                                    category.getName(), category.getParentID(), category.getCategoryLevel(), -1,
                                    false, false, category.getSort(), category.getIsFollowCategory()));
                            // Decrementing i after remove re-checks the element that shifted into
                            // slot i; without it that element would be skipped. For [A(2 subs),
                            // B(none), C(none)], B is removed at i=1, i returns to 0 and then 1, C
                            // is removed, and the result after grouping is [A, 其它{B, C}].
                            categories.remove(i);
                            i--;
                        }
                    }
                    // 这里把其他的分类构造为 一个 分类
                    if (otherList.size() > 0) {
                        // The synthetic group uses -1 for its ids and its type and has no parent;
                        // it is added last, so it appears at the bottom of the list.
                        SubjectCategory category = new SubjectCategory();
                        category.set__id(-1L);
                        category.setId(-1L);
                        category.setCode("");
                        category.setName("其它");
                        category.setType(-1);
                        category.setParentID(null);
                        category.subCategoryList = otherList;
                        categories.add(category);
                    }

                    // Becomes true when any group has subcategories. After the grouping above,
                    // that is the case whenever the fetched list was non-empty.
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).subCategoryList != null
                                && categories.get(i).subCategoryList.size() > 0) {
                            haveSub = true;
                            break;
                        }
                    }
                }
                // With no selectable subcategories, or a null list, the "暂无分类" status is shown and
                // the adapter keeps its earlier data.
                if (haveSub) {
                    adapter.setData(categories);
                    emptyView.hide();
                } else {
                    emptyView.setEmptyStatus("暂无分类");
                }
            }

            @Override
            public void onFail(int errorNo, String msg) {
                // The error status gives a retry that calls loadCategories again, which puts the
                // empty layout back before the new request.
                emptyView.showErrorStatus(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCategories();
                    }
                });
            }
        });
    }


    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {

        Activity activity;

        /**
         * Set when a label is picked and used by bindFlags to find the index to highlight; while
         * it is null, no label is highlighted.
         */
        DBSubjectCategory selectedCategory = null;

        List<SubjectCategory> categories = new ArrayList<>();

        CategoryAdapter(Activity activity) {
            this.activity = activity;
        }

        public void setData(List<SubjectCategory> categories) {
            // Copies the entries into the adapter's own list, so later removals from the caller's
            // list do not change the rows already shown.
            this.categories.clear();
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }

        public CategoryHolder createHolder(ViewGroup parent, int resId) {
            CategoryHolder holder = new CategoryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pu, parent, false));
            return holder;
        }

        private SubjectCategory getCategory(int position) {
            return categories.get(position);
        }

        public void bindHolder(final CategoryHolder viewHolder,
                               int position) {
            final SubjectCategory category = this.getCategory(position);
            final List<DBSubjectCategory> subCategories = category.subCategoryList;
            if (subCategories != null && subCategories.size() > 0) {
                viewHolder.titleView.setText(category.getName());
                bindFlags(viewHolder, subCategories);
            } else {
                // A group without subcategories is collapsed to a 0×0, GONE row instead of being
                // removed from the data.
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                viewHolder.itemView.setVisibility(View.GONE);
            }
        }

        public int getItemCount() {
            return categories != null ? categories.size() : 0;
        }

        private void bindFlags(CategoryHolder holder, final List<DBSubjectCategory> subCategories) {
            holder.flagLayout.setFlagAdapter(new FlagLayout.FlagAdapter() {
                @Override
                public int getCount() {
                    return subCategories.size();
                }

                @Override
                public String getLabel(int position) {
                    return subCategories.get(position).getName();
                }

                // Selecting any label ends the screen: its category goes into the result intent
                // under "category" with RESULT_OK, and finish() returns it to the caller.
                @Override
                public void onItemSelected(int position) {
                    // 记录选中的
                    selectedCategory = subCategories.get(position);
                    Analytics.trackEventWithValue("forum_label_c", selectedCategory.getId());
                    Intent intent = new Intent();
                    intent.putExtra("category", selectedCategory);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // Stays -1 when nothing is selected or the selected category is not in this row; that
            // value is passed to setSelectedIndex as is.
            int selectedIndex = -1;
            for (int i = 0; i < subCategories.size(); i++) {
                // Ids are compared with equals, so two categories with the same id value match
                // even when they are different objects.
                if (selectedCategory != null && subCategories.get(i).getId().equals(selectedCategory.getId())) {
                    selectedIndex = i;
                    break;
                }
            }
            holder.flagLayout.setSelectedIndex(selectedIndex);
        }

        @NonNull
        @Override
        public CategoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return this.createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryHolder categoryHolder, int i) {
            this.bindHolder(categoryHolder, i);
        }

    }

    /**
     * Keeps the row's title view and its FlagLayout for bindHolder and bindFlags.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {

        View itemView;

        TextView titleView;

        FlagLayout flagLayout;

        public CategoryHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(com.umeng.R.id.title);
            flagLayout = (FlagLayout) itemView.findViewById(R.id.pa);
        }
    }


    /**
     * The caller receives the picked DBSubjectCategory in onActivityResult under "category" with
     * RESULT_OK, and only when a label was selected.
     */
    public static void start(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectCategoryActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

}
