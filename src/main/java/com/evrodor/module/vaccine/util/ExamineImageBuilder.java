package com.evrodor.module.vaccine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.evrodor.module.base.api.response.result.ResultCYZ;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a child's inoculation examination result (接种查验) as an image of the given width, to
 * show on screen and to save: the title, the child and the unit, the result text, each vaccine
 * with its dose and whether it is done, and the remarks. Text scales with the width and wraps.
 */
public class ExamineImageBuilder {

    private final Context context;

    public ExamineImageBuilder(Context context) {
        this.context = context;
    }

    public Bitmap build(ResultCYZ result, int width) {
        float unit = width / 25f;
        float margin = unit;
        Paint titlePaint = newPaint(unit * 1.2f, true);
        Paint textPaint = newPaint(unit * 0.8f, false);

        List<Object[]> lines = new ArrayList<>();
        add(lines, result.title, titlePaint, width - 2 * margin);
        add(lines, join(result.childName, result.birthday, result.monthAndAge), textPaint, width - 2 * margin);
        add(lines, join(result.regionName, result.hospitalName), textPaint, width - 2 * margin);
        add(lines, result.examineDate, textPaint, width - 2 * margin);
        add(lines, result.descr, textPaint, width - 2 * margin);
        addVaccines(lines, result.vaccs, textPaint, width - 2 * margin);
        addVaccines(lines, result.afterMarchVaccs, textPaint, width - 2 * margin);
        if (result.isLeakShow) {
            add(lines, result.leakDesc, textPaint, width - 2 * margin);
        }
        if (result.isAllFinishShow) {
            add(lines, result.allFinishDesc, textPaint, width - 2 * margin);
        }
        add(lines, result.remarks, textPaint, width - 2 * margin);

        float height = margin * 2;
        for (Object[] line : lines) {
            height += lineHeight((Paint) line[1]);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, (int) Math.ceil(height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float y = margin;
        for (Object[] line : lines) {
            Paint paint = (Paint) line[1];
            y += lineHeight(paint);
            canvas.drawText((String) line[0], margin, y - paint.descent(), paint);
        }
        return bitmap;
    }

    private static void addVaccines(List<Object[]> lines, List<ResultCYZ.Vaccine> vaccines, Paint paint, float maxWidth) {
        if (vaccines == null) {
            return;
        }
        for (ResultCYZ.Vaccine vaccine : vaccines) {
            add(lines, vaccine.vccName + " " + vaccine.realIdx + "/" + vaccine.realIdxNum
                    + (vaccine.isComplete == 1 ? " ✓" : " ✗"), paint, maxWidth);
        }
    }

    /** Adds the text, wrapped to the width; nothing for empty text. */
    private static void add(List<Object[]> lines, String text, Paint paint, float maxWidth) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int start = 0;
        while (start < text.length()) {
            int count = Math.max(1, paint.breakText(text, start, text.length(), true, maxWidth, null));
            lines.add(new Object[]{text.substring(start, start + count), paint});
            start += count;
        }
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append("  ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private static float lineHeight(Paint paint) {
        return paint.getFontSpacing() * 1.3f;
    }

    private static Paint newPaint(float size, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        paint.setFakeBoldText(bold);
        return paint;
    }
}
