/*
 * Public fields as sent and no logic; pointDisplay is ready-made text rather than a number, and
 * isDone and isShowDone are set independently of each other.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * One task that earns points: its name, the points shown, a summary, where it leads, and whether
 * the user has done it (isShowDone: whether done tasks are shown as done).
 */
public class PointRuleItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String pointDisplay;
    public String summary;
    public String source;
    public String url;
    public boolean isDone;
    public boolean isShowDone;
}
