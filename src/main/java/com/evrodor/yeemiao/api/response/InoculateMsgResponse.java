/*
 * Wraps a list of InoculateMsg entries as the response payload.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.InoculateMsg;

import java.util.List;

public class InoculateMsgResponse extends JsonResponse<List<InoculateMsg>> {

}
