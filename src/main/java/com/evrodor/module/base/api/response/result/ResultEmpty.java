package com.evrodor.module.base.api.response.result;

/**
 * 空响应对象
 */
public class ResultEmpty {
}
