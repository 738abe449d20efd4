/*
 * Shows one newborn's archive record and lets the user either edit it or go on to sync it.
 * onCreate first rejects a logged-out user, then reads the child id from the intent and registers
 * with EventBus. It then binds the child straight from the account cache, or loads the child
 * through UserService first. bindChild fills the views, starts a separate hospital-name fetch and
 * picks the edit button's mode from the child's status. A matching ChildEvent sends the user to
 * the main screen, and onDestroy unregisters from EventBus.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import com.evrodor.module.base.manager.HospitalManager;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.nation.NationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.event.ChildEvent;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under this path so the router can open the screen by path as well as through start().
 */
@Route(path = "/child/activity/maternity_archive_info")
public class MaternityArchiveInfoActivity extends ActionBarActivity implements View.OnClickListener {

    EmptyView emptyView;
    RemoteImageView headView;
    TextView nameView;
    TextView sexView;
    TextView birthView;
    TextView nationView;
    TextView motherNameView;
    TextView fchildnoView;
    TextView hospitalView;
    RoundRectTextView editButton;
    View editLayout;
    Tip tipView;

    /**
     * Holds only the id, and the Child is looked up again from AccountManager when needed, so
     * onClick sees the child's status as it is at click time; -1 when the intent carries no id.
     */
    private Long childId;
    /**
     * Set when a child is bound and compared in onEventMainThread to recognise a ChildEvent about
     * this same record.
     */
    private String childFchildno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-out user is sent away before any layout, analytics or EventBus setup happens.
        if (!isLoggedIn()) {
            finish();
            return;
        }
        Analytics.onEvent("e0378");
        setContentView(R.layout.activity_maternity_archive_info);
        setTitle(R.string.baby_info_title);
        initViews();
        // The empty layout stays up until bindChild hides it, so a failed load leaves it showing.
        emptyView.showEmptyLayout();
        childId = getIntent().getLongExtra("childId", -1);
        EventBus.getDefault().register(this);
        // A cached child is bound at once; otherwise it is fetched, and onSuccess reads it back
        // from AccountManager because the callback's data is Void.
        if (!AccountManager.getInstance().getUser().hasChild(childId)) {
            UserService.getInstance().loadChild(this, childId, new DataCallback<Void>() {
                @Override
                public void onFail(int statCode, String msg) {
                    // Failure only toasts ("newborn not found"); the screen stays open on the
                    // empty layout.
                    ToastUtils.show("没有找到该新生儿");
                }

                @Override
                public void onSuccess(int statCode, Void data, boolean sync) {
                    Child child = AccountManager.getInstance().getUser().getChild(childId);
                    // A successful load may still not contain this id; the user is then told and
                    // leaves through onBackPressed, which runs handleExit.
                    if (child == null) {
                        ToastUtils.show("没有找到该新生儿");
                        onBackPressed();
                    } else {
                        childFchildno = child.getFchildno();
                        bindChild(child);
                    }
                }
            });
        } else {
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            childFchildno = child.getFchildno();
            bindChild(child);
        }
    }

    private void initViews() {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        headView = (RemoteImageView) findViewById(R.id.head);
        nameView = (TextView) findViewById(R.id.name);
        sexView = (TextView) findViewById(R.id.sex);
        birthView = (TextView) findViewById(R.id.birth);
        nationView = (TextView) findViewById(R.id.nation);
        motherNameView = (TextView) findViewById(R.id.mother_name);
        fchildnoView = (TextView) findViewById(R.id.fchildno);
        hospitalView = (TextView) findViewById(R.id.hospital);
        editButton = (RoundRectTextView) findViewById(R.id.eidt_btn);
        editLayout = findViewById(R.id.edit_layout);
        tipView = (Tip) findViewById(R.id.tip);
        editButton.setOnClickListener(this);
    }


    @Override
    protected void initPage() {
        startPage("add_baby");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChildEvent event) {
        // Only type 3001 is handled, and only when the event's child has a non-empty fchildno
        // equal to the one bound here; the isEmpty check keeps an empty number from counting as a
        // match.
        if (event.type == 3001) {
            Child child = AccountManager.getInstance().getUser().getChild(event.childId);
            if (child != null && !StringUtils.isEmpty(child.getFchildno()) && child.getFchildno().equals(childFchildno)) {
                logEvent("add_baby");
                MainRouter.openMain(this, false);
            }
        }
    }

    /**
     * Gender 1 shows boy and any other value shows girl. The tip is hidden first, so only status 1
     * shows it again. For a status other than 0 or 1, editLayout keeps whatever visibility the
     * layout gave it.
     */
    private void bindChild(Child child) {
        emptyView.hide();
        headView.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
        nameView.setText(child.getName());
        birthView.setText(DateUtils2.convertDateFormat(child.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd"));
        nationView.setText(NationManager.getInstance().getNationName(child.getNation()));
        motherNameView.setText(child.getMotherName());
        sexView.setText(child.getGender() == 1 ? R.string.boy : R.string.girl);
        fchildnoView.setText(child.getImuno());
        loadHospital(child.getHospitalId());
        tipView.hide();
        switch (child.getStatus()) {
            case 0://编辑档案
                editButton.setText(R.string.edit);
                editButton.setRectColor(getResources().getColor(R.color.theme_color));
                editLayout.setVisibility(View.VISIBLE);
                break;
            case 1://去同步
                editButton.setText(R.string.go_sync);
                editButton.setRectColor(getResources().getColor(R.color.theme_yellow));
                editLayout.setVisibility(View.VISIBLE);
                tipView.showText("宝宝已建档成功，赶紧去同步一下");
                break;
            default:
                break;
        }
    }

    /**
     * The loading indicator stays up until a callback runs. Both callbacks skip UI work once the
     * activity is finishing, and a failure leaves the hospital text unchanged.
     */
    protected void loadHospital(Long hospitalId) {
        showLoading();
        HospitalManager.getInstance().fetchHospital(hospitalId, new DataCallback<Hospital>() {
            @Override
            public void onFail(int statCode, String msg) {
                if (!isFinishing()) {
                    hideLoading();
                }
            }

            @Override
            public void onSuccess(int statCode, Hospital hospital, boolean sync) {
                if (!isFinishing()) {
                    hideLoading();
                    hospitalView.setText(hospital.getName());
                }
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        // Status 0 opens the editor and closes this screen. Status 1 opens the add-by-phone flow
        // with the user's phone number and this child's id, birthday, fchildno and region, and
        // keeps this screen open.
        switch (v.getId()) {
            case R.id.eidt_btn:
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    if (child.getStatus() == 0) {
                        EditMaternityArchiveActivity.start(this, child.getId());
                        finish();
                    } else if (child.getStatus() == 1) {
                        ChildRouter.openAddByPhoneWithCode(this, AccountManager.getInstance().getUser().getPhoneNumber(),
                                child.getId(), child.getBirthday(), child.getFchildno(), child.getRegionId());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back goes through the base class's handleExit instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    //删除注册事件
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With CLEAR_TOP, if this activity is already in the task, the activities above it are removed
     * instead of a second copy being stacked on top.
     */
    public static void start(Context context, Long childId) {
        Intent intent = new Intent(context, MaternityArchiveInfoActivity.class);
        intent.putExtra("childId", childId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
