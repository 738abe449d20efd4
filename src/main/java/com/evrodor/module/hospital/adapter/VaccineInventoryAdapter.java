/*
 * Shows vaccine inventory rows grouped under sticky class headers. Each RangeKey item's start
 * value doubles as its view type: 3 for a fixed row from layout kd, 4 for an inventory row whose
 * tag holds a VaccineInventory. The vaccines SparseArray maps the position where each class begins
 * to its ClassVaccine. getHeaderId and bindHeaderViewHolder both find the largest key not above a
 * position, so a row's header id is the start of its class and the header shows that class's name.
 * Tapping an inventory row logs an analytics event and opens vaccine detail for childId.
 */
package com.evrodor.module.hospital.adapter;

import com.evrodor.module.base.ui.BaseActivity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.ClassVaccine;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.module.hospital.tips.TipUtils;
import com.evrodor.yeemiao.R;

/**
 * Desc: 按疫苗分类分组显示的库存列表
 */
public class VaccineInventoryAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, RangeKey> implements StickyHeaderAdapter {

    private long childId;
    private Context context;

    private SparseArray<ClassVaccine> vaccines;

    /**
     * context must be a BaseActivity, because the inventory click handler casts it to reach
     * getTitleHelper.
     */
    public VaccineInventoryAdapter(Context context, long childId, SparseArray<ClassVaccine> vaccines) {
        super(null);
        this.childId = childId;
        this.vaccines = vaccines;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
        return createHeaderViewHolder(parent, headerId);
    }

    @Override
    public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeaderViewHolder((ClassVaccineViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's start field is returned as the view type; onCreateViewHolder builds holders
        // for 3 and 4.
        RangeKey item = getItem(position);
        return item.start;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 3:
                viewHolder = new ItemViewHolder(inflate(R.layout.kd, parent));
                break;
            case 4:
                VaccineInventoryViewHolder holder = new VaccineInventoryViewHolder(inflate(R.layout.nd, parent));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent("yimiaokucun_yimiao_c");
                        // Reads the tag set in onBindViewHolder at click time; a row without a tag
                        // opens nothing.
                        VaccineInventory vaccineInventory = (VaccineInventory) v.getTag();
                        if (vaccineInventory != null) {
                            VaccineRouter.openVaccineDetail(v.getContext(), childId, vaccineInventory.getVccId(), vaccineInventory.getVccName(), ((BaseActivity) context).getTitleHelper());
                        }
                    }
                });
                viewHolder = holder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        RangeKey item = getItem(position);
        // Only inventory rows are bound; type 3 rows keep their inflated layout as it is.
        if (viewHolder instanceof VaccineInventoryViewHolder) {
            VaccineInventory vaccineInventory = (VaccineInventory) item.tag;
            VaccineInventoryViewHolder holder = (VaccineInventoryViewHolder) viewHolder;
            TipUtils.showHospitalText(context, holder.nameText, vaccineInventory.getVccId(), vaccineInventory.getVccName(), vaccineInventory.getSpecification(), vaccineInventory.getFeeType(), false, "");
            // A null or empty manufacturer name hides the whole manufacturer line.
            if (TextUtils.isEmpty(vaccineInventory.getManufacturerName())) {
                holder.manufacturerLayout.setVisibility(View.GONE);
            } else {
                holder.manufacturerLayout.setVisibility(View.VISIBLE);
                holder.manufacturerText.setText(vaccineInventory.getManufacturerName());
            }
            TipUtils.setCountColors(holder.stockText, holder.nameText, vaccineInventory.getStock(), vaccineInventory.getStatus(), true);

            holder.itemView.setTag(vaccineInventory);
        }

    }

    @Override
    public long getHeaderId(int position) {
        // SparseArray keeps its keys in ascending order, so scanning down finds the largest key
        // not above position. With keys 0, 4 and 9, position 6 gives 4 and position 9 gives 9; a
        // position below every key gives -1.
        for (int i = vaccines.size() - 1; i >= 0; i--) {
            int key = vaccines.keyAt(i);
            if (position >= key) {
                return key;
            }
        }
        return -1L;
    }

    public ClassVaccineViewHolder createHeaderViewHolder(ViewGroup parent, long headerId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ne, parent, false);
        return new ClassVaccineViewHolder(view);
    }

    public void bindHeaderViewHolder(ClassVaccineViewHolder viewholder, int position) {
        // Same search as getHeaderId; the first key not above position picks the class, and a null
        // ClassVaccine leaves the title unchanged.
        for (int i = vaccines.size() - 1; i >= 0; i--) {
            int key = vaccines.keyAt(i);
            if (position < key) {
                continue;
            }
            ClassVaccine classVaccine = vaccines.valueAt(i);
            if (classVaccine != null) {
                viewholder.titleText.setText(classVaccine.clsName);
            }
            break;
        }
    }
}
