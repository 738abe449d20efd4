/*
 * RecyclerView adapter for picking optional vaccines under sticky section headers.
 * loadOptionalVaccines fetches the list, drops entries whose no() is true, and passes the rest to
 * setItems, which sorts them and records whether the first one is recommended. That flag makes
 * getHeaderId split rows into a recommended and an other section, or put them all in one section.
 * Tapping a row toggles its vaccine in selectedVaccines, a map keyed by vaccine id that allows at
 * most three entries. Bound rows read their check state from that same map, and
 * OnVaccineCheckedListener is told of each change.
 */
package com.evrodor.module.vaccine.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.CheckBox;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.yeemiao.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 可选疫苗列表
 */
public class OptionalVaccineAdapter extends BaseRecyclerAdapter implements com.sticky.header.StickyHeaderAdapter {

    /**
     * Header ids returned by getHeaderId and matched in createHeaderHolder to pick each section
     * title.
     */
    final int viewTypeRecommend = 0;
    final int viewTypeOther = 1;
    final int viewTypeVaccine = 2;
    /**
     * Map from vaccine id to the chosen vaccine, so choosing the same vaccine again cannot make a
     * second entry.
     */
    private Map<String, DBNextVaccine> selectedVaccines = new HashMap<>();
    protected EmptyView emptyView;
    protected boolean hasRecommend;
    private OnVaccineCheckedListener listener;

    OptionalVaccineAdapter() {
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVaccineHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVaccineHolder((VaccineHolder) holder, position);
    }

    @Override
    public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeaderHolder((HeaderHolder) holder, position);
    }

    public void setEmptyView(EmptyView emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * 更新选择的数据
     */
    void updateNextVaccines(List<DBNextVaccine> vaccines) {
        // Replaces the whole selection; passing null leaves it empty. A later entry with the same
        // vaccine id overwrites an earlier one.
        selectedVaccines.clear();
        if (vaccines != null) {
            for (DBNextVaccine vaccine : vaccines) {
                selectedVaccines.put(vaccine.getVccId(), vaccine);
            }
        }
    }

    /**
     * The three ids are captured so each retry button can repeat the same request. Every emptyView
     * call is guarded, so the adapter also works when no EmptyView was set.
     */
    void loadOptionalVaccines(final Long childId, final Long orgId, final List<String> vaccineIds) {
        if (emptyView != null) {
            emptyView.showEmptyLayout();
        }
        VaccineRepository.getInstance().fetchOptionalVaccines(childId, vaccineIds, orgId, new ResultCallback<List<AppointmentOptionalVaccine>>() {
            @Override
            public void onSuccess(int status, List<AppointmentOptionalVaccine> resultData, boolean isCache) {
                if (resultData != null) {
                    // Entries are removed in place through the iterator, which avoids a
                    // ConcurrentModificationException while looping.
                    Iterator<AppointmentOptionalVaccine> iterator = resultData.iterator();
                    while (iterator.hasNext()) {
                        AppointmentOptionalVaccine item = iterator.next();
                        if (item.no()) {
                            iterator.remove();
                        }
                    }
                    // A list that is empty after filtering gets the no-vaccine message, and the
                    // previous items are left unchanged.
                    if (resultData.isEmpty()) {
                        if (emptyView != null) {
                            emptyView.setEmptyStatus("暂无可选疫苗~");
                        }
                    } else {
                        if (emptyView != null) {
                            emptyView.hide();
                        }
                        setItems(resultData);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.showErrorStatus("未加载到疫苗，请重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadOptionalVaccines(childId, orgId, vaccineIds);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(int status, String message) {
                if (emptyView != null) {
                    emptyView.showErrorStatus(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadOptionalVaccines(childId, orgId, vaccineIds);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setItems(List data) {
        if (data != null && data.size() > 0) {
            Collections.sort(data);
            hasRecommend = ((AppointmentOptionalVaccine) data.get(0)).isRecommend();
        }
        super.setItems(data);
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect the check marks.
     */
    Map<String, DBNextVaccine> getSelectedVaccines() {
        return selectedVaccines;
    }

    void setListener(OnVaccineCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public long getHeaderId(int position) {
        // When the first item is recommended, each row's header follows its own isRecommend. For
        // example, sorted items [recommended, recommended, other] get ids 0, 0, 1 and show two
        // sections.
        if (hasRecommend) {
            if (((AppointmentOptionalVaccine) items.get(position)).isRecommend()) {
                return viewTypeRecommend;
            } else {
                return viewTypeOther;
            }
        } else {
            return viewTypeVaccine;
        }
    }

    @Override
    public HeaderHolder createHeaderHolder(ViewGroup parent, long headerType) {
        HeaderHolder headerHolder = new HeaderHolder(inflate(R.layout.jf, parent));
        if (headerType == viewTypeRecommend) {
            headerHolder.headerText.setText("当前月龄可能接种以下疫苗，请选择");
        } else if (headerType == viewTypeOther) {
            headerHolder.headerText.setText("选择其它接种疫苗");
        } else if (headerType == viewTypeVaccine) {
            headerHolder.headerText.setText("选择以下疫苗接种");
        }
        return headerHolder;
    }

    /**
     * Left empty because each header's text is set once in createHeaderHolder from its header
     * type.
     */
    public void bindHeaderHolder(HeaderHolder holder, int position) {

    }

    public VaccineHolder createVaccineHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.je, parent, false);
        final VaccineHolder holder = new VaccineHolder(itemView);
        // The checkbox does not take taps itself; the row click below toggles it, so the checkbox
        // and the map stay in step.
        holder.checkBox.setClickable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked;
                // The vaccine is read from the row's tag, which bindVaccineHolder sets, so a
                // recycled holder always acts on the item it currently shows.
                AppointmentOptionalVaccine vaccine = (AppointmentOptionalVaccine) v.getTag();
                if (selectedVaccines.containsKey(vaccine.getVccId())) {
                    isChecked = false;
                    selectedVaccines.remove(vaccine.getVccId());
                    holder.checkBox.setChecked(false);
                } else {
                    isChecked = true;
                    // A fourth vaccine is refused with a toast before the map or checkbox change,
                    // and the listener is not called.
                    if (selectedVaccines.size() >= 3) {
                        ToastUtils.showToast("最多只能选择三个疫苗~");
                        return;
                    }
                    // Storing the item in a map of DBNextVaccine means AppointmentOptionalVaccine
                    // is a DBNextVaccine.
                    selectedVaccines.put(vaccine.getVccId(), vaccine);
                    holder.checkBox.setChecked(true);
                }
                if (listener != null) {
                    listener.onVaccineChecked(vaccine, isChecked);
                }
            }
        });
        return holder;
    }

    public void bindVaccineHolder(VaccineHolder holder, int position) {
        AppointmentOptionalVaccine vaccine = (AppointmentOptionalVaccine) getItem(position);
        holder.checkBox.setTag(vaccine);
        holder.itemView.setTag(vaccine);
        holder.titleText.setText(vaccine.getVccName());

        if (!TextUtils.isEmpty(vaccine.getDescr())) {
            holder.descText.setText(vaccine.getDescr());
            holder.descText.setVisibility(View.VISIBLE);
        } else {
            holder.descText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(vaccine.getPreventableDiseases())) {
            holder.diseasesText.setText(vaccine.getPreventableDiseases());
            holder.diseasesText.setVisibility(View.VISIBLE);
        } else {
            holder.diseasesText.setVisibility(View.GONE);
        }

        // 设置疫苗库存状态
        if (vaccine.have()) {
            holder.statusText.setText("有苗");
            holder.statusText.setTextColor(holder.statusText.getResources().getColor(R.color.e0));
        } else if (vaccine.lack()) {
            holder.statusText.setText("缺苗");
            holder.statusText.setTextColor(holder.statusText.getResources().getColor(R.color.df));
        } else {
            holder.statusText.setText("");
        }
        // 设置疫苗收费类型图标
        if (vaccine.getFeeType() == 1) {
            holder.iconImage.setImageResource(R.drawable.oy);
        } else if (vaccine.getFeeType() == 2) {
            holder.iconImage.setImageResource(R.drawable.oz);
        } else {
            holder.iconImage.setImageDrawable(null);
        }
        // 设置已选疫苗
        if (selectedVaccines.containsKey(vaccine.getVccId())) {
            holder.checkBox.setCheckedImmediately(true);
        } else {
            holder.checkBox.setCheckedImmediately(false);
        }
    }

    public interface OnVaccineCheckedListener {
        void onVaccineChecked(AppointmentOptionalVaccine vaccine, boolean isChecked);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        TextView subtitleText;
        HeaderHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.wl);
            subtitleText = (TextView) itemView.findViewById(R.id.a_8);
        }
    }

    public static class VaccineHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView titleText;
        ImageView iconImage;
        TextView statusText;
        TextView descText;
        TextView diseasesText;

        public VaccineHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.a7o);
            titleText = (TextView) itemView.findViewById(com.umeng.R.id.title);
            iconImage = (ImageView) itemView.findViewById(R.id.pn);
            statusText = (TextView) itemView.findViewById(R.id.vx);
            descText = (TextView) itemView.findViewById(R.id.la);
            diseasesText = (TextView) itemView.findViewById(R.id.a4v);
        }
    }

}
