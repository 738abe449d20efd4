/*
 * Response listing splash ads, each with a picture, a link target and a display window.
 */
package com.evrodor.yeemiao.model.api.response;

import java.util.List;

/**
 * 查询开屏广告
 */
public class AdvSplashResponse extends JsonResponse<List<AdvSplashResponse.Result>> {


    public static class Result {

        public long id;

        // 广告名称
        public String adName;

        public String picture;

        public int linkType;

        // 大小写不通用, linkType=1(h5) ,linkType=2(app)
        public String contentLink;

        public int type;// 1, 文章详情 2, 问卷 3, app

        public long articleId;

        /**
         * Start, end and creation times stay raw strings, and nothing in this class parses them.
         */
        public String startTime;

        public String endTime;

        public String createTime;

    }

}
