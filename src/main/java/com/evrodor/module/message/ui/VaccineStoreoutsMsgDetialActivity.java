/*
 * Renders a vaccine shortage notice for one child, following the same extra and child lookup and
 * exit-with-toast checks as the arrival notice. The hospital sentence also includes the
 * appointment date from the extra. Each vaccine row is marked as out of stock in a different
 * color. There is no action button, and clicks are routed to the activity's own onClick. childId
 * and hospitalId are set in showMsg for use by the inventory link.
 */
package com.evrodor.module.message.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.yeemiao.R;

@Route(path = "/message/activity/storeouts")
public class VaccineStoreoutsMsgDetialActivity extends MsgDetailActivity implements View.OnClickListener {
    TextView nameView;
    RemoteImageView headImage;
    TextView hospitalTipView;
    LinearLayout vaccineContainer;
    TextView hospitalText;
    /**
     * hospitalId stays null when the child has no vaccination hospital.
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
        findViewById(R.id.a07).setOnClickListener(this);
        // Sends whatever hospitalId holds now; only showMsg assigns it.
        trackEvent("notice_quemiao_v", hospitalId, null);
    }

    @Override
    protected void showMsg(Msg msg) {
        Msg.VaccineStoreExtra extra = msg.getExtra(Msg.VaccineStoreExtra.class);
        // A missing extra or an unknown child exits with the same toast.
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
        setTitle("缺苗通知");
        nameView.setText(child.getDisplayName());
        headImage.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
        if (child.getVaccinationHospital() != null) {
            hospitalId = child.getHospitalId();
            // Input and output patterns are identical, so the date text keeps its form; a null
            // result is shown as empty text.
            String aptDate = DateUtils2.convertDateFormat(extra.appointDate, "yyyy-MM-dd", "yyyy-MM-dd");
            hospitalTipView.setText(String.format("%s以下疫苗暂时缺货", child.getVaccinationHospital().getName()));
            // Arguments are, in order, the child's display name, the appointment date and the
            // hospital name.
            hospitalText.setText(String.format("%1$s%2$s可能无法在%3$s接种。", child.getDisplayName(), aptDate == null ? "" : aptDate, child.getVaccinationHospital().getName()));
        }

        String[] vccName = extra.vccName;
        // Same layout as the arrival notice: the container is cleared, then a top divider and one
        // row plus one divider per name, so two names give five children.
        if (vccName != null && vccName.length > 0) {
            vaccineContainer.removeAllViews();
            int padding = 0;
            View line = new View(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, 1);
            line.setBackgroundColor(0xffe5e5e5);
            vaccineContainer.addView(line, lp);
            for (String vcc : vccName) {
                RelativeLayout vccLayout = new RelativeLayout(this);
                padding = getResources().getDimensionPixelSize(R.dimen.j0);
                vccLayout.setPadding(0, padding, 0, padding);

                TextView nameTextView = new TextView(this);
                nameTextView.setText(vcc);
                nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.jg));
                vccLayout.addView(nameTextView);

                TextView stockTextView = new TextView(this);
                stockTextView.setText("缺苗");
                stockTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.jg));
                // The shortage label uses R.color.df, while the arrival notice uses e0.
                stockTextView.setTextColor(getResources().getColor(R.color.df));
                RelativeLayout.LayoutParams stockLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                stockLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                vccLayout.addView(stockTextView, stockLp);
                vaccineContainer.addView(vccLayout);

                View vccline = new View(this);
                RelativeLayout.LayoutParams vcclp = new RelativeLayout.LayoutParams(-1, 1);
                vccline.setBackgroundColor(0xffe5e5e5);
                vaccineContainer.addView(vccline, vcclp);
            }


        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // ed exits through handleExit, and a07 opens the hospital inventory with the childId and
        // hospitalId current at click time.
        if (id == R.id.ed) {
            handleExit();
        } else if (id == R.id.a07) {
            HospitalRouter.openInventoryDetail(this, childId, hospitalId, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dp;
    }
}
