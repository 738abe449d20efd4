/*
 * Shows one archive record, chosen by the "recordId" intent extra. If a copy is cached in the
 * local database it is drawn first, then the record is always requested from the API, saved and
 * drawn again. fillData fills the text fields and a barcode of the record id, sets the edit button
 * and tip from the record status, and shows a guide overlay once per user. Clicks handle back,
 * delete after confirmation, edit or link depending on status, and closing the guide. The activity
 * registers with EventBus at the end of onCreate and unregisters in onDestroy; the event handler
 * closes the archive screens when the matching child is reported.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ChildBaseInfoEvent;
import com.evrodor.yeemiao.manager.NationManager;
import com.evrodor.yeemiao.manager.PlaceManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.GetArchiveResponse;
import com.evrodor.yeemiao.model.api.response.IntegerResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArchive;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.util.ZXCodeUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.Tip;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 宝卡信息
 */
public class ArchiveInfoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.content_layout)
    View contentView;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    @BindView(R.id.qr_code_image)
    ImageView qrCodeView;
    @BindView(R.id.name)
    TextView nameView;
    @BindView(R.id.sex)
    TextView sexView;
    @BindView(R.id.birth)
    TextView birthView;
    @BindView(R.id.nation)
    TextView nationView;
    @BindView(R.id.father_name)
    TextView fatherNameView;
    @BindView(R.id.mother_name)
    TextView motherNameView;
    @BindView(R.id.contact_tel)
    TextView telView;
    @BindView(R.id.point_city)
    TextView pointView;
    @BindView(R.id.address)
    TextView addrView;
    @BindView(R.id.eidt_btn)
    RoundRectTextView editButton;
    @BindView(R.id.edit_layout)
    View editLayoutView;
    @BindView(R.id.guide_container)
    View guideLayout;
    @BindView(R.id.guide_code)
    View guideCode;
    @BindView(R.id.tip)
    Tip tip;

    /**
     * Null until fillData runs, so the event handler and the delete and edit clicks check it
     * first. The local variable in onCreate does not set it.
     */
    private DBArchive archive;

    /**
     * Set once the guide has been shown. Later fillData calls, such as the one after the network
     * reply, then only close the tip and do not restart the guide.
     */
    boolean guideIsShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a token the method returns before setContentView and binding, so no view fields
        // are ever bound.
        if (!getUser().isTokenExist()) {
            gotoSplash();
            return;
        }
        String archiveRecordId = getIntent().getStringExtra("recordId");
        if (StringUtils.isEmpty(archiveRecordId)) {
            onBackPressed();
            return;
        }
        DBArchive archive = DBFactory.sharedSessions().getDBArchiveDao().load(archiveRecordId);
        setContentView(R.layout.activity_archive_info);
        ButterKnife.bind(this);
        // No cached row: the empty view shows a loading state until loadData succeeds or fails.
        // With a cached row it is drawn at once and loadData only refreshes it.
        if (archive == null) {
            emptyView.show();
            emptyView.setLoadingStatus();
            loadData(archiveRecordId);
        } else {
            fillData(archive);
            loadData(archiveRecordId);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void addToStack() {
        // The "archive" tag is what finishByTagOfStack uses in the event handler to close these
        // screens together.
        addToStack("archive");
    }

    @Subscribe
    public void onEventMainThread(ChildBaseInfoEvent event) {
        // Only type 1 events matter, and only when the reported child's fchildno is non-empty and
        // equals the loaded archive's. The archive screens are then finished and MainActivity is
        // opened.
        if (event.getType() == 1) {
            Child result = getUser().getChild(event.getChildId());
            if (result == null || archive == null || StringUtils.isEmpty(result.getFchildno()) || !result.getFchildno().equals(archive.getFchildno())) {
                return;
            }
            finishByTagOfStack("archive");
            MainActivity.launch(this, 0);
        }
    }

    private void loadData(final String recordId) {
        API.getArchive(this, recordId, new ResponseListener<GetArchiveResponse>() {

            @Override
            public void onSuccess(GetArchiveResponse response) {
                // insertOrReplace overwrites any cached copy, so the next visit starts from the
                // latest server data.
                DBFactory.sharedSessions().getDBArchiveDao().insertOrReplace(response.getData());
                fillData(response.getData());
            }

            @Override
            public void onError(HError error) {
                // Errors go to the empty view only while it is still showing, meaning nothing has
                // been drawn yet. Network errors get the network state and other errors show their
                // message. When cached data is already on screen, the listener's default handling
                // runs instead.
                if (emptyView.isShowing()) {
                    if (error.isNetworkError()) {
                        emptyView.setNetErrorStatus();
                    } else {
                        emptyView.setEmptyStatus(error.getErrorMsg());
                    }
                    return;
                }
                super.onError(error);
            }
        });
    }

    private void fillData(DBArchive archiveResult) {
        emptyView.hide();
        contentView.setVisibility(View.VISIBLE);
        this.archive = archiveResult;
        // The barcode encodes the record id and is sized from the w590 and h130 dimension
        // resources.
        ZXCodeUtils.createBarCodeInto(this, archive.getRecordId(),
                getResources().getDimensionPixelSize(R.dimen.w590),
                getResources().getDimensionPixelSize(R.dimen.h130),
                qrCodeView);
        nameView.setText(archive.getName());
        birthView.setText(TimeUtils.format(archiveResult.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd"));
        nationView.setText(NationManager.getDefault().getNationName(archive.getNation()));
        fatherNameView.setText(archive.getFatherName());
        motherNameView.setText(archive.getMotherName());
        telView.setText(archive.getTelephone());
        DBArea area = PlaceManager.getDefault().getAreaById(archive.getRegionId());
        // An unknown region id leaves the field blank.
        pointView.setText(area == null ? "" : area.getPath());
        addrView.setText(archive.getAddress());
        // Gender 1 shows boy; every other value, including 0, shows girl.
        sexView.setText(archive.getGender() == 1 ? R.string.boy : R.string.girl);
        // Status 0 shows a blue update button and a tip; status 1 shows a gray sync button and a
        // tip. Status 2 shows a yellow sync button and no tip, and any other status hides the edit
        // area.
        switch (archive.getStatus()) {
            case 0:
                editButton.setText(R.string.update);
                editButton.setRectColor(getResources().getColor(R.color.blue_theme));
                editLayoutView.setVisibility(View.VISIBLE);
                tip.setText("门诊尚未建卡，请去接种点完成建档!");
                tip.show();
                break;
            case 1:
                editButton.setText(R.string.go_sync);
                editButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                editLayoutView.setVisibility(View.VISIBLE);
                tip.setText("后台正在同步宝宝信息，稍后可关联");
                tip.show();
                break;
            case 2:
                List<Child> allChilds = getUser().getAllChildren();
                boolean synced = false;
                // Children without an fchildno are skipped. Any single match marks the archive as
                // linked, which hides the edit area.
                for (Child child : allChilds) {
                    if (StringUtils.isEmpty(child.getFchildno())) {
                        continue;
                    }
                    if (child.getFchildno().equals(archive.getFchildno())) {
                        synced = true;
                    }
                }
                if (synced) {
                    editLayoutView.setVisibility(View.GONE);
                } else {
                    editLayoutView.setVisibility(View.VISIBLE);
                }
                editButton.setText(R.string.go_sync);
                editButton.setRectColor(getResources().getColor(R.color.yellow));
                tip.close();
                break;
            default:
                editLayoutView.setVisibility(View.GONE);
                tip.close();
                break;
        }
        boolean guideViewed = getUser().isGuide("guide_archive_code");
        // While the guide is up the tip is closed, so the two never show together.
        if (guideIsShowing) {
            tip.close();
        } else if (!guideViewed) {
            tip.close();
            guideIsShowing = true;
            guideLayout.setVisibility(View.VISIBLE);
            // After 200 ms, and only if the activity is not finishing, a pre-draw listener is
            // attached to guideLayout. The listener removes itself on first use, so the animation
            // and the guided mark happen once. Returning true lets that frame draw.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        ViewTreeObserver observer = guideLayout.getViewTreeObserver();
                        final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                guideCode.setVisibility(View.VISIBLE);
                                guideLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                guideCode.startAnimation(AnimationUtils.loadAnimation(ArchiveInfoActivity.this, R.anim.gd_grow_from_bottom));
                                // The guide is recorded as seen only when it actually animates. If
                                // the activity finishes within the delay, the guide comes back
                                // next time.
                                getUser().guided("guide_archive_code");
                                return true;
                            }
                        };
                        observer.addOnPreDrawListener(listener);
                    }
                }
            }, 200);
        } else {
            guideLayout.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.back, R.id.eidt_btn, R.id.guide_code, R.id.right_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.right_btn:
                // Delete is offered only after an archive is loaded. On success the local row is
                // removed as well, so reopening does not show a stale cached copy.
                if (archive != null) {
                    SimpleChooseDialog.show(this, R.string.del_archive_tip, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            API.delArchive(ArchiveInfoActivity.this, archive.getRecordId(), new ResponseListener<IntegerResponse>() {
                                @Override
                                public void onSuccess(IntegerResponse response) {
                                    DBFactory.sharedSessions().getDBArchiveDao().delete(archive);
                                    ToastMaster.shortToast(R.string.del_archive_ok);
                                    finish();
                                }
                            });
                        }
                    }, 3);
                }
                break;
            case R.id.eidt_btn:
                if (archive != null) {
                    // Status 0 opens the editor and finishes this screen. Status 2 starts linking
                    // unless the user already has 10 or more children: with a count of 10, only
                    // the dialog appears. Other statuses do nothing.
                    if (archive.getStatus() == 0) {
                        EditArchiveActivity.launch(this, archive.getRecordId());
                        finish();
                    } else if (archive.getStatus() == 2) {
                        final int count = getUser().getChildCount();
                        if (count >= 10) {
                            SimpleChooseDialog.show(this, R.string.can_not_add_baby, null);
                        } else {
                            AddBabyActivity.launchMatch(this, archive.getBirthday(), archive.getFchildno(), archive.getRegionId());
                        }
                    }
                }
                break;
            case R.id.guide_code:
                // Closing the guide only hides it; guideIsShowing stays true, so a later fillData
                // still closes the tip.
                guideLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity on the stack, back opens MainActivity instead of just
        // finishing.
        if (getActivityStack().getCount() <= 1) {
            gotoMain();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void gotoSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public static void launch(Context context, String recordId) {
        Intent intent = new Intent(context, ArchiveInfoActivity.class);
        intent.putExtra("recordId", recordId);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this screen
        // in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
