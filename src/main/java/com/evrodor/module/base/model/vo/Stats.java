/*
 * Four independent counts as public ints; QuesData uses this class, while Recipe has its own Stat.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * Counters for one item; serialVersionUID keeps serialized copies compatible.
 */
public class Stats implements Serializable{
	private static final long serialVersionUID = 6548329200333813481L;
	public int commentQty; // 评论数量
	public int praiseQty; // 点赞数量
	public int readQty; // 阅读数量
	public int replyQty; // 回复数量

}
