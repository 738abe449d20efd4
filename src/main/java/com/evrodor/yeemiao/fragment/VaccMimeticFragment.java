/*
 * Lists the vaccines returned by ApiRequests.findMimeticVaccines for one child and one vaccine id.
 * onInflateView reads both ids from the fragment arguments, binds a ListView to MimetAdapter with
 * an EmptyView, and then calls findMimeticYeemiao. A non-empty reply fills the adapter. An empty
 * reply or an error leaves the list empty and puts the no_mimetic_vacc text in the EmptyView.
 * Tapping a row opens VaccineDetailActivity for the child and that row's vaccine.
 */
package com.evrodor.yeemiao.fragment;

import com.evrodor.module.base.ui.BaseFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.vaccine.ui.VaccineDetailActivity;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.VaccineListResponse;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.request.api.ApiCallback;
import com.evrodor.yeemiao.request.api.ApiError;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.module.base.widget.PaymentMark;

import java.util.List;

public class VaccMimeticFragment extends BaseFragment {
    private ListView listView;
    EmptyView emptyView;
    MimetAdapter adapter;
    private String yeemiaoId;
    Child mChild;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_vacc_mimetic;
    }

    @Override
    public void onInflateView(View view) {
        super.onInflateView(view);
        Bundle arguments = getArguments();
        // Arguments must be set with yeemiaoId and child_id; a missing child_id reads as 0.
        yeemiaoId = arguments.getString("yeemiaoId");
        long childId = arguments.getLong("child_id");
        // mChild must be non-null, since the request and every row click call getId on it.
        mChild =  mUser.getChild(childId);
        // A missing id is sent as an empty string rather than null.
        if (yeemiaoId==null){
            yeemiaoId = "";
        }
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.list);
        // The adapter starts on a null list, so getCount is 0 and the EmptyView shows until data
        // arrives.
        listView.setEmptyView(emptyView);
        adapter = new MimetAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        findMimeticYeemiao();
    }


    public void findMimeticYeemiao() {
        // The loading state stays until a callback replaces it with the empty status or the
        // adapter gets rows.
        emptyView.showLoading();
        ApiRequests.findMimeticVaccines(getActivity(), mChild.getId(), yeemiaoId, new ApiCallback<VaccineListResponse>() {
            @Override
            public void onSuccess(VaccineListResponse response) {
                // Null and empty data are handled alike: the list stays empty and the EmptyView
                // shows the no_mimetic_vacc text, the same as onError.
                if (response.getData() == null || response.getData().size() == 0) {
                    emptyView.setEmptyStatus(R.string.no_mimetic_vacc);
                } else {
                    adapter.update(response.getData());
                }
            }

            @Override
            public void onError(ApiError error) {
                emptyView.setEmptyStatus(R.string.no_mimetic_vacc);
            }
        });
    }

    /**
     * Row cache kept in each row's tag. vaccine is reassigned on every bind, so the click listener
     * always sees the row's current item.
     */
    public class ViewHolder {
        public PaymentMark tvMark;
        public TextView tvName;
        public TextView tvEffects;
        public DBVaccine vaccine;
    }


    /**
     * Adapter over a replaceable list of DBVaccine; a null list counts as zero rows.
     */
    class MimetAdapter extends BaseAdapter {
        private List<DBVaccine> vaccines;
        private LayoutInflater inflater;

        public MimetAdapter(Context context, List<DBVaccine> vaccines) {
            this.vaccines = vaccines;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list reference rather than copying it, then redraws the ListView.
         */
        public void update(List<DBVaccine> vaccines) {
            this.vaccines = vaccines;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return vaccines == null ? 0 : vaccines.size();
        }

        @Override
        public Object getItem(int position) {
            return vaccines == null ? null : vaccines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DBVaccine vaccine = vaccines.get(position);
            ViewHolder holder = null;
            // Only a new row has its views looked up and a listener attached. A recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_vacc_mimetic, null);
                holder = new ViewHolder();
                holder.tvMark = (PaymentMark) convertView.findViewById(R.id.tv_mark);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvEffects = (TextView) convertView.findViewById(R.id.tv_effects);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder at click time instead of capturing vaccine, so a
                        // recycled row opens the vaccine it now shows.
                        ViewHolder tag = (ViewHolder) v.getTag();
                        VaccineDetailActivity.launch(getActivity(), mChild.getId(), tag.vaccine);
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vaccine = vaccine;
            holder.tvMark.setPayment(vaccine);
            holder.tvName.setText(vaccine.getVccName());

            // Visibility is set in both branches because a recycled row may still be GONE or
            // VISIBLE from its previous item.
            if (StringUtils.isEmpty(vaccine.getReplaceDesc())) {
                holder.tvEffects.setVisibility(View.GONE);
            } else {
                holder.tvEffects.setVisibility(View.VISIBLE);
                holder.tvEffects.setText(vaccine.getReplaceDesc());
            }

            return convertView;
        }
    }
}
