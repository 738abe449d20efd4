package com.evrodor.module.grow.timer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.ImageUtils;

import java.io.File;

/**
 * Shares the growth curve screen as a picture: the page as shown is drawn into a bitmap, saved to
 * an image file and handed to the share page.
 */
public class GrowthShare {

    /**
     * chartType and chartSubType name the curve on screen (height 4600 with sub type 1 or 2); the
     * picture is of the page as it is shown, so they only identify the request.
     */
    public static void shareGrowthCurve(Activity activity, Child child, int chartType, int chartSubType) {
        if (activity == null || child == null) {
            return;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null || content.getWidth() <= 0 || content.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);
        File file = ImageUtils.createDefaultImageFile();
        FileUtils.saveBitmap(bitmap, file);
        bitmap.recycle();
        ShareActivity.startShare(activity, file.getAbsolutePath(), new int[]{1, 3, 4, 2});
    }
}
