/*
 * Shows one community content module: a header, an optional lead picture and up to two content
 * cards, loaded asynchronously by module code. bind starts a load when a different module object
 * arrives or nothing has been rendered yet. The callback hides the whole card for empty data,
 * skips content equal to what is shown, and otherwise renders the header, picture and cards.
 * contentLoaded and renderedContent are shared between bind and the callback and decide whether to
 * reload, redraw or hide after a failure. Cards are reused across loads and carry their content
 * and 1-based index as view tags for the shared click listener.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.evrodor.common.widget.MaskableFrameLayout;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.bbs.BbsRepository;
import com.evrodor.module.base.model.vo.BBSModule;
import com.evrodor.module.base.model.vo.BBSModuleContent;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.List;

public class GrowthKnowledgeWidget extends BaseItemView<RangeKey> {

    private LinearLayout container;
    private MaskableFrameLayout pictureContainer;
    private RemoteImageView pictureView;
    private LinearLayout contentContainer;
    private HealthModuleTitleView titleView;
    private ShimmerLayout shimmerView;
    /**
     * Set once any content has rendered and never cleared here, so after that a failed load keeps
     * the card visible.
     */
    private boolean contentLoaded;
    /**
     * The last rendered content, compared with equals so an equal result arriving again is not
     * redrawn.
     */
    private BBSModuleContent renderedContent;
    private BBSModule module;

    public GrowthKnowledgeWidget(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        container = findViewById(R.id.a_y);
        pictureContainer = findViewById(R.id.a7j);
        pictureView = findViewById(R.id.a7h);
        contentContainer = findViewById(R.id.a7g);
        titleView = findViewById(R.id.a7i);
        shimmerView = findViewById(R.id.acy);
    }

    @Override
    public void bind(int position, RangeKey item) {
        super.bind(position, item);
        // The tag must be a BBSModule or null; a null tag starts no load.
        BBSModule item1 = (BBSModule) item.tag;
        // module is compared by reference. A different object with the same code reloads, while
        // the same object reloads only until content has rendered once.
        boolean needReload = item1 != null && (item1 != module || !contentLoaded);
        if (needReload) {
            this.module = item1;
            loadContent();
        }
    }

    private void bindModuleHeader() {
        // Returns early when no module has been bound, leaving the header untouched.
        if (this.module == null) {
            return;
        }
        titleView.setModuleTitleText(this.module.name);
        titleView.setModuleSubtitleText(this.module.description);
        // The more link shows only for a non-empty moreUrl; its listener reads the module field at
        // click time, so it follows whichever module is bound then.
        if (TextUtils.isEmpty(this.module.moreUrl)) {
            titleView.hideMore();
        } else {
            titleView.showMore();
            titleView.setModuleMoreOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebNavigator.open(getContext(), module.moreUrl, getPath(), false);
                    Analytics.onEvent("chengzhangjiankang_qinziketang_more_c");
                }
            });
        }
    }

    private void loadContent() {
        // Results arrive through the callback, which updates both the views and the shared
        // contentLoaded and renderedContent fields.
        BbsRepository.getInstance().loadModuleContent(this.module.code, new ResultCallback() {
            @Override
            public void onSuccess(int requestId, Object data, boolean fromCache) {
                handleContent(requestId, (BBSModuleContent) data, fromCache);
            }

            private void handleContent(int requestId, BBSModuleContent data, boolean fromCache) {
                if (BBSModuleContent.dataIsEmpty(data)) {
                    container.setVisibility(GONE);
                } else {
                    // Equal content returns before any view is touched, so a repeated result
                    // causes no redraw or visibility change.
                    if (data.equals(renderedContent)) {
                        return;
                    }
                    renderedContent = data;
                    // The loaded flag is set only when content is rendered, so an empty result
                    // leaves bind free to retry.
                    contentLoaded = true;
                    bindModuleHeader();
                    renderContent(renderedContent);
                    container.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onFail(int requestId, String message) {
                // A failure hides the card only if nothing was ever rendered; otherwise the
                // earlier content stays on screen.
                if (!contentLoaded) {
                    container.setVisibility(GONE);
                }
            }
        });
    }

    private void renderContent(final BBSModuleContent homeContent) {
        // Only the first picture is used; a null or empty list hides the picture area.
        if (homeContent.pictureList != null && !homeContent.pictureList.isEmpty()) {
            pictureContainer.setVisibility(VISIBLE);
            final BBSModuleContent.Picture picture = homeContent.pictureList.get(0);
            pictureView.showUrl(picture.pictureUrl, R.drawable.kg);
            // Tapping the picture navigates and logs type 1 only when it has a detail URL;
            // otherwise the tap does nothing.
            pictureView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(picture.detailUrl)) {
                        WebNavigator.open(getContext(), picture.detailUrl, getPath(), false);
                        EventBuilder.create("chengzhangjiankang_qinziketang_pic_c")
                                .withId(picture.id)
                                .withType(1)
                                .withUrl(picture.detailUrl)
                                .send();
                    }
                }
            });
        } else {
            pictureContainer.setVisibility(GONE);
        }
        // The shimmer placeholder is hidden once real content renders, whether or not a content
        // list exists.
        shimmerView.setVisibility(GONE);
        if (homeContent.contentList != null) {
            contentContainer.setVisibility(VISIBLE);
            renderContentList(homeContent.contentList);
        } else {
            contentContainer.setVisibility(GONE);
        }
    }

    /**
     * One listener is shared by all cards. It reads the content from the default view tag and the
     * 1-based index from the a4n tag, both set in renderContentList.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BBSModuleContent.Content content = (BBSModuleContent.Content) v.getTag();
            if (content != null && !TextUtils.isEmpty(content.detailUrl)) {
                WebNavigator.open(getContext(),
                        content.detailUrl, getPath(), false);

                Integer index = (Integer) v.getTag(R.id.a4n);
                if (index != null) {
                    EventBuilder.create("chengzhangjiankang_qinziketang_course_c")
                            .withId(content.id)
                            .withType(index)
                            .withUrl(content.detailUrl).send();
                }
            }
        }
    };

    private void renderContentList(List<BBSModuleContent.Content> contents) {
        // At most two cards are filled, however many contents arrive.
        for (int ci = 0, size = Math.min(contents.size(), 2); ci < size; ci++) {
            InfoCardView cardView;
            if (ci < contentContainer.getChildCount()) {
                cardView = (InfoCardView) contentContainer.getChildAt(ci);
                // 0 is View.VISIBLE, so this re-shows a card hidden by an earlier render that had
                // fewer contents.
                if (0 != cardView.getVisibility()) {
                    cardView.setVisibility(VISIBLE);
                }
            } else {
                cardView = new InfoCardView(getContext());
                contentContainer.addView(cardView);
                // The listener is attached only when a card is created; reused cards keep it from
                // their creation.
                cardView.setOnClickListener(itemClickListener);
            }

            BBSModuleContent.Content item = contents.get(ci);
            // Stores the 1-based position that the click event sends as its type.
            cardView.setTag(R.id.a4n, ci + 1);
            cardView.setTag(item);
            cardView.setCoverImage(item.imageUrl)
                    .setTitle(item.title)
                    .setSubtitle(item.doctorDescription)
                    .setTag(item.price);
            if (TextUtils.isEmpty(item.vipText)) {
                cardView.hideAction();
            } else {
                cardView.setAction(item.vipText);
            }
        }
        // Hides leftover cards from index contents.size() onward. With 1 content and 2 cards, card
        // 1 is hidden; with 3 contents and 2 cards, nothing is hidden.
        for (int ci = contents.size(), cc = contentContainer.getChildCount(); ci < cc; ci++) {
            contentContainer.getChildAt(ci).setVisibility(GONE);
        }
    }

    @Override
    protected void onShow() {
        // The module impression event is sent on every show, after the base class handling.
        super.onShow();
        Analytics.onEvent("chengzhangjiankang_qinziketang_s");
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.pc;
    }

}
