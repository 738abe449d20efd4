/*
 * Holds the child and the hospital. Because the class is Serializable, DBChild and Hospital must
 * be serializable too, or passing an instance fails at runtime.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.vo.Hospital;

import java.io.Serializable;

/**
 * A maternity archive: the child's details and the hospital a doctor chose, if any. Serializable
 * so it can be passed between screens.
 */
public class ResultMaternityArchive implements Serializable {

    public DBChild childDetail;

    public Hospital hospitalDetail;
}
