/*
 * Builds the rows of the vaccine knowledge list and handles taps on them. Each item's start value
 * picks the row kind. Image rows open an article, header rows show a title, and every other value
 * gets a title row. A tap on a title row opens either a vaccine detail tab or an article list,
 * depending on the item's type. The holders store the bound item as a view tag while binding, and
 * the click handlers read that tag back. The page given to setPageName is the parent of each
 * opened screen's path.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.ResultVaccineKnowledge;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.vaccine.model.VaccineKnowledgeItem;
import com.evrodor.yeemiao.R;

public class KnowledgeAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, VaccineKnowledgeItem> {

    /**
     * Parent path for the screens this list opens; it stays null until setPageName is called.
     */
    private UrlBuilder pageName;

    /** The page the list stands on; the paths of the screens it opens start with it. */
    public void setPageName(UrlBuilder pageName) {
        this.pageName = pageName;
    }

    private UrlBuilder getPageName() {
        return pageName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int position) {
        bindHolder((GenericHolder) x, position);
    }


    /**
     * Click listeners are attached once here, not at bind time, so a recycled holder keeps its
     * listener and acts on whatever item its latest bind tagged.
     */
    public GenericHolder createHolder(ViewGroup viewGroup, int type) {
        GenericHolder holder;
        switch (type) {
            case VaccineViewTypes.TYPE_IMAGE: {
                final View view = inflate(R.layout.qm, viewGroup);
                KnowledgeImageViewHolder imageHolder = new KnowledgeImageViewHolder(view);
                // view is the whole inflated row and is used only for its context; v is the action
                // view that KnowledgeImageViewHolder.bindData tags with the item.
                imageHolder.actionView.setOnClickListener(v -> onArticleClick(view, v));
                holder = imageHolder;
                break;
            }
            case VaccineViewTypes.TYPE_HEADER:
                holder = new HeaderViewHolder(inflate(R.layout.qo, viewGroup));
                break;
            default: {
                // The row is inflated without a parent, so the layout params on the XML root are
                // not applied against the list.
                KnowledgeTitleViewHolder titleHolder = new KnowledgeTitleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qn, null));
                // The listener goes on the title view, which KnowledgeTitleViewHolder tags with
                // its item on each bind.
                titleHolder.titleView.setOnClickListener(v -> onVaccineClick(viewGroup, v));
                holder = titleHolder;
            }
        }
        return holder;

    }

    private void onArticleClick(View view, View itemView) {
        // A tap does nothing unless the tag is a knowledge item that carries a VaccineResource.
        if (itemView.getTag() instanceof VaccineKnowledgeItem) {
            VaccineKnowledgeItem knowledgeItem = (VaccineKnowledgeItem) itemView.getTag();
            if (knowledgeItem.tag instanceof ResultVaccineKnowledge.VaccineResource) {
                ResultVaccineKnowledge.VaccineResource vaccineResource = (ResultVaccineKnowledge.VaccineResource) knowledgeItem.tag;
                MotherRouter.openActivityDetail(view.getContext(), vaccineResource.articleId, UrlBuilder.createChild(getPageName(), knowledgeItem.name));
            }
        }
    }

    private void onVaccineClick(ViewGroup viewGroup, View view) {
        if (view.getTag() instanceof VaccineKnowledgeItem) {
            VaccineKnowledgeItem knowledgeItem = (VaccineKnowledgeItem) view.getTag();
            if (knowledgeItem.tag instanceof ResultVaccineKnowledge.VaccineResource) {
                ResultVaccineKnowledge.VaccineResource vaccineResource = (ResultVaccineKnowledge.VaccineResource) knowledgeItem.tag;
                // Type 5 opens the vaccine detail tab for the account's current child, and type 1
                // opens the article list for the resource's category code; any other type is
                // ignored.
                switch (knowledgeItem.type) {
                    case 5:
                        Analytics.trackEventWithTwoValues("yeemiaoknowledge_button_c", knowledgeItem.name, vaccineResource.title);
                        VaccineRouter.openVaccineDetailWithTab(viewGroup.getContext(), AccountManager.getInstance().getUser().getCurrentChildId(), vaccineResource.vccId, vaccineResource.vccName, vaccineResource.tabId, UrlBuilder.createChild(getPageName(), knowledgeItem.name));
                        break;
                    case 1:
                        Analytics.trackEventWithValue("yeemiaoknowledge_feature_c", vaccineResource.articleId);
                        MotherRouter.openActivityList(viewGroup.getContext(), vaccineResource.categoryCode, vaccineResource.title, vaccineResource.title, false);
                        break;
                }
            }
        }
    }

    public void bindHolder(GenericHolder holderBase, int position) {
        holderBase.bindData(position, getItem(position));
    }


    @Override
    public int getItemViewType(int position) {
        // Each item's start field doubles as its view type and is matched against the
        // VaccineViewTypes constants in createHolder.
        return items.get(position).start;
    }


}
