/*
 * Section content made of a picture list and a content list, compared by value so that newly
 * fetched data can be checked against a held copy. Each nested type defines equals and hashCode
 * over its displayed fields. The outer equals compares the two lists with checkListDiffrent, which
 * ignores order. dataIsEmpty treats a null bean, or one whose lists are both null or empty, as
 * having no data.
 */
package com.evrodor.module.base.model.vo;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * Desc : 第四栏内容bean
 */
public class BBSModuleContent {

    public List<Picture> pictureList;

    public List<Content> contentList;

    public static class Picture {

        public long id;


        public String pictureUrl;

        /**
         * 图集跳转详情url
         */
        public String detailUrl;

        /**
         * 是否是骨架图,本地缓存时,保证加载占位
         */
        public boolean isSkeleton;


        /**
         * Only the two URLs take part; id and isSkeleton are ignored, so a skeleton picture with
         * the same URLs equals the real one.
         */
        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + ((pictureUrl == null) ? 0 : pictureUrl.hashCode());
            result = 31 * result + ((detailUrl == null) ? 0 : detailUrl.hashCode());
            return result;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;

            if (obj instanceof Picture) {

                Picture objBean = (Picture) obj;

                return TextUtils.equals(this.pictureUrl, objBean.pictureUrl)
                        && TextUtils.equals(this.detailUrl, objBean.detailUrl);
            }
            return false;
        }
    }

    public static class Content {

        public long id;
        public String title;
        public String doctorDescription;
        public String price;
        public String vipText;
        /**
         * Both counts start at -1, which hasCommentQty and hasReadQty treat as absent.
         */
        private int commentQty = -1;
        private int readQty = -1; // 播放量
        public String detailUrl;
        public String imageUrl;
        private int certificationStatus;
        private int type;
        public String groupName;


        /**
         * Type 2 is video and type 3 is audio; either one counts as media.
         */
        public boolean isMediaType() {
            return isVideoType() || isAudioType();
        }

        public boolean isVideoType() {
            return type == 2;
        }

        public boolean isAudioType() {
            return type == 3;
        }


        /**
         * Certification status 20 marks an expert panel item.
         */
        public boolean isExpertPanel() {
            return certificationStatus == 20;
        }

        public void setCommentQty(int commentQty) {
            this.commentQty = commentQty;
        }

        public void setReadQty(int readQty) {
            this.readQty = readQty;
        }

        private boolean hasCommentQty() {
            return commentQty >= 0;
        }

        private boolean hasReadQty() {
            return readQty >= 0;
        }

        public void setCertificationStatus(int certificationStatus) {
            this.certificationStatus = certificationStatus;
        }

        /**
         * Returns an empty string while readQty is negative. Otherwise the count is formatted by
         * NumberFormatUtils.formatWan and placed into the app's string resource template.
         */
        public String getReadStatusFormatText() {
            if (!hasReadQty()) return "";
            return String.format(YeemiaoApp.getInstance().getResources().getString(R.string.bv), NumberFormatUtils.formatWan(readQty));
        }

        /**
         * Uses every field compared in equals except type; because equals also checks type, equal
         * objects still hash alike. id takes part in neither method.
         */
        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + ((title == null) ? 0 : title.hashCode());
            result = 31 * result + ((doctorDescription == null) ? 0 : doctorDescription.hashCode());
            result = 31 * result + ((price == null) ? 0 : price.hashCode());
            result = 31 * result + ((vipText == null) ? 0 : vipText.hashCode());
            result = 31 * result + commentQty;
            result = 31 * result + readQty;
            result = 31 * result + ((detailUrl == null) ? 0 : detailUrl.hashCode());
            result = 31 * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
            result = 31 * result + certificationStatus;
            result = 31 * result + ((groupName == null) ? 0 : groupName.hashCode());
            return result;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;

            if (obj instanceof Content) {

                Content objBean = (Content) obj;

                return TextUtils.equals(this.title, objBean.title)
                        && TextUtils.equals(this.doctorDescription, objBean.doctorDescription)
                        && TextUtils.equals(this.price, objBean.price)
                        && TextUtils.equals(this.vipText, objBean.vipText)
                        && this.commentQty == objBean.commentQty
                        && this.readQty == objBean.readQty
                        && TextUtils.equals(this.detailUrl, objBean.detailUrl)
                        && TextUtils.equals(this.imageUrl, objBean.imageUrl)
                        && this.type == objBean.type
                        && this.certificationStatus == objBean.certificationStatus
                        && TextUtils.equals(this.groupName, objBean.groupName);
            }
            return false;
        }
    }

    /**
     * Combines the two lists' own hashes, using 0 for a null list.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + ((pictureList == null) ? 0 : pictureList.hashCode());
        result = 31 * result + ((contentList == null) ? 0 : contentList.hashCode());
        return result;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        if (obj instanceof BBSModuleContent) {

            BBSModuleContent objBean = (BBSModuleContent) obj;
            // Each checkListDiffrent call returns true when its two lists match, so both calls
            // must return true for the contents to be equal.
            return checkListDiffrent(this.pictureList, objBean.pictureList)
                    && checkListDiffrent(this.contentList, objBean.contentList);
        }
        return false;
    }

    /**
     * 检查两个list 是否不同
     * @param oldList
     * @param netList
     *            网络返回数据
     * @param <T>
     * @return true: 未改变 false : 改变了
     */
    private <T> boolean checkListDiffrent(List<T> oldList, List<T> netList) {
        // A null list matches only another null list.
        if (oldList == null && netList != null) return false;
        if (oldList != null && netList == null) return false;
        if (oldList != null && netList != null) {
            // Lists of equal size match when each old element is found in the new list by equals.
            // For example, [a, b] against [b, a] matches because order is not checked.
            if (oldList.size() != netList.size()) {
                return false;
            } else {
                for (T t : oldList) {
                    if (!netList.contains(t)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * True for a null bean or when both lists are null or empty; a single non-empty list makes it
     * false.
     */
    public static boolean dataIsEmpty(BBSModuleContent bean) {
        if (bean == null) {
            return true;
        }
        return (bean.pictureList == null || bean.pictureList.isEmpty()) && (bean.contentList == null || bean.contentList.isEmpty());
    }
}
