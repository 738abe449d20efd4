/*
 * Serializable question record with its text, pictures, counters, author and one reply, exposed
 * through plain getters and setters. Inside this class the names User and Reply resolve to the
 * nested classes below, not to the same-package Reply, so questionReplyVO and userVO use those
 * nested types. Both nested classes are inner, not static: each instance needs an enclosing
 * QuesContentData to be created, keeps a reference to it, and serializing one writes that
 * enclosing object too.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;
import java.util.List;

public class QuesContentData implements Serializable {
	private static final long serialVersionUID = 4325772647864164819L;

	/**
	 * Counters and flags are primitive ints, so a missing value reads as 0.
	 */
	private int approvalNum;

	private String content;

	private int countReply;

	private String headUrl;

	/**
	 * isLike and isReplied are int flags, not booleans; this class gives no meaning to their
	 * values.
	 */
	private int isLike;

	private int isReplied;

	/**
	 * Thumbnail and full picture lists are stored separately; nothing here ties their lengths or
	 * order together.
	 */
	private List<String> miniPicUrl;

	private List<String> picUrl;

	/**
	 * postDateTime and postTime are separate strings with independent setters; neither is derived
	 * from the other.
	 */
	private String postDateTime;

	private String postTime;

	/**
	 * Primitive long, so it reads 0 until set.
	 */
	private long questionId;

	/**
	 * Resolves to QuesContentData.Reply, the nested class below.
	 */
	private Reply questionReplyVO;

	private String replyDateTime;

	private String title;

	private String userName;

	private User userVO;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getPostDateTime() {
		return postDateTime;
	}

	public void setPostDateTime(String postDateTime) {
		this.postDateTime = postDateTime;
	}

	public String getReplyDateTime() {
		return replyDateTime;
	}

	public void setReplyDateTime(String replyDateTime) {
		this.replyDateTime = replyDateTime;
	}

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}

	public User getUserVO() {
		return userVO;
	}

	/**
	 * Takes the nested User, not Reply.User from the top-level Reply class.
	 */
	public void setUserVO(User userVO) {
		this.userVO = userVO;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public List<String> getPicUrl() {
		return picUrl;
	}

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setPicUrl(List<String> picUrl) {
		this.picUrl = picUrl;
	}

	public List<String> getMiniPicUrl() {
		return miniPicUrl;
	}

	public void setMiniPicUrl(List<String> miniPicUrl) {
		this.miniPicUrl = miniPicUrl;
	}

	public int getCountReply() {
		return countReply;
	}

	public void setCountReply(int countReply) {
		this.countReply = countReply;
	}

	public int getApprovalNum() {
		return approvalNum;
	}

	public void setApprovalNum(int approvalNum) {
		this.approvalNum = approvalNum;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public int getIsReplied() {
		return isReplied;
	}

	public void setIsReplied(int isReplied) {
		this.isReplied = isReplied;
	}

	public Reply getQuestionReplyVO() {
		return questionReplyVO;
	}

	public void setQuestionReplyVO(Reply questionReplyVO) {
		// Expects the nested Reply; an instance of the top-level package Reply cannot be passed
		// here.
		this.questionReplyVO = questionReplyVO;
	}

	/**
	 * Author profile; because it is an inner class, it is created as outer.new User().
	 */
	public class User implements Serializable {
		private static final long serialVersionUID = -7971275420671304032L;

		/**
		 * Boxed Long, so an unset id reads as null rather than 0, and unboxing it then throws
		 * NullPointerException.
		 */
		private Long dcotorId;

		private String doctorSections;

		private String hospitalName;

		private String jobTitle;

		private String mobileNumber;

		private String onlineTime;

		private String sectionCode;

		private String specialistDescription;

		private String userAvatar;

		/**
		 * Also a boxed Long that is null until set.
		 */
		private Long userId;

		private String userName;
		/**
		 * Explicitly starts at 0, while the other fields start as null.
		 */
		private int isOnline = 0;

		public Long getUserId() {
			return userId;
		}

		public void setUserId(Long userId) {
			this.userId = userId;
		}

		public String getMobileNumber() {
			return mobileNumber;
		}

		public void setMobileNumber(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}

		public Long getDcotorId() {
			return dcotorId;
		}

		public void setDcotorId(Long dcotorId) {
			this.dcotorId = dcotorId;
		}

		public String getSpecialistDescription() {
			return specialistDescription;
		}

		public void setSpecialistDescription(String specialistDescription) {
			this.specialistDescription = specialistDescription;
		}

		public String getDoctorSections() {
			return doctorSections;
		}

		public void setDoctorSections(String doctorSections) {
			this.doctorSections = doctorSections;
		}

		public String getHospitalName() {
			return hospitalName;
		}

		public void setHospitalName(String hospitalName) {
			this.hospitalName = hospitalName;
		}

		public String getOnlineTime() {
			return onlineTime;
		}

		public void setOnlineTime(String onlineTime) {
			this.onlineTime = onlineTime;
		}

		public int getIsOnline() {
			return isOnline;
		}

		public void setIsOnline(int isOnline) {
			this.isOnline = isOnline;
		}

		public String getJobTitle() {
			return jobTitle;
		}

		public void setJobTitle(String jobTitle) {
			this.jobTitle = jobTitle;
		}

		public String getSectionCode() {
			return sectionCode;
		}

		public void setSectionCode(String sectionCode) {
			this.sectionCode = sectionCode;
		}

		public String getUserAvatar() {
			return userAvatar;
		}

		public void setUserAvatar(String userAvatar) {
			this.userAvatar = userAvatar;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}
	}

	/**
	 * Answer to the question; replies can nest through floorReplyList, and each nested entry is
	 * again this inner Reply type.
	 */
	public class Reply implements Serializable {

		private static final long serialVersionUID = -8057262201784035749L;

		private String isVersion;// 是否是新版本 1:新版本 0:老版本

		private String isOfficial;// 是否是官方回复 1：是 0：否

		private String isDoctor;// 问题回复用户是否是医生 1:是 0：否

		private String userName;// 回复用户昵称

		private String isReplyDoctor;// 楼层回复 是否是医生的回复 1:是 0：否

		/**
		 * replyId and parentId are boxed Longs that stay null until set.
		 */
		private Long replyId;

		private String replyUserName;

		private Long parentId;

		/**
		 * Refers to QuesContentData.User, the sibling inner class.
		 */
		private User userVO;

		/**
		 * replyTime and replyDateTime are kept as two independent strings.
		 */
		private String replyTime;

		private String replyDateTime;

		private String replyContent;

		/**
		 * Null until set; the getter returns the stored list itself.
		 */
		private List<Reply> floorReplyList;

		public String getIsOfficial() {
			return isOfficial;
		}

		public void setIsOfficial(String isOfficial) {
			this.isOfficial = isOfficial;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getIsReplyDoctor() {
			return isReplyDoctor;
		}

		public void setIsReplyDoctor(String isReplyDoctor) {
			this.isReplyDoctor = isReplyDoctor;
		}

		public String getIsVersion() {
			return isVersion;
		}

		public void setIsVersion(String isVersion) {
			this.isVersion = isVersion;
		}

		public String getReplyUserName() {
			return replyUserName;
		}

		public void setReplyUserName(String replyUserName) {
			this.replyUserName = replyUserName;
		}

		public Long getParentId() {
			return parentId;
		}

		public void setParentId(Long parentId) {
			this.parentId = parentId;
		}

		public Long getReplyId() {
			return replyId;
		}

		public void setReplyId(Long replyId) {
			this.replyId = replyId;
		}

		public User getUserVO() {
			return userVO;
		}

		public void setUserVO(User userVO) {
			this.userVO = userVO;
		}

		public String getReplyTime() {
			return replyTime;
		}

		public void setReplyTime(String replyTime) {
			this.replyTime = replyTime;
		}

		public String getReplyDateTime() {
			return replyDateTime;
		}

		public void setReplyDateTime(String replyDateTime) {
			this.replyDateTime = replyDateTime;
		}

		public String getReplyContent() {
			return replyContent;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public String getIsDoctor() {
			return isDoctor;
		}

		public void setIsDoctor(String isDoctor) {
			this.isDoctor = isDoctor;
		}

		public List<Reply> getFloorReplyList() {
			return floorReplyList;
		}

		/**
		 * Stores the given list reference, so later changes by the caller are visible here.
		 */
		public void setFloorReplyList(List<Reply> floorReplyList) {
			this.floorReplyList = floorReplyList;
		}
	}
}
