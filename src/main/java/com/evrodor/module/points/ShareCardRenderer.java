/*
 * Draws the shareable sign-in card on a new 828 by 1472 bitmap. The card holds a white background,
 * today's day of the month with six dots and a month.year line below it, and the given image
 * scaled into a 750 by 560 box. Below the image come the prompt wrapped to 728px, an optional
 * author line placed under the prompt, and an app logo at the bottom. The result is returned to
 * the caller; the input image is not recycled here.
 */
package com.evrodor.module.points;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evrodor.common.util.TextMeasureUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Locale;

public class ShareCardRenderer {

    public static Bitmap renderShareCard(Bitmap sharedImage, String prompt, String author) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // 创建一张空的画布
        Bitmap signcard = Bitmap.createBitmap(828, 1472, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(signcard);

        // 先画一个白色画布
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        final Calendar calendar = Calendar.getInstance();

        paint.setColor(0xff565664);
        paint.setTextAlign(Paint.Align.LEFT);

        // 画日期
        paint.setTextSize(90);
        // The day is zero-padded to two digits, so the 5th is drawn as "05".
        canvas.drawText(String.format(Locale.CHINESE, "%02d", calendar.get(Calendar.DAY_OF_MONTH)), 38, 223, paint);

        // 画日期下的6个点
        paint.setColor(0xffdce3ea);
        // Dot centres land at x 54, 86, 119, 151, 185 and 217, all on y 254.
        float baseX = 54;
        float baseY = 254;
        float radius = 5;
        canvas.drawCircle(baseX, baseY, radius, paint);
        baseX += 32;
        canvas.drawCircle(baseX, baseY, radius, paint);
        baseX += 33;
        canvas.drawCircle(baseX, baseY, radius, paint);
        baseX += 32;
        canvas.drawCircle(baseX, baseY, radius, paint);
        baseX += 34;
        canvas.drawCircle(baseX, baseY, radius, paint);
        baseX += 32;
        canvas.drawCircle(baseX, baseY, radius, paint);

        // 画月份
        paint.setColor(0xff565664);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(24);
        // Calendar.MONTH counts from 0, so 1 is added before the month is drawn ahead of the year.
        canvas.drawText(String.format("%1$d月.%2$d", (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.YEAR)), 51, 299, paint);

        // 画需要分享的卡片
        Rect src = new Rect(0, 0, sharedImage.getWidth(), sharedImage.getHeight());

        // A recycled input is skipped, and the card is still produced without the image.
        if (!sharedImage.isRecycled()) {
            Rect dest = new Rect(39, 367, 789, 927);
            canvas.drawBitmap(sharedImage, src, dest, paint);
        }

        float deltaY = 0;
        // 画文字
        if (prompt != null) {
            canvas.save();
            canvas.translate(50, 986);
            textPaint.setTextSize(36);
            textPaint.setColor(0xffacacbc);

            // 以提示信息作为文本创建布局，靠左对齐，宽度728px
            StaticLayout promptText = new StaticLayout(prompt, textPaint, 728, Layout.Alignment.ALIGN_NORMAL, 1f, 0, true);
            // The wrapped prompt's height is kept so the author line can be placed below however
            // many lines the prompt takes.
            deltaY = promptText.getHeight();
            promptText.draw(canvas);
            // 画完复位
            canvas.restore();
        }

        if (author != null) {
            textPaint.setTextSize(36);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // 作者名靠右放置
            float authorX = 828 - TextMeasureUtils.measureTextWidth(textPaint, author);
            // The baseline sits 60px below the prompt; for example, a prompt 100px tall gives 986
            // + 100 + 60 = 1146. With no prompt it is 1046.
            float authorY = 986 + deltaY + 60;
            canvas.drawText(author, authorX, authorY, paint);
            // deltaY is reused here as a quarter of the font height, which raises the dash towards
            // the middle of the text.
            deltaY = TextMeasureUtils.getFontHeight(textPaint) / 4f;
            // 在作者名左侧画一条横线
            canvas.drawLine(authorX - 110, authorY - deltaY, authorX - 20, authorY - deltaY, textPaint);
        }
        // The logo is decoded anew on each call and recycled right after it is drawn into its 138
        // by 35 box.
        Bitmap logo = BitmapFactory.decodeResource(YeemiaoApp.getInstance().getResources(), R.drawable.by);
        Rect srcLogo = new Rect(0, 0, logo.getWidth(), logo.getHeight());

        if (!logo.isRecycled()) {
            Rect dest = new Rect(346, 1370, 484, 1405);
            canvas.drawBitmap(logo, srcLogo, dest, paint);
            logo.recycle();
        }

        return signcard;
    }

}
