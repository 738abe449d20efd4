package com.evrodor.module.base.model.vo;

/**
 * 成长瞬间
 */
public class GrowMemorabilia extends GrowRecord {

}
