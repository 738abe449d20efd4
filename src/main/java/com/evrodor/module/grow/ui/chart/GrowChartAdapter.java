/*
 * Adapts a list of RangeKey entries into chart rows, using each entry's start value as its view
 * type. Type 1 builds a GraphHolder for the adapter's graph type, type 2 builds a
 * ContentListHolder, and createViewHolder adds a reminder card bound from a Map. The three
 * listeners are attached only when holders are created, so they must be set before the rows first
 * appear. addOrUpdateItem and removeItemsByType edit the inherited items list in place and then
 * refresh the whole list.
 */
package com.evrodor.module.grow.ui.chart;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.BaseListAdapter;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.response.result.GraphContent;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.Iterator;
import java.util.Map;

public class GrowChartAdapter extends BaseListAdapter {

    private ActionListener actionListener;
    private ResultListener resultListener;
    private ContentListener contentListener;

    /**
     * 图表的拥有者
     */
    private BaseGrowthChart owner;
    /**
     * 图表的类型
     */
    private int graphType;

    GrowChartAdapter(BaseGrowthChart owner, int type) {
        this.owner = owner;
        this.graphType = type;
    }

    void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * The base adapter's one-argument hook builds the RemindCardHolder and passes it the owning
     * chart and actionListener.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createResultHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindItem((GenericHolder) vh, position);
    }

    /**
     * extra must be a Map and vh must come from createResultHolder, or the casts throw
     * ClassCastException.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder vh, Object extra) {
        bindResult((RemindCardHolder) vh, (Map) extra);
    }

    /**
     * Every item must be a RangeKey, and its start must be 1 or 2 for createItemHolder to return a
     * holder.
     */
    @Override
    public int getItemViewType(int position) {
        return ((RangeKey) getItem(position)).start;
    }

    public RemindCardHolder createResultHolder(ViewGroup parent) {
        RemindCardHolder holder = new RemindCardHolder(owner, inflate(R.layout.lh, parent));
        holder.setListener(actionListener);
        return holder;
    }

    public void bindResult(RemindCardHolder holder, Map result) {
        holder.bind(result);
    }

    /**
     * Any other viewType returns null. ContentListHolder gets the parent cast to RecyclerView,
     * which relies on RecyclerView passing itself as the parent.
     */
    public GenericHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            GraphHolder holder = new GraphHolder(inflate(R.layout.lg, parent), graphType);
            holder.setListener(resultListener);
            return holder;
        } else if (viewType == 2) {
            ContentListHolder holder = new ContentListHolder((RecyclerView) parent, inflate(R.layout.ll, parent));
            holder.setListener(contentListener);
            return holder;
        }

        return null;
    }

    public void bindItem(GenericHolder holder, int position) {
        holder.bindData(position, getItem(position));
    }

    /**
     * Entries match only when both start and end are equal. A match is updated in place through
     * assign and the whole list is refreshed; otherwise the item is appended through addItem. For
     * example, adding a key with start 1 and an end already present replaces that graph entry's
     * contents instead of adding a second graph row.
     */
    public void addOrUpdateItem(RangeKey item) {
        for (int i = 0; i < items.size(); i++) {
            RangeKey k = (RangeKey) items.get(i);
            if (k.start == item.start && k.end == item.end) {
                k.assign(item);
                notifyDataSetChanged();
                return;
            }
        }
        addItem(item);
    }

    /**
     * Removes every entry whose start equals type, which is every row of that view type, and
     * refreshes only if at least one was removed.
     */
    public void removeItemsByType(int type) {
        Iterator<RangeKey> iterator = items.iterator();
        boolean deleted = false;
        while (iterator.hasNext()) {
            if (iterator.next().start == type) {
                iterator.remove();
                deleted = true;
            }
        }

        if (deleted) {
            super.notifyDataSetChanged();
        }
    }

    public interface ActionListener {
        void onActionOne();

        void onActionTwo();

        void onActionThree(long cate);

        void onActionFour();

        void onActionFive();
    }

    public interface ResultListener {
        void onResultChanged(GraphContent.Result result);
    }

    public interface ContentListener {
        void onContentOne(GraphContent.Content content);

        void onContentTwo(GraphContent.Content content);

        void onContentThree(GraphContent.Content content);

        void onContentFour(GraphContent.Content content);

        void onContentFive(GraphContent.Content content);

        void onContentSix(GraphContent.Content content);
    }

    /**
     * Lets one object implement all three listener sets and be passed to each setter.
     */
    public interface CombinedListener extends ActionListener, ResultListener, ContentListener {

    }
}
