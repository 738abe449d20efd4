/*
 * Builds the ordered list of tags and group headers returned by getTagList. Each entry is a map
 * whose key 1 holds "true" for a header or "false" for a tag, key 2 holds the label and key 3, on
 * tags only, holds an icon image address. getTagList fills two parallel lists of labels and icon
 * addresses, turns each pair into a tag map in order, then inserts eight header maps at fixed
 * positions. A new list is built on every call, so changes a caller makes to it never reach later
 * calls.
 */
package com.evrodor.module.grow.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录 tag 标签属性
 */
public class GrowTagData {

    /**
     * Returns 66 maps, 58 tags and 8 headers; reading key 3 from a header gives null because
     * headers never put it.
     */
    public static List<Map<Integer, String>> getTagList() {
        List<Map<Integer, String>> list = new ArrayList<>();
        new HashMap<>();

        // These two lists are parallel: the label at index i goes with the icon at index i, so any
        // add, removal or reorder must touch both at the same place, and an icon list shorter than
        // the label list makes stringsPaths.get throw in the loop below.
        List<String> strings = new ArrayList<>();
        List<String> stringsPaths = new ArrayList<>();
        //睡眠
        strings.add("睡觉");
        stringsPaths.add("https://cdn.example/icon_tag_sleep@3x.png");
        strings.add("抬头");
        stringsPaths.add("https://cdn.example/icon_tag_rise@3x.png");
        strings.add("翻身");
        stringsPaths.add("https://cdn.example/icon_tag_turnover@3x.png");
        strings.add("拍手");
        stringsPaths.add("https://cdn.example/icon_tag_clap@3x.png");
        strings.add("坐");
        stringsPaths.add("https://cdn.example/icon_tag_sit@3x.png");
        strings.add("爬");
        stringsPaths.add("https://cdn.example/icon_tag_climb@3x.png");
        strings.add("站");
        stringsPaths.add("https://cdn.example/icon_tag_stand@3x.png");
        strings.add("走");
        stringsPaths.add("https://cdn.example/icon_tag_walk@3x.png");
        strings.add("跑");
        stringsPaths.add("https://cdn.example/icon_tag_run@3x.png");
        strings.add("长牙");
        stringsPaths.add("https://cdn.example/icon_tag_tooth@3x.png");
        strings.add("摔跤");
        stringsPaths.add("https://cdn.example/icon_tag_fall@3x.png");
        //生日
        strings.add("生日");
        stringsPaths.add("https://cdn.example/icon_tag_Birthday@3x.png");
        strings.add("吃手");
        stringsPaths.add("https://cdn.example/icon_tag_hands@3x.png");
        strings.add("吃奶");
        stringsPaths.add("https://cdn.example/icon_tag_milk@3x.png");
        strings.add("断奶");
        stringsPaths.add("https://cdn.example/icon_tag_nomilk@3x.png");
        strings.add("吃辅食");
        stringsPaths.add("https://cdn.example/icon_tag_food@3x.png");
        strings.add("用勺子");
        stringsPaths.add("https://cdn.example/icon_tag_scoop@3x.png");
        strings.add("用餐椅");
        stringsPaths.add("https://cdn.example/icon_tag_chair@3x.png");
        strings.add("哭");
        stringsPaths.add("https://cdn.example/icon_tag_cry@3x.png");
        strings.add("笑");
        stringsPaths.add("https://cdn.example/icon_tag_laugh@3x.png");
        strings.add("生气");
        stringsPaths.add("https://cdn.example/icon_tag_angry@3x.png");
        strings.add("撒娇");
        stringsPaths.add("https://cdn.example/icon_tag_lovely@3x.png");
        strings.add("咿呀语");
        stringsPaths.add("https://cdn.example/icon_tag_talk@3x.png");
        strings.add("叫妈妈");
        stringsPaths.add("https://cdn.example/icon_tag_mother@3x.png");
        strings.add("叫爸爸");
        stringsPaths.add("https://cdn.example/icon_tag_father@3x.png");
        strings.add("去医院");
        stringsPaths.add("https://cdn.example/icon_tag_hospital@3x.png");
        strings.add("打疫苗");
        stringsPaths.add("https://cdn.example/icon_tag_vaccine@3x.png");
        strings.add("感冒");
        stringsPaths.add("https://cdn.example/icon_tag_cold@3x.png");
        strings.add("吃药");
        stringsPaths.add("https://cdn.example/icon_tag_medicine@3x.png");
        strings.add("受伤");
        stringsPaths.add("https://cdn.example/icon_tag_Injured@3x.png");
        strings.add("听音乐");
        stringsPaths.add("https://cdn.example/icon_tag_music@3x.png");
        strings.add("游泳");
        stringsPaths.add("https://cdn.example/icon_tag_swimming@3x.png");
        strings.add("看书");
        stringsPaths.add("https://cdn.example/icon_tag_book@3x.png");
        strings.add("刷牙");
        stringsPaths.add("https://cdn.example/icon_tag_brush@3x.png");
        strings.add("唱歌");
        stringsPaths.add("https://cdn.example/icon_tag_song@3x.png");
        strings.add("跳舞");
        stringsPaths.add("https://cdn.example/icon_tag_dance@3x.png");
        strings.add("画画");
        stringsPaths.add("https://cdn.example/icon_tag_draw@3x.png");
        strings.add("上学");
        stringsPaths.add("https://cdn.example/icon_tag_school@3x.png");
        strings.add("上早教");
        stringsPaths.add("https://cdn.example/icon_tag_kindergarten@3x.png");
        strings.add("坐车");
        stringsPaths.add("https://cdn.example/icon_tag_bus@3x.png");
        strings.add("坐地铁");
        stringsPaths.add("https://cdn.example/icon_tag_metro@3x.png");
        strings.add("坐火车");
        stringsPaths.add("https://cdn.example/icon_tag_train@3x.png");
        strings.add("坐飞机");
        stringsPaths.add("https://cdn.example/icon_tag_plane@3x.png");
        strings.add("去公园");
        stringsPaths.add("https://cdn.example/icon_tag_park@3x.png");
        strings.add("逛超市");
        stringsPaths.add("https://cdn.example/icon_tag_supermarket@3x.png");
        strings.add("去游乐园");
        stringsPaths.add("https://cdn.example/icon_tag_paradise@3x.png");
        strings.add("去动物园");
        stringsPaths.add("https://cdn.example/icon_tag_animal@3x.png");
        strings.add("去海边");
        stringsPaths.add("https://cdn.example/icon_tag_seaside@3x.png");
        strings.add("旅行");
        stringsPaths.add("https://cdn.example/icon_tag_travel@3x.png");
        strings.add("交朋友");
        stringsPaths.add("https://cdn.example/icon_tag_friend@3x.png");
        strings.add("玩游戏");
        stringsPaths.add("https://cdn.example/icon_tag_game@3x.png");
        strings.add("滑滑梯");
        stringsPaths.add("https://cdn.example/icon_tag_slide@3x.png");
        strings.add("亲子阅读");
        stringsPaths.add("https://cdn.example/icon_tag_read@3x.png");
        strings.add("亲子游戏");
        stringsPaths.add("https://cdn.example/icon_tag_familyfun@3x.png");
        strings.add("量体温");
        stringsPaths.add("https://cdn.example/icon_tag_temperature@3x.png");
        strings.add("理发");
        stringsPaths.add("https://cdn.example/icon_tag_haircut@3x.png");
        strings.add("看电视");
        stringsPaths.add("https://cdn.example/icon_tag_tv@3x.png");
        strings.add("艺术照");
        stringsPaths.add("https://cdn.example/icon_tag_photo@3x.png");


        // Tags are appended in declaration order with key 1 set to "false", filling indices 0 to
        // 57 before any header exists.
        for (int i = 0; i < strings.size(); i++) {
            Map<Integer, String> mapTag = new HashMap<>();
            mapTag.put(1, "false");
            mapTag.put(2, strings.get(i));
            mapTag.put(3, stringsPaths.get(i));
            list.add(mapTag);
        }

        //生长
        Map<Integer, String> mapG = new HashMap<>();
        // Header maps carry only keys 1 and 2.
        mapG.put(1, "true");
        mapG.put(2, "生长");
        // Headers are inserted in ascending index order, and each index counts the headers already
        // inserted: a group's first tag sits at its tag index plus that count, and the header goes
        // there, pushing the tag down by one.
        list.add(0, mapG);
        //吃
        Map<Integer, String> mapC = new HashMap<>();
        mapC.put(1, "true");
        mapC.put(2, "吃");
        // 吃手 is tag 12 and the 生长 header has moved it to 13, so 吃 goes at 13 and 吃手 follows at 14;
        // the first group holds indices 1 to 12, from 睡觉 through 生日.
        list.add(13, mapC);
        //情绪
        Map<Integer, String> mapQing = new HashMap<>();
        mapQing.put(1, "true");
        mapQing.put(2, "情绪");
        // 哭 is tag 18, shifted by two headers to 20, so 情绪 goes just before it.
        list.add(20, mapQing);
        //说话
        Map<Integer, String> mapShuo = new HashMap<>();
        mapShuo.put(1, "true");
        mapShuo.put(2, "说话");
        // 咿呀语 is tag 22, plus three headers gives 25.
        list.add(25, mapShuo);
        //生病
        Map<Integer, String> mapBing = new HashMap<>();
        mapBing.put(1, "true");
        mapBing.put(2, "生病");
        // 去医院 is tag 25, plus four headers gives 29.
        list.add(29, mapBing);
        //学习
        Map<Integer, String> mapXue = new HashMap<>();
        mapXue.put(1, "true");
        mapXue.put(2, "学习");
        // 听音乐 is tag 30, plus five headers gives 35; this group runs through 上早教 at 44.
        list.add(35, mapXue);
        //出游
        Map<Integer, String> mapWan = new HashMap<>();
        mapWan.put(1, "true");
        mapWan.put(2, "出游");
        // 坐车 is tag 39, plus six headers gives 45.
        list.add(45, mapWan);
        //其他
        Map<Integer, String> mapQi = new HashMap<>();
        mapQi.put(1, "true");
        mapQi.put(2, "其他");
        // 交朋友 is tag 49, plus seven headers gives 56, and the last tag, 艺术照, ends at index 65;
        // adding a tag to any earlier group shifts every later insert index by one.
        list.add(56, mapQi);

        return list;
    }
}
