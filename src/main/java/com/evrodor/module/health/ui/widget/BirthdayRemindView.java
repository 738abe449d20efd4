/*
 * Shows a birthday greeting card for one child, with an avatar and a message whose name and age
 * are colored. The user can delete the card or open the birthday reminder page. Binding reads the
 * child id from the item tag, looks the child up in the current account and computes the age from
 * the stored birthday to today. Tapping the card also requests a 30-point reward, and a cached
 * record keyed by child id limits how often that request is made. Deletion is passed to a listener
 * set by the host.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBOccurRecord;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.PointReward;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BirthdayRemindView extends BaseItemView<RangeKey> implements View.OnClickListener {

    TextView contentText;
    RemoteImageView headImage;
    /**
     * Filled with the child id to build the key under which the reward record is cached. The same
     * key is built both when checking the record and when touching it.
     */
    private static final String REMIND_KEY_FORMAT = "child.birth.remind.%d";

    /**
     * Id of the child currently shown. It stays null until a Long tag has been bound, and while it
     * is null clicks do nothing.
     */
    private Long childId;

    private OnDeleteListener deleteListener;

    public BirthdayRemindView(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    public void setOnBirthdayDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void init() {
        super.init();
        contentText = (TextView) findViewById(R.id.ag0);
        headImage = (RemoteImageView) findViewById(R.id.r1);

        ImageView delImage = (ImageView) findViewById(R.id.fk);

        setOnClickListener(this);
        delImage.setOnClickListener(this);
    }

    @Override
    public void bind(int position, RangeKey rangeKey) {
        super.bind(position, rangeKey);
        // Binding the same child id again is skipped entirely, so the text, avatar and exposure
        // events refresh only when the tag changes. A tag that is not a Long is ignored.
        if (rangeKey.tag instanceof Long && (childId == null || !childId.equals(rangeKey.tag))) {
            childId = (Long) rangeKey.tag;
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child != null) {

                headImage.loadUrl(child.getHeadUrl(), R.drawable.i2);

                Calendar bc = Calendar.getInstance();
                bc.setTime(DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd"));

                Calendar tc = Calendar.getInstance();


                final int[] timeDiffArray = DateUtils2.getDateDifference(bc.getTime(), tc.getTime());
                String childName = child.getDisplayName();
                // The computed age fills both the second and the third placeholder.
                String contentStr = String.format(Locale.CHINESE, "%1$s 今天 %2$d 岁生日啦，送你%3$d岁宝宝育儿秘籍～", childName, timeDiffArray[0], timeDiffArray[0]);
                // The second colored range starts after the name plus the four characters between
                // the name and the age. For example, a name of length 2 and age 3 color the ranges
                // [0,2) and [6,7).
                SpannableString title = new SpanBuilder(getContext()).text(contentStr)
                        .setColorResRange(R.color.e0, 0, childName.length())
                        .setColorResRange(R.color.e0, childName.length() + 4, childName.length() + 4 + String.valueOf(timeDiffArray[0]).length()).build();

                contentText.setText(title);
            }

            // Called even when the child was not found, because childId has already been updated.
            onShow();
        }
    }

    @Override
    protected void onShow() {
        if (visible) {
            if (childId != null) {
                AnalyticsTracker.onEvent("e0499");
                Analytics.onEvent("ertongjiankang_shengrizhufu_s");
            }
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ib;
    }

    @Override
    public void onClick(View v) {
        if (childId != null) {
            // The delete icon and the whole card share this listener, and the icon's id tells them
            // apart.
            if (v.getId() == R.id.fk) {
                deleteListener.onDelete(childId);
            } else {
                AnalyticsTracker.onEvent("e0500");
                Analytics.onEvent("ertongjiankang_shengrizhufu_c");
                ChildRouter.openBirthdayReminder(getContext(), childId, false);
                String cacheKey = String.format(Locale.CHINESE, REMIND_KEY_FORMAT, childId);
                DBOccurRecord record = OccurRecordCache.findCurrent(cacheKey);
                // The reward is claimed at most once per year for each child
                if (record == null || DateUtils2.getDateDifference(new Date(record.getUpdateTime()), new Date())[0] != 0) {
                    // The request is made when no record exists, or when the first component of
                    // the difference between the record's last update and now is nonzero. That is
                    // the same component the greeting shows as the age. The record is touched only
                    // in onSuccess, so a failed request leaves it as it was and the next tap tries
                    // again.
                    PointRepository.getInstance().addPointReward(30, new ResultCallback<List<PointReward>>() {
                        @Override
                        public void onSuccess(int code, List<PointReward> bean, boolean hasNet) {
                            OccurRecordCache.touchCurrent(String.format(Locale.CHINESE, REMIND_KEY_FORMAT, childId));
                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }
                    });
                }
            }
        }
    }


    public interface OnDeleteListener {
        void onDelete(long childId);
    }



}
