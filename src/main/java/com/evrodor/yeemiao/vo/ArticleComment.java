/*
 * Public-field holder for an article comment: its text, time, city, author and a second User in
 * feedUser.
 */
package com.evrodor.yeemiao.vo;

/**
 * 评论文章item
 */
public class ArticleComment {
	public int id;
	public String content;
	public String createTime;
	public String cityText;
	public User user;
	public static class User {
		public String avatar;
		public String nickName;
		public boolean isVip;
	}
	
	public User feedUser;
}
