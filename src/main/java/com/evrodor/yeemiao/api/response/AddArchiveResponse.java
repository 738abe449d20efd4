/*
 * Holds the payload returned after adding an archive: a repeat flag, a status and the new record
 * id.
 */
package com.evrodor.yeemiao.api.response;

/**
 * 新增档案响应
 * 
 */

@SuppressWarnings("serial")
public class AddArchiveResponse extends JsonResponse<AddArchiveResponse.Result> {

	public static class Result {
		/**
		 * 是否重复预约
		 */
		public int repeatFlag;
		/**
		 * 是否建档
		 */
		public int status;

		public String recordId;

	}


}
