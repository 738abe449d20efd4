/*
 * Turns a list of vaccines into list rows: recommended vaccines first, then one divider, then the
 * others, each shown with its payment mark, name, dose number and an optional replacement note.
 * setVaccines rebuilds the wrapped rows, and getView creates a view for each row type once,
 * holding its subviews in a View[] tag, and fills it in bindSubView. Tapping a vaccine row opens
 * the vaccine detail screen for the child given at construction.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.vaccine.ui.VaccineDetailActivity;
import com.evrodor.yeemiao.util.VaccineUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.widget.PaymentMark;
import com.evrodor.yeemiao.widget.list.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VaccineListAdapter extends ListAdapter<VaccineListAdapter.WrapperData> {

    /**
     * Row types double as Android view types, so they must stay in the range 0 to VIEW_COUNT - 1.
     */
    public static final int DIVIDER = 0;
    public static final int DATE = 1;
    public static final int VACCINE = 2;
    public static final int VIEW_COUNT = 3;
    private Resources mResources;
    private Child mChild;

    public VaccineListAdapter(Activity context, Child child) {
        super(context);
        mChild = child;
        mResources = context.getResources();
    }

    /**
     * A null list just empties the adapter; either way the list is refreshed.
     */
    public void setVaccines(List<DBVaccine> vaccs) {
        dataSource.clear();
        if (vaccs != null) {
            dataSource.addAll(warpperData(vaccs));
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts the caller's list in place with VaccineUtils' comparator, then splits it while keeping
     * that order in each part. For example, 3 recommended and 2 other vaccines give 6 rows with
     * the divider at index 3. oriIndex is the position in the sorted list, and -1 for the divider.
     */
    protected List<WrapperData> warpperData(List<DBVaccine> vaccs) {

        List<WrapperData> wapperDatas = new ArrayList<>();
        List<WrapperData> recommendList = new ArrayList<>();
        List<WrapperData> chooseList = new ArrayList<>();

        Collections.sort(vaccs, VaccineUtils.getComparator());

        for (int i = 0; i < vaccs.size(); i++) {
            DBVaccine vacc = vaccs.get(i);
            if (VaccineUtils.isRecommend(vacc)) {
                recommendList.add(new WrapperData(i, VACCINE, vacc));
            } else {
                chooseList.add(new WrapperData(i, VACCINE, vacc));
            }
        }

        wapperDatas.addAll(recommendList);
        // The divider is only added when there is at least one non-recommended vaccine.
        if (chooseList.size() > 0) {
            wapperDatas.add(new WrapperData(-1, DIVIDER, null));
        }
        wapperDatas.addAll(chooseList);
        return wapperDatas;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    /**
     * getView relies on this: the list hands back only a recycled view of the same type, so the
     * View[] tag matches the row's type.
     */
    @Override
    public int getItemViewType(int position) {
        return dataSource.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WrapperData wd = dataSource.get(position);

        if (convertView == null) {
            convertView = newView(wd);
        }

        bindSubView(wd, convertView);
        return convertView;
    }

    /**
     * Builds the layout for a row type once; divider rows get no tag, which bindSubView tolerates
     * because it has no divider case.
     */
    private View newView(WrapperData wd) {
        View[] holder;
        View v = null;

        switch (wd.type) {
            case DIVIDER:
                v = mInflater.inflate(R.layout.item_inoculation_divider_view,null);
                break;
            case DATE:
                v = mInflater.inflate(R.layout.item_inoculation_date_view, null);
                holder = new View[2];
                holder[0] = v.findViewById(R.id.inoc_date);
                holder[0] = v.findViewById(R.id.inoc_day);
                v.setTag(holder);
                break;
            case VACCINE:
                v = mInflater.inflate(R.layout.item_inoculation_simple_view, null);
                holder = new View[4];
                holder[0] = v.findViewById(R.id.inoc_type);
                holder[1] = v.findViewById(R.id.inoc_name);
                holder[2] = v.findViewById(R.id.inoc_number);
                holder[3] = v.findViewById(R.id.inoc_desc);
                v.setTag(holder);

                // The click handler reads the vaccine from the logitem tag at click time, so a
                // recycled row opens the vaccine bound to it last; mChild must be non-null by
                // then.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DBVaccine vacc = (DBVaccine) v.getTag(R.id.logitem);

                        VaccineDetailActivity.startFromVaccine(VaccineListAdapter.this.context, mChild.getId(), vacc);
                    }
                });
                break;
        }

        return v;
    }

    public void bindSubView(WrapperData wd, View convertView) {

        View[] holder = (View[]) convertView.getTag();

        switch (wd.type) {
            case DATE:
                String dateStr = (String) wd.data;
                ((TextView) holder[0]).setText(dateStr);
                break;
            case VACCINE:
                DBVaccine logItem = (DBVaccine) wd.data;
                ((PaymentMark) holder[0]).setPayment(logItem);
                ((TextView) holder[1]).setTextColor(mResources.getColor(R.color.gray_595959));

                // A blank or all-space note hides the note view, which a recycled row may have
                // shown before.
                if (logItem.getReplaceDesc() != null && !"".equals(logItem.getReplaceDesc().trim())) {
                    ((TextView) holder[3]).setVisibility(View.VISIBLE);
                    ((TextView) holder[3]).setText(logItem.getReplaceDesc());
                    ((TextView) holder[3]).setTextAppearance(context, R.style.VaccGraySmall);
                } else {
                    ((TextView) holder[3]).setVisibility(View.GONE);
                }

                String yname = logItem.getVccName();
                // Names starting with "ACYW" get three size spans: characters 0 to 3 and 7 to
                // length - 2 at w30, and 4 to 6 at w20. A name of seven characters or fewer gives
                // an invalid span range, and the catch then shows the plain name.
                if (yname != null && yname.startsWith("ACYW")) {
                    try {
                        Spannable WordtoSpan = new SpannableString(yname);
                        WordtoSpan.setSpan(new AbsoluteSizeSpan(mResources.getDimensionPixelSize(R.dimen.w30)), 0, 4,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        WordtoSpan.setSpan(new AbsoluteSizeSpan(mResources.getDimensionPixelSize(R.dimen.w20)), 4, 7,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        WordtoSpan.setSpan(new AbsoluteSizeSpan(mResources.getDimensionPixelSize(R.dimen.w30)), 7,
                                yname.length() - 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ((TextView) holder[1]).setText(WordtoSpan);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((TextView) holder[1]).setText(yname);
                    }
                } else {
                    ((TextView) holder[1]).setText(yname);
                }
                // The name's maximum width and its text color are set again on each bind, so
                // values left on a recycled view are overwritten.
                int nameLabelMaxWidth = mResources.getDimensionPixelSize(R.dimen.w320);
                ((TextView) holder[1]).setMaxWidth(nameLabelMaxWidth);
                ((TextView) holder[2]).setText(mResources.getString(R.string.dith_unit, logItem.getIdx(), logItem.getIdxNum()));
                // Stores the vaccine under its own key so the View[] holder tag is kept.
                convertView.setTag(R.id.logitem, logItem);
                break;
        }

    }

    /**
     * Divider and date rows cannot be selected or clicked; only vaccine rows can.
     */
    @Override
    public boolean isEnabled(int position) {
        return dataSource.get(position).type != DIVIDER && dataSource.get(position).type != DATE;
    }

    public class WrapperData {
        int oriIndex;
        int type;
        Object data;

        public WrapperData(int oriIndex, int type, Object data) {
            this.oriIndex = oriIndex;
            this.type = type;
            this.data = data;
        }
    }

}
