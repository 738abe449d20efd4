/*
 * Lists appointment dates, each carrying the date, a refstr availability flag and the available
 * hours, all as strings.
 */
package com.evrodor.yeemiao.api.response;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class AppointmentDateResponse extends
		JsonResponse<List<AppointmentDateResponse.AppointmentDate>> {
	public static class AppointmentDate implements Serializable {
		public String date;
		public String refstr;// 是否有号 0:无号、1:有号
		public String availableHours;
	}
}
