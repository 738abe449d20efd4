package com.evrodor.module.base.api.response.result;

/**
 * 二维码对象
 */
public class QRCode {
    public String qrCode;//二维码
    public String barCode;//条型码
}
