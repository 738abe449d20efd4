/*
 * Builds a sectioned list of recommendation modules fetched by LinkageManager and binds each row
 * to its own holder type. loadLinkage stores the request parameters and schedules requestRunnable
 * after a 250 delay, so calls that arrive while a pending request shares the same task id are
 * dropped. When the callback returns, buildItems flattens the modules into RangeKey rows: an
 * optional text line, a header, article rows and a button for each article module, a card or
 * question row for other modules, and a closing footer. The rows either replace the current data
 * or are inserted after the adapter's headers. Every holder extends BaseHolder, which can attach a
 * pager visibility tracker; holders that override onPagerViewVisibleChanged send an "mkld_s" event
 * when shown, and their click handlers send "mkld_c" with the same page id and module index.
 */
package com.evrodor.module.base.widget.item;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.api.response.result.ResultLnkageData;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.linkage.LinkageManager;
import com.evrodor.module.base.model.vo.LinkageModuleVo;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.widget.CornerDrawable;
import com.evrodor.module.base.widget.JzzxLinkView;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LinkageAdapter extends SectionListAdapter<RangeKey> {
    /**
     * Row view types are offsets from a large base, so every value is distinct (for example
     * TYPE_HEADER is 1000009). createDataHolder switches on these same values, so a type added
     * here needs a case there.
     */
    private final int TYPE_TEXT = 1000000;
    private final int TYPE_FOOTER = TYPE_TEXT + 2;
    private final int TYPE_ARTICLE_ITEM = TYPE_TEXT + 3;
    private final int TYPE_BUTTON = TYPE_TEXT + 4;
    private final int TYPE_CARD = TYPE_TEXT + 6;
    private final int TYPE_QUESTION = TYPE_TEXT + 7;
    private final int TYPE_HEADER = TYPE_TEXT + 9;

    @Override
    public GenericHolder<RangeKey> createDataHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // An unknown view type falls through to null, so every key built in buildItems must
            // use one of these constants.
            case TYPE_HEADER:
                return new HeaderHolder(inflate(R.layout.nq, parent));
            case TYPE_ARTICLE_ITEM:
                return new ArticleHolder(inflate(R.layout.nr, parent));
            case TYPE_BUTTON:
                return new ButtonHolder(inflate(R.layout.nu, parent));
            case TYPE_FOOTER:
                // The footer has no data to bind, so it uses the plain BaseHolder.
                return new BaseHolder(inflate(R.layout.kc, parent));
            case TYPE_TEXT:
                return new TextHolder(inflate(R.layout.nv, parent));
            case TYPE_CARD:
                return new CardHolder(inflate(R.layout.ns, parent));
            case TYPE_QUESTION:
                return new QuestionHolder(inflate(R.layout.nt, parent));
        }
        return null;
    }

    @Override
    protected int getDataType(int position) {
        // The row's view type is read from the key's start field, which is where buildItems passes
        // the TYPE_ constant as the first RangeKey constructor argument.
        RangeKey key = getItem(position);
        return key.start;
    }

    public LinkageAdapter() {
    }

    /**
     * These fields hold the parameters of the latest request; requestRunnable reads them when it
     * runs, not when it is posted.
     */
    private List<String> tags;
    private String linkageId;
    private boolean loading;
    /**
     * Starts at -1, so the first loadLinkage call always passes the task-id check.
     */
    private int requestId = -1;
    private String pageId;

    /**
     * Calls made while a request is loading under the same taskId are ignored. Any other call
     * overwrites the stored parameters and re-posts the runnable. Within the delay window, later
     * calls therefore win and only one fetch runs with their arguments.
     */
    public void loadLinkage(int taskId, String pageId, String linkageId, List<String> tags) {
        if (!loading || requestId != taskId) {
            requestId = taskId;
            this.pageId = pageId;
            this.linkageId = linkageId;
            this.tags = tags;
            loading = true;
            // The pending runnable is removed before it is posted again, so there is never more
            // than one scheduled run.
            YeemiaoApp.getInstance().removeCallbacks(requestRunnable);
            YeemiaoApp.getInstance().postDelayed(requestRunnable, 250);
        }
    }

    /**
     * Hands the stored request id and parameters to LinkageManager. Both result paths clear
     * loading, so a later call with the same taskId can fetch again.
     */
    private final Runnable requestRunnable = new Runnable() {

        @Override
        public void run() {
            LinkageManager.getInstance().loadLinkage(requestId, linkageId, tags, new ResultCallback() {
                @Override
                public void onSuccess(int taskId, Object result, boolean validResult) {
                    handleResult(taskId, (ResultLnkageData) result, validResult);
                }

                // A null result only clears the flag and leaves the current rows unchanged.
                public void handleResult(int taskId, ResultLnkageData lnkageData, boolean validResult) {
                    loading = false;
                    if (lnkageData != null) {
                        buildItems(lnkageData.recommendedLanguage, lnkageData.moduleList);
                    }
                }

                @Override
                public void onFail(int taskId, String msg) {
                    // Loading is cleared on failure too; otherwise later calls with the same task
                    // id would be blocked.
                    loading = false;
                }
            });
        }
    };


    /**
     * Example: a non-empty language followed by an article module with two articles and a button,
     * then a type-2 module, then a question module, gives TEXT, HEADER, ARTICLE, ARTICLE, BUTTON,
     * CARD, QUESTION, FOOTER. A null model list produces no rows, even when a language is present,
     * and nothing is changed.
     */
    private void buildItems(String language, List<LinkageModuleVo> models) {
        loading = false;
        List<RangeKey> items = new ArrayList<>();
        if (models != null) {
            // With modules but no language line, a footer row opens the list; the loop always
            // appends another footer at the end.
            if (models.size() > 0) {
                if (StringUtils.isEmpty(language)) {
                    //如果没有标题头，就添加一个footer
                    items.add(new RangeKey(TYPE_FOOTER, null));
                }
            }
            if (!StringUtils.isEmpty(language)) {
                items.add(new RangeKey(TYPE_TEXT, language));
            }
            // The 1-based index counts every module, including ones that produce no rows. An
            // article module with an empty list, or a type-3 or type-6 module, still uses up a
            // number, so the indexes sent with events can skip values.
            int index = 0;
            for (LinkageModuleVo moduleVo : models) {
                index++;
                moduleVo.index = index;
                if (moduleVo.moduleType == MODULE_TYPE_ARTICLE) {
                    // An article module with a null or empty list adds nothing, not even its
                    // header or button.
                    if (moduleVo.articleList != null && moduleVo.articleList.size() > 0) {
                        items.add(new RangeKey(TYPE_HEADER, moduleVo));
                        int subIndex = 0;
                        for (LinkageModuleVo.ModuleData moduleData : moduleVo.articleList) {
                            subIndex++;
                            // Article entries are numbered 1, 2, … within their own module,
                            // independent of the module index.
                            moduleData.index = subIndex;
                            items.add(new RangeKey(TYPE_ARTICLE_ITEM, moduleData));
                        }
                        // A button row is added only when buttonContent is non-null; an empty
                        // string still produces a row.
                        if (moduleVo.buttonContent != null) {
                            items.add(new RangeKey(TYPE_BUTTON, moduleVo));
                        }
                    }
                } else if (moduleVo.moduleType == 2) {
                    items.add(new RangeKey(TYPE_CARD, moduleVo));
                } else if (moduleVo.moduleType == MODULE_TYPE_QUESTION) {
                    items.add(new RangeKey(TYPE_QUESTION, moduleVo));
                }
            }
            items.add(new RangeKey(TYPE_FOOTER, null));
        }
        // An empty non-null module list still yields at least a footer row, so this branch is
        // skipped only when models was null.
        if (items.size() > 0) {
            int count = getDataCount();
            // If data rows already exist, the whole set is swapped out. Otherwise the rows are
            // appended and announced as inserted starting just after the adapter's header rows.
            if (count > 0) {
                replaceItems(items);
            } else {
                getItems().addAll(items);
                notifyItemRangeInserted(getHeaderCount(), items.size());
            }
        }
    }

    /**
     * Shows the language string carried in the key's tag; any other tag type leaves the previous
     * text in place.
     */
    private static class TextHolder extends BaseHolder {
        private final TextView titleView;

        private TextHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        @Override
        public void bindData(int position, RangeKey item) {
            super.bindData(position, item);
            if (item != null) {
                if (item.tag instanceof String) {
                    titleView.setText((String) item.tag);
                }
            }
        }
    }

    /**
     * A card row is a single rounded white block. Tapping anywhere on it opens the module's
     * buttonUri and sends a click event.
     */
    private class CardHolder extends BaseHolder {
        private final TextView titleView;
        private final TextView buttonView;
        private final RoundRectTextView contentView;

        private CardHolder(View itemView) {
            super(itemView);
            // The corner radius comes from a dimension resource, and all four corners are rounded
            // because no corner type is passed.
            itemView.setBackground(new CornerDrawable(itemView.getResources().getDimensionPixelSize(R.dimen
                    .lc), Color.WHITE));

            titleView = itemView.findViewById(R.id.zu);
            buttonView = itemView.findViewById(R.id.gd);
            contentView = itemView.findViewById(R.id.content);
            itemView.setOnClickListener(CardHolder.this::onButtonClick);
        }

        /**
         * The module comes from the item view's tag, which bindData sets. Nothing happens until a
         * bind has stored a module with a non-empty buttonUri.
         */
        private void onButtonClick(View v) {
            LinkageModuleVo vo = (LinkageModuleVo) v.getTag();
            if (vo != null && !TextUtils.isEmpty(vo.buttonUri)) {
                // The opened page gets a child of the adapter's URL builder, labelled with a
                // string resource.
                WebNavigator.openUrl(v.getContext(), vo.buttonUri, UrlBuilder.createChild(getUrlBuilder(), YeemiaoApp.getInstance().getString(R
                        .string.lx)), false);

                EventBuilder.create("mkld_c")
                        .withId(pageId)
                        .withType(vo.moduleName)
                        .withKeywords(String.valueOf(vo.index))
                        .send();
            }
        }

        @Override
        public void onPagerViewVisibleChanged(boolean isVisible) {
            // Impressions are reported only when the row becomes visible and a module has been
            // bound into the tag.
            if (isVisible) {
                if (itemView.getTag() instanceof LinkageModuleVo) {
                    LinkageModuleVo vo = (LinkageModuleVo) itemView.getTag();
                    EventBuilder.create("mkld_s")
                            .withId(pageId)
                            .withType(vo.moduleName)
                            .withKeywords(String.valueOf(vo.index))
                            .send();
                }
            }
        }

        @Override
        public void bindData(int position, RangeKey item) {
            super.bindData(position, item);
            if (item != null) {
                if (item.tag instanceof LinkageModuleVo) {
                    LinkageModuleVo vo = (LinkageModuleVo) item.tag;
                    itemView.setTag(vo);
                    titleView.setText(vo.moduleName);
                    // When buttonContent is empty, the button keeps whatever text it already had,
                    // including text from a module bound to this recycled holder earlier.
                    if (!TextUtils.isEmpty(vo.buttonContent)) {
                        buttonView.setText(vo.buttonContent);
                    }
                    contentView.setText(vo.moduleContent);
                }
            }
        }
    }

    /**
     * The button row closes an article block: its background rounds only the bottom corners and
     * matches the top-rounded header.
     */
    private class ButtonHolder extends BaseHolder {
        TextView buttonView;

        private ButtonHolder(View itemView) {
            super(itemView);
            itemView.setBackground(new CornerDrawable(itemView.getResources().getDimensionPixelSize(R.dimen.lc), Color
                    .WHITE, CornerDrawable.CornerType.BOTTOM));

            buttonView = itemView.findViewById(R.id.title);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag lives on buttonView, not the item view, and is set only when the
                    // bound module has buttonContent.
                    if (v.getTag() instanceof LinkageModuleVo) {
                        LinkageModuleVo vo = (LinkageModuleVo) v.getTag();
                        // This path passes the adapter's URL builder itself rather than a child,
                        // unlike the card and question holders.
                        WebNavigator.openUrl(v.getContext(), vo.buttonUri, getUrlBuilder(), false);

                        EventBuilder.create("mkld_c")
                                .withId(pageId)
                                .withType(vo.moduleName)
                                .withKeywords(String.valueOf(vo.index))
                                .send();
                    }
                }
            });
        }

        @Override
        public void bindData(int position, RangeKey item) {
            super.bindData(position, item);
            if (item != null && item.tag instanceof LinkageModuleVo) {
                LinkageModuleVo vo = (LinkageModuleVo) item.tag;
                if (vo.buttonContent != null) {
                    buttonView.setText(vo.buttonContent);
                    buttonView.setVisibility(View.VISIBLE);
                    buttonView.setTag(vo);
                    itemView.setTag(vo);
                } else {
                    buttonView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens an article block with a top-rounded white background; its bound module also drives the
     * impression event below.
     */
    private class HeaderHolder extends BaseHolder {
        TextView titleView;

        private HeaderHolder(View itemView) {
            super(itemView);
            itemView.setBackground(new CornerDrawable(itemView.getResources().getDimensionPixelSize(R.dimen.lc), Color
                    .WHITE, CornerDrawable.CornerType.TOP));
            titleView = itemView.findViewById(R.id.title);
        }


        @Override
        public void bindData(int position, RangeKey item) {
            super.bindData(position, item);
            if (item != null) {
                if (item.tag instanceof LinkageModuleVo) {
                    LinkageModuleVo vo = (LinkageModuleVo) item.tag;
                    itemView.setTag(vo);
                    titleView.setText(vo.moduleName);
                }
            }
        }

        @Override
        public void onPagerViewVisibleChanged(boolean isVisible) {
            if (isVisible) {
                if (itemView.getTag() instanceof LinkageModuleVo) {
                    LinkageModuleVo vo = (LinkageModuleVo) itemView.getTag();
                    EventBuilder.create("mkld_s")
                            .withId(pageId)
                            .withType(vo.moduleName)
                            .withKeywords(String.valueOf(vo.index))
                            .send();
                }
            }
        }
    }


    /**
     * A question module has two click targets: the button opens buttonUri, and the link view opens
     * the question detail's questionUrl.
     */
    private class QuestionHolder extends BaseHolder {

        private final TextView titleView;
        private final TextView buttonView;
        private final JzzxLinkView linkView;

        private QuestionHolder(View itemView) {
            super(itemView);
            itemView.setBackground(new CornerDrawable(itemView.getResources().getDimensionPixelSize(R.dimen.lc), Color
                    .WHITE));

            titleView = itemView.findViewById(R.id.zu);
            buttonView = itemView.findViewById(R.id.q5);
            // The child URL builder is created once per holder and is shared by both click
            // handlers, each of which adds its own child label.
            final UrlBuilder questionBuildUrl = UrlBuilder.createChild(getUrlBuilder(), YeemiaoApp.getInstance().getString(R.string.lu));
            buttonView.setOnClickListener(v -> onQuestionButtonClick(questionBuildUrl, v));

            linkView = itemView.findViewById(R.id.a7e);
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkageModuleVo vo = (LinkageModuleVo) v.getTag();
                    // Every step of the chain is checked, so a module without questionDetail or
                    // with an empty questionUrl ignores the tap.
                    if (vo != null && vo.questionDetail != null && !TextUtils.isEmpty(vo.questionDetail.questionUrl)) {
                        WebNavigator.openUrl(linkView.getContext(), vo.questionDetail.questionUrl,
                                UrlBuilder.createChild(questionBuildUrl, YeemiaoApp.getInstance().getString(R.string.lv)), false);

                        EventBuilder.create("mkld_c")
                                .withId(pageId)
                                .withType("接种咨询-查看答案")
                                .withKeywords(String.valueOf(vo.index))
                                .send();
                    }
                }
            });
        }

        /**
         * Reads the module from the button's tag, which bindData sets on each bind, so the handler
         * always sees the module currently bound.
         */
        private void onQuestionButtonClick(UrlBuilder questionBuildUrl, View v) {
            LinkageModuleVo vo = (LinkageModuleVo) v.getTag();
            if (vo != null && !TextUtils.isEmpty(vo.buttonUri)) {
                WebNavigator.openUrl(buttonView.getContext(), vo.buttonUri
                        , UrlBuilder.createChild(questionBuildUrl, YeemiaoApp.getInstance().getString(R.string.lw)), false);

                EventBuilder.create("mkld_c")
                        .withId(pageId)
                        .withType("接种咨询-去咨询")
                        .withKeywords(String.valueOf(vo.index))
                        .send();
            }
        }

        @Override
        public void onPagerViewVisibleChanged(boolean isVisible) {
            if (isVisible) {
                if (itemView.getTag() instanceof LinkageModuleVo) {
                    LinkageModuleVo vo = (LinkageModuleVo) itemView.getTag();
                    EventBuilder.create("mkld_s")
                            .withId(pageId)
                            .withType(vo.moduleName)
                            .withKeywords(String.valueOf(vo.index))
                            .send();
                }
            }
        }

        @Override
        public void bindData(int position, RangeKey item) {
            super.bindData(position, item);
            if (item != null && item.tag instanceof LinkageModuleVo) {
                LinkageModuleVo vo = (LinkageModuleVo) item.tag;
                buttonView.setTag(vo);
                itemView.setTag(vo);
                titleView.setText(vo.moduleName);
                buttonView.setText(vo.buttonContent);
                if (vo.questionDetail != null) {
                    linkView.setTextDetail(vo.questionDetail.questionTitle);
                } else {
                    // The detail text is reset to empty when there is no question, so recycled
                    // rows don't show the previous question's title.
                    linkView.setTextDetail("");
                }
                linkView.setTag(vo);
            }
        }
    }

    /**
     * An article row shows the cover, title and, for article-type entries, the read count and a
     * video overlay. Tapping it opens the article.
     */
    private class ArticleHolder extends BaseHolder {

        private final RemoteImageView coverImage;
        private final TextView durationView;
        private final TextView readCountView;
        private final TextView titleView;
        private final ImageView coverIcon;

        private ArticleHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.uw);
            coverIcon = itemView.findViewById(R.id.v2);
            durationView = itemView.findViewById(R.id.m4);
            titleView = itemView.findViewById(R.id.am3);
            readCountView = itemView.findViewById(R.id.akx);
            itemView.setOnClickListener(ArticleHolder.this::onItemClick);
        }

        private void onItemClick(View v) {
            // The tag is the ModuleData stored at the end of bindData; it stays null until the
            // first bind.
            LinkageModuleVo.ModuleData vo = (LinkageModuleVo.ModuleData) v.getTag();
            if (vo != null) {
                // Article-type entries open through the router by id; all other entries open their
                // detailUrl in the web view. Both paths use the same child URL builder.
                if (vo.moduleType == LinkageAdapter.MODULE_TYPE_ARTICLE) {
                    MotherRouter.openActivityDetail(
                            v.getContext(),
                            vo.id,
                            UrlBuilder.createChild(getUrlBuilder(), YeemiaoApp.getInstance().getString(R.string.lt)
                            )
                    );
                } else {
                    WebNavigator.openUrl(v.getContext(), vo.detailUrl, UrlBuilder.createChild(getUrlBuilder(), YeemiaoApp.getInstance()
                                    .getString(R.string.lt)),
                            false);
                }
                EventBuilder.create("mkld_c")
                        .withId(pageId)
                        .withType(vo.moduleName)
                        .withKeywords(String.valueOf(vo.index))
                        .withSubId(vo.id)
                        .send();
            }
        }

        @Override
        public void onPagerViewVisibleChanged(boolean isVisible) {
            if (isVisible) {
                // The cast means this relies on bindData having stored a ModuleData in the tag,
                // which it always does.
                LinkageModuleVo.ModuleData vo = (LinkageModuleVo.ModuleData) itemView.getTag();
                if (vo != null) {
                    EventBuilder.create("mkld_s")
                            .withId(pageId)
                            .withType(vo.moduleName)
                            .withKeywords(String.valueOf(vo.index))
                            .withSubId(vo.id)
                            .send();
                }
            }
        }

        @Override
        public void bindData(int position, RangeKey item) {
            super.bindData(position, item);
            // The tag is cast before the try block, so only failures inside the field binding are
            // caught and logged.
            LinkageModuleVo.ModuleData data = (LinkageModuleVo.ModuleData) item.tag;
            try {
                coverImage.setImageUri(data.imgUrl);
                // A certificationStatus of 20 selects the badge title, and any other value gives
                // plain text.
                setTitle(data.title, data.certificationStatus == 20);
                if (data.moduleType == MODULE_TYPE_ARTICLE) {
                    // The read count goes through NumberFormatUtils.formatWan and is then put into
                    // a format string resource.
                    readCountView.setText(String.format(YeemiaoApp.getInstance().getResources().getString(R.string.bv),
                            NumberFormatUtils.formatWan(data.readQty)));
                    readCountView.setVisibility(View.VISIBLE);
                    // The overlay needs both showLogo and a coverType of 2 or 3. Each of these
                    // cover types shows a different icon, a semi-transparent grey tint over the
                    // cover, and the duration.
                    boolean isVideo = data.showLogo && (data.coverType == 2 || data.coverType == 3);
                    if (isVideo) {
                        coverImage.setColorFilter(0xAA999999);
                        if (data.coverType == 2) {
                            coverIcon.setImageResource(R.drawable.nd);
                        } else if (data.coverType == 3) {
                            coverIcon.setImageResource(R.drawable.l5);
                        }
                        durationView.setText(data.duration);
                        coverIcon.setVisibility(View.VISIBLE);
                        durationView.setVisibility(View.VISIBLE);
                    } else {
                        // Every branch resets the tint and visibility, so a recycled holder never
                        // keeps the overlay of an earlier video row.
                        coverImage.clearColorFilter();
                        coverIcon.setVisibility(View.GONE);
                        durationView.setVisibility(View.GONE);
                    }
                } else {
                    coverImage.clearColorFilter();
                    coverIcon.setVisibility(View.GONE);
                    durationView.setVisibility(View.GONE);
                    readCountView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tag is set after the try block, so clicks and impressions still work even when
            // part of the binding threw.
            itemView.setTag(data);
        }


        /**
         * For expert titles, a one-character "#" placeholder is covered by an image span and
         * followed by a space and the title. If the drawable can't be loaded, the "#" stays as
         * plain text before the title.
         */
        public void setTitle(String title, boolean isExpert) {
            CharSequence text;
            if (isExpert) {
                SpannableStringBuilder builder = new SpannableStringBuilder("#");
                Drawable drawable = ContextCompat.getDrawable(titleView.getContext(), R.drawable.ox);
                if (drawable != null) {
                    // The bounds must be set before the span can measure the image; here they use
                    // the drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
                    builder.setSpan(imageSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.append(" ");
                }
                builder.append(title);
                // An empty or null title gives empty text even for experts, so a badge never
                // appears on its own.
                text = TextUtils.isEmpty(title) ? "" : builder;
            } else {
                text = TextUtils.isEmpty(title) ? "" : title;
            }
            titleView.setText(text);
        }
    }

    /**
     * Visibility callbacks reach a holder only when its context implements PagerVisibilityOwner.
     * In any other context, the impression events in the subclasses never fire.
     */
    private static class BaseHolder extends GenericHolder<RangeKey> implements PagerVisibleListener {
        BaseHolder(View itemView) {
            super(itemView);
            if (itemView.getContext() instanceof PagerVisibilityOwner) {
                PagerVisibilityOwner listener = (PagerVisibilityOwner) itemView.getContext();
                // The tracker is attached once, in the constructor, so it stays with the view
                // across rebinds; the subclasses read the current model from the view tag.
                VisibilityTrackers.createTracker(listener).setListener(this).attachTo(itemView);
            }
        }

        @Override
        public void onPagerViewVisibleChanged(boolean isVisible) {
        }
    }

    /**
     * These codes are compared with the moduleType of both modules and article entries, and the 1
     * for articles is checked at both levels.
     */
    public final static int MODULE_TYPE_ARTICLE = 1;
    public final static int MODULE_TYPE_LINK = 3;
    public final static int MODULE_TYPE_QUESTION = 4;
    public final static int MODULE_TYPE_BANNER = 6;
}
