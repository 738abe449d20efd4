/*
 * Models the quick-lookup list as named Age groups, each holding named TimePoint entries with a
 * float value.
 */
package com.evrodor.yeemiao.api.response;

import java.util.List;

/**
 * 快速查询列表响应
 */
@SuppressWarnings("serial")
public class AgeListResponse extends JsonResponse<List<AgeListResponse.Age>> {

	public static class Age {
		public String name;
		public List<TimePoint> items;
	}

	public static class TimePoint {
		public String name;
		public float value;
	}
}
