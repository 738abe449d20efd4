/*
 * One shared instance passes a fixed base address and a record id to String.format to build a
 * record URL.
 */
package com.evrodor.module.base.model.vacccheck;

/**
 * 类说明：生成接种查询记录的URL
 */
public class VaccCheckUrl {

    /**
     * The JVM initialises this holder on the first getInstance call, so the instance is created
     * once and lazily.
     */
    private static class SingletonHolder {
        private static final VaccCheckUrl INSTANCE = new VaccCheckUrl();
    }

    private VaccCheckUrl() {
    }


    public static VaccCheckUrl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String buildUrl(long recordId) {
        return String.format("", getBaseUrl(), recordId);
    }

    private String getBaseUrl() {
        return "https://mp.vaccine-portal.example/vacc-check/#/vacc-check/";
    }
}
