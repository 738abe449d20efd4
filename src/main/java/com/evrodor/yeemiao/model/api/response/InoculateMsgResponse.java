/*
 * Response whose payload is a list of InoculateMsg entries.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.InoculateMsg;

import java.util.List;

public class InoculateMsgResponse extends JsonResponse<List<InoculateMsg>> {
}
