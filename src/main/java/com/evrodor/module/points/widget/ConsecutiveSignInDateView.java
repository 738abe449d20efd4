/*
 * Draws a horizontal strip of seven day cards for a weekly sign-in streak, each showing its award,
 * an optional remark badge above it and a date label beneath. setSignInfo fills the per-day arrays
 * signedFlags, awardValues and remarks, sets the startDate and today dates, then invalidates. draw
 * reads only that state, so the arrays must keep dayCount entries. onMeasure derives columnGap
 * from the width it settles on, and draw relies on that gap to place the cards. Signed days get a
 * coloured card with a stroked check mark; unsigned days get a grey card with a bitmap icon.
 */
package com.evrodor.module.points.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.vo.SignInfo;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConsecutiveSignInDateView extends View {

    public ConsecutiveSignInDateView(Context context) {
        this(context, null);
    }

    public ConsecutiveSignInDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsecutiveSignInDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run before this body, so the shared paint and the dimension fields
        // already hold their values here.
        paint.setTextSize(dateTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative and the descent positive, so this equals the ascent height minus
        // the descent; adding half of it to a center y places text vertically centered on that
        // line.
        dateTextOffset = -(fm.ascent + fm.descent);
        paint.setTextSize(remarkTextSize);
        fm = paint.getFontMetrics();
        remarkTextOffset = -(fm.ascent + fm.descent);
        checkPath = new Path();
        calendar = Calendar.getInstance();
        startDate = new Date();
        today = new Date();
    }

    private RectF awardRect = new RectF();

    private Rect iconDestRect = new Rect();

    private Rect iconSrcRect = new Rect();

    /**
     * Every per-day array and the measuring and drawing loops use this count; signedFlags reads it
     * when created, so it must stay declared above that field.
     */
    private int dayCount = 7;

    /**
     * Default rewards are 5 for each day and 55 on the seventh, which also carries the only
     * remark; setSignInfo rewrites these slots.
     */
    private int[] awardValues = new int[]{5, 5, 5, 5, 5, 5, 55};
    private String[] remarks = new String[]{null, null, null, null, null, null, "奖励50"};

    /**
     * Set in onMeasure, so draw uses the gap from the latest measure pass.
     */
    private int columnGap;
    private int[] signedFlags = new int[dayCount];

    private RectF cardRect = new RectF();
    private int cornerRadius = getResources().getDimensionPixelSize(R.dimen.w5);
    private int cardWidth = getResources().getDimensionPixelSize(R.dimen.w56);
    private int cardHeight = getResources().getDimensionPixelSize(R.dimen.w74);
    private int awardTextBaseline = getResources().getDimensionPixelSize(R.dimen.h14);
    private int awardTextSize = getResources().getDimensionPixelSize(R.dimen.w22);
    private int awardTextColor = getResources().getColor(R.color.theme_text_color);

    /**
     * One paint serves every shape and text; each draw helper sets its own color, style and size
     * before use, since the previous helper leaves its settings behind.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Applied to the canvas in draw so the scaled icon bitmap is filtered and edges are
     * antialiased.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private int unsignedCardColor = 0xfff3f3f3;
    private int signedCardColor = 0xffffaf00;
    private int signedTextColor = 0xffffffff;
    private int checkPathSize = getResources().getDimensionPixelSize(R.dimen.w30);
    private int checkStrokeWidth = getResources().getDimensionPixelSize(R.dimen.w3);
    private int checkOffsetX = getResources().getDimensionPixelSize(R.dimen.w14);
    private int checkOffsetY = getResources().getDimensionPixelSize(R.dimen.h36);

    private Bitmap doudouIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon__doudou_small);
    private int iconHeight = getResources().getDimensionPixelSize(R.dimen.h36);
    private int iconWidth = getResources().getDimensionPixelSize(R.dimen.h36);
    private int iconOffsetX = getResources().getDimensionPixelSize(R.dimen.w12);
    private int iconOffsetY = getResources().getDimensionPixelSize(R.dimen.h36);

    private int remarkWidth = getResources().getDimensionPixelSize(R.dimen.w56);
    private int remarkHeight = getResources().getDimensionPixelSize(R.dimen.h26);
    private int remarkBgColor = 0xffffeccd;
    private int remarkTextColor = 0xffff6502;
    private int remarkTextSize = getResources().getDimensionPixelSize(R.dimen.w12);
    private float remarkTextOffset;

    private int dateTextSize = getResources().getDimensionPixelSize(R.dimen.w22);
    private int normalDateColor = getResources().getColor(R.color.theme_text_summary_color);
    private int todayTextSize = getResources().getDimensionPixelSize(R.dimen.w22);
    private int todayDateColor = getResources().getColor(R.color.yellow_febd30);
    private float dateTextOffset;

    private final Path checkPath;

    /**
     * Three points of the check mark as x, y fractions of its size: the left tip, the bottom joint
     * and the right tip.
     */
    private static final float[] CHECK_RATIOS = new float[]{
            0.000f, 0.473f,
            0.367f, 0.839f,
            1.000f, 0.207f
    };

    /**
     * The calendar is reused by every date label to avoid an allocation per frame.
     */
    private Calendar calendar;
    private Date today;
    private Date startDate;

    public void setSignInfo(SignInfo info) {
        // Without per-day records, the strip is rebuilt from the streak count and the last sign-in
        // date alone.
        if (info == null || info.signinRecord == null || info.signinRecord.size() == 0) {
            int signedCount = 0;
            if (info != null) {
                // Only the position inside the current week matters: a 10-day streak gives 3
                // signed cards.
                signedCount = info.signinDays % dayCount;
                Date signedEndDate = DateUtils2.parseDate(info.signinDate, "yyyy-MM-dd");
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(signedEndDate);
                // Moves back so the signed cards end on the last sign-in date: with 3 signed days
                // the strip starts 2 days before it. A multiple of 7 yields 0, so the strip starts
                // the day after and no card is signed.
                startCal.add(Calendar.DATE, -signedCount + 1);
                startDate = startCal.getTime();
            } else {
                startDate = new Date();
            }
            for (int i = 0; i < dayCount; i++) {
                if (i < signedCount) {
                    signedFlags[i] = 1;
                } else {
                    signedFlags[i] = 0;
                }
                awardValues[i] = (i + 1) % 7 == 0 ? 55 : 5;
                remarks[i] = (i + 1) % 7 == 0 ? "奖励50" : null;
            }
            // In this branch the today label always marks the device's current date.
            today = new Date();
        } else {
            for (int i = 0; i < dayCount; i++) {
                // Records fill slots in order; records past the seventh are ignored, and missing
                // slots get the default 5 or 55 reward.
                if (i < info.signinRecord.size()) {
                    SignInfo.Record r = info.signinRecord.get(i);
                    signedFlags[i] = r.isSignin ? 1 : 0;
                    awardValues[i] = r.award;
                    remarks[i] = r.remark;
                    if (i == 0) {
                        // The first record's date anchors the labels; each later slot is that date
                        // plus its index.
                        startDate = DateUtils2.parseDate(r.signinDate, "yyyy-MM-dd");
                    }
                    // If no record is flagged as today, the previous value of today is kept.
                    if (r.isToday) {
                        today = DateUtils2.parseDate(r.signinDate, "yyyy-MM-dd");
                    }
                } else {
                    signedFlags[i] = 0;
                    awardValues[i] = (i + 1) % 7 == 0 ? 55 : 5;
                    remarks[i] = (i + 1) % 7 == 0 ? "奖励50" : null;
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int spec = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Half a badge width is added because a badge begins at its card's center and
                // extends a full badge width, so the last badge overhangs its card by half.
                spec = getPaddingLeft() + getPaddingRight() + dayCount * cardWidth + (remarkWidth >> 1);
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                spec = 0;
                break;
        }
        width = spec;
        int height = 0;
        mode = MeasureSpec.getMode(heightMeasureSpec);
        spec = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Leaves room for a card, the date text under it and the upper half of a badge
                // above.
                spec = (int) (getPaddingTop() + getPaddingBottom() + cardHeight + dateTextOffset + (remarkHeight >> 1));
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                spec = 0;
                break;
        }
        height = spec >= 0 ? spec : 0;
        if (dayCount > 1) {
            // Spreads the leftover width over the six gaps between seven cards; when the width
            // came from content, the leftover is only half a badge width, so the gaps are small.
            // Integer division drops any remainder at the right edge.
            columnGap = (width - getPaddingLeft() - getPaddingRight() - dayCount * cardWidth) / (dayCount - 1);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.setDrawFilter(drawFilter);
        // Cards start at 60% of the badge height, so each badge overlaps the top of its card; the
        // badge is drawn after the card and stays on top.
        int left = getPaddingLeft(), top = (int) (remarkHeight * 0.6f);
        for (int i = 0; i < dayCount; i++) {
            if (signedFlags[i] == 1) {
                drawSignedDay(canvas, i, left, top);
            } else {
                drawUnsignedDay(canvas, i, left, top);
            }
            drawDateLabel(canvas, i, left, top);
            // Advances by one card and one gap per day.
            left += cardWidth + columnGap;
        }
    }

    private void drawUnsignedDay(Canvas canvas, int index, int l, int t) {
        paint.setColor(unsignedCardColor);
        paint.setStyle(Paint.Style.FILL);
        cardRect.set(l, t, l + cardWidth, t + cardHeight);
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        String remark = remarks[index];
        if (remark != null) {
            paint.setColor(remarkBgColor);
            // The badge spans from the card's horizontal center to one badge width to the right,
            // with its top at y 0 and a corner radius of half its height, giving a pill shape.
            awardRect.set(l + cardWidth / 2.0f, 0, l + cardWidth / 2.0f + remarkWidth, remarkHeight);
            canvas.drawRoundRect(awardRect, awardRect.height() / 2.0f, awardRect.height() / 2.0f, paint);
            paint.setTextSize(remarkTextSize);
            paint.setColor(remarkTextColor);
            // Half of remarkTextOffset below the center puts the text's vertical middle on the
            // badge center.
            canvas.drawText(remark, awardRect.centerX(), awardRect.centerY() + remarkTextOffset / 2.0f, paint);
        }
        paint.setColor(awardTextColor);
        paint.setTextSize(awardTextSize);
        int value = awardValues[index];
        // The award is shown as a plus sign and the number, for example +5, centered on the card.
        canvas.drawText(String.format(Locale.CHINESE, "+%d", value), l + (cardWidth >> 1), t + awardTextBaseline + dateTextOffset, paint);
        iconSrcRect.set(0, 0, doudouIcon.getWidth(), doudouIcon.getHeight());
        // The source rectangle covers the whole bitmap, so the icon is scaled into a square of
        // iconWidth by iconHeight at a fixed offset inside the card.
        iconDestRect.set(l + iconOffsetX, t + iconOffsetY, l + iconOffsetX + iconWidth, t + iconOffsetY + iconHeight);
        canvas.drawBitmap(doudouIcon, iconSrcRect, iconDestRect, paint);
    }

    private void drawSignedDay(Canvas canvas, int index, int l, int t) {
        paint.setColor(signedCardColor);
        paint.setStyle(Paint.Style.FILL);
        cardRect.set(l, t, l + cardWidth, t + cardHeight);
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        String remark = remarks[index];
        if (remark != null) {
            paint.setColor(remarkBgColor);
            awardRect.set(l + cardWidth / 2.0f, 0, l + cardWidth / 2.0f + remarkWidth, remarkHeight);
            canvas.drawRoundRect(awardRect, awardRect.height() / 2.0f, awardRect.height() / 2.0f, paint);
            paint.setTextSize(remarkTextSize);
            paint.setColor(remarkTextColor);
            canvas.drawText(remark, awardRect.centerX(), awardRect.centerY() + remarkTextOffset / 2.0f, paint);
        }
        paint.setColor(signedTextColor);
        paint.setTextSize(awardTextSize);
        int value = awardValues[index];
        canvas.drawText(String.format(Locale.CHINESE, "+%d", value), l + (cardWidth >> 1), t + awardTextBaseline + dateTextOffset, paint);
        // The check mark takes the icon's place on signed days; the paint is left in stroke style,
        // which drawDateLabel resets to fill.
        paint.setStrokeWidth(checkStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setColor(signedTextColor);
        // This is the only call, and it asks for a fully drawn mark with progress 1.0.
        canvas.drawPath(buildCheckPath(checkPath, l + checkOffsetX, t + checkOffsetY, checkPathSize, 1.0f, true), paint);
    }

    private void drawDateLabel(Canvas canvas, int index, int l, int t) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        String dateString;
        int textSize = dateTextSize;
        // The label date is startDate plus the slot index in days, computed on the shared calendar
        // before the calendar is reused for today.
        calendar.setTime(startDate);
        paint.setTypeface(Typeface.DEFAULT);
        calendar.add(Calendar.DATE, index);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        calendar.setTime(today);
        int todayYear = calendar.get(Calendar.YEAR);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayDay = calendar.get(Calendar.DATE);

        // Dates are compared by year, month and day only, so the time of day in either date does
        // not matter.
        if (year == todayYear && month == todayMonth && day == todayDay) {
            dateString = "今天";
            paint.setColor(todayDateColor);
            textSize = todayTextSize;
            paint.setTextSize(textSize);
        } else {
            // Calendar months start at 0, hence the plus one; both parts are padded to two digits.
            dateString = String.format(Locale.CHINESE, "%1$02d.%2$02d", month + 1, day);
            paint.setColor(normalDateColor);
            paint.setTextSize(textSize);
        }
        // The baseline sits half the text offset above the view's bottom edge, so labels align to
        // the measured height rather than to the card.
        canvas.drawText(dateString, l + (cardWidth >> 1), getMeasuredHeight() - dateTextOffset / 2.0f, paint);
    }

    // Builds a check mark of the given size at (x, y), drawn up to the given progress (0..1).
    private Path buildCheckPath(Path dst, float x, float y, float size, float process, boolean makeSmooth) {
        // Each point is its ratio times size, shifted by the origin; with size 30 the bottom joint
        // lands about 11 right of x and 25 below y.
        float p1x = CHECK_RATIOS[0] * size + x;
        float p1y = CHECK_RATIOS[1] * size + y;
        float p2x = CHECK_RATIOS[2] * size + x;
        float p2y = CHECK_RATIOS[3] * size + y;
        float p3x = CHECK_RATIOS[4] * size + x;
        float p3y = CHECK_RATIOS[5] * size + y;
        float len1 = (float) Math.sqrt(Math.pow(p1x - p2x, 2) + Math.pow(p1y - p2y, 2));
        float len2 = (float) Math.sqrt(Math.pow(p1x - p2x, 2) + Math.pow(p1y - p2y, 2));
        // The share of the progress given to the first stroke, derived from the two lengths.
        float lp1 = len1 / (len1 + len2);

        dst.reset();
        if (makeSmooth) {
            dst.moveTo(p1x, p1y);
            // Progress below lp1 draws only part of the first stroke, interpolating linearly from
            // the left tip toward the joint.
            if (process < lp1) {
                float pr = process / lp1;
                dst.lineTo(p1x * (1.0f - pr) + p2x * pr, p1y * (1.0f - pr) + p2y * pr);
            } else {
                // Otherwise the first stroke is complete and pr rescales the rest to 0..1 along
                // the second stroke; at progress 1.0, pr is 1 and the path ends at the right tip.
                float pr = (process - lp1) / (1.0f - lp1);
                // line2
                dst.lineTo(p2x, p2y);
                dst.lineTo(p2x * (1.0f - pr) + p3x * pr, p3y * pr + p2y * (1.0f - pr));
            }
        } else {
            // This branch starts the path from the right tip instead of the left.
            dst.moveTo(p3x, p3y);
            if (process < lp1) {
                float pr = process / lp1;
                // line2
                dst.lineTo(p2x, p2y);
                // line1
                dst.lineTo(p1x * (1.0f - pr) + p2x * pr, p1y * (1.0f - pr) + p2y * pr);
            } else {
                float pr = (process - lp1) / (1.0f - lp1);
                // line2
                dst.lineTo(p2x * (1.0f - pr) + p3x * pr, p3y * pr + p2y * (1.0f - pr));
            }
        }
        // The Path passed in is reset and returned, so callers can reuse one instance across
        // frames.
        return dst;
    }

}
