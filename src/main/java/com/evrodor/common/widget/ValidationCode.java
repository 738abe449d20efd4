/*
 * Keeps a random four-character code in codeString. refreshCode picks it at construction and on
 * every tap, and onDraw paints it with random colours and vertical jitter over three random lines.
 * Because onDraw draws fresh random values, every redraw changes the look but never the code.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Local picture code: draws a random four-character code over a few noise lines; a tap draws a new
 * one. The form compares what the user typed with getCodeString().
 */
public class ValidationCode extends View implements View.OnClickListener {

    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int CODE_LENGTH = 4;

    private final Random random = new Random();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String codeString;

    public ValidationCode(Context context) {
        this(context, null);
    }

    public ValidationCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2f);
        setOnClickListener(this);
        refreshCode();
    }

    public String getCodeString() {
        return codeString;
    }

    public void refreshCode() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        codeString = builder.toString();
        // Redraws so the new code shows at once.
        invalidate();
    }

    @Override
    public void onClick(View v) {
        refreshCode();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        canvas.drawColor(Color.rgb(238, 238, 238));
        // Example: width 200 and height 80 give 50 px cells, characters at x 10, 60, 110 and 160,
        // text size 48, and baselines from 51 to 60.
        float cell = width / (float) CODE_LENGTH;
        textPaint.setTextSize(height * 0.6f);
        for (int i = 0; i < codeString.length(); i++) {
            textPaint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            float x = cell * i + cell * 0.2f;
            // Math.max keeps the bound at least 1 for views under 8 px tall, since nextInt rejects
            // a bound of 0.
            float y = height * 0.7f + random.nextInt(Math.max(1, height / 8)) - height / 16f;
            canvas.drawText(String.valueOf(codeString.charAt(i)), x, y, textPaint);
        }
        for (int i = 0; i < 3; i++) {
            linePaint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), linePaint);
        }
    }
}
