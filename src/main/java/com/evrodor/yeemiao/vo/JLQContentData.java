/*
 * Serializable post record with text, images, author, counters and comments; the imports make
 * Reply and Stats the base-module types, not this package's Reply.
 */
package com.evrodor.yeemiao.vo;

import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.Stats;

import java.io.Serializable;
import java.util.List;

public class JLQContentData implements Serializable {

	public static final long serialVersionUID = -6512211898944216897L;

	public long id;
	public boolean isHot;
	public boolean isPraise;
	public Stats stats;
	public String content;
	public String cityText;
	public String createTime;
	public String[] imgs;
	public Reply.User user;

	public List<Reply> comments;

}
