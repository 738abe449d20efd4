/*
 * Renders one of two blocks from an ExpertAdvice item. One is an expert advice block with the
 * expert's icon, name, summary and text; the other is a festival block with a node image and text.
 * bind picks the block by item type, shows it, hides the other and stores what the block's click
 * needs as that block's view tag. The stored type also decides which exposure event onShow sends.
 * Tapping the festival block queues a popup built from the stored image URL on a lazily created
 * PopupQueue.
 */
package com.evrodor.module.health.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.ExpertAdvice;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.module.base.popup.PopupQueue;
import com.evrodor.module.base.route.HealthRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.umeng.R;

public class ExpertAdviceView extends BaseItemView<RangeKey> {

    public ExpertAdviceView(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    /**
     * Used both as the module title and as the value of the click and exposure events, which lets
     * the two kinds of card be told apart in analytics.
     */
    private static final String EXPERT_TITLE = "专家建议";
    private static final String FESTIVAL_TITLE = "节日文案";
    private static final int TYPE_EXPERT = 1;
    private static final int TYPE_FESTIVAL = 2;
    /**
     * Type of the last bound item, read by onShow. It stays 0 before any bind, and then neither
     * exposure event is sent.
     */
    private int contentType;

    private RemoteImageView iconImage;
    private TextView titleText, summaryText;

    private ExpertAdviceTextView contentText;

    private LinearLayout expertLayout;

    private RemoteImageView nodeImage;
    private TextView nodeText;
    private LinearLayout skipLayout;

    /**
     * Created on first use in showHelperDialog and kept for later popups.
     */
    private PopupQueue actionHelper;
    private HealthModuleTitleView moduleTitle;

    @Override
    public void init() {
        super.init();
        // The title and content ids come from the imported R class; the other views use the app's
        // own R.
        moduleTitle = (HealthModuleTitleView) findViewById(R.id.title);
        moduleTitle.hideMore();

        iconImage = (RemoteImageView) findViewById(com.evrodor.yeemiao.R.id.du);
        titleText = (TextView) findViewById(com.evrodor.yeemiao.R.id.a0s);
        summaryText = (TextView) findViewById(com.evrodor.yeemiao.R.id.u5);

        contentText = (ExpertAdviceTextView) findViewById(R.id.content);

        expertLayout = (LinearLayout) findViewById(com.evrodor.yeemiao.R.id.o6);
        expertLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag is the ModelContent that bind stored. Before an expert item is bound it
                // is null, and the tap is ignored.
                if (view.getTag() != null) {
                    ExpertAdvice.ModelContent modelContent = (ExpertAdvice.ModelContent) view.getTag();
                    HealthRouter.openExpertAdvice(view.getContext(), modelContent);
                    Analytics.trackEventWithValue("zhuanjiajianyi_c", EXPERT_TITLE);
                }
            }
        });

        skipLayout = (LinearLayout) findViewById(com.evrodor.yeemiao.R.id.a1q);
        nodeImage = (RemoteImageView) findViewById(com.evrodor.yeemiao.R.id.a1p);
        nodeText = (TextView) findViewById(com.evrodor.yeemiao.R.id.a1o);

        skipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    String url = (String) view.getTag();
                    // The view's context must be an Activity here, and showHelperDialog further
                    // needs it to be a BaseActivity.
                    showHelperDialog(new HelperPopup((Activity) view.getContext(), url));
                    Analytics.trackEventWithValue("zhuanjiajianyi_c", FESTIVAL_TITLE);
                }
            }
        });

    }


    @Override
    public void bind(int idx, RangeKey data) {
        super.bind(idx, data);

        // Tags of other types, and items without modelContent, leave every view as it was.
        if (data.tag instanceof ExpertAdvice) {
            ExpertAdvice item = (ExpertAdvice) data.tag;
            ExpertAdvice.ModelContent modelContent = item.modelContent;
            if (modelContent != null) {
                ExpertAdvice.ExpertInfo info = modelContent.articleCertificationExpertBean;

                contentType = item.type;
                if (item.type == TYPE_EXPERT) {
                    moduleTitle.setModuleTitleText(EXPERT_TITLE);
                    moduleTitle.setVisibility(VISIBLE);
                    if (info != null) {
                        iconImage.loadUrl(info.iconUrl, com.evrodor.yeemiao.R.drawable.s7);
                        titleText.setText(TextUtils.isEmpty(info.expertName) ? "" : info.expertName);
                        // Prefixed with a separator so the summary reads after the expert name; an
                        // empty summary gives an empty string.
                        summaryText.setText(TextUtils.isEmpty(info.summary) ? "" : String.format(" | %s", info.summary));
                    }
                    contentText.setText(modelContent.content);
                    expertLayout.setVisibility(VISIBLE);
                    skipLayout.setVisibility(GONE);

                    expertLayout.setTag(modelContent);
                } else if (item.type == TYPE_FESTIVAL) {
                    moduleTitle.setModuleTitleText(TextUtils.isEmpty(modelContent.nodeName) ? "" : modelContent.nodeName);
                    // An empty node name hides the title entirely instead of showing a blank one.
                    moduleTitle.setVisibility(TextUtils.isEmpty(modelContent.nodeName) ? GONE : VISIBLE);
                    nodeImage.showUrl(modelContent.nodeImg, com.evrodor.yeemiao.R.drawable.kg);
                    nodeText.setText(TextUtils.isEmpty(modelContent.content) ? "" : modelContent.content);
                    expertLayout.setVisibility(GONE);
                    skipLayout.setVisibility(VISIBLE);

                    // Only the image URL is kept, and the click builds the popup from it.
                    skipLayout.setTag(modelContent.skipImg);
                }
            }

        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Any type other than the two known ones sends no exposure event.
        if (contentType == TYPE_EXPERT) {
            Analytics.trackEventWithValue("zhuanjiajianyi_s", EXPERT_TITLE);
        } else if (contentType == TYPE_FESTIVAL) {
            Analytics.trackEventWithValue("zhuanjiajianyi_s", FESTIVAL_TITLE);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return com.evrodor.yeemiao.R.layout.ic;
    }


    private void showHelperDialog(BasePopup dialog) {
        if (actionHelper == null) {
            actionHelper = new PopupQueue();
        }
        actionHelper.enqueue((BaseActivity) getContext(), dialog);
    }
}
