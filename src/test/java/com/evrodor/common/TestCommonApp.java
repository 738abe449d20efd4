package com.evrodor.common;

/**
 * The application base for tests of common helpers: keeps the instance as CommonApp does, without
 * starting the router (its route tables are the start harness's part).
 */
public class TestCommonApp extends CommonApp {
    @Override
    public void onCreate() {
        instance = this;
    }
}
