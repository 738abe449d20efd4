/*
 * Callback interface delivering one Boolean result, which may be null.
 */
package com.evrodor.module.base.widget.jsbridge;

public interface BooleanCallback {
    void onResult(Boolean value);
}
