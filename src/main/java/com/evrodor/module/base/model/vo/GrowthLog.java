/*
 * Defines the numeric codes for growth log entries, grouped so that each family shares its
 * hundreds (4000 feeding, 4001 to 4004 its kinds), with helpers to reduce a code to its family,
 * test for the measurement codes and map a code to a display label.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class GrowthLog implements Serializable {

    /**
     * Family codes end in 00 and subtypes add 1 to at most 8; MOMENT, SLEEPING, MILKING, the four
     * measurement codes, MEDICINE and VACCINE have no subtypes here.
     */
    public interface Type {
        int MOMENT = 5100; //时刻
        int FEEDING = 4000;
        int FEEDING_BREAST_MILK = 4001;//喂母乳
        int FEEDING_BOTTLE_BREAST_MILK = 4002;//瓶喂母乳
        int FEEDING_FORMULA_MILK = 4003;//配方奶
        int FEEDING_RECIPE = 4004;//辅食


        int DIAPER = 4100;
        int DIAPER_URINE = 4101;//嘘嘘
        int DIAPER_SHIT = 4102;//便便
        int DIAPER_URINEANDSHIT = 4103;//便便+嘘


        int SLEEPING = 4200;
        int PLAYING = 4300;
        int PLAY_EXERCISE = 4301;//身体训练
        int PLAY_PARENTING = 4302;//亲子互动
        int PLAY_BASK = 4303;//晒太阳
        int PLAY_VIDEO_ENTERTAINMENT = 4304;//影音娱乐
        int PLAY_OUTSIDE = 4305;//玩耍
        int PLAY_OTHER = 4306;//玩耍-其它

        int MILKING = 4400; // 妈妈挤奶

        int WEIGHT = 4500;
        int HEIGHT = 4600;
        /**
         * HEAD_CIRCUMFERENCE sits at 5200, outside the 4500 and 4600 families of weight and
         * height, so getType keeps it separate from them.
         */
        int HEAD_CIRCUMFERENCE = 5200;//头围
        int WEIGHT_HEIGHT_HEAD = 5000;

        int EXPENSE = 4700;
        int EXPENSE_FOOD = 4701; //食品
        int EXPENSE_PLAY = 4702; //玩具
        int EXPENSE_EDUCATION = 4703; //教育
        int EXPENSE_CLOTHES = 4704; //衣物
        int EXPENSE_DIAPERS = 4705; //纸尿裤
        int EXPENSE_NANNY = 4706; //保姆
        int EXPENSE_MEDICAL = 4707; //医疗
        int EXPENSE_OTHER = 4708; //其他

        int MEDICINE = 4800;
        int VACCINE = 4900;
    }

    /**
     * Matches the four codes exactly without reducing them first, so a code such as 4501 returns
     * false.
     */
    public static boolean isWeightHeightHeadType(int type) {
        return type == Type.WEIGHT || type == Type.HEIGHT || type == Type.HEAD_CIRCUMFERENCE || type == Type.WEIGHT_HEIGHT_HEAD;
    }

    /**
     * Integer division drops the last two digits: 4003 gives 4000, 4708 gives 4700, and a family
     * code such as 5200 comes back unchanged.
     */
    public static int getType(int type) {
        return (type / 100) * 100;
    }

    /**
     * Walks an exact-match chain, so subtypes get their own labels rather than their family's; 0
     * yields the label for all types.
     */
    public static String getTypeName(int type) {
        if (type == 0) {
            return "全部";
        } else if (type == Type.FEEDING) {
            return "喂食";
        } else if (type == Type.DIAPER) {
            return "换尿布";
        } else if (type == Type.SLEEPING) {
            return "睡眠";
        } else if (type == Type.PLAYING) {
            return "活动玩耍";
        } else if (type == Type.MILKING) {
            return "妈妈挤奶";
        } else if (type == Type.WEIGHT) {
            return "体重记录";
        } else if (type == Type.HEIGHT) {
            return "身高记录";
        } else if (type == Type.EXPENSE) {
            return "花销";
        } else if (type == Type.MEDICINE) {
            return "用药";
        } else if (type == Type.VACCINE) {
            return "疫苗";
        } else if (type == Type.FEEDING_BREAST_MILK) {
            return "喂母乳";
        } else if (type == Type.FEEDING_BOTTLE_BREAST_MILK) {
            return "瓶喂母乳";
        } else if (type == Type.FEEDING_FORMULA_MILK) {
            return "配方奶";
        } else if (type == Type.FEEDING_RECIPE) {
            return "辅食";
        } else if (type == Type.DIAPER_URINE) {
            return "嘘嘘";
        } else if (type == Type.DIAPER_SHIT) {
            return "便便";
        } else if (type == Type.DIAPER_URINEANDSHIT) {
            return "便便+嘘";
        } else if (type == Type.PLAY_EXERCISE) {
            return "身体训练";
        } else if (type == Type.PLAY_PARENTING) {
            return "亲子互动";
        } else if (type == Type.PLAY_BASK) {
            return "晒太阳";
        } else if (type == Type.PLAY_VIDEO_ENTERTAINMENT) {
            return "影音娱乐";
        } else if (type == Type.PLAY_OUTSIDE) {
            return "玩耍";
        } else if (type == Type.PLAY_OTHER) {
            return "玩耍-其它";
        } else if (type == Type.EXPENSE_FOOD) {
            return "食品";
        } else if (type == Type.EXPENSE_PLAY) {
            return "玩具";
        } else if (type == Type.EXPENSE_EDUCATION) {
            return "教育";
        } else if (type == Type.EXPENSE_CLOTHES) {
            return "衣物";
        } else if (type == Type.EXPENSE_DIAPERS) {
            return "纸尿裤";
        } else if (type == Type.EXPENSE_NANNY) {
            return "保姆";
        } else if (type == Type.EXPENSE_MEDICAL) {
            return "医疗";
        } else if (type == Type.EXPENSE_OTHER) {
            return "花销-其它";
        } else if (type == Type.HEAD_CIRCUMFERENCE) {
            return "头围记录";
        } else if (type == Type.WEIGHT_HEIGHT_HEAD) {
            return "身高体重头围";
        }


        // Any code without a branch, including MOMENT (5100), ends here and gets the empty string
        // rather than null.
        return "";
    }


}
