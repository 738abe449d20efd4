/*
 * Row holder that turns a list of GrowStatisticRecord entries into up to three summary views.
 * bindData picks a layout type for each position from the list size. buildItem maps each record to
 * a title, a sized content span, an icon and a time label, parsing its JSON extra according to its
 * type group. The two span builders render value text large and unit text small. Item views are
 * recreated on every bind; none are reused.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.FeedRecipe;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.grow.model.GrowthItem;
import com.evrodor.module.grow.widget.NutritionTitleView;
import com.evrodor.yeemiao.R;

import java.lang.reflect.Type;
import java.util.List;

public class StatisticHolder extends GenericHolder<RangeKey> {
    private final LinearLayout container;
    /**
     * Cached from the container so buildItem and the span builders can read resources.
     */
    private final Context context;

    public StatisticHolder(View itemView) {
        super(itemView);
        this.container = itemView.findViewById(R.id.xr);
        context = container.getContext();
    }

    /**
     * A null tag leaves the container as it was. Otherwise the tag is cast unchecked to a list of
     * records and the old views are removed. The item type set on each view depends on the count:
     * one record uses 3, two use 0 then 1, and three or more use 0, 2, 1 for the first three, with
     * the rest dropped. An empty list falls into the last branch and leaves the container empty.
     */
    @Override
    public void bindData(int position, RangeKey item) {
        if (item.tag != null) {
            List<GrowStatisticRecord> dataList = (List<GrowStatisticRecord>) item.tag;
            container.removeAllViews();
            if (dataList.size() == 1) {
                NutritionTitleView nutritionTitleView = createItemView();
                nutritionTitleView.setItemType(3);
                GrowthItem singleItem = buildItem(dataList.get(0));
                nutritionTitleView.bindData(singleItem.title, singleItem.content, singleItem.unit, singleItem.icon);
                container.addView(nutritionTitleView);
            } else if (dataList.size() == 2) {
                for (int i = 0; i < dataList.size(); i++) {
                    NutritionTitleView nutritionTitleView = createItemView();
                    if (i == 0) {
                        nutritionTitleView.setItemType(0);
                    } else if (i == 1) {
                        nutritionTitleView.setItemType(1);
                    }
                    GrowthItem singleItem = buildItem(dataList.get(i));
                    nutritionTitleView.bindData(singleItem.title, singleItem.content, singleItem.unit, singleItem.icon);
                    container.addView(nutritionTitleView);
                }
            } else {
                for (int i = 0; i < dataList.size() && i < 3; i++) {
                    NutritionTitleView nutritionTitleView = createItemView();
                    if (i == 0) {
                        nutritionTitleView.setItemType(0);
                    } else if (i == 1) {
                        nutritionTitleView.setItemType(2);
                    } else if (i == 2) {
                        nutritionTitleView.setItemType(1);
                    }
                    GrowthItem singleItem = buildItem(dataList.get(i));
                    nutritionTitleView.bindData(singleItem.title, singleItem.content, singleItem.unit, singleItem.icon);
                    container.addView(nutritionTitleView);
                }
            }
        }
    }

    /**
     * Returns an item with no fields set for a null record. Otherwise GrowthLog.getType maps the
     * code to its group, and the switch fills title, content and icon. A group outside the cases
     * leaves all three unset, though the time label is still added.
     */
    private GrowthItem buildItem(GrowStatisticRecord data) {
        GrowthItem item = new GrowthItem();
        if (data == null) {
            return item;
        }
        Resources resources = context.getResources();
        int type = GrowthLog.getType(data.typeCode);
        int code = data.typeCode;
        switch (type) {
            case 4000:
                // Code 4004 reads assisted food as a nested JSON list and joins each typeDesc
                // inside parentheses: entries A and B give "(A+B)", which is appended to the
                // record's own typeDesc. With no assisted food the title stays unset. Content
                // appears only when the total is positive, followed by a gram unit.
                if (4004 == code) {
                    GrowStatisticRecord.RecipeFeeding recipeFeeding = GsonUtils.fromJsonClass(data.extra, GrowStatisticRecord.RecipeFeeding.class);
                    if (recipeFeeding != null) {
                        if (!TextUtils.isEmpty(recipeFeeding.assistedFood)) {
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<List<FeedRecipe>>() {
                            }.getType();
                            List<FeedRecipe> feedList = gson.fromJson(recipeFeeding.assistedFood, type1);
                            StringBuilder builder = new StringBuilder();
                            builder.append("(");
                            for (int i = 0; i < feedList.size(); i++) {
                                FeedRecipe feedRecipe = feedList.get(i);
                                builder.append(feedRecipe.typeDesc);
                                if (i != (feedList.size() - 1)) {
                                    builder.append("+");
                                } else {
                                    builder.append(")");
                                }
                            }
                            item.title = data.typeDesc + builder.toString();
                        }
                        if (recipeFeeding.total > 0) {
                            item.content = buildSpannedPair(String.valueOf(recipeFeeding.total), "克");
                        }
                    }
                    item.icon = resources.getDrawable(R.drawable.mm);
                } else if (4001 == code) {
                    GrowStatisticRecord.BreastMilk breastMilk = GsonUtils.fromJsonClass(data.extra, GrowStatisticRecord.BreastMilk.class);
                    String breastTag = "";
                    if (breastMilk != null) {
                        // Both durations positive gives the both-sides tag, only left positive
                        // gives the left tag, and any other case, including both zero, gives the
                        // right tag. A null parse keeps breastTag empty, so the title is typeDesc
                        // alone.
                        if (breastMilk.leftTimeLen > 0 && breastMilk.rightTimeLen > 0) {
                            breastTag = "(左+右)";
                        } else if (breastMilk.leftTimeLen > 0) {
                            breastTag = "(左)";
                        } else {
                            breastTag = "(右)";
                        }
                    }
                    item.title = data.typeDesc + breastTag;
                    if (breastMilk != null) {
                        // The total is truncated to int seconds and formatted with hour, minute
                        // and second words, which buildSpannedText later shrinks.
                        item.content = buildSpannedText(DateUtils2.formatSeconds((int) breastMilk.total, "小时", "分钟", "秒"));
                    }
                    item.icon = resources.getDrawable(R.drawable.mk);
                } else {
                    GrowStatisticRecord.BottleMilk bottleMilk = GsonUtils.fromJsonClass(data.extra, GrowStatisticRecord.BottleMilk.class);
                    item.title = data.typeDesc;
                    if (bottleMilk != null) {
                        item.content = buildSpannedPair(String.valueOf(bottleMilk.total), "ml");
                    }
                    if (4002 == code) {
                        item.icon = resources.getDrawable(R.drawable.mj);
                    } else if (4003 == code) {
                        item.icon = resources.getDrawable(R.drawable.mn);
                    }
                }
                break;
            case 4100:
                item.title = data.typeDesc;
                // This group has no quantity, so a slash with an empty unit is shown instead.
                item.content = buildSpannedPair("/", "");
                if (4101 == code) {
                    item.icon = resources.getDrawable(R.drawable.sr);
                } else if (4102 == code) {
                    item.icon = resources.getDrawable(R.drawable.mq);
                } else if (4103 == code) {
                    item.icon = resources.getDrawable(R.drawable.ms);
                }
                break;
            case 4200:
                GrowStatisticRecord.SleepAndPlay sleepAndPlay = GsonUtils.fromJsonClass(data.extra, GrowStatisticRecord.SleepAndPlay.class);
                item.title = data.typeDesc;
                if (sleepAndPlay != null) {
                    item.content = buildSpannedText(DateUtils2.formatSeconds((int) sleepAndPlay.total, "小时", "分钟", "秒"));
                }
                item.icon = resources.getDrawable(R.drawable.mr);
                break;
            case 4400:
                GrowStatisticRecord.Milking milking = GsonUtils.fromJsonClass(data.extra, GrowStatisticRecord.Milking.class);
                // Unlike the other groups, a failed parse here leaves title, content and icon all
                // unset. The side tag follows the same rule as breast milk.
                if (milking != null) {
                    String milkingTag = "";
                    if (milking.leftSum > 0 && milking.rightSum > 0) {
                        milkingTag = "(左+右)";
                    } else if (milking.leftSum > 0) {
                        milkingTag = "(左)";
                    } else {
                        milkingTag = "(右)";
                    }
                    item.title = data.typeDesc + milkingTag;
                    item.content = buildSpannedPair(String.valueOf(milking.total), "ml");
                    item.icon = resources.getDrawable(R.drawable.mp);
                }
                break;
            case 4800:
                GrowStatisticRecord.Medicine medicine = GsonUtils.fromJsonClass(data.extra, GrowStatisticRecord.Medicine.class);
                item.title = data.typeDesc;
                if (medicine != null) {
                    // The drug name is the large part and the dosage the small suffix.
                    item.content = buildSpannedPair(medicine.drugName, medicine.dosage);
                }
                item.icon = resources.getDrawable(R.drawable.mo);
                break;
        }
        // The time label is the date-minute format of sortTime with every dash replaced by a
        // slash.
        if (!TextUtils.isEmpty(data.sortTime)) {
            item.unit = DateUtils2.formatDateMinute(data.sortTime).replace("-", "/");
        }
        return item;
    }


    /**
     * The view is full width, with its height wrapping its content.
     */
    private NutritionTitleView createItemView() {
        NutritionTitleView nutritionTitleView = new NutritionTitleView(container.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nutritionTitleView.setLayoutParams(params);
        return nutritionTitleView;
    }

    /**
     * Builds "first last", with first and the space at the k4 size and last at the j3 size. For
     * first "120" and last "ml", the text is "120 ml", with [0,4) large and [4,6) small. The
     * inclusive-exclusive flag keeps the first span from growing over the appended last text.
     * contentBuilder only recomputes first's length plus one, which is where the second span
     * starts.
     */
    private SpannableStringBuilder buildSpannedPair(String first, String last) {
        float firstDefaultSize = context.getResources().getDimension(R.dimen.k4);
        float lastDefaultSize = context.getResources().getDimension(R.dimen.j3);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(first);
        builder.append(" ");
        builder.setSpan(new AbsoluteSizeSpan((int) firstDefaultSize), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append(first).append(" ");
        builder.append(last);
        builder.setSpan(new AbsoluteSizeSpan((int) lastDefaultSize), contentBuilder.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Sets the whole text to the large size, then sets the small size on the first occurrence of
     * each unit word: two characters each for hours and minutes, and one for seconds. For example,
     * "1小时5分钟" gets the small size on indices 1 to 3 and 4 to 6. Any later occurrence of the same
     * unit keeps the large size.
     */
    private SpannableStringBuilder buildSpannedText(String text) {
        float firstDefaultSize = context.getResources().getDimension(R.dimen.k4);
        float lastDefaultSize = context.getResources().getDimension(R.dimen.j3);

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new AbsoluteSizeSpan((int) firstDefaultSize), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int hours = text.indexOf("小时");
        if (hours != -1) {
            builder.setSpan(new AbsoluteSizeSpan((int) lastDefaultSize), hours, hours + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        int minutes = text.indexOf("分钟");
        if (minutes != -1) {
            builder.setSpan(new AbsoluteSizeSpan((int) lastDefaultSize), minutes, minutes + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        int seconds = text.indexOf("秒");
        if (seconds != -1) {
            builder.setSpan(new AbsoluteSizeSpan((int) lastDefaultSize), seconds, seconds + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
