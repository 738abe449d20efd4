/*
 * Drug record with id, name, effect and dosage text.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class Medicine implements Serializable {
    //药物ID
    public long id;
    //药物名称
    public String drugName;
    //药效
    public String effect;
    //用法、用量
    public String dosage;
}
