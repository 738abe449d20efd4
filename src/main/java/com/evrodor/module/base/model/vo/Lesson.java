/*
 * Serializable course or lesson with pricing, speakers, stats and release time. Helpers derive
 * display prices, a minute-precision release time and a comma-joined speaker list. Identity
 * follows id.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class Lesson implements Serializable {

    private static final long serialVersionUID = -6037835499620371423L;

    public Long id;
    public String createTime;
    public String code;//课程编号
    public String title;
    public String tag;
    public String summary;
    public String intro;
    public String note;//课程笔记
    public String imgUrl;
    public Double discountPrice;
    public Double price;
    public int duration;
    public String updateTips;
    public List<String> speakers;
    public int contentType;//内容类型，5-音频
    public String releaseTime;
    public int courseQty;
    public LessonStat stat;
    public boolean isSerie;//是否是系列课程
    public boolean isRelease = false;
    public boolean isSupportSuccess;
    public boolean isAudition = false;

    public boolean isFree() {
        // Free if either the list price or the discount price is exactly 0, even when the other is
        // not.
        return (price != null && price == 0) || (discountPrice != null && discountPrice == 0);
    }

    public String getCurrentPrice(boolean hasCurrencyDesc) {
        // A discount price, even 0, wins over the list price. Without one, the list price is used,
        // and that may give an empty string.
        if (discountPrice != null) {
            return formatPrice(discountPrice, 2, hasCurrencyDesc);
        } else {
            return getOriginalPrice(hasCurrencyDesc);
        }
    }

    public String getOriginalPrice(boolean hasCurrencyDesc) {
        // A null or zero list price yields an empty string rather than a formatted zero.
        if (price == null || price == 0) {
            return "";
        }
        return formatPrice(price, 2, hasCurrencyDesc);
    }

    private String formatPrice(double price, int minPrecision, boolean hasCurrencyDesc) {
        String result = NumberFormatUtils.formatFixed(price, minPrecision);
        // With the currency sign the amount always uses precision 2 regardless of minPrecision;
        // the callers here pass 2 anyway.
        if (hasCurrencyDesc) {
            return String.format("¥%s", NumberFormatUtils.formatFixed(price, 2));
        }
        return result;
    }

    public String getFormatReleaseTime() {
        // Null, or text shorter than 19 characters (the length of yyyy-MM-dd HH:mm:ss), is
        // returned untouched. Longer text is reparsed with the seconds dropped.
        if (this.releaseTime == null || this.releaseTime.length() < 19) {
            return this.releaseTime;
        }
        return DateUtils2.convertDateFormat(this.releaseTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
    }

    public String getSpeakers() {
        return StringUtils.join(speakers, ",");
    }

    public static class LessonStat implements Serializable {

        private static final long serialVersionUID = 4619990586570760408L;

        public long id;
        public int playQty;//播放数
        public int commentQty;//评论数
        public int shareFreeQty;//分享数
        public int saleQty;//销售数

    }

    @Override
    public int hashCode() {
        // Hashing and equality use id when present; otherwise they fall back to Object identity.
        return id == null ? super.hashCode() : id.hashCode();
    }

    public boolean isAudio() {
        // Content type 5 marks audio.
        return contentType == 5;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Lesson) {
            return id == null ? super.equals(o) : id.equals(((Lesson) o).id);
        }
        return super.equals(o);
    }
}
