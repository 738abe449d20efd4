/*
 * Assessment overview with its items; each item's finished state is read only through
 * hasFinishAssess.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultAttributeList {

    public List<Item> itemList;

    public long id;

    public String remark;

    public String title;

    public int version;

    public String generateResultUrl;

    public int assessType;//评估分类

    /**
     * Inner, not static, class, so each Item is tied to an enclosing ResultAttributeList.
     */
    public class Item {
        private int assessState;// 2：已完成

        public String iconImg;

        public String title;

        public String remark;

        public int assessType;//评估分类

        public long id;

        /**
         * True only when assessState is 2; every other value counts as unfinished.
         */
        public boolean hasFinishAssess() {
            return assessState == 2;
        }

    }

}
