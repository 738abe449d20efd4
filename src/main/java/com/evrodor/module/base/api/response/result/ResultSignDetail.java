/*
 * Detail of one signed vaccination record: the sign date, child name, gender and birth date, the
 * record id, the hospital's name, id and code, and the list of vaccines given. Record and hospital
 * ids are strings here, unlike the numeric ids in the other results, so they are compared as text.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultSignDetail {

    /**
     * 签单日期
     */
    public String signDate;

    /**
     * 完成接种孩子
     */
    public String childName;

    /**
     * 接种人性别
     */
    public int gender;

    /**
     * 出生日期
     */
    public String birthdate;

    /**
     * 签单ID
     */
    public String id;

    /**
     * 接种医院
     */
    public String hospitalName;

    /**
     * 接种医院
     */
    public String hospitalId;

    /**
     * 医院code(存在行政区划省市code为空的问题导致无法扫描)
     */
    public String hospitalCode;


    /**
     * 接种的疫苗列表
     */
    public List<SignVaccine> vaccList;

    /**
     * One vaccine line in the record; price, dosage and expiry are all strings, so callers parse
     * them before use.
     */
    public static class SignVaccine {

        /**
         * 疫苗名称
         */
        public String name;

        /**
         * 价格
         */
        public String price;

        /**
         * 厂商名称
         */
        public String manufacturerName;

        /**
         * 批次号
         */
        public String batchNo;

        /**
         * 接种剂次
         */
        public String dosage;

        /**
         * 有效期 (格式 yyyy-MM-dd)
         */
        public String expiryDate;

        /**
         * 部位
         */
        public String inocSite;
    }
}
