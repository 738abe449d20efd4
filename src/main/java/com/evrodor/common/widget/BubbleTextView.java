/*
 * Keeps a TextView's bubble settings in fields and turns them into a BubbleDrawable background.
 * Constructors read the styled attributes or keep defaults, switch to a software layer and widen
 * the padding on the arrow's side. Each change to a non-zero size, and each layout pass, builds a
 * fresh drawable from the fields and sets it as the background, so the fields are the lasting
 * state. Setters write the field and, once a drawable exists, forward the change to it.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.evrodor.yeemiao.R;

/**
 * {@link android.widget.TextView} with bubble background.
 *
 */
public class BubbleTextView extends TextView {
    @RequiresApi(api = 11)
    public BubbleTextView(Context context) {
        super(context);
        loadAttributes(null);
    }
    @RequiresApi(api = 11)
    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }
    @RequiresApi(api = 11)
    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }
    @RequiresApi(api = 11)
    private void loadAttributes(AttributeSet attrs) {
    	// With no attributes every field keeps its Java default: zero sizes, transparent colours
    	// and no shadow; arrowLocation takes the same default as the attribute.
    	if (attrs != null) {
    	    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleTextView);
    	    arrowWidth = a.getDimension(4, 0);
    	    arrowHeight = a.getDimension(1, 0);
    	    cornerRadius = a.getDimension(8, 0);
    	    shadowEnabled = a.getBoolean(9, false);
    	    arrowPosition = a.getDimension(3, 0);
    	    shadowRadius = a.getDimension(13, 0);
    	    shadowDx = a.getDimension(6, 0);
    	    bubbleColor = a.getColor(7, Color.TRANSPARENT);
    	    borderColor = a.getColor(5, Color.TRANSPARENT);
    	    borderWidth = a.getDimensionPixelSize(11, 0);
    	    contentPadding = a.getDimensionPixelSize(12, 0);
    	    strokeColor = a.getColor(10, Color.TRANSPARENT);
    	    arrowLocation = BubbleDrawable.ArrowLocation.fromInt(a.getInt(2, 0));
    	    arrowCenter = a.getBoolean(0, false);
    	    a.recycle();
    	} else {
    	    arrowLocation = BubbleDrawable.ArrowLocation.fromInt(0);
    	}
    	setLayerType(LAYER_TYPE_SOFTWARE, null);
        applyArrowPadding();
    }
    /**
     * Set correct padding for the arrow
     */
    private void applyArrowPadding() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // Switching on a null arrowLocation throws, so arrowLocation must be set before this runs.
        switch (arrowLocation) {
            case LEFT:
                paddingLeft += arrowWidth;
                break;
            case RIGHT:
                paddingRight += arrowWidth;
                break;
            case TOP:
                paddingTop += arrowHeight;
                break;
            case BOTTOM:
                paddingBottom += arrowHeight;
                break;
        }
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    /**
     * Sets arrow position value
     *
     * @param arrowPosition position of the arrow
     */
    public void setArrowPosition(float arrowPosition) {
        this.arrowCenter = false;
        this.arrowPosition = arrowPosition;
        if(bubbleDrawable != null) {
            bubbleDrawable.setArrowPosition(arrowPosition);
        }
    }
    /**
     * Sets whether the arrow is centered
     */
    public void setArrowCenter(boolean arrowCenter) {
        this.arrowCenter = arrowCenter;
        if(bubbleDrawable != null) {
            bubbleDrawable.setArrowCenter(arrowCenter);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Zero sizes are skipped so no background is built for a view that has not been laid out.
    	if (w > 0 && h > 0) {
    	    updateBackground(w, h);
    	}
    }
    @Override
    public void layout(int l, int t, int r, int b) {
    	// Because the background is rebuilt after every layout, each pass replaces the previous
    	// drawable with one made from the latest field values.
    	super.layout(l, t, r, b);
    	refreshBackground();
    }
    @Override
    public Drawable getBackground() {
        if (bubbleDrawable != null) {
            return bubbleDrawable;
        }
        return super.getBackground();
    }
    private void updateBackground(int w, int h) {
    	createBackground(0, w, 0, h);
    }
    private void refreshBackground() {
        updateBackground(getWidth(), getHeight());
    }
    private void createBackground(int left, int right, int top, int bottom) {
    	// Builds a COLOR-type bubble entirely from the fields and installs it with
    	// setBackgroundDrawable, which is the drawable getBackground then returns.
    	bubbleDrawable = new BubbleDrawable.Builder()
    	    .arrowLocation(arrowLocation)
    	    .bubbleType(BubbleDrawable.BubbleType.COLOR)
    	    .cornerRadius(cornerRadius)
    	    .shadowEnabled(shadowEnabled)
    	    .arrowHeight(arrowHeight)
    	    .arrowWidth(arrowWidth)
    	    .bubbleColor(bubbleColor)
    	    .arrowPosition(arrowPosition)
    	    .arrowCenter(arrowCenter)
    	    .shadowRadius(shadowRadius)
    	    .borderColor(borderColor)
    	    .shadowDx(shadowDx)
    	    .borderWidth(borderWidth)
    	    .contentPadding(contentPadding)
    	    .strokeColor(strokeColor)
    	    .build();
    	setBackgroundDrawable(bubbleDrawable);
    }
    public void setBubbleColor(int bubbleColor) {
    	// Storing the colour keeps it across later rebuilds; invalidate repaints with the updated
    	// drawable.
    	this.bubbleColor = bubbleColor;
    	if(bubbleDrawable != null) {
    	    bubbleDrawable.setBubbleColor(bubbleColor);
    	}
        invalidate();
    }
    /**
     * Set arrow location for BubbleTextView
     */
    public void setArrowLocation(BubbleDrawable.ArrowLocation arrowLocation) {
        this.arrowLocation = arrowLocation;
        applyArrowPadding();
        invalidate();
    }
    /**
     * Null until the first non-zero size change or layout.
     */
    private BubbleDrawable bubbleDrawable;
    private boolean shadowEnabled;
    private int bubbleColor;
    private float arrowWidth;
    private float arrowHeight;
    private float cornerRadius;
    private float arrowPosition;
    private boolean arrowCenter;
    private float shadowRadius;
    private float shadowDx;
    private BubbleDrawable.ArrowLocation arrowLocation;
    private int borderColor;
    private int borderWidth;
    private int contentPadding;
    private int strokeColor;
}
