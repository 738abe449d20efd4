/*
 * Shows the signed-in user's children as a list whose rows have swipe menus, plus a loading
 * spinner and an empty state with an add button. onCreate binds views, adds an action-bar plus
 * button and the adapter, then loadChildren fetches the children and stores them on the user held
 * by AccountManager. updateList sets which views are visible from that user's child count. The
 * plus button and the add button both reach onClick, which refuses a new child once ten exist. Row
 * buttons read their child from view tags, so recycled rows act on the right child, and only one
 * row's swipe menu is tracked as current.
 */
package com.evrodor.yeemiao.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ui.ChooseInoculationPointAdrrActivity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ChildListResponse;
import com.evrodor.yeemiao.model.api.response.IntegerResponse;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.yeemiao.widget.list.ListAdapter;
import com.evrodor.module.base.widget.SimpleSwipeMenuLayout;

import java.util.Date;
import java.util.List;

/**
 * 儿童接种档案列表
 *
 */
@Route(path = "/child/activity/child_list")
public class BabyListActivity extends ActionBarActivity implements View.OnClickListener {
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.add_new_baby_view)
    View addNewBabyView;
    BabyAdapter adapter;
    /**
     * The action-bar plus button; it stays hidden while loading or when there are no children, so
     * adding from an empty list goes through the empty-state button.
     */
    View navBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_list);
        setTitle(R.string.my_baby);

        // Runs after setContentView so the bound ids exist in the layout; listView and the other
        // fields are used right after this.
        ButterKnife.bind(this);

        // This activity is passed as the button's OnClickListener, so the plus button shares
        // onClick and its ten-child limit.
        this.navBtn = addButton(new ActionBarHost.ButtonConfig(R.drawable.plus, this));

        adapter = new BabyAdapter(this);
        listView.setAdapter(adapter);
        loadChildren();
    }

    private void loadChildren() {
        // Only the spinner stays visible until the request answers.
        progress.setVisibility(View.VISIBLE);
        addNewBabyView.setVisibility(View.GONE);
        navBtn.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        API.getChildList(this, new ResponseListener<ChildListResponse>() {
            @Override
            public void onSuccess(ChildListResponse response) {
                // On success the user's stored children are replaced by the response's list before
                // the screen is redrawn from them.
                AccountManager.getInstance().getUser().updateAllChildren(response.getData());
                updateList();
            }

            @Override
            public void onError(HError error) {
                // On error the screen is still redrawn from whatever children the user already
                // holds, so the spinner does not stay up.
                updateList();
            }
        });
    }

    private void updateList() {
        // The count comes from the account's user, not from the adapter, so local removals and
        // fetched data decide the layout the same way.
        if (AccountManager.getInstance().getUser().getChildCount() > 0) {
            adapter.setDataSource(AccountManager.getInstance().getUser().getAllChildren());
            navBtn.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            addNewBabyView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        } else {
            navBtn.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            addNewBabyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @OnClick(R.id.add_baby_button)
    public void onClick(View v) {
        // At 10 or more children only a notice dialog shows; with 9 the address-choosing screen
        // opens to add one more.
        if (AccountManager.getInstance().getUser().getChildCount() >= 10) {
            SimpleChooseDialog.show(this, R.string.can_not_add_baby, null);
        } else {
            Intent intent = new Intent(this, ChooseInoculationPointAdrrActivity.class);
            startActivity(intent);
        }
    }

    public class BabyAdapter extends ListAdapter<Child> {
        public BabyAdapter(Activity context) {
            super(context);
        }

        /**
         * The row whose swipe menu was toggled last, used to close it when another row's tool icon
         * is tapped.
         */
        private SimpleSwipeMenuLayout currSwipeMenu;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Listeners are attached only when a row is first inflated; per-child data reaches
            // them through tags set in fillValues, which keeps them correct when a row view is
            // reused for another child.
            if (convertView == null) {
                convertView = BabyListActivity.this.inflateView(R.layout.item_baby);
                ViewHolder holder = new ViewHolder(BabyListActivity.this, convertView);
                // The cast relies on the root of item_baby being a SimpleSwipeMenuLayout.
                addItemViewListener((SimpleSwipeMenuLayout) convertView, holder);
                convertView.setTag(holder);
            }
            fillValues(position, (SimpleSwipeMenuLayout) convertView);
            return convertView;
        }


        public void addItemViewListener(final SimpleSwipeMenuLayout layout, ViewHolder holder) {
            holder.tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu open in a different row first, so at most the newly toggled
                    // row stays open from these taps.
                    if (currSwipeMenu != null && layout != currSwipeMenu) {
                        if (currSwipeMenu.isMenuOpen()) {
                            currSwipeMenu.closeMenu();
                        }
                    }
                    currSwipeMenu = layout;
                    layout.toggleMenu();
                }
            });
            layout.setOnSwipeListener(new SimpleSwipeMenuLayout.OnSwipeListener() {
                @Override
                public void onMenuStateChanged(boolean open) {
                    // The holder is read from the layout's tag, which getView sets right after
                    // this method, before any swipe can happen.
                    ViewHolder holder = ((ViewHolder) layout.getTag());
                    if (open) {
                        holder.tool.setImageResource(R.drawable.dose_close_edit);
                    } else {
                        holder.tool.setImageResource(R.drawable.dose_edit);
                    }
                }
            });
            holder.spContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The content area's tag is the child's id, a Long, set in fillValues.
                    ChildRouter.openChildInfo(BabyListActivity.this, (Long) v.getTag(), null);
                }
            });
            holder.btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Child child = (Child) v.getTag();
                    ChildRouter.openAddByPhone(BabyListActivity.this, AccountManager.getInstance().getUser().getPhoneNumber(), child.getId(), child.getRegionId());
                }
            });
            holder.btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Child child = (Child) v.getTag();
                    SimpleChooseDialog.show(BabyListActivity.this, R.string.del_babay_tip, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu is closed as soon as deletion is confirmed, before the
                            // server answers.
                            layout.closeMenu();
                            API.deleteChild(BabyListActivity.this, child.getId(), new ResponseListener<IntegerResponse>() {
                                @Override
                                public void onSuccess(IntegerResponse response) {
                                    // The child is removed from the stored user only after the
                                    // server succeeds; updateList then redraws from the reduced
                                    // list.
                                    AccountManager.getInstance().getUser().removeChild(child.getId());
                                    updateList();
                                    ToastMaster.shortToast(R.string.del_baby_success);
                                }
                            });

                        }
                    });
                }
            });
        }


        public void fillValues(int position, SimpleSwipeMenuLayout convertView) {
            Child child = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.spContent.setTag(child.getId());
            holder.btn1.setTag(child);
            holder.btn2.setTag(child);
            holder.head.showUrl(child.getHeadUrl(), R.drawable.icon_avatar_empty);
            holder.name.setText(child.getDisplayName());
            // The birthday is parsed as year-month-day and the age text is measured from it to the
            // current date.
            holder.age.setText(TimeUtils.getDiffersYearMonthWeekDayStr(TimeUtils.parse(child.getBirthday(), "yyyy-MM-dd"), new Date()));
            // The sync button shows only for a child that can be scanned and is not yet
            // synchronized; otherwise it is removed from the layout.
            if (child.canScan() && !child.isSynchronized()) {
                holder.btn1.setVisibility(View.VISIBLE);
            } else {
                holder.btn1.setVisibility(View.GONE);
            }
        }
    }

    public static class ViewHolder {
        @BindView(R.id.iv_tool)
        ImageView tool;
        @BindView(R.id.sp_content)
        View spContent;
        @BindView(R.id.head)
        RemoteImageView head;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.age)
        TextView age;
        @BindView(R.id.btn1)
        TextView btn1;
        @BindView(R.id.btn2)
        TextView btn2;

        /**
         * Button icons and labels are set once per inflated row, since they do not vary by child.
         */
        ViewHolder(Context context, View rootView) {
            ButterKnife.bind(this, rootView);
            btn1.setCompoundDrawables(null, ImageUtils.convertDrawable(context,R.drawable.sync_selector), null, null);
            btn1.setText(R.string.go_sync);
            btn2.setCompoundDrawables(null, ImageUtils.convertDrawable(context,R.drawable.del_selector), null, null);
            btn2.setText(R.string.delete);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the children already stored on the user without a new request, so changes
        // made on other screens show on return.
        updateList();
    }
}
