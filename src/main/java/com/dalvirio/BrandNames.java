package com.dalvirio;

/**
 * 手机品牌信息
 */
public class BrandNames {

    // 华为
    public static final String HUAWEI = "Huawei";
    // 魅族
    public static final String MEIZU = "Meizu";
    // 小米
    public static final String XIAOMI = "Xiaomi";
    // Sony
    public static final String SONY = "Sony";
    // oppo
    public static final String OPPO = "OPPO";
    // vivo
    public static final String VIVO = "vivo";
    // 三星
    public static final String SAMSUNG = "samsung";
    // LG
    public static final String LG = "LG";
    // 乐视
    public static final String LETV = "Letv";
    // 中兴
    public static final String ZTE = "ZTE";
    // HTC
    public static final String HTC = "Htc";
    // 联想
    public static final String LENOVO = "LENOVO";
    // Honor(荣耀)
    public static final String HONOR = "HONOR";

}
