/*
 * Lists the apps the user has authorized and lets the user revoke one. The activity acts as the
 * adapter's pager listener: the refresh() call in initList leads to onPagerLoad, which fetches the
 * whole list from OauthApi and passes it to loadData or onLoadError. Rows can be swiped left to
 * reveal a delete button, and a long press toggles that open state. Tapping delete collapses the
 * row, asks for confirmation, calls the server, and removes the row locally only after the server
 * succeeds. Pull-to-refresh and load-more are both switched off in the adapter.
 */
package com.evrodor.module.setting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.PullRefreshStickyListAdapter;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultAuthorize;
import com.evrodor.module.base.model.oauth.OauthApi;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 权限管理
 */

@Route(path = "/setting/activity/authorization_manage")
public class AuthorizationManageActivity extends ActionBarActivity implements PagerListener {
    /**
     * Created in initList. onPagerLoad relies on it, so initList must run before any page is
     * loaded.
     */
    private AuthorizationAdapter authorizationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        setTitle(R.string.c8);
        initList();
    }

    private void initList() {
        PtrLazyListView listView = findViewById(R.id.a5g);
        // Top padding comes from R.dimen.bm. getDimension returns pixels as a float, which is cut
        // down to an int here.
        listView.setPadding(0, (int) getResources().getDimension(R.dimen.bm), 0, 0);
        authorizationAdapter = new AuthorizationAdapter();
        authorizationAdapter.setPagerListener(this);
        listView.setAdapter(authorizationAdapter);
        // Starts the first load. Because the pager listener was set just above, this request
        // reaches onPagerLoad.
        authorizationAdapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType what, int page, int pageSize) {
        OauthApi.getUserAuthorizeList(new TypedApiCallback<List<ResultAuthorize>>() {
            @Override
            public void onSuccess(ApiResponse<List<ResultAuthorize>> response) {
                List<ResultAuthorize> list = response.getData();
                // The load type is passed back so the adapter knows which request this data
                // answers.
                authorizationAdapter.loadData(what, list);
            }

            @Override
            public void onError(ApiException e) {
                // Shows the detail text of the exception as the error for this load type.
                authorizationAdapter.onLoadError(what, e.getDetail());
            }
        });
    }

    /**
     * Only contentView is returned as the swipeable container, so swipe movement applies to that
     * view. deleteButton and the two text views are looked up once per holder.
     */
    static class AuthorizationViewHolder extends AbstractSwipeableItemViewHolder {
        View contentView;
        TextView applicationNameView;
        TextView authNameView;
        View deleteButton;

        public AuthorizationViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.jr);
            applicationNameView = itemView.findViewById(R.id.br);
            authNameView = itemView.findViewById(R.id.dn);
            deleteButton = itemView.findViewById(R.id.l6);
        }

        @Override
        public View getSwipeableContainerView() {
            return contentView;
        }
    }

    class AuthorizationAdapter extends PullRefreshStickyListAdapter<AuthorizationViewHolder, ResultAuthorize> implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
            return false;
        }

        @Override
        public int onGetSwipeReactionType(AuthorizationViewHolder holder, int position, int x, int y) {
            return SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT;
        }

        @Override
        public boolean isLoadMoreEnabled() {
            return false;
        }

        @Override
        protected boolean hasMoreData(List<ResultAuthorize> list) {
            return false;
        }

        @Override
        public AuthorizationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.jy, parent);
            AuthorizationViewHolder itemHolder = new AuthorizationViewHolder(view);
            // One adapter instance handles clicks and long clicks for all rows. It finds the row
            // from the position tag written in onBindViewHolder.
            itemHolder.deleteButton.setOnClickListener(this);
            itemHolder.contentView.setOnLongClickListener(this);
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(AuthorizationViewHolder holder, int position) {
            // A left swipe is limited to a fraction of -0.2, a fifth of the item width. A right
            // swipe is blocked with 0.
            holder.setMaxLeftSwipeAmount(-0.2f);
            holder.setMaxRightSwipeAmount(0.0f);
            // An expanded row is bound already slid to -0.2 and any other row at 0, so a recycled
            // holder shows the right state.
            holder.setSwipeItemHorizontalSlideAmount(isExpanded(position) ? -0.2f : 0.0f);
            // The position is stored on both views under key R.id.kl because holders are reused.
            // The click handlers read it back at the moment of the click.
            holder.deleteButton.setTag(R.id.kl, position);
            holder.contentView.setTag(R.id.kl, position);
            final ResultAuthorize authorize = getItem(position);
            // A null item gets empty texts, so a recycled holder does not keep the previous row's
            // names.
            if (authorize != null) {
                holder.applicationNameView.setText(authorize.applicationName);
                holder.authNameView.setText(authorize.authName);
            } else {
                holder.applicationNameView.setText("");
                holder.authNameView.setText("");
            }
        }

        @Override
        protected String getEmptyText() {
            // Shown when the list is empty; it means "no authorizations yet".
            return "尚未进行任何授权";
        }

        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            if (id == R.id.l6) {
                // Called with -1, which matches no row position, before the confirmation dialog
                // opens.
                toggleExpand(-1);
                IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder((Activity) v.getContext());
                builder.setText("确定要删除该授权吗?").setCallback(new DialogListener.DialogCallback() {

                    @Override
                    public boolean onConfirm() {
                        // The position is read from the tag when the user confirms, and the item
                        // is looked up again. A null item skips the delete.
                        final int position = (Integer) v.getTag(R.id.kl);
                        final ResultAuthorize authorize = getItem(position);
                        if (authorize != null) {
                            deleteAuthorization(position, authorize.authorizeId);
                        }
                        return super.onCancel();
                    }
                });
                builder.buildDialog().show();
            }
        }

        /**
         * Shows loading and asks the server to delete by authorizeId. The row at position is
         * removed only on success. On error, loading is hidden, the base callback handles the
         * exception, and the row stays.
         */
        private void deleteAuthorization(final int position, long authorizeId) {
            showLoading();
            OauthApi.deleteUserAuthorize(authorizeId, new TypedApiCallback<Void>() {
                @Override
                public void onSuccess(ApiResponse<Void> response) {
                    removeItem(position);
                    hideLoading();
                }

                @Override
                public void onError(ApiException e) {
                    hideLoading();
                    super.onError(e);
                }
            });
        }

        @Override
        public boolean onLongClick(View v) {
            final int id = v.getId();
            if (id == R.id.jr) {
                // Toggles the pressed row using its bound position. Returning true consumes the
                // long press.
                final int position = (Integer) v.getTag(R.id.kl);
                toggleExpand(position);
            }
            return true;
        }
    }
}
