/*
 * Decides whether a stored splash ad may be shown, and turns database ad rows into view objects.
 * isAdValid and the manager's image download agree on one cache path: the splash directory plus
 * the MD5 of the picture URL. An ad therefore counts only once its image is on disk. copyFields
 * reverses the packing done when ads are saved: plain columns are copied as they are, and the
 * extra JSON column is unpacked back into the attribute and article objects.
 */
package com.evrodor.module.base.model.advertisement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.CacheDirUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.vo.Advertisement;

import java.io.File;
import java.util.Date;

/**
 * 广告信息管理.
 */
public class AdvertisementHelper {

    static File getSplashImageDir() {
        return CacheDirUtils.getCacheFile("splash_adv_image");
    }

    /**
     * Hashing the URL gives a stable file name that is safe to use as a path, so the same picture
     * URL always maps to the same cached file.
     */
    static String getImageFileName(String imageUrl) {
        return StringUtils.md5(imageUrl);
    }

    static boolean isAdValid(DBAdvertisement dbAd) {
        if (dbAd == null) {
            return false;
        }
        String startTime = dbAd.getStartTime();
        String endTime = dbAd.getEndTime();
        if (startTime == null || endTime == null) {
            return false;
        }

        // An ad whose image has not been downloaded yet is treated as invalid, so the splash
        // screen never opens without its picture.
        File adImageFile = new File(getSplashImageDir(), getImageFileName(dbAd.getPicture()));
        if (!adImageFile.exists() || !adImageFile.isFile()) {
            return false;
        }

        Date date = DateUtils2.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
        Date date2 = DateUtils2.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");

        Date now = new Date();
        // Both ends are inclusive: with start 08:00:00 and end 20:00:00 on the same day, a check
        // at exactly 20:00:00 still passes and one a second later fails.
        return date.getTime() <= now.getTime() && now.getTime() <= date2.getTime();
    }

    public static void copyFields(Advertisement advertisement, DBAdvertisement dbAdvertisement) {
        if (advertisement == null || dbAdvertisement == null) {
            return;
        }
        advertisement.setId(dbAdvertisement.getId());
        advertisement.setAdName(dbAdvertisement.getAdName());
        advertisement.setPicture(dbAdvertisement.getPicture());
        advertisement.setLinkType(dbAdvertisement.getLinkType());
        advertisement.setContentLink(dbAdvertisement.getContentLink());
        advertisement.setStartTime(dbAdvertisement.getStartTime());
        advertisement.setEndTime(dbAdvertisement.getEndTime());
        advertisement.setType(dbAdvertisement.getType());
        advertisement.setShowCount(dbAdvertisement.getShowCount());
        advertisement.setShowCount1(dbAdvertisement.getShowCount1());
        advertisement.setClickCount(dbAdvertisement.getClickCount());
        advertisement.setShowCount2(dbAdvertisement.getShowCount2());
        advertisement.setClickCount1(dbAdvertisement.getClickCount1());
        advertisement.setClickCount2(dbAdvertisement.getClickCount2());
        advertisement.setCreateTime(dbAdvertisement.getCreateTime());
        advertisement.setTag(dbAdvertisement.getTag());
        advertisement.setExtra(dbAdvertisement.getExtra());
        advertisement.setSort(dbAdvertisement.getSort());
        advertisement.setRecommendCW(dbAdvertisement.getRecommendCW());

        // The extra column holds the JSON written by saveAdvertisements; only its attribute and
        // articleAttr members are read back, and a top level that is not a JSON object is ignored.
        String extra = dbAdvertisement.getExtra();
        if (extra != null) {
            try {
                JsonElement jsonElement = GsonUtils.fromJsonClass(extra, JsonElement.class);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    JsonObject attsObject = jsonObject.getAsJsonObject("attribute");
                    if (attsObject != null) {
                        Advertisement.Attribute attribute = GsonUtils.fromJsonElement(attsObject, Advertisement.Attribute.class);
                        advertisement.setAttribute(attribute);
                    }
                    JsonObject articleAttrObject = jsonObject.getAsJsonObject("articleAttr");
                    if (articleAttrObject != null) {
                        Advertisement.ArticleAttr articleAttr = GsonUtils.fromJsonElement(articleAttrObject, Advertisement.ArticleAttr.class);
                        advertisement.setArticleAttr(articleAttr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
