/*
 * Maps the list of splash-screen ads; each Result describes one ad with its picture, link, display
 * window and type codes.
 */
package com.evrodor.yeemiao.api.response;

import java.util.List;

/**
 * 闪屏页广告
 * 
 */

@SuppressWarnings("serial")
public class AdvSplashResponse extends JsonResponse<List<AdvSplashResponse.Result>> {
	public static class Result {
		/**
		 * 跳转链接
		 */
		public String contentLink;
		/**
		 * The time fields stay as raw strings, and nothing here parses them.
		 */
		public long articleId;
		public String picture;
		public String startTime;
		public String endTime;
		public int linkType;
		public long id;
		public int type;
		/**
		 * 广告名称
		 */
		public String adName;
		public String createTime;
	}

}
