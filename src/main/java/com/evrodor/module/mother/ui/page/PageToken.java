/*
 * Holds a paging position, index and size, plus an optional third number and an extra payload.
 * copyFrom overwrites all four fields from another token, and a null token leaves this one
 * unchanged.
 */
package com.evrodor.module.mother.ui.page;

import androidx.annotation.NonNull;

public class PageToken {
    public Integer index;
    public Integer size;
    public Integer third;
    public Object extra;

    public PageToken(@NonNull Integer index, @NonNull Integer size, Object extra) {
        this.index = index;
        this.size = size;
        this.extra = extra;
    }

    public PageToken(@NonNull Integer index, @NonNull Integer size, Integer third, Object extra) {
        this.index = index;
        this.size = size;
        this.extra = extra;
    }
    public void copyFrom(PageToken token){
        if(token == null){
            return;
        }
        index = token.index;
        size = token.size;
        third = token.third;
        extra = token.extra;
    }
}
