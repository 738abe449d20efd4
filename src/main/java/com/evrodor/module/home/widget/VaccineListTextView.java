/*
 * Draws vaccine rows directly on a canvas, one line per entry up to maxShowLines. Each row shows a
 * fee tag at the left. When the inventory list holds an entry with the same vaccine id and a
 * status of 1 or 2, a stock-status tag is joined to that fee tag. The vaccine name follows,
 * ellipsized to the remaining width. Tag shapes and colours are prepared once in initAttributes,
 * onMeasure sizes the view from the name widths and row count, and onDraw reuses a single
 * TextPaint, resetting its colour, alignment and size before each piece.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.yeemiao.R;

import java.util.List;

public class VaccineListTextView extends View {

    private int textColor;
    private TextPaint textPaint;
    private Rect textBounds = new Rect();
    private int maxShowLines = 20;
    private int textSize;
    private List<DBNextVaccine> vaccineList;
    private int lineSpacing;
    private int baselineOffset;
    private int freeTextColor;
    private int stockTextColor;
    /**
     * Fee tag outline used when a status tag follows: rounded on the left with a slanted right
     * edge; statusTagPath continues from that edge.
     */
    private Path feeTagPath;
    private RectF feeTagRect;
    private int freeBgColor;
    private int stockBgColor;
    private Path statusTagPath;
    private int tagCornerRadius;
    private int tagPaddingHorizontal;
    private List<VaccineInventory> inventoryList;
    private int vaccinatedTextColor;
    private int vaccinatedBgColor;
    private int missedTextColor;
    private int missedBgColor;
    private int tagTextSize;
    private int tagWidth;
    private int tagHeight;

    public VaccineListTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public VaccineListTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VaccineListTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * The row count drives the measured height, so a new list requests layout.
     */
    public void setVaccineList(List<DBNextVaccine> vaccineList) {
        this.vaccineList = vaccineList;
        requestLayout();
    }

    /**
     * Inventory presence adds a second tag width in onMeasure and status tags in onDraw, hence
     * both layout and redraw.
     */
    public void setVaccineInventoryList(List<VaccineInventory> inventoryList) {
        this.inventoryList = inventoryList;
        requestLayout();
        invalidate();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VaccineListTextView);
        if (typedArray != null) {
            // Indices 0 and 1 follow the attribute order of the styleable; the defaults are 12sp
            // and opaque black.
            textSize = typedArray.getDimensionPixelSize(0, com.rey.material.util.ThemeUtil.spToPx(getContext(), 12));
            textColor = typedArray.getColor(1, 0xff000000);
            typedArray.recycle();
        }


        vaccinatedTextColor = 0xffffffff;
        vaccinatedBgColor = 0xff4296ff;

        freeTextColor = 0xffffffff;
        freeBgColor = 0xff7bd557;

        missedTextColor = 0xffff6333;
        missedBgColor = 0xfff5f5f5;

        stockTextColor = 0xff6dca47;
        stockBgColor = 0xfff5f5f5;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        baselineOffset = getResources().getDimensionPixelSize(R.dimen.cx);
        lineSpacing = getResources().getDimensionPixelSize(R.dimen.bx);

        tagCornerRadius = getResources().getDimensionPixelSize(R.dimen.eg);
        tagTextSize = getResources().getDimensionPixelSize(R.dimen.j2);
        tagPaddingHorizontal = getResources().getDimensionPixelSize(R.dimen.i6);

        tagWidth = getResources().getDimensionPixelSize(R.dimen.l8);
        tagHeight = getResources().getDimensionPixelSize(R.dimen.dw);
        // 标签
        feeTagRect = new RectF(0f, 0f, tagWidth, tagHeight);

        feeTagPath = new Path();
        statusTagPath = new Path();

        // Diameter of the corner arcs, with tagCornerRadius as their radius.
        int tagCornerSuit = tagCornerRadius * 2;
        feeTagPath.moveTo(0, tagCornerSuit);
        feeTagPath.arcTo(new RectF(0, 0, tagCornerSuit, tagCornerSuit), 180, 90);
        // The top edge runs past tagWidth to tagWidth × 1.1 and the right edge slants back to
        // tagWidth at the bottom; with tagWidth 40 the slant goes from x 44 to x 40.
        feeTagPath.lineTo(tagWidth + tagWidth / 10f, 0);
        feeTagPath.lineTo(tagWidth, tagHeight);
        feeTagPath.lineTo(tagWidth - tagCornerSuit, tagHeight);
        feeTagPath.arcTo(new RectF(0, tagHeight - tagCornerSuit, tagCornerSuit, tagHeight), 90, 90);
        feeTagPath.close();

        // Starts on the same slanted line as the fee tag, so the two shapes meet without a gap;
        // the status tag then fills out to 2 × tagWidth with rounded right corners.
        statusTagPath.moveTo(tagWidth + tagWidth / 10f, 0);
        statusTagPath.lineTo(tagWidth * 2 - tagCornerSuit, 0);
        statusTagPath.arcTo(new RectF(tagWidth * 2 - tagCornerSuit, 0, tagWidth * 2, tagCornerSuit), 270, 90);
        statusTagPath.lineTo(tagWidth * 2, tagHeight - tagCornerSuit);
        statusTagPath.arcTo(new RectF(tagWidth * 2 - tagCornerSuit, tagHeight - tagCornerSuit, tagWidth * 2, tagHeight), 0, 90);
        statusTagPath.lineTo(tagWidth, tagHeight);
        statusTagPath.close();
    }

    /**
     * Takes effect at the next measure and draw; this setter requests neither.
     */
    public void setMaxShowLines(int maxShowLines) {
        this.maxShowLines = maxShowLines;
    }

    /**
     * Zero when no list is set; a negative maximum gives a negative count, which the loops and the
     * height check treat as no rows.
     */
    private int getShowLines() {
        return Math.min(vaccineList != null ? vaccineList.size() : 0, maxShowLines);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int minWidth = 0;
        int minHeight = 0;

        int showLines = getShowLines();
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                minWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                minWidth = getPaddingLeft() + getPaddingRight();
                float maxTextLineWidth = 0f;
                // Widest name among the shown rows; null names add no width.
                for (int i = 0; i < showLines; i++) {
                    String vccName = vaccineList.get(i).getVccName();
                    if (vccName != null) {
                        maxTextLineWidth = Math.max(maxTextLineWidth, textPaint.measureText(vccName));
                    }
                }
                // Width is the side paddings plus the widest name plus one tag, a second tag when
                // inventory is set, and tagPaddingHorizontal. For example, a 150 name, 40 tags,
                // padding 8 and no side padding give 238, capped to 200 under AT_MOST 200.
                minWidth += (int) maxTextLineWidth;
                minWidth += tagWidth;
                if (inventoryList != null) {
                    minWidth += tagWidth;
                }
                minWidth += tagPaddingHorizontal;
                if (widthMode == MeasureSpec.AT_MOST) {
                    minWidth = Math.min(minWidth, widthSize);
                }
                break;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                minHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Each row is as tall as the larger of the font spacing and the tag height;
                // 20-pixel rows, 3 rows and spacing 6 give 60 + 12 = 72 plus vertical padding.
                float lineHeight = Math.max(textPaint.getFontSpacing(), tagHeight);
                // With no rows the height stays 0, padding included.
                if (showLines > 0) {
                    minHeight = (int) (getPaddingTop() + getPaddingBottom() + lineHeight * showLines + lineSpacing * (showLines - 1));
                }
                break;
        }

        setMeasuredDimension(minWidth, minHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int offsetX = getPaddingLeft();
        int offsetY = getPaddingTop();
        int lineCount = getShowLines();

        // Reset because the previous pass leaves the shared paint at the tag text size, which
        // would skew the measured digit height.
        textPaint.setTextSize(textSize);
        // The height of two digits at the name size serves as the text height for vertical
        // centring.
        textPaint.getTextBounds("88", 0, 2, textBounds);
        int textHeight = textBounds.height();
        for (int i = 0; i < lineCount; i++) {
            DBNextVaccine dbNextVaccine = vaccineList.get(i);
            String text = dbNextVaccine.getVccName();
            // A row with a null name draws nothing and takes no vertical space, so later rows move
            // up even though onMeasure counted it.
            if (text != null) {
                canvas.save();
                // Translating to the row origin lets the tag paths and feeTagRect, built at (0,
                // 0), be drawn without offsets.
                canvas.translate(offsetX, offsetY);
                textPaint.setColor(vaccinatedBgColor);
                float lineHeight = Math.max(textPaint.getFontSpacing(), tagHeight);
                // Centres the digit-height box in the row and raises it by baselineOffset: text
                // height 12, row 20 and offset 2 give 12 + 4 - 2 = 14. Tag labels share this
                // baseline although they use the tag text size.
                float baseline = textHeight + (lineHeight - textHeight) / 2f - baselineOffset;
                float textStartX;
                boolean hasStatus = false;
                if (inventoryList != null) {
                    // The first inventory entry whose non-null vccId equals the row's is used;
                    // later duplicates are ignored.
                    for (int j = 0; j < inventoryList.size(); j++) {
                        VaccineInventory inventory = inventoryList.get(j);
                        if (inventory.getVccId() != null && inventory.getVccId().equals(dbNextVaccine.getVccId())) {
                            hasStatus = drawStatusBadge(canvas, dbNextVaccine, inventory.getStatus(), baseline);
                            break;
                        }
                    }
                }
                // With no status tag drawn (no match, or a status other than 1 or 2), the fee tag
                // becomes a plain rounded rectangle and the name starts after one tag width.
                if (hasStatus) {
                    textStartX = tagPaddingHorizontal + tagWidth * 2;
                } else {
                    textStartX = tagPaddingHorizontal + tagWidth;
                    drawFeeBadge(canvas, dbNextVaccine, baseline);
                }
                // 疫苗名
                textPaint.setTextAlign(Paint.Align.LEFT);
                // Together with the alignment reset above, restores the name colour and size that
                // the badge methods changed on the shared paint.
                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);
                // Ellipsized to the measured width minus the tag area, so long names end with an
                // ellipsis instead of running past the view.
                canvas.drawText(TextUtils.ellipsize(text, textPaint, getMeasuredWidth() - textStartX, TextUtils.TruncateAt.END).toString(), textStartX, baseline, textPaint);

                // Advances by row height plus spacing, matching the per-row sum used in onMeasure.
                offsetY += lineHeight;
                offsetY += lineSpacing;
                canvas.restore();
            }
        }
    }

    /**
     * Standalone fee tag for rows without a status: feeType 2 selects the first label and colours,
     * any other value the second, with the label centred at tagWidth / 2.
     */
    private void drawFeeBadge(Canvas canvas, DBNextVaccine dbNextVaccine, float baseline) {
        if (dbNextVaccine.getFeeType() == 2) {
            // 自费
            textPaint.setColor(vaccinatedBgColor);
            canvas.drawRoundRect(feeTagRect, tagCornerRadius, tagCornerRadius, textPaint);
            textPaint.setColor(vaccinatedTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(tagTextSize);
            canvas.drawText("自费", tagWidth / 2f, baseline, textPaint);
        } else {
            // 免费
            textPaint.setColor(freeBgColor);
            canvas.drawRoundRect(feeTagRect, tagCornerRadius, tagCornerRadius, textPaint);
            textPaint.setColor(freeTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(tagTextSize);
            canvas.drawText("免费", tagWidth / 2f, baseline, textPaint);
        }
    }

    // 返回值代表status是否有效
    private boolean drawStatusBadge(Canvas canvas, DBNextVaccine dbNextVaccine, int status, float baseline) {
        // Status 1 and 2 each draw the slanted fee shape plus the joined status tag in its own
        // colours, label centred at 1.5 × tagWidth, and return true. Any other status draws
        // nothing and returns false, so onDraw falls back to the standalone fee tag.
        if (status == 1) {
            // 有苗
            drawFeeBadgeShape(canvas, dbNextVaccine, baseline);
            textPaint.setColor(stockBgColor);
            canvas.drawPath(statusTagPath, textPaint);
            textPaint.setColor(stockTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(tagTextSize);
            canvas.drawText("有苗", tagWidth + tagWidth / 2f, baseline, textPaint);
            return true;
        } else if (status == 2) {
            // 缺苗
            drawFeeBadgeShape(canvas, dbNextVaccine, baseline);
            textPaint.setColor(missedBgColor);
            canvas.drawPath(statusTagPath, textPaint);
            textPaint.setColor(missedTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(tagTextSize);
            canvas.drawText("缺苗", tagWidth + tagWidth / 2f, baseline, textPaint);
            return true;
        }
        return false;
    }

    /**
     * Same label and colour choice as drawFeeBadge, but filled with feeTagPath so its slanted edge
     * meets statusTagPath.
     */
    private void drawFeeBadgeShape(Canvas canvas, DBNextVaccine dbNextVaccine, float baseline) {
        if (dbNextVaccine.getFeeType() == 2) {
            // 自费
            textPaint.setColor(vaccinatedBgColor);
            canvas.drawPath(feeTagPath, textPaint);
            textPaint.setColor(vaccinatedTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(tagTextSize);
            canvas.drawText("自费", tagWidth / 2f, baseline, textPaint);
        } else {
            // 免费
            textPaint.setColor(freeBgColor);
            canvas.drawPath(feeTagPath, textPaint);
            textPaint.setColor(freeTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(tagTextSize);
            canvas.drawText("免费", tagWidth / 2f, baseline, textPaint);
        }
    }
}
