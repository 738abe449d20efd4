/*
 * Returns an added child's id and cancel flag; both start at -1 until the response fills them.
 */
package com.evrodor.yeemiao.api.response;

@SuppressWarnings("serial")
public class AddChildResponse extends JsonResponse<AddChildResponse.Result> {

	public static class Result {
		public long id = -1;
		public int canScanel = -1;// 是否可以取消关联宝宝 0：不可以 1：可以

	}

}
