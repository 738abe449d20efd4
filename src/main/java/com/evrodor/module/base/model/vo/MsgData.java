/*
 * Serializable message payload with an id, detail type and link, and a list of items carrying
 * display texts, image URLs and a link; each item also decides from its user authorization code
 * whether it is VIP and which badge to show.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.yeemiao.R;

import java.io.Serializable;
import java.util.List;

public class MsgData implements Serializable {
    private static final long serialVersionUID = 473861579703258222L;
    public long msgId;
    public int datailType;
    public String detailUrl;
    public List<ItemsDTO> items;

    public static class ItemsDTO implements Serializable {
        public int userAuthCode;
        public int type;
        public String content;
        public String date;
        public int linkType;
        public String linkUrl;
        public String avatarUrl;
        public String name;
        public String subtitle;
        public String title;
        public String text;
        public List<String> urls;

        /**
         * Only codes 10, 11 and 20 count as VIP; any other code is not.
         */
        public boolean isVip() {
            return userAuthCode == 10
                    || userAuthCode == 11
                    || userAuthCode == 20;
        }

        /**
         * Code 11 gets one badge; every other code, VIP or not, gets the other one.
         */
        public int getVipDrawableResId() {
            if (userAuthCode == 11) {
                return R.drawable.t4;
            } else {
                return R.drawable.t3;
            }
        }
    }

}
