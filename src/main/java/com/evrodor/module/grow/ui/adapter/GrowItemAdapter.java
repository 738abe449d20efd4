/*
 * Builds the rows of a RecyclerView list from RangeKey data. createItemHolder maps each of the 23
 * view type codes to a layout and a holder, and hands the one shared Listener to the holders that
 * raise events. bindItem lets the base ItemAdapter bind a row first, then sends an analytics event
 * for some types, tagged with the baby id given at construction. onCreateViewHolder sends
 * RecyclerView's holder creation through the same switch. Listeners reach holders only when the
 * holders are created, so setListener has to be called before the list first lays out rows.
 */
package com.evrodor.module.grow.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ItemAdapter;
import com.evrodor.module.grow.ui.evaluation.ArchivesHolder;
import com.evrodor.module.grow.ui.evaluation.BehaviorHolder;
import com.evrodor.module.grow.ui.evaluation.EmptyHolder;
import com.evrodor.module.grow.ui.evaluation.EvaluationActionHolder;
import com.evrodor.module.grow.ui.evaluation.EvaluationBehaviorHolder;
import com.evrodor.module.grow.ui.evaluation.EvaluationConditionHolder;
import com.evrodor.module.grow.ui.evaluation.EvaluationHolder;
import com.evrodor.module.grow.ui.evaluation.EvaluationMoreHolder;
import com.evrodor.module.grow.ui.evaluation.GrowDetailHolder;
import com.evrodor.module.grow.ui.evaluation.OnDetailsDeleteListener;
import com.evrodor.module.grow.ui.evaluation.OnDetailsEditListener;
import com.evrodor.module.grow.ui.evaluation.OnDetailsReadyListener;
import com.evrodor.module.grow.ui.evaluation.OnDetailsRemindListener;
import com.evrodor.module.grow.ui.evaluation.OnDetailsShareListener;
import com.evrodor.module.grow.ui.evaluation.OnMoreClickListener;
import com.evrodor.module.grow.ui.evaluation.OnRecordListener;
import com.evrodor.module.grow.ui.evaluation.OnRefreshListener;
import com.evrodor.module.grow.ui.evaluation.OnRetryListener;
import com.evrodor.module.grow.ui.evaluation.OnSupplementListener;
import com.evrodor.module.grow.ui.evaluation.OnTabSelectedListener;
import com.evrodor.module.grow.ui.evaluation.ReminderHolder;
import com.evrodor.module.grow.ui.evaluation.StatisticHolder;
import com.evrodor.yeemiao.R;

import java.util.List;

public class GrowItemAdapter extends ItemAdapter {

    /**
     * Row type codes compared against the position's view type. Each value selects a case in
     * createItemHolder, and some also select an analytics event in bindItem. Several codes share
     * one layout and holder; for example, 0, 4 and 17 all build the same action holder.
     */
    public static final int VIEW_TYPE_0 = 0;
    public static final int VIEW_TYPE_1 = 1;
    public static final int VIEW_TYPE_2 = 2;
    public static final int VIEW_TYPE_3 = 3;
    public static final int VIEW_TYPE_4 = 4;
    public static final int VIEW_TYPE_5 = 5;
    public static final int VIEW_TYPE_6 = 6;
    public static final int VIEW_TYPE_7 = 7;
    public static final int VIEW_TYPE_8 = 8;
    public static final int VIEW_TYPE_9 = 9;
    public static final int VIEW_TYPE_10 = 10;
    public static final int VIEW_TYPE_11 = 11;
    public static final int VIEW_TYPE_12 = 12;
    public static final int VIEW_TYPE_13 = 13;
    public static final int VIEW_TYPE_14 = 14;
    public static final int VIEW_TYPE_15 = 15;
    public static final int VIEW_TYPE_16 = 16;
    public static final int VIEW_TYPE_17 = 17;
    public static final int VIEW_TYPE_18 = 18;
    public static final int VIEW_TYPE_19 = 19;
    public static final int VIEW_TYPE_20 = 20;
    public static final int VIEW_TYPE_21 = 21;
    public static final int VIEW_TYPE_22 = 22;

    /**
     * One object serves every holder callback. It is read only while holders are being created, so
     * a listener set later does not reach holders that already exist.
     */
    private Listener listener;

    /**
     * Child id attached to every analytics event this adapter sends; it is fixed for the adapter's
     * life.
     */
    private final Long babyId;

    public GrowItemAdapter(List<RangeKey> data, Long babyId) {
        super(data);
        this.babyId = babyId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout for viewType and attaches listeners. The casts to OnRetryListener,
     * OnSupplementListener, OnDetailsShareListener and OnDetailsEditListener always hold, because
     * Listener extends each of them. For example, type 15 yields an EvaluationHolder on layout l8
     * with assess, follow, record, report and detail listeners set. The empty, statistic, behavior
     * and condition rows get no listener.
     */
    @NonNull
    public GenericHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // Types 0, 4 and 17 build identical action holders on layout lc; only bindItem tells 4
            // and 17 apart, for analytics.
            case VIEW_TYPE_0: {
                View v = inflate(R.layout.lc, parent);
                EvaluationActionHolder holder = new EvaluationActionHolder(v);
                holder.setRetryListener((OnRetryListener) listener);
                holder.setRecordListener(listener);
                holder.setSupplementListener((OnSupplementListener) listener);
                return holder;
            }
            case VIEW_TYPE_1: {
                View v = inflate(R.layout.l5, parent);
                ArchivesHolder holder = new ArchivesHolder(v);
                holder.setArchiveListener(listener);
                holder.setTabListener(listener);
                return holder;
            }
            case VIEW_TYPE_2: {
                View v = inflate(R.layout.l8, parent);
                EvaluationHolder holder = new EvaluationHolder(v);
                holder.setAssessListener((OnRetryListener) listener);
                holder.setFollowListener(listener);
                holder.setRecordListener((OnSupplementListener) listener);
                holder.setReportListener((OnDetailsShareListener) listener);
                holder.setDetailListener((OnDetailsEditListener) listener);
                return holder;
            }
            case VIEW_TYPE_22: {
                View v = inflate(R.layout.la, parent);
                ReminderHolder holder = new ReminderHolder(v);
                holder.setReminderListener(listener);
                return holder;
            }
            // There are two empty-row variants: types 3, 16 and 21 use layout lb, and type 5 uses
            // layout l6.
            case VIEW_TYPE_3:
            case VIEW_TYPE_16:
            case VIEW_TYPE_21: {
                View v = inflate(R.layout.lb, parent);
                return new EmptyHolder(v);
            }
            case VIEW_TYPE_4: {
                View v = inflate(R.layout.lc, parent);
                EvaluationActionHolder holder = new EvaluationActionHolder(v);
                holder.setRetryListener((OnRetryListener) listener);
                holder.setRecordListener(listener);
                holder.setSupplementListener((OnSupplementListener) listener);
                return holder;
            }
            case VIEW_TYPE_5: {
                View v = inflate(R.layout.l6, parent);
                return new EmptyHolder(v);
            }
            case VIEW_TYPE_17: {
                View v = inflate(R.layout.lc, parent);
                EvaluationActionHolder holder = new EvaluationActionHolder(v);
                holder.setRetryListener((OnRetryListener) listener);
                holder.setRecordListener(listener);
                holder.setSupplementListener((OnSupplementListener) listener);
                return holder;
            }
            case VIEW_TYPE_18: {
                View v = inflate(R.layout.l9, parent);
                return new StatisticHolder(v);
            }
            case VIEW_TYPE_20: {
                View v = inflate(R.layout.le, parent);
                EvaluationMoreHolder holder = new EvaluationMoreHolder(v);
                holder.setMoreListener(listener);
                return holder;
            }
            case VIEW_TYPE_7: {
                View v = inflate(R.layout.l3, parent);
                return new BehaviorHolder(v);
            }
            case VIEW_TYPE_10: {
                View v = inflate(R.layout.lf, parent);
                return new EvaluationConditionHolder(v);
            }
            // Types 6, 9 and 12 share the detail holder, but bindItem sends a different ping type
            // for each: 1, 2 and 3.
            case VIEW_TYPE_6:
            case VIEW_TYPE_9:
            case VIEW_TYPE_12: {
                View v = inflate(R.layout.l7, parent);
                GrowDetailHolder holder = new GrowDetailHolder(v);
                holder.setReportListener(listener);
                holder.setDetailListener(listener);
                holder.setShareListener(listener);
                return holder;
            }
            // These five types render exactly like type 2; of them, only 15 and 19 send an event
            // in bindItem.
            case VIEW_TYPE_8:
            case VIEW_TYPE_11:
            case VIEW_TYPE_14:
            case VIEW_TYPE_15:
            case VIEW_TYPE_19: {
                View v = inflate(R.layout.l8, parent);
                EvaluationHolder holder = new EvaluationHolder(v);
                holder.setAssessListener((OnRetryListener) listener);
                holder.setFollowListener(listener);
                holder.setRecordListener((OnSupplementListener) listener);
                holder.setReportListener((OnDetailsShareListener) listener);
                holder.setDetailListener((OnDetailsEditListener) listener);
                return holder;
            }
            case VIEW_TYPE_13: {
                View v = inflate(R.layout.ld, parent);
                return new EvaluationBehaviorHolder(v);
            }
        }
        // A view type without a case here yields null, so any new type constant needs its own
        // case.
        return null;
    }

    /**
     * Runs the base binding first, then sends at most one event, chosen by the view type the
     * adapter reports for the position. Types 1 and 2 send event type 2, 4 and 15 send 3, 17 and
     * 19 send 4, and 22 sends 5. Types 6, 9 and 12 send ping types 1, 2 and 3, and all other types
     * send nothing. Every call sends, so binding the same row again sends its event again.
     */
    @Override
    public void bindItem(GenericHolder holder, int position) {
        super.bindItem(holder, position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_1:
            case VIEW_TYPE_2:
                trackEvent(2);
                break;
            case VIEW_TYPE_4:
                trackEvent(3);
                break;
            case VIEW_TYPE_6:
                trackPingEvent(1);
                break;
            case VIEW_TYPE_15: {
                trackEvent(3);
                break;
            }
            case VIEW_TYPE_17:
            case VIEW_TYPE_19: {
                trackEvent(4);
                break;
            }
            case VIEW_TYPE_9:
                trackPingEvent(2);
                break;
            case VIEW_TYPE_22:
                trackEvent(5);
                break;
            case VIEW_TYPE_12:
                trackPingEvent(3);
                break;
        }
    }

    /**
     * Sends one record under the first event name, carrying the baby id and the given type code.
     */
    private void trackEvent(int eventId) {
        EventBuilder.create("baobaodangan_s")
                .withChildId(babyId)
                .withType(eventId)
                .send();
    }

    /**
     * Works like trackEvent but uses the second event name; only the detail rows 6, 9 and 12 use
     * it.
     */
    private void trackPingEvent(int eventId) {
        EventBuilder.create("baobaodangan_ceping_s")
                .withChildId(babyId)
                .withType(eventId)
                .send();
    }

    /**
     * Union of every callback the holders need. One implementation can be passed to setListener
     * and then cast to whichever sub-interface a holder's setter takes.
     */
    public interface Listener extends OnSupplementListener,
            OnRecordListener,
            OnDetailsEditListener,
            OnDetailsShareListener,
            OnDetailsRemindListener,
            OnDetailsDeleteListener,
            OnTabSelectedListener,
            OnMoreClickListener,
            OnRefreshListener,
            OnDetailsReadyListener,
            OnRetryListener {

    }

    /**
     * Delegates to createItemHolder so RecyclerView builds holders through the same view type
     * switch.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }
}
