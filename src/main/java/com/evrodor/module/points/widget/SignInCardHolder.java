/*
 * Popup card shown after signing in, built from a ResultSignIn. The constructor stores the result
 * and sets highlighted when showType equals SPECIAL_SHOW_TYPE. createView then reads both to size
 * the card and load its image, and through bindCard chooses between a bare image card and a card
 * showing prompt, author and date. Clicks on the close, rule, footer, detail and image views all
 * go to onClick, which forwards them by view id to a single SignInCardListener. The rule entry's
 * visibility is settled later by an asynchronous function-cache refresh.
 */
package com.evrodor.module.points.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.evrodor.common.glide.RoundedCornerTransform;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ImageSize;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.widget.ColorIndicator;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.response.result.ResultSignIn;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Locale;

public class SignInCardHolder extends BasePopup implements View.OnClickListener {

    private final Context context;
    /**
     * 展示的详细数据
     */
    private ResultSignIn signInResult;

    private TextView promptView;
    private TextView authorView;
    private ColorIndicator indicator;
    private ImageView iconView;
    private TextView monthYearView;
    private TextView dayView;
    private LinearLayout ruleLayout;
    private RemoteImageView cardImage;
    private LinearLayout footerLayout;
    private LinearLayout detailLayout;

    private boolean highlighted;

    private SignInCardListener listener;
    private static int SPECIAL_SHOW_TYPE = 2;

    /**
     * Replaces any earlier listener rather than adding one; with none set, clicks are ignored.
     */
    public void addListener(SignInCardListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createView(ViewGroup popupView) {
        View view = LayoutInflater.from(popupView.getContext()).inflate(R.layout.fu, null);
        RelativeLayout cardLayout = view.findViewById(com.huawei.updatesdk.R.id.content_layout);
        cardImage = view.findViewById(R.id.sv);
        promptView = view.findViewById(R.id.a0_);
        authorView = view.findViewById(R.id.a0n);
        indicator = view.findViewById(R.id.t0);
        dayView = view.findViewById(R.id.kz);
        monthYearView = view.findViewById(R.id.ko);
        ruleLayout = view.findViewById(R.id.g7);
        footerLayout = view.findViewById(R.id.aaf);
        detailLayout = view.findViewById(R.id.acj);
        iconView = view.findViewById(com.umeng.R.id.icon);
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) cardLayout.getLayoutParams();
        // Highlighted cards get a fixed height of 1.4 times R.dimen.ku, e.g. 200px becomes 280px.
        // They also record an ad impression and load the image through Glide with rounded corners
        // and an error drawable.
        if (highlighted) {
            // 在这种形式下，放宽显示的高度。放宽的实际大小通过这个放大系数啦定义
            rlp.height = (int) (cardLayout.getResources().getDimensionPixelSize(R.dimen.ku) * 1.4);
            rlp.setMargins(0, 0, 0, 0);
            cardLayout.setLayoutParams(rlp);

            // 新广告开始展示
            AdvertisementManager.getInstance().recordShow(signInResult.advertisement, YeemiaoApp.getInstance().getString(R.string.m0));

            RequestOptions rco = new RequestOptions().error(R.drawable.kg);
            rco = rco.transform(new RoundedCornerTransform((int) context.getResources().getDimension(R.dimen.hj), 0));
            RequestBuilder<Drawable> gbr = Glide.with(context).load(signInResult.cardImageUrl).apply(rco);
            gbr.into(cardImage);
        } else {
            // Other cards scale a default height by the image's width/height ratio, parsed from
            // its URL. Below 0.85 the height grows by 4/3, and above 1.2 it shrinks to 3/4, e.g.
            // 300px with a 600x900 image (ratio 0.67) becomes 400px. If no size can be parsed, the
            // layout height is left as inflated.
            int defaultHeight = cardLayout.getResources().getDimensionPixelSize(R.dimen.kp);
            ImageSize size = ImageUrlUtils.parseImageSize(signInResult.cardImageUrl);
            if (size != null) {
                float radio = size.width * 1.0f / size.height;
                if (radio < 0.85f) {
                    defaultHeight = defaultHeight * 4 / 3;
                } else if (radio > 1.2f) {
                    defaultHeight = defaultHeight * 3 / 4;
                }
                rlp.height = defaultHeight;
                cardLayout.setLayoutParams(rlp);
            }
            cardImage.setImageUri(signInResult.cardImageUrl);
        }

        // Must follow the findViewById calls above, since bindCard writes to those fields.
        bindCard(popupView);

        view.findViewById(R.id.ir).setOnClickListener(this);
        view.findViewById(R.id.a4e).setOnClickListener(this);
        final View ruleView = view.findViewById(R.id.a4e);
        // The rule view is already clickable from the line above, so the callback mainly decides
        // visibility. On failure nothing changes, and the view keeps whatever visibility the
        // layout gives it.
        FunctionCache.getInstance().refreshFunctions(new ResultCallback<Void>() {
            @Override
            public void onSuccess(int what, Void result, boolean fromCache) {
                if (FunctionCache.getInstance().isAnyMissing("40004")) {
                    ruleView.setVisibility(View.VISIBLE);
                    ruleView.setOnClickListener(SignInCardHolder.this);
                } else {
                    ruleView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int what, String error) {
            }
        });

        TextView signInDays = (TextView) view.findViewById(R.id.ad5);
        // Without signInfo, the sign-in day count keeps the layout's text.
        if (signInResult.signInfo != null) {
            signInDays.setText(String.valueOf(signInResult.signInfo.signinDays));
        }
        return view;
    }


    /**
     * createView reads signInResult and highlighted, so it relies on both having been set here.
     */
    public SignInCardHolder(Context context, ResultSignIn result) {
        this.context = context;
        this.signInResult = result;
        // 如果是特殊的展示类型，则展示一个新颖的形式
        if (result.showType == SPECIAL_SHOW_TYPE) {
            highlighted = true;
        } else {
            highlighted = false;
        }
    }

    /**
     * The image-only layout needs both highlighted and a non-empty cardImageDetailUrl; a
     * highlighted result without that URL falls to the full layout. Only the image-only branch
     * makes the card image clickable, so here onCardClick is reached only with highlighted true.
     * The footer and detail views get listeners only in the full branch.
     */
    private void bindCard(ViewGroup popupView) {
        // 如果不是特殊的展示类型，则走陈旧的形式
        if (highlighted && !TextUtils.isEmpty(signInResult.cardImageDetailUrl)) {
            // 需要隐藏一部分组件
            promptView.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            monthYearView.setVisibility(View.GONE);
            dayView.setVisibility(View.GONE);
            ruleLayout.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            cardImage.setOnClickListener(this);
        } else {
            promptView.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            monthYearView.setVisibility(View.VISIBLE);
            dayView.setVisibility(View.VISIBLE);
            ruleLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            promptView.setText(signInResult.promptMesssage);
            authorView.setText(signInResult.author);
            // Six dots with the same white for normal and selected, so no dot stands out.
            indicator.setIndicatorNum(6);
            indicator.setNormalColor(0xFFFFFFFF);
            indicator.setSelectedColor(0xFFFFFFFF);
            indicator.setIndicatorPadding(popupView.getContext().getResources().getDimension(R.dimen.ij));
            indicator.setIndicatorSize(popupView.getContext().getResources().getDimension(R.dimen.fd));


            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils2.parseDate(signInResult.signDate, "yyyy-MM-dd"));

            // The day is zero-padded to two digits, e.g. 5 shows as 05. Calendar.MONTH is
            // zero-based, so MONTH 2 is shown as 3 in the month-year text.
            dayView.setText(String.format(Locale.CHINESE, "%02d", calendar.get(Calendar.DAY_OF_MONTH)));
            monthYearView.setText(String.format(Locale.CHINESE, "%1$d月.%2$d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
            footerLayout.setOnClickListener(this);
            detailLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Each id maps to one listener method; ids with no branch are ignored.
        int i = view.getId();
        if (i == R.id.ir) {
            if (listener != null) {
                listener.onCloseClick();
            }

        } else if (i == R.id.aaf) {
            if (listener != null) {
                listener.onFooterClick();
            }
        } else if (i == R.id.acj) {
            if (listener != null) {
                listener.onDetailClick();
            }
        } else if (i == R.id.a4e) {
            if (listener != null) {
                listener.onRuleClick();
            }
        } else if (i == R.id.sv) {
            if (listener != null) {
                listener.onCardClick(highlighted);
            }
        }
    }

    public interface SignInCardListener {
        void onCloseClick();

        void onCardClick(boolean highAd);

        void onFooterClick();

        void onDetailClick();

        void onRuleClick();
    }
}
