/*
 * Empty JCommonService subclass; all its behaviour is inherited from that base class.
 */
package com.evrodor.module.message.service;

import cn.jpush.android.service.JCommonService;

public class JpushService extends JCommonService {
}
