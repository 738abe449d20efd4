package com.evrodor.yeemiao.api.response;

/**
 * 在线预约
 */

@SuppressWarnings("serial")
public class AppointmentMakeResponse extends JsonResponse<AppointmentMakeResponse.AppointmentResult> {

	/**
	 * Details of a booking that was just made.
	 */
	public static class AppointmentResult {
		/**
		 * 二维码内容串
		 */
		public String qrstr;
		/**
		 * 接收人宝宝id
		 */
		public long childId;
		/**
		 * 用户id
		 */
		public long userId;
		/**
		 * 时间段（12点前是上午，12点后是下午,24小时计）
		 */
		public int hh;
		/**
		 * 预约状态 1:正常 2:取消 3:完成 4:爽约 5:过期 6:接种失败
		 */
		public int status;
		/**
		 * 二维码类型 1:医院门票 2:门诊号码 3:急诊号码 4:老号二维码（条形码） 7:卡的显示Id
		 */
		public int codeType;
		/**
		 * 日期
		 */
		public String date;
		/**
		 * 预约Id
		 */
		public long appointmentId;

	}


}
