package com.evrodor.module.base.model.event;

/**
 * Application-wide event (start, login, logout, account changes...), told apart by its type.
 */
public class AppEvent {
    public int type;

    public AppEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
