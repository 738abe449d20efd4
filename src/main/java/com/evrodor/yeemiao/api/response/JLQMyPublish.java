package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import com.evrodor.yeemiao.vo.JLQMyInvitationList;

import java.util.List;

/**我发布的主贴**/
public class JLQMyPublish extends JsonResponse<List<JLQMyInvitationList>>{

}
