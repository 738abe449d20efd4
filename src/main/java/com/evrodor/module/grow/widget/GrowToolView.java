/*
 * Renders one cell of an auto-wrapping growth-tool grid. setTool binds a category's title and
 * icon, logs an exposure event and sets a lock badge from GrowService records. A click logs an
 * event, then either asks the user to add a baby when there is no child or opens the tool's link
 * with childId appended. The inherited childId and path fields feed the lock checks, the link and
 * the analytics.
 */
package com.evrodor.module.grow.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.widget.autorow.AutoWrapItemView;
import com.evrodor.yeemiao.R;

public class GrowToolView extends AutoWrapItemView<GrowToolCategory> implements View.OnClickListener {

    private TextView titleView;
    private RemoteImageView iconView;

    private GrowToolCategory tool;

    private View lockView;

    public GrowToolView(Context context) {
        super(context);
        initViews();

    }

    public GrowToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GrowToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated straight into this view; the text and icon views are then looked
        // up by ids from another package's R class.
        inflate(getContext(), R.layout.i5, this);

        titleView = (TextView) findViewById(com.umeng.R.id.text);

        iconView = (RemoteImageView) findViewById(com.umeng.R.id.icon);

        lockView = findViewById(R.id.agg);

        // The whole cell is the click target, handled by onClick below.
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Before any non-null tool is bound, or after a null one, clicks do nothing.
        if (tool != null) {
            EventBuilder.create("newgrowth_icon_c").withType(tool.getTypeDesc()).withPathItem(path).send();

            // A null childId or -1 counts as no baby. Cancel and back log the same cancel event,
            // and confirm opens the add-baby flow.
            if (childId == null || childId == -1) {
                Analytics.trackEventWithValue("newgrowth_addbaby_popup_s", null);
                new IconTextDialog.ConfirmDialogBuilder((Activity) v.getContext())
                        .setText("请先添加宝宝再探索更多精彩哦")
                        .setConfirmText("现在添加")
                        .setCancelText("取消")
                        .setCallback(new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                Analytics.trackEventWithValue("newgrowth_addbabypopup_add_c", null);
                                ChildRouter.openAddByRelation(getContext());
                                // Each override logs its event and then returns the base
                                // callback's result.
                                return super.onConfirm();
                            }

                            @Override
                            public boolean onCancel() {
                                Analytics.trackEventWithValue("newgrowth_addbabypopup_cancel_c", null);
                                return super.onCancel();
                            }

                            @Override
                            public boolean onBack() {
                                Analytics.trackEventWithValue("newgrowth_addbabypopup_cancel_c", null);
                                return super.onBack();
                            }
                        }).build().show();
            } else {
                // 跳转到相应的地方
                String linkURL = StringUtils.appendParam(tool.getLinkUrl(), "childId", String.valueOf(childId));
                // The link is the tool's URL with a childId parameter added, e.g. childId 42 adds
                // childId=42.
                WebNavigator.open(v.getContext(), linkURL, path, false);
            }
        }
    }

    /**
     * A null tool clears the previous tool and hides the title, icon and lock.
     */
    @Override
    public void setTool(GrowToolCategory tool) {
        if (tool != null) {
            this.tool = tool;
            // The exposure event fires every time a non-null tool is bound, including rebinding
            // the same tool.
            EventBuilder.create("newgrowth_icon_s").withType(this.tool.getTypeDesc()).withPathItem(path).send();
            titleView.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
            titleView.setText(this.tool.getTypeDesc());
            iconView.loadUrl(this.tool.getImgUrl(), -1);
            // Must follow the assignment above, because updateLockState reads this.tool.
            updateLockState();
        } else {
            this.tool = null;
            titleView.setVisibility(INVISIBLE);
            iconView.setVisibility(INVISIBLE);
            lockView.setVisibility(GONE);
        }
    }

    /**
     * Maps the tool's type code to the record codes checked in GrowService, and shows the lock
     * when a matching record exists. 4000 checks 4001, 4200 checks 4200, 4300 checks codes from
     * 4301 to 4306, and 4400 checks against the user id; any other code hides the lock.
     */
    private void updateLockState() {
        if (tool.getTypeCode() == 4000) {
            if (GrowService.getInstance().hasTimeRecord(childId, 4001)) {
                lockView.setVisibility(VISIBLE);
            } else {
                lockView.setVisibility(GONE);
            }
        } else if (tool.getTypeCode() == 4200) {
            if (GrowService.getInstance().hasTimeRecord(childId, 4200)) {
                lockView.setVisibility(VISIBLE);
            } else {
                lockView.setVisibility(GONE);
            }
        } else if (tool.getTypeCode() == 4300) {
            // The checks short-circuit, so they stop at the first code that has a record.
            if (GrowService.getInstance().hasTimeRecord(childId, 4301) || GrowService.getInstance().hasTimeRecord(childId, 4302) || GrowService.getInstance().hasTimeRecord(childId, 4302) || GrowService.getInstance().hasTimeRecord(childId, 4303) || GrowService.getInstance().hasTimeRecord(childId, 4304) || GrowService.getInstance().hasTimeRecord(childId, 4305) || GrowService.getInstance().hasTimeRecord(childId, 4306)) {
                lockView.setVisibility(VISIBLE);
            } else {
                lockView.setVisibility(GONE);
            }
        } else if (tool.getTypeCode() == 4400) {
            // 按用户而非宝宝判断
            if (GrowService.getInstance().hasTimeRecord(AccountManager.getInstance().getUser().getUserId(), 4400)) {
                lockView.setVisibility(VISIBLE);
            } else {
                lockView.setVisibility(GONE);
            }
        } else {
            lockView.setVisibility(GONE);
        }
    }
}
