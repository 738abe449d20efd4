/*
 * Builds the "mine" tab as a two-column grid list fed by AdvertisementAdapter. The fragment pushes
 * items into the adapter: user info, a points/balance summary, children, text entries,
 * advertisements and a header mark. onViewInflated creates the adapter, registers on EventBus and
 * installs the entries that are set once. onResume rebinds from AccountManager and starts async
 * loads. Their callbacks store results in the shared fields pointsText, balanceText and vip, then
 * rebuild the affected item. Every bind method touches adapter, so none may run before
 * onViewInflated. Deleting a child is requested by the adapter and goes through a confirm dialog
 * before AccountManager is called.
 */
package com.evrodor.module.more.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.inoculation.feedback.InoculationFeedbackManager;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.region.RegionMarkCache;
import com.evrodor.module.base.model.event.SimpleMessage;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.PointsInfo;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.more.adapter.AdvertisementAdapter;
import com.evrodor.module.more.entity.ChildItem;
import com.evrodor.module.more.entity.SummaryItem;
import com.evrodor.module.more.entity.TextItem;
import com.evrodor.module.more.entity.UserInfoItem;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/more/fragment/more")
public class MoreFragment extends BaseFragment implements AdvertisementAdapter.ActionListener {
    /**
     * Span for a half-width cell in the SPAN_COUNT-column grid.
     */
    private static final int SPAN_SINGLE = 1;
    private static final int SPAN_COUNT = 2;
    private AdvertisementAdapter adapter;
    /**
     * Last results of the async loads, kept so any rebind of the summary or user info combines the
     * latest values; pointsText is null when there are no points to show.
     */
    private String pointsText;
    private String balanceText;
    private boolean vip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setUseWrapper(true);
        super.onCreate(savedInstanceState);
        trackEvent("mine_v", null, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hk;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        // The adapter must exist before any bind or load below, since each of them writes into it.
        adapter = new AdvertisementAdapter(this);
        adapter.setActionListener(this);
        adapter.setPageInfo(getPageInfo());
        LazyListView lazyListView = rootView.findViewById(R.id.xn);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only items of type 14 share a row; everything else spans the full width
                if (adapter.getItemViewType(position) != 14) {
                    // For example, two consecutive type-14 items each take 1 of the 2 spans and
                    // sit side by side, while any other type takes both spans.
                    return SPAN_COUNT;
                }
                return SPAN_SINGLE;
            }
        });
        lazyListView.setLayoutManager(gridLayoutManager);
        lazyListView.setAdapter(adapter);
        PointRepository.getInstance().retryFailedPoints();
        // Registered here and unregistered in onDestroy; onAccountChanged only fires while
        // registered.
        EventBus.getDefault().register(this);
        // One-time setup; the values that can change while the tab is hidden are reloaded in
        // onResume instead.
        loadAccountInfo();
        loadAdvertisements();
        addGrowthEntry();
        addFeedbackEntry();
        onSupplement();
        bindNearbyHospital();
    }

    private void loadAccountInfo() {
        // The summary's two flags come from FunctionCache, so it is rebuilt once the refresh
        // succeeds; on failure it keeps the flags from the last bind.
        FunctionCache.getInstance().refreshFunctions(new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean isCache) {
                bindSummary();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    private void bindUserInfo() {
        UserInfoItem userInfoItem = new UserInfoItem();
        userInfoItem.name = AccountManager.getInstance().getUser().getDisplayName();
        userInfoItem.code = AccountManager.getInstance().getUser().getUserCode();
        userInfoItem.avatarUrl = AccountManager.getInstance().getUser().getDisplayAvatar();
        userInfoItem.userType = AccountManager.getInstance().getUser().getUserType();
        // Stays false until loadMembership's callback sets vip.
        userInfoItem.isMember = vip;
        adapter.setUserInfo(userInfoItem);
    }

    private void bindSummary() {
        // A fresh item each time, built from the shared fields, so whichever load finishes last
        // still shows every value known so far.
        SummaryItem summary = new SummaryItem();
        summary.pointsText = pointsText;
        summary.balanceText = balanceText;
        // Each flag takes whatever isAnyMissing returns for its code, overriding SummaryItem's
        // default of true.
        summary.showGrowth = FunctionCache.getInstance().isAnyMissing("40004");
        summary.showReminder = FunctionCache.getInstance().isAnyMissing("40006");
        adapter.setMarkInfo(summary);
    }

    private void bindChildren() {
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        ArrayList<ChildItem> childItemList = new ArrayList<>();
        for (Child child : children) {
            ChildItem childItem = new ChildItem();
            childItem.child = child;
            childItemList.add(childItem);
        }
        // Replaces the adapter's child rows with the account's current children, one ChildItem per
        // child in the same order.
        adapter.setAdvertisementList(childItemList);
    }

    /**
     * Each of these four entry methods wraps one string resource in a TextItem and hands it to a
     * different adapter setter.
     */
    public void addGrowthEntry() {
        TextItem serviceInfo = new TextItem();
        serviceInfo.text = YeemiaoApp.getInstance().getResources().getString(R.string.h8);
        adapter.setServiceInfo(serviceInfo);
    }

    /**
     * Called only from loadReminders, when the region list it receives is non-empty.
     */
    public void addGuideEntry() {
        TextItem serviceInfo = new TextItem();
        serviceInfo.text = YeemiaoApp.getInstance().getResources().getString(R.string.kj);
        adapter.setServiceItem(serviceInfo);
    }

    public void addFeedbackEntry() {
        TextItem serviceInfo = new TextItem();
        serviceInfo.text = YeemiaoApp.getInstance().getResources().getString(R.string.e8);
        adapter.updateServiceItem(serviceInfo);
    }

    public void onSupplement() {
        TextItem serviceInfo = new TextItem();
        serviceInfo.text = YeemiaoApp.getInstance().getResources().getString(R.string.hc);
        adapter.addServiceItem(serviceInfo);
    }

    private void bindNearbyHospital() {
        // Stays null when there is no first child or that child has no vaccination hospital, and
        // null is passed to the adapter as is.
        String headerText = null;
        Child firstChild = AccountManager.getInstance().getUser().getFirstChild();
        if (firstChild != null && firstChild.getVaccinationHospital() != null) {
            // Otherwise the text is the region mark cached for the hospital's region.
            headerText = RegionMarkCache.getInstance().getMark(firstChild.getVaccinationHospital().getRegionId());
        }
        adapter.setHeaderText(headerText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached values are shown at once; the four loads that follow refresh them as their
        // callbacks arrive.
        bindUserInfo();
        bindSummary();
        bindChildren();
        loadBalance();
        loadReminders();
        loadPoints();
        loadMembership();
    }

    /**
     * Any SimpleMessage posted on EventBus reloads the points, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(SimpleMessage message) {
        loadPoints();
    }

    private void loadAdvertisements() {
        AdvertisementManager.getInstance().loadAdvertisements(new ResultCallback<List<Advertisement>>() {
            @Override
            public void onSuccess(int code, List<Advertisement> data, boolean isCache) {
                // A null result is ignored, so the advertisements already shown stay in place.
                if (data != null) {
                    adapter.setAdvertisements(data);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        }, true, 52);
    }

    private void loadPoints() {
        PointRepository.getInstance().loadPointsInfo(new ResultCallback<PointsInfo>() {
            @Override
            public void onSuccess(int code, PointsInfo info, boolean isCache) {
                if (info != null && info.pointTotal > 0) {
                    // For example, a pointTotal of 120 gives "120个", while a total of 0 or a null
                    // info gives null text.
                    pointsText = String.format(Locale.CHINESE, "%d个", info.pointTotal);
                } else {
                    pointsText = null;
                }
                bindSummary();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    private void loadBalance() {
        MessageManager.getInstance().fetchInoculateReplyCount(new ResultCallback<Long>() {
            @Override
            public void onSuccess(int code, Long data, boolean isCache) {
                // The reply count is formatted by MessageManager and stored in balanceText, then
                // the summary is rebuilt.
                balanceText = MessageManager.formatBadgeCount(data);
                bindSummary();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    private void loadReminders() {
        InoculationFeedbackManager.getInstance().loadRegionChildIds(new ResultCallback<List<Long>>() {
            @Override
            public void onSuccess(int code, List<Long> data, boolean isCache) {
                // Only a non-empty list adds the guide entry; nothing here removes it again.
                if (data != null && data.size() > 0) {
                    addGuideEntry();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    private void loadMembership() {
        // The Boolean result of checkPrivacyAgreementUpdate is used as the member flag.
        AccountManager.getInstance().checkPrivacyAgreementUpdate(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(int code, Boolean data, boolean isCache) {
                // applyVip runs through runOnApp rather than directly in the callback, then
                // rebinds the user info with the new flag.
                runOnApp(()-> applyVip(data));
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }

            private void applyVip(Boolean data) {
                vip = data;
                bindUserInfo();
            }
        }, false);
    }

    @Override
    public void onDeleteChild(Child child) {
        // The deletion itself only starts once the user confirms the dialog.
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(getActivity()).setTextRes(R.string.eq).setCallback(new DialogListener.DialogCallback() {
            @Override
            public boolean onConfirm() {
                if (child != null) {
                    showLoading();
                    AccountManager.getInstance().deleteChild(child.getId(), new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(int code, Void data, boolean isCache) {
                            hideLoading();
                            // On success the child list is rebuilt from AccountManager, so the
                            // deleted child drops out of the adapter.
                            ToastUtils.showToast(R.string.er);
                            bindChildren();
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            // On failure the server message is shown and the list is left as it
                            // was.
                            ToastUtils.showToast(errorMsg);
                            hideLoading();
                        }
                    });
                }
                // Returns at once without waiting for the async delete, whose result is reported
                // only through the toasts.
                return super.onConfirm();
            }
        }).build();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onViewInflated so the fragment stops receiving
        // SimpleMessage events.
        EventBus.getDefault().unregister(this);
    }

}
