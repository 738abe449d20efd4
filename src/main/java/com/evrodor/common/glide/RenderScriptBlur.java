/*
 * Blurs a bitmap in place with the platform's RenderScript blur intrinsic. The bitmap is copied
 * into an input allocation, blurred into an output allocation of the same type, and copied back.
 * Every RenderScript object is released in the finally block, whether the blur succeeds or throws.
 */
package com.evrodor.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * RenderScript 模糊 (API 17+); 失败时抛出 RSRuntimeException, 调用方改用 FastBlurUtil
 */
public class RenderScriptBlur {

    /**
     * 模糊图片, 结果写回传入的图片
     *
     * @param context context
     * @param bitmap  图片 (须可修改)
     * @param radius  模糊半径, ScriptIntrinsicBlur 只接受 (0, 25]
     * @return 模糊后的图片
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            // The U8_4 element expects four 8-bit channels per pixel, which matches ARGB_8888
            // bitmaps.
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            // Clamped into the intrinsic's accepted range, so 40 becomes 25, and 0 or a negative
            // value becomes 1.
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.forEach(output);
            output.copyTo(bitmap);
        } finally {
            if (rs != null) {
                rs.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }
        return bitmap;
    }
}
