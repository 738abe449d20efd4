package com.evrodor.yeemiao.event;

/**
 * 接种流程事件
 */
public class InoculateStepEvent {
}
