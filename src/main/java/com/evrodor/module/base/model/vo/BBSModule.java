/*
 * Module header with code, name, description and a more link, compared by value on all four
 * fields.
 */
package com.evrodor.module.base.model.vo;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Desc : 第四栏返回的实体bean
 */
public class BBSModule {

    public String code;

    public String name;

    public String description;

    public String moreUrl;

    /**
     * Combines the four fields' hashes with the 17/31 scheme, using 0 for null, so objects that
     * are equal under equals get the same hash.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + ((code == null) ? 0 : code.hashCode());
        result = 31 * result + ((name == null) ? 0 : name.hashCode());
        result = 31 * result + ((description == null) ? 0 : description.hashCode());
        result = 31 * result + ((moreUrl == null) ? 0 : moreUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        // TextUtils.equals treats two nulls as equal, so modules missing the same fields still
        // match.
        if (obj instanceof BBSModule) {

            BBSModule objBean = (BBSModule) obj;

            return TextUtils.equals(this.code, objBean.code)
                    && TextUtils.equals(this.name, objBean.name)
                    && TextUtils.equals(this.description, objBean.description)
                    && TextUtils.equals(this.moreUrl, objBean.moreUrl);
        }
        return false;
    }
}
