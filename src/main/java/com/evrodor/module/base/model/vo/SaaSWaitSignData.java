/*
 * Three raw values and no method; callers compare router and heartbeat themselves to choose
 * between polling and opening jump.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * The SaaS waiting-to-sign state: router 0 with heartbeat 1 keeps polling, router 1 opens jump.
 */
public class SaaSWaitSignData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int router;
    public int heartbeat;
    public String jump;
}
