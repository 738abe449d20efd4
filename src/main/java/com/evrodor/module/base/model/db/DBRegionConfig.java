/*
 * Holds one region's configuration record: a nullable Long id and an int code choosing which type
 * of vaccines the home page shows, with plain accessors.
 */
package com.evrodor.module.base.model.db;

public class DBRegionConfig{
    private Long id;
    private int homePageVisibleType;//首页展示疫苗的类型

    public DBRegionConfig(Long id, int homePageVisibleType) {
        this.id = id;
        this.homePageVisibleType = homePageVisibleType;
    }

    public DBRegionConfig() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getHomePageVisibleType() {
        return homePageVisibleType;
    }

    public void setHomePageVisibleType(int homePageVisibleType) {
        this.homePageVisibleType = homePageVisibleType;
    }

}
