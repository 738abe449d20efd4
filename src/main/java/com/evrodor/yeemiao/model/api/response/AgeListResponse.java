/*
 * Response listing age groups, each holding named TimePoint entries.
 */
package com.evrodor.yeemiao.model.api.response;

import java.util.List;

public class AgeListResponse extends JsonResponse<List<AgeListResponse.Age>> {

    public static class Age {

        // 年龄组描述
        public String name;

        // 年龄组下的时间点
        public List<TimePoint> items;

    }

    /**
     * One named point inside an Age group's items list.
     */
    public static class TimePoint {

        public String name;

        // 从出生开始到时间点为止，所过的时间
        public float value;
    }
}
