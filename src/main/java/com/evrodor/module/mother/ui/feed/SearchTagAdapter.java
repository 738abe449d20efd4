/*
 * Renders the search screen's suggestion panel, where each PageToken's index picks the row kind.
 * The kinds are a section title, a title with a more button, a plain or colored ad chip, a
 * wrapping group of tag chips, a single text tag, or a placeholder. SortedItemAdapter keeps the
 * rows in sorted order, and each holder reads its content from the token's extra field, ignoring
 * it when it is not the expected type. Taps on the more button, ads and tags all go to the one
 * SearchTagListener. Ad shows and tag exposures are reported with the adapter's URL builder, which
 * is read at bind time, so setUrlBuilder must run before rows bind for those reports to carry a
 * path.
 */
package com.evrodor.module.mother.ui.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.mother.ui.page.PageToken;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends SortedItemAdapter {
    /**
     * Row kinds, matched against PageToken.index through getItemViewType.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_AD = 2;
    public static final int TYPE_AD_COLOR = 3;
    public static final int TYPE_FLEX_TAGS = 4;
    public static final int TYPE_TEXT_TAG = 5;
    public static final int TYPE_PLACEHOLDER = 6;
    /**
     * TYPE_EXTRA values share numbers with the row kinds above. For example, a token with index 2
     * is an ad row whichever name was used to set it.
     */
    public static final int TYPE_EXTRA_1 = 1;
    public static final int TYPE_EXTRA_2 = 2;
    public static final int TYPE_EXTRA_3 = 3;
    public static final int TYPE_EXTRA_4 = 4;
    public static final int TYPE_EXTRA_5 = 5;
    public static final int TYPE_EXTRA_6 = 6;
    public static final int TYPE_EXTRA_7 = 7;
    public static final int TYPE_EXTRA_8 = 8;
    /**
     * Receives every click from the rows; while it is null, clicks are ignored.
     */
    private SearchTagListener listener;
    private UrlBuilder urlBuilder;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchTagAdapter(List<PageToken> items) {
        super(items);
    }

    @NonNull
    public GenericHolder<PageToken> createHolder(@NonNull ViewGroup parent, int viewType) {
        // Title and more rows share one layout, and text tags share the ad chip layout; each
        // holder shows or hides parts of its layout. Types outside 0 to 6 return null.
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(inflate(R.layout.so, parent));
        } else if (viewType == TYPE_MORE) {
            return new MoreTagViewHolder(inflate(R.layout.so, parent));
        } else if (viewType == TYPE_AD) {
            return new AdViewHolder(inflate(R.layout.sn, parent));
        } else if (viewType == TYPE_AD_COLOR) {
            View inflate = inflate(R.layout.sn, parent);
            // The colored ad chip is the plain chip layout with an extra top margin, applied to
            // the inflated view's own layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
            params.topMargin = parent.getResources().getDimensionPixelSize(R.dimen.jg);
            inflate.requestLayout();
            return new AdColorViewHolder(inflate);
        } else if (viewType == TYPE_FLEX_TAGS) {
            return new FlexTagsViewHolder(inflate(R.layout.sm, parent));
        } else if (viewType == TYPE_TEXT_TAG) {
            return new TextTagViewHolder(inflate(R.layout.sn, parent));
        } else if (viewType == TYPE_PLACEHOLDER) {
            return new PlaceholderViewHolder(inflate(R.layout.sl, parent));
        }
        return null;
    }

    /**
     * Inner rather than static so clicks can reach the adapter's listener.
     */
    public class MoreTagViewHolder extends GenericHolder<PageToken> {

        TextView title;
        View moreButton;

        public MoreTagViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(com.umeng.R.id.title);
            moreButton = itemView.findViewById(R.id.l7);
            // The more button is shown here and hidden in TitleViewHolder, which inflates the same
            // layout.
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(v -> onMoreClick(v));
        }

        private void onMoreClick(View v) {
            if (listener != null) {
                listener.onMoreClick();
            }
        }

        @Override
        public void bindData(int position, PageToken splitScreenItem) {
            super.bindData(position, splitScreenItem);
            // extra holds the title text; any other type leaves the previous text in place.
            if (splitScreenItem.extra instanceof String) {
                title.setText((String) splitScreenItem.extra);
            }
        }
    }

    public static class PlaceholderViewHolder extends GenericHolder<PageToken> {

        public PlaceholderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Same chip as AdViewHolder, but its constructor gives it its own text, border and fill
     * colors.
     */
    public class AdColorViewHolder extends GenericHolder<PageToken> {


        RoundRectTextView adView;

        public AdColorViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = (RoundRectTextView) itemView;
            adView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.dc));
            adView.setBorderColor(ContextCompat.getColor(itemView.getContext(), R.color.dc));
            adView.setBorderWidth(itemView.getResources().getDimensionPixelSize(R.dimen.hi));
            adView.setRectColor(ContextCompat.getColor(itemView.getContext(), R.color.eb));
            adView.setOnClickListener(v -> onAdClick(v));
        }

        private void onAdClick(View v) {
            // The advertisement comes from the view tag set in bindData, so a chip never bound
            // with an ad ignores taps.
            if (v.getTag() instanceof Advertisement) {
                if (listener != null) {
                    Advertisement advertisement = (Advertisement) v.getTag();
                    listener.onAdClick(advertisement);

                }
            }
        }

        @Override
        public void bindData(int position, PageToken splitScreenItem) {
            super.bindData(position, splitScreenItem);
            if (splitScreenItem.extra instanceof Advertisement) {
                adView.setText(((Advertisement) splitScreenItem.extra).getAdName());
                adView.setTag(splitScreenItem.extra);
                // recordShow runs on every bind, so the ad is recorded again each time the row is
                // rebound, for example after scrolling back into view.
                AdvertisementManager.getInstance().recordShow((Advertisement) splitScreenItem.extra, SearchTagAdapter.this.getUrlBuilder());
            }
        }
    }

    public class AdViewHolder extends GenericHolder<PageToken> {


        RoundRectTextView adView;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = (RoundRectTextView) itemView;
            adView.setOnClickListener(v -> onAdClick(v));
        }

        private void onAdClick(View v) {
            if (v.getTag() instanceof Advertisement) {
                if (listener != null) {
                    Advertisement advertisement = (Advertisement) v.getTag();
                    listener.onAdClick(advertisement);

                }
            }
        }

        @Override
        public void bindData(int position, PageToken splitScreenItem) {
            if (splitScreenItem.extra instanceof Advertisement) {
                adView.setText(((Advertisement) splitScreenItem.extra).getAdName());
                adView.setTag(splitScreenItem.extra);
                AdvertisementManager.getInstance().recordShow((Advertisement) splitScreenItem.extra, SearchTagAdapter.this.getUrlBuilder());

            }
        }
    }

    public static class TitleViewHolder extends GenericHolder<PageToken> {

        TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(com.umeng.R.id.title);
            // Hides the more button that the shared layout contains.
            itemView.findViewById(R.id.l7).setVisibility(View.GONE);
        }

        @Override
        public void bindData(int position, PageToken splitScreenItem) {
            super.bindData(position, splitScreenItem);
            if (splitScreenItem.extra instanceof String) {
                title.setText((String) splitScreenItem.extra);
            }
        }
    }

    public class FlexTagsViewHolder extends GenericHolder<PageToken> {

        FlexboxLayout flexLayout;

        public FlexTagsViewHolder(@NonNull View itemView) {
            super(itemView);
            flexLayout = (FlexboxLayout) itemView;
        }


        @Override
        public void bindData(int position, PageToken splitScreenItem) {
            // extra is checked as a List but iterated as ArrayList<String>, so the token must
            // carry an ArrayList of strings.
            if (splitScreenItem.extra instanceof List) {
                // Old chips are removed first so a rebound row does not keep the previous tags.
                flexLayout.removeAllViews();
                for (String item : (ArrayList<String>) splitScreenItem.extra) {
                    RoundRectTextView view = (RoundRectTextView) LayoutInflater.from(flexLayout.getContext()).inflate(R.layout.sn, flexLayout, false);
                    view.setText(item);
                    // The tag text is stored on the chip so onTagClick can read it back.
                    view.setTag(item);

                    view.setOnClickListener(view1 -> onTagClick(view1));
                    // Each chip has wrap-content width, a fixed height from dimensions, and left
                    // and bottom margins, so the chips wrap into evenly spaced lines.
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ep));

                    layoutParams.leftMargin = CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.iv);
                    layoutParams.bottomMargin = CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.da);
                    flexLayout.addView(view, layoutParams);
                    // Sends one exposure event per chip on every bind, under a child path of the
                    // adapter's URL builder, with the tag text as the id.
                    EventBuilder.create("mmkt_sousuo_rc_s").withPathItem(UrlBuilder.createChild(SearchTagAdapter.this.getUrlBuilder(), YeemiaoApp.getInstance().getString(R.string.lz))).withId(item).send();
                }
            }
        }


        private void onTagClick(View view) {
            if (view.getTag() instanceof String) {
                if (listener != null) {
                    String tag = (String) view.getTag();
                    listener.onFlexTagClick(tag);
                }
            }
        }
    }

    public class TextTagViewHolder extends GenericHolder<PageToken> {

        RoundRectTextView textView;

        public TextTagViewHolder(@NonNull View itemView) {
            super(itemView);

            // The layout root is the chip itself, so the item view is cast directly.
            textView = (RoundRectTextView) itemView;
            textView.setOnClickListener(v -> onTextTagClick(v));
        }


        private void onTextTagClick(View view) {
            if (view.getTag() instanceof String) {
                if (listener != null) {
                    String tag = (String) view.getTag();
                    listener.onTextTagClick(tag);
                }
            }
        }

        @Override
        public void bindData(int position, PageToken splitScreenItem) {

            if (splitScreenItem.extra instanceof String) {
                textView.setText((String) splitScreenItem.extra);
                // Stored as the tag for onTextTagClick. A non-String extra leaves the previous
                // text and tag in place.
                textView.setTag(splitScreenItem.extra);
            }
        }
    }


    /** The page path of the search screen; ad shows and tag exposures are sent under it. */
    public void setUrlBuilder(UrlBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
    }

    public UrlBuilder getUrlBuilder() {
        return urlBuilder;
    }

    public void setListener(SearchTagListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for row taps; the string methods receive the tapped tag text.
     */
    public interface SearchTagListener {
        void onMoreClick();

        void onAdClick(Advertisement advertisement);

        void onFlexTagClick(String item);

        void onTextTagClick(String item);
    }
}
