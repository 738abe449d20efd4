package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.db.DBTopic;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a total count and a page of DBTopic items; the fixed serialVersionUID keeps its serialized
 * form stable across builds.
 */
public class ResultJLQLargeTopic implements Serializable {
    private static final long serialVersionUID = 5657193893195682933L;
    public long total;
    public List<DBTopic> list;
}
