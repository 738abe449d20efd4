/*
 * Content module for a linked feed section. It carries its type, position, name, button text and
 * target URI, plus article entries and optional doctor and question details.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class LinkageModuleVo {

    /**
     * 模块类型
     */
    public int moduleType;

    /**
     * 模块序号
     */
    public int index;

    /**
     * 间隔模块名字
     *
     */
    public String moduleName;

    /**
     *按钮内容
     */
    public String buttonContent;

    /**
     * 模块内容
     */
    public String moduleContent;

    /**
     * 按钮的uri，主要用于点击间隔条模块某个按钮之后的跳转
     */
    public String buttonUri;

    /**
     * 间隔条模块类型对应的文档列表
     */
    public List<ModuleData> articleList;

    public ModuleDoctor doctorDetail;

    public ModuleQuestion questionDetail;

    /**
     * Known moduleType values are 1, 2 and 4; no constant is defined for 3.
     */
    public static final int LINKAGE_MODULE_MAMI = 1;//妈说圈
    public static final int LINKAGE_MODULE_GROW = 2;//宝宝成长
    public static final int LINKAGE_MODULE_DOCTOR = 4;//医生回答

    /**
     * ModuleData, ModuleDoctor and ModuleQuestion are inner, non-static classes, so creating one
     * in code requires an enclosing LinkageModuleVo instance.
     */
    public class ModuleData {
        /**
         * 类型的id
         */
        public long id;
        public String title;
        public String subtitle;
        public String imgUrl;
        public int coverType;
        public int readQty;
        public int commentQty;
        public String detailUrl;

        /**
         * 模块序号
         */
        public int index;

        /**
         * 模块名字
         */
        public String moduleName;

        /**
         * 模块的类型
         */
        public int moduleType;
        /**
         * 分类名字
         */
        public String categoryName;
        //认证状态
        public int certificationStatus;
        //时长
        public String duration;
        //是否展示logo
        public boolean showLogo;

    }

    public class ModuleDoctor {

        public String doctorImgUrl;
        public String doctorName;
        public String doctorLevel;
    }

    public class ModuleQuestion {

        public String questionTitle;
        public String questionUrl;
    }

}
