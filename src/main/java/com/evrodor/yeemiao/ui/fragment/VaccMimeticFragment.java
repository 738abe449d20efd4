/*
 * Shows the vaccines related to one vaccine for one child. The fragment reads the vaccine id and
 * child id from its arguments, binds its views and requests the related list from the API. While
 * the request runs, and when it returns nothing, the empty view stands in for the list. Each row
 * shows a vaccine's name, payment mark and optional replacement description, and tapping a row
 * opens that vaccine's detail screen for the same child.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.VaccineListResponse;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.vaccine.ui.VaccineDetailActivity;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.module.base.widget.PaymentMark;
import com.evrodor.yeemiao.widget.list.ListAdapter;

import java.util.List;

public class VaccMimeticFragment  extends BaseFragment {

    @BindView(R.id.list)
    ListView listView;
    @BindView(R.id.empty_view)
    EmptyView emptyView;

    private MimetAdapter adapter;
    private String yeemiaoId;

    private Child mChild;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_vacc_mimetic;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        Bundle args = getArguments();
        // A missing "yeemiaoId" argument gives null, which is replaced with an empty string below
        // before it is sent in the request.
        yeemiaoId = args.getString("yeemiaoId");
        long id = args.getLong("child_id");
        // mChild is used both for the request and for each row click, so it must be set before
        // findMimeticYeemiao runs.
        mChild = getUser().getChild(id);

        if (yeemiaoId == null){
            yeemiaoId = "";
        }

        // Binding must come before the listView and emptyView calls that follow, since those
        // fields are null until ButterKnife fills them.
        ButterKnife.bind(this, contentView);
        // While the adapter has no rows, the list shows emptyView instead. This is how the loading
        // and empty states below become visible.
        listView.setEmptyView(emptyView);
        // The adapter starts without data and is filled only when the request succeeds with a
        // non-empty list.
        adapter = new MimetAdapter(getActivity(),null);
        listView.setAdapter(adapter);
        findMimeticYeemiao();
    }


    public void findMimeticYeemiao(){
        // Loading status is shown first. A successful but null or empty result and a failed
        // request both end in the same "no related vaccine" message. Only a non-empty list reaches
        // the adapter.
        emptyView.setLoadingStatus();
        API.getRelativeVaccine(getActivity(), mChild.getId(),yeemiaoId, new ResponseListener<VaccineListResponse>() {
            @Override
            public void onSuccess(VaccineListResponse response) {

                if (response.getData() == null || response.getData().size() == 0){
                    emptyView.setEmptyStatus(R.string.no_mimetic_vacc);
                }else {
                    adapter.setDataSource(response.getData());
                }
            }
            @Override
            public void onError(HError error) {
                emptyView.setEmptyStatus(R.string.no_mimetic_vacc);
            }
        });
    }


   private class MimetAdapter extends ListAdapter<DBVaccine> {

       public MimetAdapter(Activity context, List<DBVaccine> vaccines) {
           super(context, vaccines);
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {

           // dataSource is the list held by ListAdapter, which setDataSource replaced with the
           // response data.
           DBVaccine vaccine = dataSource.get(position);

           ViewHolder holder;
           // A new row is inflated, given a holder and given its click listener only once. A
           // recycled row reuses the holder stored in its tag, and the listener stays attached.
           if (convertView == null){
               convertView = inflate(R.layout.item_vacc_mimetic);
               holder = new ViewHolder(convertView);
               convertView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       //跳到疫苗详情页面
                       ViewHolder holder = (ViewHolder) v.getTag();
                       VaccineDetailActivity.startFromVaccine(getActivity(),mChild.getId(),holder.vaccine);
                   }
               });
               convertView.setTag(holder);
           }else {
               holder = (ViewHolder) convertView.getTag();
           }
           // This must be reassigned on every call so that the click handler above sees the
           // vaccine now shown in this row.
           holder.vaccine = vaccine;
           holder.tvMark.setPayment(vaccine);
           holder.tvName.setText(vaccine.getVccName());
           // Both branches set visibility because a recycled row may carry GONE from an earlier
           // vaccine that had no description.
           if (StringUtils.isEmpty(vaccine.getReplaceDesc())){
               holder.tvEffects.setVisibility(View.GONE);
           }else {
               holder.tvEffects.setVisibility(View.VISIBLE);
               holder.tvEffects.setText(vaccine.getReplaceDesc());
           }
           return convertView;
       }
   }

    /**
     * Static, so it holds no reference to the fragment. ButterKnife fills its view fields from the
     * row view when it is built.
     */
    public static class ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_effects)
        TextView tvEffects;
        @BindView(R.id.tv_mark)
        PaymentMark tvMark;

        DBVaccine vaccine;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
