/*
 * Holds a total count plus two lists of Reply objects, named list and tops.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

public class ResultJLQReplyList {

    public int total;
    public List<Reply> list;
    public List<Reply> tops;
}
