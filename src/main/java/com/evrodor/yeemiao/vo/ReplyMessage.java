/*
 * Lazily parses the JSON in the inherited contents.extra into a nested ReplyExtra and caches it.
 * It returns null when contents or extra is missing or parsing fails.
 */
package com.evrodor.yeemiao.vo;


import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 回复消息
 */
public class ReplyMessage extends BaseMessage {


	ReplyExtra replyExtra;

	public ReplyExtra getExtra() {
		if (replyExtra == null && contents != null
				&& contents.extra != null) {
			try {
				// A failed parse leaves replyExtra null, so the next call tries again instead of
				// caching the failure.
				replyExtra = new Gson().fromJson(contents.extra,
						ReplyExtra.class);
			} catch (Exception e) {

			}
		}
		return replyExtra;
	}

	public class ReplyExtra implements Serializable {
        public long subjectId=-1;
		public long replyId;
		public String detailUrl;
		public String targetContent;
		public String replyContent;
		public String replyName;
		public String replyDate;
		public String replyHeadUrl;
		public String isDoctorPush;
		public String isDoctorReply;
		public String isDirectReply;

	}
}
