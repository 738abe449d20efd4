/*
 * Renders a vaccine-arrival notice for one child. showMsg reads the VaccineStoreExtra, looks the
 * child up on the current user, fills the name, avatar and hospital texts, and builds one row per
 * vaccine marked as in stock. It then sets up the action button depending on whether the child's
 * appointment is effective. A missing extra or child closes the screen with a toast. childId and
 * hospitalId are filled in showMsg and read later by the click listeners.
 */
package com.evrodor.module.message.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.yeemiao.R;

@Route(path = "/message/activity/arrive_in_stores")
public class VaccineArriveInStoresMsgDetailActivity extends MsgDetailActivity {
    TextView nameView;
    RemoteImageView headImage;
    TextView hospitalTipView;
    LinearLayout vaccineContainer;
    TextView hospitalText;
    RoundRectTextView actionButton;
    /**
     * hospitalId stays null when the child has no vaccination hospital, and the listeners pass it
     * on unchanged.
     */
    private Long childId;
    private Long hospitalId;

    @Override
    protected void initViews() {
        nameView = (TextView) findViewById(R.id.e8);
        headImage = (RemoteImageView) findViewById(R.id.e2);
        hospitalTipView = (TextView) findViewById(R.id.a9e);
        vaccineContainer = (LinearLayout) findViewById(R.id.ao2);
        hospitalText = (TextView) findViewById(R.id.a9a);
        actionButton = (RoundRectTextView) findViewById(R.id.bv);
        findViewById(R.id.a07).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the fields when clicked, so it sees the values assigned in showMsg.
                HospitalRouter.openInventoryDetail(VaccineArriveInStoresMsgDetailActivity.this, childId, hospitalId, false);
            }
        });

        // Sends whatever hospitalId holds at this moment; it is assigned only in showMsg.
        trackEvent("notice_daomiao_v", hospitalId, null);
    }

    @Override
    protected void showMsg(Msg msg) {
        final Msg.VaccineStoreExtra extra = msg.getExtra(Msg.VaccineStoreExtra.class);
        // Both failure cases exit and show the same unbound-or-expired toast.
        if (extra == null) {
            handleExit();
            ToastUtils.showToast("小孩已解绑或消息已过期");
            return;
        }
        childId = extra.childId;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            handleExit();
            ToastUtils.showToast("小孩已解绑或消息已过期");
            return;
        }
        setTitle("到苗通知");
        nameView.setText(child.getDisplayName());
        headImage.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
        // Hospital texts are set only when a vaccination hospital exists; otherwise the layout's
        // own texts remain.
        if (child.getVaccinationHospital() != null) {
            hospitalId = child.getHospitalId();
            hospitalTipView.setText(String.format("%s以下疫苗到货啦!", child.getVaccinationHospital().getName()));

            // Argument 1 is the child's display name and argument 2 the hospital name.
            hospitalText.setText(String.format("%1$s可以去%2$s接种。", child.getDisplayName(), child.getVaccinationHospital().getName()));
        }

        String[] vccName = extra.vccName;
        // A null or empty list leaves the container as laid out. Otherwise the container is
        // cleared and filled with a top divider plus one row and one divider per name, so three
        // names give seven children.
        if (vccName != null && vccName.length > 0) {
            vaccineContainer.removeAllViews();
            int padding = 0;
            View line = new View(this);
            // -1 is MATCH_PARENT, giving a full-width divider 1 px high.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, 1);
            line.setBackgroundColor(0xffe5e5e5);
            vaccineContainer.addView(line, lp);
            for (String vcc : vccName) {
                RelativeLayout vccLayout = new RelativeLayout(this);
                // The same dimension is re-read for each row, giving equal top and bottom padding.
                padding = getResources().getDimensionPixelSize(R.dimen.j0);
                vccLayout.setPadding(0, padding, 0, padding);

                TextView nameTextView = new TextView(this);
                nameTextView.setText(vcc);
                nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.jg));
                vccLayout.addView(nameTextView);

                TextView stockTextView = new TextView(this);
                stockTextView.setText("有苗");
                stockTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.jg));
                stockTextView.setTextColor(getResources().getColor(R.color.e0));
                RelativeLayout.LayoutParams stockLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The stock label is pinned right while the name sits at the row's left.
                stockLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                vccLayout.addView(stockTextView, stockLp);
                vaccineContainer.addView(vccLayout);

                View vccline = new View(this);
                RelativeLayout.LayoutParams vcclp = new RelativeLayout.LayoutParams(-1, 1);
                vccline.setBackgroundColor(0xffe5e5e5);
                vaccineContainer.addView(vccline, vcclp);
            }


        }

        final Appointment appointment = AppointmentRepository.getInstance().getAppointmentForChild(child);
        // An effective appointment swaps the button's colors and opens that appointment's details;
        // otherwise the button opens appointment booking for childId.
        if (appointment.isEffective()) {
            actionButton.setRectColor(getResources().getColor(R.color.eb));
            actionButton.setTextColor(getResources().getColor(R.color.e0));
            actionButton.setText(R.string.bh);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppointmentRouter.openAppointmentDetail(VaccineArriveInStoresMsgDetailActivity.this, Long.valueOf(appointment.getAppointmentId()), appointment.getChildId());
                }
            });
        } else {
            actionButton.setRectColor(getResources().getColor(R.color.e0));
            actionButton.setTextColor(getResources().getColor(R.color.eb));
            actionButton.setText(R.string.f2);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppointmentRouter.openMakeAppointment(VaccineArriveInStoresMsgDetailActivity.this, childId, false);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back presses go through handleExit.
        this.handleExit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dj;
    }


}
