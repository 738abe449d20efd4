/*
 * Caches an image token and domain for ten minutes of uptime. Either getter clears both values
 * once the interval has passed, so they always expire together.
 */
package com.evrodor.yeemiao.vo;

import android.os.SystemClock;

public class QiNiuTokenKeeper {

    private String imageToken;
    private String imageDomain;
    private long tokenUpdatedTime;

    private final static int EXPIRED_INTERVAL = 10 * 60 * 1000; // 10分钟


    public void setImageToken(String imageToken, String imageDomain) {
        this.imageToken = imageToken;
        this.imageDomain = imageDomain;
        if (imageToken != null) {
            // A null token leaves the old timestamp in place. uptimeMillis stops during deep
            // sleep, so sleep time does not count toward expiry.
            tokenUpdatedTime = SystemClock.uptimeMillis();
        }
    }

    public String getImageToken() {
        if (SystemClock.uptimeMillis() - tokenUpdatedTime > EXPIRED_INTERVAL) {
            imageToken = null;
            imageDomain = null;
        }
        return imageToken;
    }

    public String getImageDomain() {
        if (SystemClock.uptimeMillis() - tokenUpdatedTime > EXPIRED_INTERVAL) {
            imageToken = null;
            imageDomain = null;
        }
        return imageDomain;
    }
}
