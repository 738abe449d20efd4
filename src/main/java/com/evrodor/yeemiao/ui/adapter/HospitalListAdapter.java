/*
 * Feeds a list view with rows of four kinds: hospital rows, history rows, a history title and a
 * history divider, each chosen by the type in a HospitalItem. getView creates a row through
 * createView only when no recycled view is offered. It stores the item under the logitem tag key,
 * and bindValues then fills the view holder kept as the view's plain tag. Both hospital row kinds
 * open the hospital's detail screen for the stored child, while the set button hands its hospital
 * to the registered click listener. Paging follows the flag from the latest fillLazyData call, and
 * the child's hospital and sync state decide how the set button looks.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.activity.HospitalDetailActivity;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.Hospital;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;
import com.evrodor.yeemiao.widget.list.LazyloadListAdapter;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import java.io.Serializable;
import java.util.List;

public class HospitalListAdapter extends LazyloadListAdapter<HospitalListAdapter.HospitalItem> {

    /**
     * Title and divider items are built with the one-argument constructor and carry no hospital,
     * so only TYPE_NORMAL and TYPE_HISTORY items may have their hospital read.
     */
    public static class HospitalItem implements Serializable {
        public final static int TYPE_NORMAL = 0;
        public final static int TYPE_HISTORY = 1;
        public final static int TYPE_HISTORY_TITLE = 2;
        public final static int TYPE_HISTORY_DIVIDER = 3;

        private int type;
        private Hospital hospital;

        public HospitalItem(int type) {
            this.type = type;
        }

        public HospitalItem(int type, Hospital hospital) {
            this.type = type;
            this.hospital = hospital;
        }
    }

    /**
     * ButterKnife.bind fills these fields from the row view by resource id, using the matching
     * view binder; the item_vaccinated_hospital layout must contain all four ids.
     */
    public static class HospitalViewHolder {
        @BindView(R.id.hospital_name)
        TextView nameView;
        @BindView(R.id.address)
        TextView addrView;
        @BindView(R.id.set_btn)
        RoundRectTextView setBtn;
        @BindView(R.id.date)
        TextView dateView;

        public HospitalViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class HistoryViewHolder {

        @BindView(R.id.hospital_name)
        TextView nameView;
        @BindView(R.id.set_btn)
        RoundRectTextView setBtn;

        public HistoryViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Shared by every set button; it reads the Hospital that bindValues stored as the button's
     * tag, so the click always reports the row's current hospital even after recycling. With no
     * listener registered, the click does nothing.
     */
    private View.OnClickListener onSet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Hospital item = (Hospital) v.getTag();
            if (listener != null) {
                listener.onHospitalClicked(item);
            }
        }
    };

    private OnVaccinatedHospitalClickListener listener;
    private boolean hasMorePage;
    private Child child;

    public HospitalListAdapter(Activity context, Child child, LazyLoadListView lazyListView,
                               EmptyView emptyView, boolean autoLoad) {
        super(context, lazyListView, emptyView);
        this.child = child;
    }

    public void setOnVaccinatedHospitalClickListener(OnVaccinatedHospitalClickListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is stored before delegating, so it is already current whenever hasMorePage is asked
     * during or after the fill.
     */
    public void fillLazyData(List<HospitalItem> list, boolean hasMorePage) {
        this.hasMorePage = hasMorePage;
        super.fillLazyData(list);
    }

    /**
     * Ignores the list and answers with the flag from the most recent fillLazyData call; before
     * any call it is false.
     */
    @Override
    protected boolean hasMorePage(List<HospitalItem> list) {
        return this.hasMorePage;
    }

    @Override
    protected int getEmptyHintText() {
        return R.string.search_hospital_empty;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list view only offers a convertView of the same view type, so a recycled view
        // already carries the holder and click listener that createView set for this item's type.
        HospitalItem item = dataSource.get(position);
        if (convertView == null) {
            convertView = createView(item.type);
        }
        // The item is kept under a keyed tag because the plain tag already holds the view holder;
        // the row click listeners read it back at click time.
        convertView.setTag(R.id.logitem, item);
        bindValues(item, item.type, convertView);
        return convertView;
    }

    private void bindValues(HospitalItem item, int viewType, View convertView) {
        if (item != null) {
            // The child's own hospital marks the row whose set button shows the "my address"
            // state; when it is non-null, its id must be non-null for the equals check below.
            Hospital encardedHospital = child.getHospital();
            switch (viewType) {
                case HospitalItem.TYPE_NORMAL: {
                    HospitalViewHolder holder = (HospitalViewHolder) convertView.getTag();
                    // On a recycled row, the address is hidden and its text cleared so a previous
                    // hospital's address does not linger.
                    if (item.hospital.getAddress() != null) {
                        holder.addrView.setVisibility(View.VISIBLE);
                        holder.addrView.setText(context.getString(R.string.hospital_address, item.hospital.getAddress()));
                    } else {
                        holder.addrView.setVisibility(View.GONE);
                        holder.addrView.setText("");
                    }

                    //设置了的
                    if (encardedHospital != null && encardedHospital.getId().equals(item.hospital.getId())) {
                        holder.setBtn.setVisibility(View.VISIBLE);
                        holder.setBtn.setText(R.string.my_vaccinated_address);
                        // setCompoundDrawables draws with the drawable's own bounds, so the bounds
                        // are set to its intrinsic size first; without this it would not appear at
                        // its natural size.
                        Drawable leftDrawable = context.getResources().getDrawable(R.drawable.ic_user_avatar);
                        if (leftDrawable != null) {
                            leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                        }
                        holder.setBtn.setCompoundDrawables(leftDrawable, null, null, null);
                        holder.setBtn.setRectColor(context.getResources().getColor(R.color.green_a5d329));
                        // The button of the child's current hospital gets no click listener, so
                        // tapping it does not report that hospital again.
                        holder.setBtn.setOnClickListener(null);
                    } else {
                        holder.setBtn.setText(R.string.set_vaccinated_address);
                        holder.setBtn.setCompoundDrawables(null, null, null, null);
                        holder.setBtn.setRectColor(context.getResources().getColor(R.color.text_blue));
                        // The tag is what onSet reads on click, so it is refreshed on every bind.
                        holder.setBtn.setTag(item.hospital);

                        // For example, a hospital that is not the child's own, with the child
                        // synchronized, shows no set button and gets no listener. Otherwise the
                        // button is wired to onSet.
                        if (child.isSynchronized()) {
                            holder.setBtn.setVisibility(View.GONE);
                            holder.setBtn.setOnClickListener(null);
                        } else {
                            holder.setBtn.setOnClickListener(onSet);
                        }
                    }
                    holder.nameView.setText(item.hospital.getName());
                    String date = item.hospital.getVaccinatedDateString();
                    // TextUtils.isEmpty treats null and "" alike, so both hide the date line.
                    if (!TextUtils.isEmpty(date)) {
                        holder.dateView.setVisibility(View.VISIBLE);
                        holder.dateView.setText(context.getString(R.string.hospital_service_time, date));
                    } else {
                        holder.dateView.setVisibility(View.GONE);
                        holder.dateView.setText("");
                    }
                    break;
                }
                // History rows repeat the button logic of hospital rows but have no address or
                // date views to fill.
                case HospitalItem.TYPE_HISTORY: {
                    HistoryViewHolder historyViewHolder = (HistoryViewHolder) convertView.getTag();
                    historyViewHolder.nameView.setText(item.hospital.getName());
                    if (encardedHospital != null && encardedHospital.getId().equals(item.hospital.getId())) {
                        historyViewHolder.setBtn.setVisibility(View.VISIBLE);
                        historyViewHolder.setBtn.setText(R.string.my_vaccinated_address);
                        Drawable leftDrawable = context.getResources().getDrawable(R.drawable.ic_user_avatar);
                        if (leftDrawable != null) {
                            leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                        }
                        historyViewHolder.setBtn.setCompoundDrawables(leftDrawable, null, null, null);
                        historyViewHolder.setBtn.setRectColor(context.getResources().getColor(R.color.green_a5d329));
                        historyViewHolder.setBtn.setOnClickListener(null);
                    } else {
                        historyViewHolder.setBtn.setText(R.string.set_vaccinated_address);
                        historyViewHolder.setBtn.setCompoundDrawables(null, null, null, null);
                        historyViewHolder.setBtn.setRectColor(context.getResources().getColor(R.color.text_blue));
                        historyViewHolder.setBtn.setTag(item.hospital);

                        if (child.isSynchronized()) {
                            historyViewHolder.setBtn.setVisibility(View.GONE);
                            historyViewHolder.setBtn.setOnClickListener(null);
                        } else {
                            historyViewHolder.setBtn.setOnClickListener(onSet);
                        }

                    }
                    break;
                }
            }
        }
    }

    /**
     * Title and divider rows only inflate their layout; they get no holder and no click listener,
     * and bindValues leaves them untouched.
     */
    private View createView(int viewType) {
        View convertView = null;
        switch (viewType) {
            case HospitalItem.TYPE_NORMAL: {
                convertView = inflate(R.layout.item_vaccinated_hospital);
                HospitalViewHolder hospitalViewHolder = new HospitalViewHolder(convertView);
                convertView.setTag(hospitalViewHolder);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The item is read from the tag at click time rather than captured here,
                        // so a recycled row opens whichever hospital it currently shows.
                        HospitalItem item = (HospitalItem) v.getTag(R.id.logitem);
                        HospitalDetailActivity.launch(context, child.getId(), item.hospital, false);
                    }
                });
                break;
            }

            case HospitalItem.TYPE_HISTORY: {
                convertView = inflate(R.layout.history_hospital_item);
                HistoryViewHolder historyViewHolder = new HistoryViewHolder(convertView);
                convertView.setTag(historyViewHolder);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HospitalItem item = (HospitalItem) v.getTag(R.id.logitem);
                        HospitalDetailActivity.launch(context, child.getId(), item.hospital, false);
                    }
                });
                break;
            }

            // Title and divider layouts are static, so nothing is bound to them later.
            case HospitalItem.TYPE_HISTORY_TITLE:
                convertView = inflate(R.layout.hospital_set_history_title);
                break;

            case HospitalItem.TYPE_HISTORY_DIVIDER:
                convertView = inflate(R.layout.hospital_set_history_divider);
                break;

        }

        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        HospitalItem viewItem = (HospitalItem) getItem(position);
        return viewItem.type;
    }

    /**
     * The list view expects getItemViewType to return values from 0 to this count minus one; the
     * four TYPE constants are 0 to 3, so a new type needs this raised.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only hospital and history rows are enabled; title, divider and null items are not.
        return getItem(position)!=null && (((HospitalItem) getItem(position)).type == HospitalItem.TYPE_NORMAL || ((HospitalItem) getItem(position)).type == HospitalItem.TYPE_HISTORY);
    }

    /**
     * Receives the hospital whose set button was tapped.
     */
    public interface OnVaccinatedHospitalClickListener {

        public void onHospitalClicked(Hospital hospital);
    }
}
