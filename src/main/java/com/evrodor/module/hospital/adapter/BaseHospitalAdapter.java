/*
 * Holds the shared state and list layout for the hospital lists. Rows from the hospitals list come
 * first, then the paged rows kept by SimpleListAdapter. Subclasses set childId and hospitalId
 * through bindChild and bind the rows themselves. setHospitals drops the entry whose id equals
 * hospitalId, so the id should be set before the list for that removal to use it. Sticky headers
 * split the list into header 0 for the hospitals block and header 1 for the rest, each inflated
 * from its own fixed layout with nothing bound.
 */
package com.evrodor.module.hospital.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.evrodor.common.widget.list.SimpleListAdapter;
import com.evrodor.module.base.model.location.LocationManager.LocationInfo;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.yeemiao.R;

import java.util.Iterator;
import java.util.List;

public abstract class BaseHospitalAdapter extends SimpleListAdapter<RecyclerView.ViewHolder, Hospital> implements StickyHeaderAdapter {

    /**
     * Set only by setPagedHospitals; hasMoreData ignores its argument and returns this flag, so
     * paging follows the size of the last first page.
     */
    boolean hasMore;

    public void setLocation(LocationInfo location) {
        this.location = location;
        notifyDataSetChanged();
    }

    public interface OnHospitalClickListener {
        void onHospitalClick(Hospital hospital);
    }

    OnHospitalClickListener listener;
    LocationInfo location;

    public void setListener(OnHospitalClickListener listener) {
        this.listener = listener;
    }

    List<Hospital> hospitals;

    public void setHospitals(List<Hospital> hospitals) {
        this.hospitals = hospitals;
        if (this.hospitals != null && !this.hospitals.isEmpty()) {
            // Removes, in place from the caller's list, the first hospital whose id equals
            // hospitalId; with the default -1 nothing matches unless a hospital carries id -1.
            Iterator<Hospital> iterator = this.hospitals.iterator();
            while (iterator.hasNext()) {
                Hospital next = iterator.next();
                if (next.getId() != null && next.getId().equals(hospitalId)) {
                    iterator.remove();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setPagedHospitals(List<Hospital> hospitals) {
        // A full page means more may follow: if pageSize were 20, a page of 20 sets hasMore, while
        // a page of 19 or a null list clears it.
        hasMore = hospitals != null && hospitals.size() >= pageSize;
        applyFirstPage(hospitals);
    }

    @Override
    protected boolean hasMoreData(List<Hospital> newItems) {
        return hasMore;
    }

    /**
     * -1 stands for none; the setters below turn null into -1, and subclasses' bindChild writes
     * both fields directly.
     */
    Long childId = -1L;
    Long hospitalId = -1L;

    public void setChildId(Long childId) {
        if (childId == null) {
            this.childId = -1L;
        } else {
            this.childId = childId;
        }
        notifyDataSetChanged();
    }

    public void setHospitalId(Long hospitalId) {
        if (hospitalId == null) {
            this.hospitalId = -1L;
        } else {
            this.hospitalId = hospitalId;
        }
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        int hsCount = hospitals != null ? hospitals.size() : 0;
        if (position < hsCount) {
            return 0L;
        }
        return 1L;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long viewType) {
        if (viewType == 0L) {
            return new ItemViewHolder(inflate(R.layout.ml, parent));
        } else {
            return new ItemViewHolder(inflate(R.layout.kc, parent));
        }
    }

    @Override
    public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {

        int hsCount = hospitals != null ? hospitals.size() : 0;
        // Type 0 for rows inside the hospitals block and 1 for the paged rows after it; with a
        // null or empty hospitals list every row is type 1.
        return hsCount > 0 && position < hsCount ? 0 : 1;
    }

    /**
     * Used by subclasses on status buttons; it reads the Hospital from the view's plain tag, not
     * the keyed R.id.kl tag that whole rows carry.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Hospital hospital = (Hospital) v.getTag();
            if (listener != null) {
                listener.onHospitalClick(hospital);
            }
        }
    };

    @Override
    public int getItemCount() {
        int hsCount = hospitals != null ? hospitals.size() : 0;
        return super.getItemCount() + hsCount;
    }

    public abstract void bindChild(Child child);

    @Override
    protected String getEmptyText() {
        return "未查询到相关接种单位";
    }
}
