/*
 * Event subclass that carries only a type code for article actions.
 */
package com.evrodor.yeemiao.event;

/**
 * 文章操作事件
 */
public class ArticleEvent extends Event {
    public ArticleEvent(int type) {
        super(type);
    }
}
