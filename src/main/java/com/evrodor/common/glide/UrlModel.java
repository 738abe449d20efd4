/*
 * Wraps an image URL string as a GlideUrl, so Glide fetches it over the network like any GlideUrl.
 */
package com.evrodor.common.glide;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * 网络图片的加载模型 (loaded through the GlideUrl loader that GlideConfigModule registers)
 */
public class UrlModel extends GlideUrl {

    public UrlModel(String url) {
        super(url);
    }
}
