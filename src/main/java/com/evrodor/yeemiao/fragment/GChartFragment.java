/*
 * Draws a child's growth chart for stature or weight. The chart shows the sex-specific standard
 * band from GrowthHelper tables and the child's own records on a customised achartengine line
 * chart, hosted in a view that pans sideways and snaps to the nearest record. onInflateView wraps
 * the chart from createChart in a GGraphicalView. buildDataset fills the band series, and
 * addBabySeries turns dated records into points on mBaseSeries, then asks changeSelectRecordIndex
 * to centre one of them. Touch drags call apply to shift the axis range; releasing calls
 * smoothToCenter, which animates to a record and reports it through GGraphicalScorllListener. The
 * selection fields (mLastSelectIndex, mCurrSelectIndex, mIsEndScorll) are written by the view and
 * read by GLineCHart while drawing the highlight and the tip panel. setChartSettings must run
 * before buildDataset and addBabySeries because both read mChartType.
 */
package com.evrodor.yeemiao.fragment;


import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.GrowthHelper;
import com.evrodor.yeemiao.util.NumberUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.achartengine.GraphicalView;
import org.achartengine.chart.ClickableArea;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.ScatterChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.Point;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Subclasses supply the chart through createChart. The series renderers built there are paired
 * with series by position, so they must follow the order in which buildDataset adds series: upper,
 * lower, middle, today marker, records.
 */
@SuppressLint("UseSparseArrays")
public abstract class GChartFragment extends BaseFragment {

	/**
	 * Rows of the month table used as the X axis. Column 0 is read as an Integer month count by
	 * calcXAisForMoth and column 1 as a String label by getGXLabel. An X value on the chart is
	 * therefore a row index, not a month count.
	 */
	public static final Object[][] CHART_X = GrowthHelper.MONTH;

	/**
	 * Chooses both the standard table used for the band and which record field (height or weight)
	 * becomes the plotted value.
	 */
	public static enum ChartType {
		stature, weight
	}

	protected GLineCHart mChart;
	protected GGraphicalView mView;
	protected XYMultipleSeriesDataset mDataset;
	protected GXYSeries mBaseSeries;
	protected GXYSeries mStandardSeries;
	protected GXYSeries mBabySeries;
	/**
	 * One colour per series renderer, in dataset order. setRenderer builds exactly as many
	 * renderers as this array has entries.
	 */
	protected int[] colors = new int[] { 271569126, 271569126, 968878154, 16757315, 1496305894 };
	/**
	 * Indexed in step with colors and must be at least as long. Only the last entry is CIRCLE,
	 * which routes the record series through the custom circle drawing in GLineCHart.drawSeries.
	 */
	protected PointStyle[] styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.CIRCLE };
	/**
	 * Kept sorted by date and pruned by addBabySeries so that entry k describes point k of
	 * mBaseSeries. drawTipPanel relies on that alignment when it looks up mLastSelectIndex.
	 */
	protected List<DBGrowthData> mGRecords = new ArrayList<DBGrowthData>();
	protected long mChildId;
	/**
	 * Birth date as a "yyyy-MM-dd" string. While it is null, addBabySeries plots no records and
	 * drawTipPanel draws an empty panel.
	 */
	protected String mBirth;
	/**
	 * Only the value 1 selects the boy tables; every other value selects the girl tables.
	 */
	protected int mSex;
	/**
	 * X position of the child's current age, stored by addBabyBirthDaySeries.
	 */
	double birthX;
	/**
	 * Static and assigned in onInflateView. setRenderer, drawXLabels and drawTipPanel read it, so
	 * none of them may run before the fragment has inflated its view.
	 */
	protected static Resources mResources;
	protected boolean isShareTip = false;
	/**
	 * Forwarded to the view when it is built, and again by setGAnimListener if it is set later.
	 */
	private GGraphicalScorllListener mGAnimListener;

	public void setSex(int sex) {
		mSex = sex;
	}

	public void setBirth(String birth) {
		mBirth = birth;
	}

	public void setChildId(long childId) {
		mChildId = childId;
	}

	/**
	 * The pending delayed selection. It is kept so a newer changeSelectRecordIndex call can remove
	 * it before it runs.
	 */
	private Runnable mInitDataRunnable;

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_g_chart_view;
	}

	/**
	 * createChart runs before the view exists, so subclasses must fully configure the chart's
	 * renderer there. The GGraphicalView constructor reads that renderer's axis range and pan
	 * limits immediately. The inflated root is cast to ViewGroup, so the layout's root must be
	 * one.
	 */
	@Override
	public void onInflateView(View view) {
		super.onInflateView(view);
		mResources = getResources();
		mChart = this.createChart();
		ViewGroup layout = (ViewGroup) view;
		mView = new GGraphicalView(getActivity(), mChart);
		mView.setAnimationListener(mGAnimListener);
		mView.setTipListener(onTip);
		layout.addView(mView);
	}

	/**
	 * Rounds by formatting with the pattern and parsing the text back. For example, 3.14159 with
	 * "0.00" becomes "3.14" and then 3.14. DecimalFormat rounds half-even by default. If parsing
	 * fails, the input value is returned unchanged.
	 */
	public double formatNumber(double args, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		try {
			Number r = df.parse(df.format(args)); // 将String转为number
			args = r.doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return args;
	}

	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * Sizes, paddings and margins all come from mResources, so this needs onInflateView to have
	 * run. The margins array is top, left, bottom, right, matching how GLineCHart.draw reads
	 * margins[0..3].
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		renderer.setAxisTitleTextSize((float) mResources.getDimensionPixelSize(R.dimen.font_size_14sp));
		renderer.setChartTitleTextSize((float) mResources.getDimensionPixelSize(R.dimen.font_size_16sp));
		renderer.setLabelsTextSize((float) mResources.getDimensionPixelSize(R.dimen.font_size_13sp));
		renderer.setXLabelsPadding(mResources.getDimension(R.dimen.h6));
		renderer.setYLabelsPadding(mResources.getDimension(R.dimen.h33));
		renderer.setYLabelsVerticalPadding(-mResources.getDimension(R.dimen.h10));
		renderer.setPointSize(5.0f);
		renderer.setShowGridX(true);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.CENTER);
		renderer.setMargins(new int[] { (int) mResources.getDimension(R.dimen.h20), (int) mResources.getDimension(R.dimen.w60),
				(int) mResources.getDimension(R.dimen.h20), (int) mResources.getDimension(R.dimen.w5) });
		renderer.setMarginsColor(Color.WHITE);
		renderer.setShowCustomTextGridX(false);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setGridColor(mResources.getColor(R.color.grid_color));
		renderer.setXLabels(8);
		renderer.setYLabels(6);
		renderer.setPointSize(7.0f);
		renderer.setExternalZoomEnabled(true);
		renderer.setShowCustomTextGridY(true);

		// Builds one series renderer per colour. achartengine pairs renderer i with dataset series
		// i, so the index tests below pick out specific series.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r;
			// Indices 0 and 1 pair with the upper and lower series from buildDataset. The
			// GAreaXYSeriesRenderer type makes GLineCHart.draw fill the region between these two
			// lines instead of stroking them.
			if (i == 0 || i == 1) {
				r = new GAreaXYSeriesRenderer();
			} else {
				r = new XYSeriesRenderer();
			}
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(true);
			// The fourth renderer gets a round-capped dashed BasicStroke. GLineCHart.drawSeries
			// turns its intervals into a DashPathEffect while drawing that series.
			if (i == 3) {
				r.setStroke(new org.achartengine.renderer.BasicStroke(Cap.ROUND, Join.ROUND, 10, new float[] { 10, 10, 10, 10 }, 1));
				r.setLineWidth(0);
			} else {
				r.setLineWidth(5f);
			}
			// Makes getRange include the points just outside the visible X range, so lines run to
			// the plot edges instead of stopping at the last visible point.
			r.setDisplayBoundingPoints(true);
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * 创建表格控件
	 */
	protected abstract GLineCHart createChart();

	/**
	 * 构建格式化数据
	 */
	protected XYMultipleSeriesDataset buildDataset() {
		// Each standard table row holds the low value in column 0 and the high value in column 1.
		// The middle series is their midpoint: a row of {50, 54} gives lower 50, upper 54 and
		// middle 52. Every row is plotted at X equal to its row index, the same unit as the
		// CHART_X rows.
		double[][] standard;
		ChartType type = mChartType;
		if (type == ChartType.stature) {
			if (mSex == 1) {
				standard = GrowthHelper.BOY_STATURE;
			} else {
				standard = GrowthHelper.GIRL_STATURE;
			}
		} else {
			if (mSex == 1) {
				standard = GrowthHelper.BOY_WIGHT;
			} else {
				standard = GrowthHelper.GIRL_WIGHT;
			}
		}

		mDataset = new XYMultipleSeriesDataset();
		// BASE series get their annotation text drawn near the right edge of the plot at the
		// height of the line, not at the annotation's own coordinates.
		XYSeries upper = new GXYSeries("", 0, GXYSeries.BASE);

		mStandardSeries = new GXYSeries("", 0, GXYSeries.BASE);
		XYSeries lower = new GXYSeries("", 0, GXYSeries.BASE);
		upper.addAnnotation(mResources.getString(R.string.high), 0, 0);
		mStandardSeries.addAnnotation(mResources.getString(R.string.middle), 0, 0);
		lower.addAnnotation(mResources.getString(R.string.low), 0, 0);

		// NOMARL marks the record series, which has no annotation handling. CURRENT_AGE marks the
		// today series, which is drawn as a dashed vertical line with a badge.
		mBaseSeries = new GXYSeries("", 0, GXYSeries.NOMARL);
		mBabySeries = new GXYSeries("", 0, GXYSeries.CURRENT_AGE);
		mBabySeries.addAnnotation(mResources.getString(R.string.today), 0, 0);

		// The order of these calls fixes each series' index, which must match the colour, style
		// and renderer order used in setRenderer.
		mDataset.addSeries(upper);
		mDataset.addSeries(lower);
		mDataset.addSeries(mStandardSeries);
		mDataset.addSeries(mBabySeries);
		mDataset.addSeries(mBaseSeries);

		int length = standard.length;
		for (int i = 0; i < length; ++i) {
			double[] valueupper = standard[i];
			double mval = valueupper[0];
			double val = valueupper[1];
			upper.add(i, val);
			mStandardSeries.add(i, mval + (val - mval) / 2);
			lower.add(i, mval);
		}

		return mDataset;
	}

	/**
	 * A LineChart whose draw pass does several extra jobs. It computes data-driven axis ranges per
	 * scale and fills the band between the two area series. It draws records as circles, with
	 * either a highlighted selection or a marker at the plot centre, plus a tip panel. It labels
	 * the X axis from CHART_X and clips each line segment to the canvas. The clickable areas it
	 * collects are used by getSeriesAndPointForScreenCoordinate for hit testing.
	 */
	public class GLineCHart extends LineChart {

		private static final long serialVersionUID = 1L;
		/**
		 * Controls the short tick marks drawn beside custom text Y labels and beside the numeric X
		 * labels.
		 */
		private boolean mShowXRule = true;
		/**
		 * Controls the short tick marks drawn beside numeric Y labels in drawYLabels.
		 */
		private boolean mShowYRule = true;
		/**
		 * mScale, mTranslate and mCenter are set at the start of each draw and are consumed only
		 * by transform when the chart is rotated.
		 */
		private float mScale;
		private float mTranslate;
		private Point mCenter;
		/**
		 * The plot rectangle from the most recent draw. toRealPoint and toScreenPoint map through
		 * it, and before the first draw they pass coordinates through unchanged.
		 */
		private Rect mScreenR;
		/**
		 * Keyed by scale number. Each entry holds {minX, maxX, minY, maxY} as widened by the data
		 * for bounds the renderer leaves unset.
		 */
		private final SparseArray<double[]> mCalcRange = new SparseArray<double[]>();
		/**
		 * Keyed by series index, with one entry per drawn point. A null entry marks a gap, so an
		 * entry's position still matches the point's position in the drawn range.
		 */
		private SparseArray<List<ClickableArea>> clickableAreas = new SparseArray<List<ClickableArea>>();

		public GLineCHart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
			super(dataset, renderer);
		}

		public void setShowXRule(boolean showXRule) {
			this.mShowXRule = showXRule;
		}

		public boolean isShowXRule() {
			return mShowXRule;
		}

		public void setShowYRule(boolean showYRule) {
			this.mShowYRule = showYRule;
		}

		public boolean isShowYRule() {
			return mShowYRule;
		}

		@Override
		public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {

			paint.setAntiAlias(mRenderer.isAntialiasing());
			// The legend may take up to a fifth of the height. When the fit-legend option is on,
			// drawLegend measures it again below.
			int legendSize = this.getLegendSize(mRenderer, height / 5, mRenderer.getAxisTitleTextSize());
			int[] margins = mRenderer.getMargins();
			int left = x + margins[1];
			int top = y + margins[0];
			int right = x + width - margins[3];

			int sLength = mDataset.getSeriesCount();
			boolean hasValues = sLength > 0;
			String[] titles = new String[sLength];
			for (int i = 0; i < sLength; i++) {
				titles[i] = mDataset.getSeriesAt(i).getTitle();
			}
			if (mRenderer.isFitLegend() && mRenderer.isShowLegend()) {
				legendSize = drawLegend(canvas, mRenderer, titles, left, right, y, width, height, legendSize, paint, true
						);
			}
			int bottom = y + height - margins[2] - legendSize;

			if (mScreenR == null) {
				mScreenR = new Rect();
			}
			// The plot rectangle is stored before anything else draws, so the coordinate
			// conversions in this pass use this frame's size.
			mScreenR.set(left, top, right, bottom);
			drawBackground(mRenderer, canvas, x, y, width, height, paint, false, 0);
			if ((paint.getTypeface() == null)
					|| (mRenderer.getTextTypeface() != null && paint.getTypeface().equals(mRenderer.getTextTypeface()))
					|| (!paint.getTypeface().toString().equals(mRenderer.getTextTypefaceName()))
					|| paint.getTypeface().getStyle() != mRenderer.getTextTypefaceStyle()) {
				if (mRenderer.getTextTypeface() != null) {
					paint.setTypeface(mRenderer.getTextTypeface());
				} else {
					paint.setTypeface(Typeface.create(mRenderer.getTextTypefaceName(), mRenderer.getTextTypefaceStyle()));
				}
			}
			XYMultipleSeriesRenderer.Orientation angle = mRenderer.getOrientation();
			// In vertical orientation the legend area is taken from the right side and bottom is
			// moved down, since the canvas will be rotated.
			if (angle == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
				right -= legendSize;
				bottom += legendSize - 20;
			}
			int angleInt = angle.getAngle();
			boolean rotate = angleInt == 90;
			mScale = height / width;
			mTranslate = Math.abs(width - height) / 2;
			if (mScale < 1) {
				mTranslate *= -1;
			}
			mCenter = new Point((x + width) / 2, (y + height) / 2);
			if (rotate) {
				transform(canvas, angleInt, false);
			}

			// Finds the number of scale slots as the highest scale number plus one. With no series
			// the value stays at -Integer.MAX_VALUE + 1, which is negative, so drawing stops at
			// the next check.
			int maxScaleNumber = -Integer.MAX_VALUE;
			for (int i = 0; i < sLength; i++) {
				maxScaleNumber = Math.max(maxScaleNumber, mDataset.getSeriesAt(i).getScaleNumber());
			}
			maxScaleNumber++;
			if (maxScaleNumber < 0) {
				return;
			}
			double[] minX = new double[maxScaleNumber];
			double[] maxX = new double[maxScaleNumber];
			double[] minY = new double[maxScaleNumber];
			double[] maxY = new double[maxScaleNumber];
			boolean[] hasMinX = new boolean[maxScaleNumber];
			boolean[] hasMaxX = new boolean[maxScaleNumber];
			boolean[] hasMinY = new boolean[maxScaleNumber];
			boolean[] hasMaxY = new boolean[maxScaleNumber];
			// Starts each scale from the renderer's axis bounds and remembers which bounds were
			// set explicitly. It also creates the calc-range entry for a scale the first time it
			// is seen.
			for (int i = 0; i < maxScaleNumber; i++) {
				minX[i] = mRenderer.getXAxisMin(i);
				maxX[i] = mRenderer.getXAxisMax(i);
				minY[i] = mRenderer.getYAxisMin(i);
				maxY[i] = mRenderer.getYAxisMax(i);
				hasMinX[i] = mRenderer.isMinXSet(i);
				hasMaxX[i] = mRenderer.isMaxXSet(i);
				hasMinY[i] = mRenderer.isMinYSet(i);
				hasMaxY[i] = mRenderer.isMaxYSet(i);
				if (mCalcRange.get(Integer.valueOf(i)) == null) {
					mCalcRange.put(Integer.valueOf(i), new double[4]);
				}
			}

			double[] xPixelsPerUnit = new double[maxScaleNumber];
			double[] yPixelsPerUnit = new double[maxScaleNumber];
			// Widens only the bounds the renderer leaves unset, using each non-empty series'
			// extent, and records the result in mCalcRange for toScreenPoint and the view's
			// checkRange.
			for (int i = 0; i < sLength; i++) {
				XYSeries series = mDataset.getSeriesAt(i);
				int scale = series.getScaleNumber();
				if (series.getItemCount() == 0) {
					continue;
				}
				if (!hasMinX[scale]) {
					double minimumX = series.getMinX();
					minX[scale] = Math.min(minX[scale], minimumX);
					mCalcRange.get(Integer.valueOf(scale))[0] = minX[scale];
				}
				if (!hasMaxX[scale]) {
					double maximumX = series.getMaxX();
					maxX[scale] = Math.max(maxX[scale], maximumX);
					mCalcRange.get(Integer.valueOf(scale))[1] = maxX[scale];
				}

				if (!hasMinY[scale]) {
					double minimumY = series.getMinY();
					minY[scale] = Math.min(minY[scale], (float) minimumY);
					mCalcRange.get(Integer.valueOf(scale))[2] = minY[scale];
				}
				if (!hasMaxY[scale]) {
					double maximumY = series.getMaxY();
					maxY[scale] = Math.max(maxY[scale], (float) maximumY);
					mCalcRange.get(Integer.valueOf(scale))[3] = maxY[scale];
				}
			}

			// Pixels per data unit for each scale. For example, a 600 px wide plot with X from 0
			// to 6 gives 100 px per unit. A zero span leaves the factor at 0, which places every
			// point on the left or bottom edge.
			for (int i = 0; i < maxScaleNumber; i++) {
				if (maxX[i] - minX[i] != 0) {
					xPixelsPerUnit[i] = (right - left) / (maxX[i] - minX[i]);
				}
				if (maxY[i] - minY[i] != 0) {
					yPixelsPerUnit[i] = (float) ((bottom - top) / (maxY[i] - minY[i]));
				}
			}

			// Repaints the strip below the plot in the margin colour before the series are drawn.
			drawBackground(mRenderer, canvas, x, bottom, width, height - bottom, paint, true, mRenderer.getMarginsColor());

			boolean showLabels = mRenderer.isShowLabels() && hasValues;
			boolean showYGrid = mRenderer.isShowGridX();
			boolean showXGrid = mRenderer.isShowCustomTextGridY();

			Map<Integer, List<Double>> allYLabels = getYLabels(minY, maxY, maxScaleNumber);

			// Draws a vertical grid line at each X label position, 2 px thicker than the current
			// stroke, when the renderer's Y grid is enabled. Labels themselves are drawn later,
			// after the margins are repainted.
			if (showLabels || showYGrid) {
				List<Double> xLabels = getValidLabels(getXLabels(minX[0], maxX[0], mRenderer.getXLabels()));
				// draw xgrid
				boolean showXGridLines = mRenderer.isShowGridY();
				int nr = xLabels.size();

				for (int i = 0; i < nr; ++i) {
					double xLabel = xLabels.get(i);
					double xT = xPixelsPerUnit[0] * (xLabel - minX[0]) + left;
					float label_x = (float) (xT);
					if (showXGridLines) {
						float gWidth = paint.getStrokeWidth();
						paint.setStrokeWidth(gWidth + 2);
						paint.setColor(mRenderer.getGridColor());
						canvas.drawLine(label_x, bottom, label_x, top, paint);
						paint.setStrokeWidth(gWidth);
					}
				}
			}

			// Rebuilt on every draw. Hit testing only reflects what was drawn last.
			clickableAreas = new SparseArray<List<ClickableArea>>();
			// Shared across series. The first area series stores its points here. The second
			// appends its points in reverse order, so the combined list traces the upper line
			// forward and the lower line back, forming one closed polygon that is then filled. Any
			// negative coordinate is clamped to 0.
			List<Float> areaPoints = new ArrayList<Float>();
			for (int i = 0; i < sLength; i++) {
				XYSeries series = mDataset.getSeriesAt(i);
				int scale = series.getScaleNumber();
				if (series.getItemCount() == 0) {
					continue;
				}
				org.achartengine.renderer.SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
				List<Float> points = new ArrayList<Float>();
				List<Double> values = new ArrayList<Double>();
				// Screen Y of the data value 0, but never below the plot bottom. When minY is
				// positive the zero line lies below the plot, so bottom is used instead.
				float yAxisValue = Math.min(bottom, (float) (bottom + yPixelsPerUnit[scale] * minY[scale]));
				LinkedList<ClickableArea> clickableArea = new LinkedList<ClickableArea>();
				clickableAreas.put(Integer.valueOf(i), clickableArea);
				synchronized (series) {
					SortedMap<Double, Double> range = series.getRange(minX[scale], maxX[scale],
							seriesRenderer.isDisplayBoundingPoints());
					// Becomes the series index of the first drawn point. Value labels and
					// clickable areas use it to map the screen points back to series values.
					int startIndex = -1;
					for (Map.Entry<Double, Double> value : range.entrySet()) {
						double i_x = value.getKey();
						double i_y = value.getValue();
						if (startIndex < 0 && (!isNullValue(i_y) || isRenderNullValues())) {
							startIndex = series.getIndexForKey(i_x);
						}
						// values holds the raw x, y pairs in step with the screen pairs in points.
						values.add(value.getKey());
						values.add(value.getValue());
						if (!isNullValue(i_y)) {
							// Maps data to pixels. With left 60, 100 px per unit and minX 0, an x
							// of 2.5 lands at 310. Y is measured up from bottom.
							float xT = (float) (left + xPixelsPerUnit[scale] * (i_x - minX[scale]));
							float yT = (float) (bottom - yPixelsPerUnit[scale] * (i_y - minY[scale]));
							points.add(Float.valueOf(xT));
							points.add(Float.valueOf(yT));
						} else if (isRenderNullValues()) {
							float xT = (float) (left + xPixelsPerUnit[scale] * (i_x - minX[scale]));
							float yT = (float) (bottom - yPixelsPerUnit[scale] * (0 - minY[scale]));
							points.add(Float.valueOf(xT));
							points.add(Float.valueOf(yT));
						} else {
							if (points.size() > 0) {
								if (seriesRenderer instanceof GAreaXYSeriesRenderer) {
									int rcolor = seriesRenderer.getColor();
									if (areaPoints.size() > 0) {
										// Walks the pairs from last to first. m is the y index and
										// m - 1 the x index, so the pairs are appended in reverse
										// order while each keeps its x before its y.
										for (int m = points.size() - 1; m >= 0; m -= 2) {
											areaPoints
													.add(Float.valueOf(
															points.get(m - 1).floatValue() < 0 ? 0 : points.get(m - 1)
																	.floatValue()));
											areaPoints.add(Float.valueOf(points.get(m).floatValue() < 0 ? 0 : points
													.get(m).floatValue()));
										}
										// Needs more than four floats, that is at least three
										// points, before the polygon is filled.
										if (areaPoints.size() > 4) {
											paint.setColor(rcolor);
											paint.setStyle(Style.FILL);
											drawPath(canvas, areaPoints, paint, true);
										}
									} else {
										for (int m = 0; m < points.size(); m++) {
											areaPoints.add(Float.valueOf(points.get(m).floatValue() < 0 ? 0 : points
													.get(m).floatValue()));
										}
									}
								} else {
									drawSeries(series, canvas, paint, points, seriesRenderer, yAxisValue, i,
											angle, startIndex, left, right);
								}
								clickableArea.addAll(Arrays.asList(clickableAreasForPoints(points, values, yAxisValue,
										i, startIndex)));
								points.clear();
								values.clear();
								startIndex = -1;

							}
							clickableArea.add(null);
						}
					}

					// Annotations are placed by series type. For BASE, the label sits just left of
					// the right edge at the line's last Y. For CURRENT_AGE, the series gets a
					// dashed vertical line and a badge near the bottom. For plain XYSeries, the
					// label goes at its own coordinates.
					int count = series.getAnnotationCount();
					if (count > 0) {
						float size = mRenderer.getLabelsTextSize();
						paint.setTextSize(size);
						Rect bound = new Rect();
						for (int index = 0; index < count; index++) {
							if (series instanceof GXYSeries) {
								GXYSeries gSeries = (GXYSeries) series;
								int type = gSeries.getType();
								switch (type) {
								case GXYSeries.BASE:
									// Requires at least three x, y pairs in the drawn range before
									// placing the label.
									if (values.size() > 4) {
										double xT = values.get(values.size() - 2);
										double yT = values.get(values.size() - 1);
										// When the final bounding point lies past the right edge,
										// the label's Y is moved back along the last step toward
										// the edge. The band series use consecutive integer X
										// values, so each step spans one unit.
										if (xT > maxX[scale]) {
											// interpolate the last value at the right edge of the chart
											double prevY = values.get(points.size() - 3);
											double dy = yT - values.get(points.size() - 3);
											yT = (maxX[scale] - values.get(values.size() - 4)) * dy + prevY;
										}
										// X is the right edge of the X range less 1.2 label
										// heights, which keeps the text inside the plot.
										float mx = (float) (left + xPixelsPerUnit[scale] * (maxX[scale] - minX[scale])) - size
												* 1.2f;
										float my = (float) (bottom - yPixelsPerUnit[scale] * (yT - minY[scale]));
										paint.setColor(mRenderer.getLabelsColor());
										paint.getTextBounds(series.getAnnotationAt(index), 0, series.getAnnotationAt(
												index).length(), bound);
										if (mx < mx + bound.width() && my < canvas.getHeight()) {
											drawString(canvas, series.getAnnotationAt(index), mx, my, paint);
										}
									}
									break;
								case GXYSeries.CURRENT_AGE:
									// The today series holds two pairs, (age, lower) and (age,
									// upper), so size - 4 selects the x of the first pair, which
									// is the age position.
									if (values.size() >= 4) {
										int j = values.size() - 4;
										double ageX = values.get(j);
										float aX = (float) (left + xPixelsPerUnit[scale] * (ageX - minX[scale]));
										PathEffect e = paint.getPathEffect();
										float lineWidth = paint.getStrokeWidth();
										paint.setTypeface(Typeface.DEFAULT);
										paint.setColor(0xFFFFB243);
										paint.setStrokeWidth(2);
										// dashed vertical line at the current age
										Path p = new Path();
										// Builds the dash by hand: a 10 px segment every 20 px
										// from the plot top to the bottom.
										for (int s = top; s < bottom; s += 20) {
											p.moveTo(aX, s);
											p.lineTo(aX, s + 10);
										}
										p.lineTo(aX, bottom);
										p.close();
										canvas.drawPath(p, paint);
										paint.setStrokeWidth(lineWidth);
										paint.setPathEffect(e);
										// Keeps the badge centre at least two text sizes plus 5 px
										// right of the plot's left edge so it does not sit on the
										// Y labels.
										float ax = Math.max(aX, left + 2 * size + 5);
										float ay = bottom - size;
										paint.getTextBounds(series.getAnnotationAt(index), 0, series.getAnnotationAt(
												index).length(), bound);
										if (ax < ax + bound.width() && ay < canvas.getHeight()) {
											paint.setColor(0xFFFFB243);

											paint.setStyle(Style.FILL);
											// The badge is a rounded rectangle 10 px wider than
											// the text on each side, drawn before the white text
											// on top of it.
											canvas.drawRoundRect(new RectF(ax - bound.width() / 2f - 10,
													ay - bound.height() - 3, ax + bound.width() / 2f + 10,
													ay + bound.height() / 2 - 3), 6, 6, paint);
											paint.setColor(Color.WHITE);
											drawString(canvas, series.getAnnotationAt(index), ax, ay, paint);
										}
									}
									break;
								default:
									break;
								}
							} else {
								float xT = (float) (left + xPixelsPerUnit[scale]
										* (series.getAnnotationX(index) - minX[scale]));
								float yT = (float) (bottom - yPixelsPerUnit[scale]
										* (series.getAnnotationY(index) - minY[scale]));
								paint.getTextBounds(series.getAnnotationAt(index), 0, series
										.getAnnotationAt(index).length(), bound);
								if (xT < xT + bound.width() && yT < canvas.getHeight()) {
									drawString(canvas, series.getAnnotationAt(index), xT, yT, paint);
								}
							}
						}
					}

					// Flushes the last run of points left after the loop, using the same area-fill
					// or line path as the gap case above.
					if (points.size() > 0) {
						if (seriesRenderer instanceof GAreaXYSeriesRenderer) {
							int rcolor = seriesRenderer.getColor();
							if (areaPoints.size() > 0) {
								for (int m = points.size() - 1; m >= 0; m -= 2) {
									areaPoints
											.add(Float.valueOf(
													points.get(m - 1).floatValue() < 0 ? 0 : points.get(m - 1)
															.floatValue()));
									areaPoints.add(Float.valueOf(points.get(m).floatValue() < 0 ? 0 : points
											.get(m).floatValue()));
								}
								if (areaPoints.size() > 4) {
									paint.setColor(rcolor);
									paint.setStyle(Style.FILL);
									drawPath(canvas, areaPoints, paint, true);
								}
							} else {
								for (int m = 0; m < points.size(); m++) {
									areaPoints.add(Float.valueOf(points.get(m).floatValue() < 0 ? 0 : points.get(m)
											.floatValue()));
								}
							}
						} else {
							drawSeries(series, canvas, paint, points, seriesRenderer, yAxisValue, i, angle,
									startIndex, left, right);
						}
						clickableArea.addAll(Arrays.asList(clickableAreasForPoints(points, values, yAxisValue, i,
								startIndex)));
					}

				}
			}

			// Margin areas are painted again after the series, covering any line or fill that ran
			// outside the plot rectangle. Axes and labels are drawn afterwards so they stay on
			// top.
			drawBackground(mRenderer, canvas, x, bottom, width, height - bottom, paint, true, mRenderer.getMarginsColor());
			drawBackground(mRenderer, canvas, x, y, width, margins[0], paint, true, mRenderer.getMarginsColor());
			if (angle == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
				drawBackground(mRenderer, canvas, x, y, left - x, bottom, paint, true, mRenderer.getMarginsColor());
				drawBackground(mRenderer, canvas, x, y, left - 5, bottom, paint, true, mRenderer.getMarginsColor());
				drawBackground(mRenderer, canvas, right, y, margins[3], height - y, paint, true, mRenderer.getMarginsColor());
			} else if (angle == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
				drawBackground(mRenderer, canvas, right, y, width - right, height - y, paint,
						true, mRenderer.getMarginsColor());
				drawBackground(mRenderer, canvas, x, y, left - x, height - y, paint, true, mRenderer.getMarginsColor());
			}

			if (showLabels || showYGrid) {
				List<Double> xLabels;

				// The labels are computed again here because these calls draw label text and tick
				// marks, not the earlier grid lines.
				xLabels = getValidLabels(getXLabels(minX[0], maxX[0], mRenderer.getXLabels()));
				if (showLabels) {
					paint.setColor(mRenderer.getXLabelsColor());
					paint.setTextSize(mRenderer.getLabelsTextSize());
					paint.setTextAlign(mRenderer.getXLabelsAlign());
				}
				drawXLabels(xLabels, mRenderer.getXTextLabelLocations(), canvas, paint, left, top, bottom, xPixelsPerUnit[0], minX[0],
						maxX[0]);
				if (showLabels) {
					paint.setColor(mRenderer.getXLabelsColor());
					paint.setTextSize(mRenderer.getLabelsTextSize());
					paint.setTextAlign(mRenderer.getXLabelsAlign());
				}
				drawYLabels(allYLabels, canvas, paint, maxScaleNumber, left, right, bottom, yPixelsPerUnit, minY);
				if (showLabels) {
					paint.setColor(mRenderer.getLabelsColor());
					// Draws custom text Y labels within each scale's range, with ticks governed by
					// mShowXRule and optional horizontal grid lines.
					for (int i = 0; i < maxScaleNumber; i++) {
						Align axesAlign = mRenderer.getYAxisAlign(i);
						for (Double label : mRenderer.getYTextLabelLocations(i)) {
							// draw y
							if ((minY[i] <= label) && (label <= maxY[i])) {
								float screenY = (float) (bottom - yPixelsPerUnit[i] * (label - minY[i]));
								String text = mRenderer.getYTextLabel(label, i);
								paint.setColor(mRenderer.getYLabelsColor(i));
								paint.setTextAlign(mRenderer.getYLabelsAlign(i));
								if (angle == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
									if (axesAlign == Align.LEFT) {
										if (mShowXRule) {
											float lWidth = paint.getStrokeWidth();
											paint.setStrokeWidth(lWidth + 2);
											canvas.drawLine(left + getLabelLinePos(axesAlign), screenY, left, screenY,
													paint);
											paint.setStrokeWidth(lWidth);
										}
										drawText(canvas, text, left - mRenderer.getYLabelsPadding(), screenY - mRenderer.getYLabelsVerticalPadding(), paint,
												mRenderer.getYLabelsAngle());
									} else {
										if (mShowXRule) {
											canvas.drawLine(right, screenY, right + getLabelLinePos(axesAlign), screenY,
													paint);
										}
										drawText(canvas, text, right + mRenderer.getYLabelsPadding(), screenY - mRenderer.getYLabelsVerticalPadding(), paint,
												mRenderer.getYLabelsAngle());
									}
									if (showXGrid) {
										paint.setColor(mRenderer.getGridColor());
										canvas.drawLine(left, screenY, right, screenY, paint);
									}
								} else {
									if (mShowXRule) {
										canvas.drawLine(right - getLabelLinePos(axesAlign), screenY, right, screenY,
												paint);
									}
									drawText(canvas, text, right + 10, screenY - mRenderer.getYLabelsVerticalPadding(),
											paint, mRenderer.getYLabelsAngle());
									if (showXGrid) {
										paint.setColor(this.mRenderer.getGridColor());
										canvas.drawLine(right, screenY, left, screenY, paint);
									}
								}

							}
						}
					}
				}
				// Axis and chart titles, placed for horizontal or vertical orientation.
				if (showLabels) {
					paint.setColor(mRenderer.getLabelsColor());
					float size = this.mRenderer.getAxisTitleTextSize();
					paint.setTextSize(size);
					paint.setTextAlign(Align.CENTER);
					if (angle == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
						drawText(canvas, mRenderer.getXTitle(), right - 1.2f * size, bottom - size, paint, 0);
						for (int i = 0; i < maxScaleNumber; i++) {
							if (mRenderer.getYAxisAlign(i) == Align.LEFT) {
								drawText(canvas, mRenderer.getYTitle(i), x + size, y + height / 2, paint, -90);
							} else {
								drawText(canvas, mRenderer.getYTitle(i), x + width, y + height / 2, paint, -90);
							}
						}
						paint.setTextSize(mRenderer.getChartTitleTextSize());
						drawText(canvas, mRenderer.getChartTitle(), x + left + 1.8f * size, y + mRenderer.getChartTitleTextSize() + 20, paint, 0);
					} else if (angle == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
						drawText(canvas, mRenderer.getXTitle(), x + width / 2, y + height - size + mRenderer.getXLabelsPadding(), paint, -90);
						drawText(canvas, mRenderer.getYTitle(), right + 20, y + height / 2, paint, 0);
						paint.setTextSize(mRenderer.getChartTitleTextSize());
						drawText(canvas, mRenderer.getChartTitle(), x + size, top + height / 2, paint, 0);
					}

				}
			}

			if (angle == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
				drawLegend(canvas, mRenderer, titles, left, right, y + (int) mRenderer.getXLabelsPadding(), width, height, legendSize,
						paint, false);
			} else if (angle == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
				transform(canvas, angleInt, true);
				drawLegend(canvas, mRenderer, titles, left, right, y + (int) mRenderer.getXLabelsPadding(), width, height, legendSize,
						paint, false);
				transform(canvas, angleInt, false);
			}

			// Axes are drawn 3 px thicker than the current stroke. A right-hand Y axis is drawn
			// only if some scale aligns its labels right.
			if (mRenderer.isShowAxes()) {
				paint.setColor(mRenderer.getXAxisColor());
				float gWidth = paint.getStrokeWidth();
				paint.setStrokeWidth(gWidth + 3);
				canvas.drawLine(left, bottom, right, bottom, paint);
				boolean rightAxis = false;
				for (int i = 0; i < maxScaleNumber && !rightAxis; i++) {
					rightAxis = mRenderer.getYAxisAlign(i) == Align.RIGHT;
				}
				if (angle == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
					canvas.drawLine(left, top, left, bottom, paint);
					if (rightAxis) {
						canvas.drawLine(right, top, right, bottom, paint);
					}
				} else if (angle == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
					canvas.drawLine(right, top, right, bottom, paint);
				}
				paint.setStrokeWidth(gWidth);
			}
			// Reverses the rotation applied before drawing so the canvas is left as it was
			// received.
			if (rotate) {
				transform(canvas, angleInt, true);
			}
		}

		/**
		 * Saves the paint's stroke settings, applies the series' BasicStroke as a dash effect,
		 * draws the line through the library-style overload, then draws the points. The saved
		 * settings are restored at the end only when a stroke was applied.
		 */
		protected void drawSeries(XYSeries series, Canvas canvas, Paint paint, List<Float> points,
				org.achartengine.renderer.SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, XYMultipleSeriesRenderer.Orientation angle, int startIndex,
				int left, int right) {
			org.achartengine.renderer.BasicStroke stroke = seriesRenderer.getStroke();
			Cap strokeCap = paint.getStrokeCap();
			Join strokeJoin = paint.getStrokeJoin();
			float strokeMiter = paint.getStrokeMiter();
			PathEffect pathEffect = paint.getPathEffect();
			Style style = paint.getStyle();
			if (stroke != null) {
				PathEffect effect = null;
				if (stroke.getIntervals() != null) {
					effect = new DashPathEffect(stroke.getIntervals(), stroke.getPhase());
				}
				setStroke(stroke.getCap(), stroke.getJoin(), stroke.getMiter(), Style.FILL_AND_STROKE, effect, paint);
			}
			drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex, startIndex);
			if (isRenderPoints(seriesRenderer)) {
				ScatterChart pointsChart = getPointsChart();
				if (pointsChart != null) {
					PointStyle pointStyle = ((XYSeriesRenderer) seriesRenderer).getPointStyle();
					// Clearing here drops the areas registered so far, including this series' own
					// list. When drawTipPanel then runs, its panel rectangle becomes the only
					// entry, so a tap hits only the panel.
					clickableAreas.clear();
					if (pointStyle == PointStyle.CIRCLE) {
						int length = points.size();
						int p = -1;
						// mH is the horizontal middle of the plot. When no record is highlighted,
						// the tip follows the line at this X.
						float mH = left + (float) (right - left) / 2;
						boolean isBigMValue = false;
						int maxIndex = -1;
						// k tracks the series index of each screen pair, starting from startIndex,
						// so it can be compared with mCurrSelectIndex.
						for (int i = 0, k = startIndex; i < length; i += 2, k++) {
							float x = points.get(i).floatValue();
							float y = points.get(i + 1).floatValue();
							// When mIsEndScorll is true, the point whose index equals
							// mCurrSelectIndex is skipped here and drawn highlighted after the
							// loop; every other point gets a white ring and a blue dot.
							if (mIsEndScorll) {
								if (mCurrSelectIndex == k) {
									p = i;
								} else {
									paint.setColor(0xFFFFFFFF);
									paint.setStyle(Style.FILL);
									canvas.drawCircle(x, y, mRenderer.getPointSize() + 5, paint);
									paint.setColor(0xA02FB0E6);
									paint.setStyle(Style.FILL);
									canvas.drawCircle(x, y, mRenderer.getPointSize(), paint);
								}
							} else {
								paint.setColor(0xFFFFFFFF);
								paint.setStyle(Style.FILL);
								canvas.drawCircle(x, y, mRenderer.getPointSize() + 5, paint);
								paint.setColor(0xA02FB0E6);
								paint.setStyle(Style.FILL);
								canvas.drawCircle(x, y, mRenderer.getPointSize(), paint);
							}

							// Remembers the first point lying right of the plot centre, which is
							// used below to place the centre marker.
							if (x > mH && !isBigMValue) {
								isBigMValue = true;
								maxIndex = i;
							}

						}
						// When no point is highlighted, the tip sits where the line crosses the
						// centre. Y is interpolated between the previous point and the first point
						// past the centre. For example, with (200, 300), (400, 100) and a centre
						// at 300, yA becomes 200.
						if (isBigMValue && p == -1) {
							float xA = points.get(maxIndex).floatValue();
							float yA = points.get(maxIndex + 1).floatValue();
							if (maxIndex != 0) {
								float yB = points.get(maxIndex - 1).floatValue();
								yA = yB + (yA - yB) * ((mH - points.get(maxIndex - 2)) / (xA - points.get(maxIndex - 2)));
							}
							// Skips the centre marker only when the very first point already lies
							// right of the centre, since there is no earlier point to interpolate
							// from.
							if (!(xA > mH) || maxIndex != 0) {
								float x1 = mH;
								float y1 = yA;
								drawTipPanel(canvas, mH, yA);
								paint.setColor(Color.parseColor("#F89A6D"));
								paint.setStyle(Style.FILL);
								canvas.drawCircle(x1, y1, mRenderer.getPointSize(), paint);
							}
						} else if (p >= 0) {
							drawTipPanel(canvas, points.get(p).floatValue(), points.get(p + 1).floatValue());
							paint.setColor(0xFFFFB243);
							paint.setStyle(Style.FILL);
							canvas.drawCircle(points.get(p).floatValue(), points.get(p + 1).floatValue(), mRenderer
									.getPointSize() + 10, paint);
							paint.setColor(0xFFFFFFFF);
							paint.setStyle(Style.FILL);
							canvas.drawCircle(points.get(p).floatValue(), points.get(p + 1).floatValue(), mRenderer
									.getPointSize() + 2, paint);
						}

					} else {
						pointsChart.drawSeries(canvas, paint, points, seriesRenderer, yAxisValue,
								seriesIndex, startIndex);
					}
				}
			}

			paint.setTextSize(seriesRenderer.getChartValuesTextSize());
			if (angle == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
				paint.setTextAlign(Align.CENTER);
			} else {
				paint.setTextAlign(Align.LEFT);
			}
			// Value labels are drawn only when the renderer asks for them. The series' own text
			// alignment then overrides the orientation default set just above.
			if (seriesRenderer.isDisplayChartValues()) {
				paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
				drawChartValuesText(canvas, series, seriesRenderer, paint, points, seriesIndex,
						startIndex);
			}
			if (stroke != null) {
				setStroke(strokeCap, strokeJoin, strokeMiter, style, pathEffect, paint);
			}
		}

		/**
		 * 重写绘制区域
		 */
		@Override
		public void drawSeries(Canvas canvas, Paint paint, List<Float> pointsInPath,
				org.achartengine.renderer.SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {

			// Draws any fill-outside-line regions first and the line itself last, then restores
			// the paint's stroke width.
			XYSeriesRenderer _LineRenderer = (XYSeriesRenderer) seriesRenderer;
			float lineWidth = paint.getStrokeWidth();

			paint.setStrokeWidth(_LineRenderer.getLineWidth());

			for (XYSeriesRenderer.FillOutsideLine fillOutsideLine : _LineRenderer.getFillOutsideLine()) {
				if (fillOutsideLine.getType() != XYSeriesRenderer.FillOutsideLine.Type.NONE) {
					paint.setColor(fillOutsideLine.getColor());
					List<Float> fillPoints = new ArrayList<Float>();
					int[] range = fillOutsideLine.getFillRange();
					// A fill range selects a slice of points by point index. It is used only when
					// the point list is longer than both ends of the range, otherwise nothing is
					// filled.
					if (range == null) {
						fillPoints.addAll(pointsInPath);
					} else {
						if (pointsInPath.size() > range[0] * 2 && pointsInPath.size() > range[1] * 2) {
							fillPoints.addAll(pointsInPath.subList(range[0] * 2, range[1] * 2));
						}
					}
					float refY = 0;

					// Reference line for the fill. The three BOUNDS types use the zero line, BELOW
					// uses the canvas bottom and ABOVE the canvas top.
					switch (fillOutsideLine.getType()) {
					case BOUNDS_ALL:
						refY = yAxisValue;
						break;
					case BOUNDS_BELOW:
						refY = yAxisValue;
						break;
					case BOUNDS_ABOVE:
						refY = yAxisValue;
						break;
					case BELOW:
						refY = canvas.getHeight();
						break;
					case ABOVE:
						refY = 0;
						break;
					default:
						throw new RuntimeException("You have added a new type of filling"
								+ " but have not implemented.");
					}

					// For the BOUNDS types only the parts on the wanted side of the reference line
					// are kept. Where a segment crosses it, the crossing point is inserted: prev
					// (0, 100) to cur (10, 300) with refY 200 gives newX 5.
					if (fillOutsideLine.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE || fillOutsideLine.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_BELOW) {
						List<Float> fillBelowLine = new ArrayList<Float>();
						boolean found = false;
						int length = fillPoints.size();
						if (length > 0 && fillOutsideLine.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE
								&& fillPoints.get(1) < refY
								|| (fillOutsideLine.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_BELOW && fillPoints
										.get(1) > refY)) {
							fillBelowLine.add(fillPoints.get(0));
							fillBelowLine.add(fillPoints.get(1));
							found = true;
						}

						for (int i = 3; i < length; i += 2) {
							float prevY = fillPoints.get(i - 2);
							float currY = fillPoints.get(i);
							if ((prevY < refY && currY > refY)
									|| (prevY > refY && currY < refY)) {
								float prevX = fillPoints.get(i - 3);
								float curX = fillPoints.get(i - 1);

								float newX = prevX + (curX - prevX) * (refY - prevY) / (currY - prevY);
								fillBelowLine.add(Float.valueOf(newX));
								fillBelowLine.add(Float.valueOf(refY));

								if (fillOutsideLine.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE && currY > refY
										|| (fillOutsideLine.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_BELOW && currY < refY)) {
									i += 2;
									found = false;
								} else {
									fillBelowLine.add(Float.valueOf(curX));
									fillBelowLine.add(Float.valueOf(currY));
									found = true;
								}
							} else if (found || (fillOutsideLine.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE && currY < refY)
									|| (fillOutsideLine.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_BELOW && currY > refY)) {
								fillBelowLine.add(fillPoints.get(i - 1));
								fillBelowLine.add(Float.valueOf(currY));
							}
						}
						fillPoints.clear();
						fillPoints.addAll(fillBelowLine);
					}

					// Closes the polygon. It nudges the first x by 1 px, then appends the last x
					// at refY and the first x at refY so the shape returns along the reference
					// line. Negative Y values are then clamped to 0.
					int length = fillPoints.size();
					if (length > 0) {
						fillPoints.set(0, Float.valueOf(fillPoints.get(0).floatValue() + 1));
						fillPoints.add(fillPoints.get(length - 2));
						fillPoints.add(Float.valueOf(refY));
						fillPoints.add(fillPoints.get(0));
						fillPoints.add(fillPoints.get(length + 1));

						for (int i = 0; i < length + 4; i += 2) {
							if (fillPoints.get(i + 1).floatValue() < 0) {
								fillPoints.set(i + 1, Float.valueOf(0));
							}
						}
						paint.setStyle(Style.FILL);
						drawPath(canvas, fillPoints, paint, true);
					}
				}
			}
			paint.setColor(_LineRenderer.getColor());
			paint.setStyle(Style.STROKE);
			drawPath(canvas, pointsInPath, paint, false);
			paint.setStrokeWidth(lineWidth);
		}

		/**
		 * 绘制折线
		 */
		@Override
		protected void drawPath(Canvas canvas, List<Float> points, Paint paint, boolean circular) {
			Path path = new Path();
			int mHeight = canvas.getHeight();
			int mWidth = canvas.getWidth();
			if (points.size() >= 4) {
				float[] eLocs = calculateDrawPoints(points.get(0).floatValue(), points.get(1).floatValue(), points.get(
						2).floatValue(), points.get(3).floatValue(), mHeight, mWidth);
				path.moveTo(eLocs[0], eLocs[1]);
				path.lineTo(eLocs[2], eLocs[3]);
				int length = points.size();
				for (int i = 4; i < length; i += 2) {
					if (points.get(i - 1) < 0 && points.get(i + 1) < 0
							|| points.get(i - 1) > mHeight && points.get(i + 1) > mHeight) {
						continue;
					}
					float[] locs = calculateDrawPoints(points.get(i - 2).floatValue(), points.get(i - 1).floatValue(),
							points.get(i).floatValue(), points.get(i + 1).floatValue(), mHeight, mWidth);
					if (!circular) {
						path.moveTo(locs[0], locs[1]);
					}
					path.lineTo(locs[2], locs[3]);
				}
				if (circular) {
					path.lineTo(points.get(0).floatValue(), points.get(1).floatValue());
				}
				canvas.drawPath(path, paint);
			}
		}

		/**
		 * Moves each endpoint that lies above or below the canvas along its segment to the top or
		 * bottom edge. For example, (0, -100) to (100, 100) has slope 2 and its first end becomes
		 * (50, 0). If the edge crossing falls left or right of the canvas, x is clamped to that
		 * side and y is taken from the line there. Vertical segments are returned unchanged to
		 * avoid dividing by zero.
		 */
		private float[] calculateDrawPoints(float x1, float y1, float x2, float y2, int canvasHeight, int canvasWidth) {
			if (x2 == x1) {
				return new float[] { x1, y1, x2, y2 };
			}

			float y;
			float x;

			if (y1 > canvasHeight) {
				float k = (y2 - y1) / (x2 - x1);
				x = (canvasHeight - y1 + k * x1) / k;
				y = canvasHeight;
				if (x < 0) {
					x = 0;
					y = y1 - k * x1;
				} else if (x > canvasWidth) {
					x = canvasWidth;
					y = canvasWidth * k + y1 - k * x1;
				}
			} else if (y1 < 0) {
				float k = (y2 - y1) / (x2 - x1);
				x = (-y1 + k * x1) / k;
				y = 0;
				if (x < 0) {
					x = 0;
					y = y1 - k * x1;
				} else if (x > canvasWidth) {
					x = canvasWidth;
					y = canvasWidth * k + y1 - k * x1;
				}
			} else {
				y = y1;
				x = x1;
			}

			if (y2 > canvasHeight) {
				float k = (y2 - y1) / (x2 - x1);
				x2 = (canvasHeight - y1 + k * x1) / k;
				y2 = canvasHeight;
				if (x2 < 0) {
					x2 = 0;
					y2 = y1 - k * x1;
				} else if (x2 > canvasWidth) {
					x2 = canvasWidth;
					y2 = canvasWidth * k + y1 - k * x1;
				}
			} else if (y2 < 0) {
				float k = (y2 - y1) / (x2 - x1);
				x2 = (-y1 + k * x1) / k;
				y2 = 0;
				if (x2 < 0) {
					x2 = 0;
					y2 = y1 - k * x1;
				} else if (x2 > canvasWidth) {
					x2 = canvasWidth;
					y2 = canvasWidth * k + y1 - k * x1;
				}
			}
			return new float[] { x, y, x2, y2 };
		}

		private void setStroke(Cap cap, Join join, float miter, Style style, PathEffect pathEffect, Paint paint) {
			paint.setStrokeCap(cap);
			paint.setStrokeJoin(join);
			paint.setStrokeMiter(miter);
			paint.setPathEffect(pathEffect);
			paint.setStyle(style);
		}

		/**
		 * Rounds the bounds to whole numbers so X labels fall on integer values, which getGXLabel
		 * maps to CHART_X rows.
		 */
		@Override
		protected List<Double> getXLabels(double min, double max, int count) {
			return org.achartengine.util.MathHelper.getLabels(Math
					.round(min), Math.round(max), count);
		}

		/**
		 * Builds the numeric Y labels for each scale from its range and the renderer's label
		 * count, with NaN values removed.
		 */
		@Override
		protected Map<Integer, List<Double>> getYLabels(double[] minY, double[] maxY, int maxScaleNumber) {
			Map<Integer, List<Double>> allYLabels = new HashMap<Integer, List<Double>>();
			for (int i = 0; i < maxScaleNumber; i++) {
				allYLabels.put(Integer.valueOf(i), getValidLabels(org.achartengine.util.MathHelper.getLabels(
						minY[i], maxY[i], mRenderer.getYLabels())));
			}
			return allYLabels;
		}

		@Override
		protected Rect getScreenR() {
			return mScreenR;
		}

		@Override
		protected void setScreenR(Rect screenR) {
			mScreenR = screenR;
		}

		/**
		 * Works on a copy so the list passed in is left as it was.
		 */
		private List<Double> getValidLabels(List<Double> labels) {
			List<Double> result = new ArrayList<Double>(labels);
			for (Double label : labels) {
				if (label.isNaN()) {
					result.remove(label);
				}
			}
			return result;
		}

		/**
		 * Thins the value labels. A point is labelled only when it lies farther than the
		 * renderer's distance, in x or y, from the last labelled point. The first two points are
		 * labelled together, and only if the second is far enough from the first.
		 */
		@Override
		protected void drawChartValuesText(Canvas canvas, XYSeries series, org.achartengine.renderer.SimpleSeriesRenderer renderer,
				Paint paint, List<Float> points, int seriesIndex, int startIndex) {
			if (points.size() > 1) {
				// there are more than one point to plot, reduce points that are
				// close to each other
				float previousPointX = points.get(0).floatValue();
				float previousPointY = points.get(1).floatValue();
				for (int k = 0; k < points.size(); k += 2) {
					if (k == 2) {
						if (Math.abs(points.get(2) - points.get(0)) > renderer
								.getDisplayChartValuesDistance()
								|| Math.abs(points.get(3) - points.get(1)) > renderer
										.getDisplayChartValuesDistance()) {
							drawText(canvas, getLabel(renderer.getChartValuesFormat(), series
									.getY(startIndex)), points.get(0).floatValue(), points.get(1)
									.floatValue() - renderer.getChartValuesSpacing(), paint, 0);
							drawText(canvas, getLabel(renderer.getChartValuesFormat(), series
									.getY(startIndex + 1)), points.get(2).floatValue(), points.get(
									3).floatValue()
									- renderer.getChartValuesSpacing(), paint, 0);
							previousPointX = points.get(2).floatValue();
							previousPointY = points.get(3).floatValue();
						}
					} else if (k > 2) {
						if (Math.abs(points.get(k) - previousPointX) > renderer
								.getDisplayChartValuesDistance()
								|| Math.abs(points.get(k + 1) - previousPointY) > renderer
										.getDisplayChartValuesDistance()) {
							drawText(canvas, getLabel(renderer.getChartValuesFormat(), series
									.getY(startIndex + k / 2)), points.get(k).floatValue(), points
									.get(k + 1).floatValue()
									- renderer.getChartValuesSpacing(), paint, 0);
							previousPointX = points.get(k).floatValue();
							previousPointY = points.get(k + 1).floatValue();
						}
					}
				}
			} else {
				for (int k = 0; k < points.size(); k += 2) {
					drawText(canvas, getLabel(renderer.getChartValuesFormat(), series
							.getY(startIndex + k / 2)), points.get(k).floatValue(), points.get(
							k + 1).floatValue()
							- renderer.getChartValuesSpacing(), paint, 0);
				}
			}
		}

		/**
		 * Rotates by the extra angle minus the orientation angle around the text anchor, draws the
		 * text, then rotates back so later drawing is unaffected.
		 */
		@Override
		protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float extraAngle) {
			float angle = -mRenderer.getOrientation().getAngle() + extraAngle;
			if (angle != 0) {
				canvas.rotate(angle, x, y);
			}
			drawString(canvas, text, x, y, paint);
			if (angle != 0) {
				canvas.rotate(-angle, x, y);
			}
		}

		/**
		 * The inverse branch undoes the forward branch by applying the opposite operations in
		 * reverse order: scale, then translate, then rotate.
		 */
		private void transform(Canvas canvas, float angle, boolean inverse) {
			if (inverse) {
				canvas.scale(1 / mScale, mScale);
				canvas.translate(mTranslate, -mTranslate);
				canvas.rotate(-angle, mCenter.getX(), mCenter.getY());
			} else {
				canvas.rotate(angle, mCenter.getX(), mCenter.getY());
				canvas.translate(-mTranslate, mTranslate);
				canvas.scale(mScale, 1 / mScale);
			}
		}

		/**
		 * The loop starts at j = 1, so the first label in each scale's list gets neither text nor
		 * a grid line. Labels that have custom text are left to the text-label pass in draw.
		 */
		@Override
		protected void drawYLabels(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint, int maxScaleNumber,
				int left, int right, int bottom, double[] yPixelsPerUnit, double[] minY) {
			XYMultipleSeriesRenderer.Orientation angle = this.mRenderer.getOrientation();
			boolean showYGrid = this.mRenderer.isShowGridX();
			boolean showLabels = this.mRenderer.isShowLabels();
			for (int i = 0; i < maxScaleNumber; i++) {
				paint.setTextAlign(this.mRenderer.getYLabelsAlign(i));
				List<Double> yLabels = allYLabels.get(Integer.valueOf(i));
				int yLabelsLength = yLabels.size();
				for (int j = 1; j < yLabelsLength; j++) {
					{
						double label = yLabels.get(j).doubleValue();
						Align axesAlign = this.mRenderer.getYAxisAlign(i);
						boolean textLabel = this.mRenderer.getYTextLabel(Double.valueOf(label), i) != null;
						float screenYLabel = (float) (bottom - yPixelsPerUnit[i] * (label - minY[i]));
						if (angle == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
							if (showLabels && !textLabel) {
								paint.setColor(this.mRenderer.getYLabelsColor(i));
								if (axesAlign == Align.LEFT) {
									if (this.mShowYRule) {
										float lWidth = paint.getStrokeWidth();
										paint.setStrokeWidth(lWidth + 2);
										canvas
												.drawLine(left + getLabelLinePos(axesAlign), screenYLabel, left,
														screenYLabel, paint);
										paint.setStrokeWidth(lWidth);
									}
									drawText(canvas, getLabel(this.mRenderer.getLabelFormat(), label), left
											- this.mRenderer.getYLabelsPadding(), screenYLabel - this.mRenderer.getYLabelsVerticalPadding(), paint,
											this.mRenderer.getYLabelsAngle());
								} else {
									if (this.mShowYRule) {
										canvas.drawLine(right, screenYLabel, right + getLabelLinePos(axesAlign),
												screenYLabel, paint);
									}
									drawText(canvas, getLabel(this.mRenderer.getLabelFormat(), label), right
											+ this.mRenderer.getYLabelsPadding(), screenYLabel - this.mRenderer.getYLabelsVerticalPadding(), paint,
											this.mRenderer.getYLabelsAngle());
								}
							}
							if (showYGrid) {
								paint.setColor(this.mRenderer.getGridColor());
								canvas.drawLine(left, screenYLabel, right, screenYLabel, paint);
							}
						} else if (angle == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
							if (showLabels && !textLabel) {
								paint.setColor(this.mRenderer.getYLabelsColor(i));
								if (this.mShowYRule) {
									canvas.drawLine(right - getLabelLinePos(axesAlign), screenYLabel, right,
											screenYLabel, paint);
								}
								drawText(canvas, getLabel(this.mRenderer.getLabelFormat(), label), right + 10
										+ this.mRenderer.getYLabelsPadding(), screenYLabel - this.mRenderer.getYLabelsVerticalPadding(),
										paint, this.mRenderer.getYLabelsAngle());
							}
							if (showYGrid) {
								paint.setColor(this.mRenderer.getGridColor());
								canvas.drawLine(right, screenYLabel, left, screenYLabel, paint);
							}
						}
					}
				}
			}
		}

		/**
		 * Draws custom X text labels inside the X range, each with a short tick below the axis and
		 * an optional vertical grid line.
		 */
		@Override
		protected void drawXTextLabels(Double[] xTextLabels, Canvas canvas, Paint paint, boolean showLabels, int left,
				int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
			boolean showXGrid = this.mRenderer.isShowCustomTextGridY();
			if (showLabels) {
				paint.setColor(this.mRenderer.getXLabelsColor());
				for (Double label : xTextLabels) {
					if ((minX <= label) && (label <= maxX)) {
						float xLabel = (float) (left + xPixelsPerUnit * (label.doubleValue() - minX));
						paint.setColor(this.mRenderer.getXLabelsColor());
						canvas.drawLine(xLabel, bottom, xLabel, bottom + this.mRenderer.getLabelsTextSize() / 3, paint);
						drawText(canvas, this.mRenderer.getXTextLabel(label), xLabel, bottom
								+ this.mRenderer.getLabelsTextSize() * 4 / 3, paint, this.mRenderer.getXLabelsAngle());
						if (showXGrid) {
							paint.setColor(this.mRenderer.getGridColor());
							canvas.drawLine(xLabel, bottom, xLabel, top, paint);
						}
					}
				}
			}
		}

		@Override
		public XYMultipleSeriesRenderer getRenderer() {
			return mRenderer;
		}

		@Override
		public XYMultipleSeriesDataset getDataset() {
			return mDataset;
		}

		/**
		 * May return null for a scale that no draw has seen yet.
		 */
		@Override
		public double[] getCalcRange(int scale) {
			return mCalcRange.get(Integer.valueOf(scale));
		}

		@Override
		public void setCalcRange(double[] range, int scale) {
			mCalcRange.put(Integer.valueOf(scale), range);
		}

		@Override
		public double[] toRealPoint(float x, float y) {
			return toRealPoint(x, y, 0);
		}

		/**
		 * Returns the screen coordinates for the given real coordinates.
		 * 
		 * @param point
		 *            a 2D vector with the real world coordinates
		 * @return the values for the X and Y axis
		 */
		@Override
		public double[] toScreenPoint(double[] point) {
			return toScreenPoint(point, 0);
		}

		/**
		 * Tick length in pixels. It is negative for left-aligned labels so the tick extends left
		 * of the axis.
		 */
		private int getLabelLinePos(Align align) {
			int pos = 7;
			if (align == Align.LEFT) {
				pos = -pos;
			}
			return pos;
		}

		public double[] toScreePoint(double x, double y) {
			return toScreenPoint(new double[] { x, y });
		}

		/**
		 * Returns the real coordinates for the given screen coordinates.
		 * 
		 * @param scale
		 *            the scale to be used
		 * @return the values for the X and Y axis
		 */
		@Override
		public double[] toRealPoint(float x, float y, int scale) {
			double realMinX = mRenderer.getXAxisMin(scale);
			double realMaxX = mRenderer.getXAxisMax(scale);
			double realMinY = mRenderer.getYAxisMin(scale);
			double realMaxY = mRenderer.getYAxisMax(scale);
			return mScreenR != null ? new double[] {
					realMinX + (x - mScreenR.left) * (realMaxX - realMinX) / mScreenR.width(),
					realMinY + (mScreenR.top + mScreenR.height() - y) * (realMaxY - realMinY) / mScreenR.height() }
					: new double[] { x, y };
		}

		/**
		 * Returns the screen coordinates for the given real coordinates.
		 * 
		 * @param point
		 *            a 2D vector with the real world coordinates
		 * @param scale
		 *            the scale to be used
		 * @return the values for the X and Y axis
		 */
		@Override
		public double[] toScreenPoint(double[] point, int scale) {
			double realMinX = mRenderer.getXAxisMin(scale);
			double realMaxX = mRenderer.getXAxisMax(scale);
			double realMinY = mRenderer.getYAxisMin(scale);
			double realMaxY = mRenderer.getYAxisMax(scale);

			// If any bound is unset, the whole data-derived range from the last draw is used
			// instead of the renderer's bounds.
			if (!mRenderer.isMinXSet(scale)
					|| !mRenderer.isMaxXSet(scale) || !mRenderer.isMinXSet(scale) || !mRenderer.isMaxYSet(scale)) {
				double[] cRange = getCalcRange(scale);
				realMinX = cRange[0];
				realMaxX = cRange[1];
				realMinY = cRange[2];
				realMaxY = cRange[3];
			}
			return mScreenR != null ? new double[] {
					(point[0] - realMinX) * mScreenR.width() / (realMaxX - realMinX)
							+ mScreenR.left,
					(realMaxY - point[1]) * mScreenR.height() / (realMaxY - realMinY)
							+ mScreenR.top } : point;
		}

		/**
		 * Searches from the highest series index down, so the last-drawn series wins. j counts the
		 * null gap markers too, so it gives the point's position in the drawn range.
		 */
		@Override
		public org.achartengine.model.SeriesSelection getSeriesAndPointForScreenCoordinate(Point point) {
			if (clickableAreas != null) {
				for (int i = clickableAreas.size() - 1; i >= 0; i--) {
					int j = 0;
					if (clickableAreas.get(Integer.valueOf(i)) != null) {
						for (ClickableArea area : clickableAreas.get(Integer.valueOf(i))) {
							if (area != null) {
								RectF rect = area.getRect();
								if (rect != null && rect.contains(point.getX(), point.getY())) {
									return new org.achartengine.model.SeriesSelection(i, j, area.getX(), area.getY());
								}
							}
							j++;
						}
					}
				}
			}
			return super.getSeriesAndPointForScreenCoordinate(point);
		}

		/**
		 * Uses a 12sp text size for X labels and restores the original size afterwards. Labels
		 * more than 2 px left of the plot are skipped, and no tick is drawn at value 0.
		 */
		@Override
		protected void drawXLabels(List<Double> xLabels, Double[] xTextLabels, Canvas canvas, Paint paint, int left,
				int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
			float oSize = paint.getTextSize();
			paint.setTextSize(mResources.getDimensionPixelSize(R.dimen.font_size_12sp));
			int length = xLabels.size();
			boolean showLabels = mRenderer.isShowLabels();

			for (int i = 0; i < length; i++) {
				double label = xLabels.get(i).doubleValue();
				float xLabel = (float) (left + xPixelsPerUnit * (label - minX));
				if (xLabel < left - 2) {
					continue;
				}
				String text = getGXLabel(mRenderer.getLabelFormat(), label);
				if (showLabels) {
					paint.setColor(mRenderer.getXLabelsColor());
					if (mShowXRule && label != 0) {
						float lWidth = paint.getStrokeWidth();
						paint.setStrokeWidth(lWidth + 2);
						canvas.drawLine(xLabel, bottom, xLabel, bottom + mRenderer.getLabelsTextSize() / 3, paint);
						paint.setStrokeWidth(lWidth);
					}
					drawText(canvas, text, xLabel, bottom + mRenderer.getLabelsTextSize() * 4 / 3 + mRenderer.getXLabelsPadding(), paint,
							mRenderer.getXLabelsAngle());
				}
			}
			drawXTextLabels(xTextLabels, canvas, paint, showLabels, left, top, bottom, xPixelsPerUnit, minX, maxX);

			paint.setTextSize(oSize);
		}

		/**
		 * Returns the CHART_X label of the row named by value, truncated to an int, when 0 < value
		 * < the row count. For example, 2.0 gives row 2's label. Row 0 and anything outside that
		 * range give an empty label, and the format argument is not used.
		 */
		protected String getGXLabel(NumberFormat format, double value) {
			if (value < CHART_X.length && value > 0) {
				return (String) CHART_X[(int) value][1];
			}
			return "";
		}

		/**
		 * Draws the tip panel centred horizontally on x, at a fixed top set by a dimension
		 * resource, with a pointer and a line down to the point at y. The panel shows the record's
		 * value with its unit, the age at the record date, a five-star rating and the date. It
		 * registers the panel rectangle as the only clickable area. Nothing is drawn unless
		 * mLastSelectIndex is a valid index into mGRecords.
		 */
		private void drawTipPanel(Canvas canvas, float x, float y) {
			if (mLastSelectIndex < 0 || mLastSelectIndex >= mGRecords.size()) {
				return;
			}
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// 绘制背景色
			paint.setStyle(Style.FILL);
			paint.setColor(0xACBFE84A);
			float mWidth = mResources.getDimension(R.dimen.w520);
			float left = x - mWidth / 2;
			float right = left + mWidth;
			float top = mResources.getDimension(R.dimen.w110);
			float bottom = top + mResources.getDimension(R.dimen.h290);

			float r = mResources.getDimension(R.dimen.w10);
			float h = mResources.getDimension(R.dimen.h30);

			float hl = left + 2 * r;
			float vt = top + 2 * r;

			float fontSize1 = mResources.getDimension(R.dimen.w26);
			float fontSize2 = mResources.getDimension(R.dimen.w34);

			RectF rect = new RectF(left, top, right, bottom);
			// The rounded background is drawn first, then a darker path over the lower part of the
			// panel. That path includes the pointer triangle, whose tip lies 2 * h10 below the
			// panel.
			canvas.drawRoundRect(rect, r, r, paint);
			float h10 = mResources.getDimension(R.dimen.h10);
			Path path = new Path();
			path.moveTo(left, bottom - 5.5f * r);
			path.lineTo(left, bottom - r);
			path.quadTo(left, bottom, left + r, bottom);
			path.lineTo(x - h10, bottom);
			path.lineTo(x, bottom + 2 * h10);
			path.lineTo(x + h10, bottom);
			path.lineTo(right - r, bottom);
			path.quadTo(right, bottom, right, bottom - r);
			path.lineTo(right, bottom - 5.5f * r);
			path.close();
			paint.setColor(0x9962B300);
			canvas.drawPath(path, paint);

			paint.setColor(0x9962B300);
			paint.setStrokeWidth(4);
			canvas.drawLine(x, bottom, x, y, paint);

			ClickableArea area = new ClickableArea(rect, x, (bottom - top) / 2);
			List<ClickableArea> areas = new ArrayList<ClickableArea>();
			areas.add(area);
			clickableAreas.clear();
			clickableAreas.put(0, areas);

			DBGrowthData grecord = mGRecords.get(mLastSelectIndex);
			if (mBirth != null) {
				Date bDate = DateUtils.parseDate(mBirth, "yyyy-MM-dd");
				Date rDate = DateUtils.parseDate(grecord.getDate(), "yyyy-MM-dd");
				// The age text is split into up to three value and unit pairs. Each unit is
				// searched for only after the end of the previous match, so a text with year and
				// month parts gives first = years and second = months. A text containing the birth
				// marker shows only that marker, and a text containing the unknown marker leaves
				// everything empty.
				String differ = DateUtils.getAgeText(bDate, rDate);
				String firstValue = "";
				String firstUnit = "";
				String secondValue = "";
				String secondUnit = "";
				String thirdValue = "";
				String thirdUnit = "";
				int parts = 0;
				// split the age text into up to three value/unit pairs
				if (differ.indexOf("出生") != -1) {
					firstUnit = "出生";
				} else if (differ.indexOf("未知") == -1) {
					int countTime = 0;
					int yearPos = differ.indexOf("岁");
					if (yearPos != -1 && yearPos >= 0) {
						firstValue = differ.substring(0, yearPos);
						firstUnit = "岁";
						countTime = yearPos + 1;
						parts = 1;
					}
					int monthPos = differ.indexOf("个月");
					if (monthPos != -1 && monthPos >= countTime) {
						if (parts == 0) {
							firstValue = differ.substring(countTime, monthPos);
							secondUnit = "";
							firstUnit = "个月";
							secondValue = "";
						} else {
							secondValue = differ.substring(countTime, monthPos);
							secondUnit = "个月";
						}
						parts++;
						countTime = monthPos + 2;
					}
					int weekPos = differ.indexOf("周");
					if (weekPos != -1 && weekPos >= countTime) {
						if (parts == 0) {
							firstValue = differ.substring(countTime, weekPos);
							thirdUnit = "";
							firstUnit = "周";
							thirdValue = "";
						} else if (parts == 1) {
							secondValue = differ.substring(countTime, weekPos);
							secondUnit = "周";
							thirdUnit = "";
							thirdValue = "";
						} else {
							thirdValue = differ.substring(countTime, weekPos);
							thirdUnit = "周";
						}
						parts++;
						countTime = weekPos + 1;
					}
					int dayPos = differ.indexOf("天");
					if (dayPos != -1 && dayPos >= countTime) {
						if (parts == 0) {
							firstValue = differ.substring(countTime, dayPos);
							firstUnit = "天";
						} else if (parts == 1) {
							secondValue = differ.substring(countTime, dayPos);
							secondUnit = "天";
						} else {
							thirdValue = differ.substring(countTime, dayPos);
							thirdUnit = "天";
						}
						parts++;
					}
				}

				String str = "";
				String heightStr = "";
				String tagStr = "";

				Bitmap bown = null;
				if (mChartType == ChartType.stature) {
					bown = BitmapFactory.decodeResource(mResources, R.drawable.ruler);
					str = mResources.getString(R.string.stature);
					tagStr = mResources.getString(R.string.cm);

					heightStr = NumberUtils.trimDecimal(String.format("%.1f", grecord.getHeightCm()));
				} else if (mChartType == ChartType.weight) {
					bown = BitmapFactory.decodeResource(mResources, R.drawable.meter);
					str = mResources.getString(R.string.weight);
					tagStr = mResources.getString(R.string.kg);

					heightStr = NumberUtils.trimDecimal(String.format("%.1f", grecord.getWeightKg()));
				}

				float bwidth = mResources.getDimension(R.dimen.w40); // 图标宽
				float bheight = mResources.getDimension(R.dimen.w42);

				// scaleBitmap may recycle the decoded bitmap, so only its result is drawn.
				Bitmap h40 = this.scaleBitmap(bown, (int) bwidth, (int) bheight);

				paint.setAlpha(255);

				canvas.drawBitmap(h40, hl, vt, paint);

				paint.setTextSize(fontSize1);
				paint.setColor(0xFF5DAA00);
				canvas.drawText(str, hl + bwidth + r / 2, vt + bheight - paint.descent(), paint);

				paint.setColor(0xFF62B300);
				paint.setTextSize(fontSize2);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				// The second row's baseline is the icon bottom plus the bold font's ascent height
				// plus 2r of spacing.
				float vt2 = vt + bheight - paint.ascent() + 2 * r; // 第二行
				canvas.drawText(heightStr, hl, vt2, paint);
				float shl = paint.measureText(heightStr) + r + hl;
				canvas.drawText(tagStr, shl, vt2, paint);

				// right
				bown = BitmapFactory.decodeResource(mResources, R.drawable.cake);
				h40 = this.scaleBitmap(bown, (int) bwidth, (int) bheight);
				float hl2 = x + r;
				canvas.drawBitmap(h40, hl2, vt, paint);
				paint.setTextSize(fontSize1);
				paint.setColor(0xFF5DAA00);
				paint.setTypeface(Typeface.DEFAULT);
				canvas.drawText("年龄", hl2 + bwidth + r / 2, vt + bheight - paint.descent(), paint);
				// The age pairs are drawn as one concatenated string, with empty parts
				// contributing nothing.
				String otherStr = firstValue + firstUnit + secondValue + secondUnit + thirdValue + thirdUnit;
				paint.setColor(0xFF62B300);
				paint.setTextSize(fontSize2);
				vt2 = vt + bheight - paint.ascent() + 2 * r;
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				canvas.drawText(otherStr, hl2, vt2, paint);
				hl2 = hl2 + r + paint.measureText(secondUnit);

				vt2 = vt2 + 3 * r;
				paint.setColor(0xFF5DAA00);
				paint.setTypeface(Typeface.DEFAULT);
				// A dashed separator spans the panel inside a 2r inset, and the dash effect is
				// cleared right after so later lines are solid.
				PathEffect e = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
				paint.setPathEffect(e);
				canvas.drawLine(left + 2 * r, vt2, right - 2 * r, vt2, paint);
				paint.setPathEffect(null);

				vt2 += 3 * r;

				float hl3 = 2 * r + left;
				paint.setTextSize(fontSize1);
				paint.setColor(0xFF5DAA00);
				paint.setTypeface(Typeface.DEFAULT);
				canvas.drawText("成长指数", hl3, vt2 - paint.ascent() - 0.3f * r, paint);

				hl3 = hl3 + paint.measureText("成长指数");

				// Rating for the chart's measure. Star i is full when the rating is at least i and
				// half when the rating falls strictly between i - 1 and i. A rating of 3.5 gives
				// three full stars, one half star and one empty star.
				double index;
				if (mChartType == ChartType.stature) {
					index = grecord.getHeightRating();
				} else {
					index = grecord.getWeightRating();
				}
				float starWidth = mResources.getDimension(R.dimen.w28);
				Bitmap mGoodStar = BitmapFactory.decodeResource(mResources, R.drawable.g_star_good); // 星星图标
				Bitmap mHalfStar = BitmapFactory.decodeResource(mResources, R.drawable.g_star_half); // 星星图标
				Bitmap mBadStar = BitmapFactory.decodeResource(mResources, R.drawable.g_star_bad); // 星星图标
				mGoodStar = this.scaleBitmap(mGoodStar, (int) starWidth, (int) starWidth);
				mHalfStar = this.scaleBitmap(mHalfStar, (int) starWidth, (int) starWidth);
				mBadStar = this.scaleBitmap(mBadStar, (int) starWidth, (int) starWidth);

				for (int i = 1; i <= 5; i++) {
					if (index >= i) {
						canvas.drawBitmap(mGoodStar, hl3 + r + (i - 1) * (starWidth + r), vt2 - 0.3f * r, paint);
					} else if (index > i - 1 && index < i) {
						canvas.drawBitmap(mHalfStar, hl3 + r + (i - 1) * (starWidth + r), vt2 - 0.3f * r, paint);
					} else {
						canvas.drawBitmap(mBadStar, hl3 + r + (i - 1) * (starWidth + r), vt2 - 0.3f * r, paint);
					}
				}

				bown = BitmapFactory.decodeResource(mResources, R.drawable.grow_eidt);
				h40 = this.scaleBitmap(bown, (int) r * 4, (int) r * 4);
				hl2 = x + r;
				canvas.drawBitmap(h40, right - 7 * r, paint.ascent() / 2 + vt2, paint);

				paint.setColor(Color.WHITE);
				paint.setTextSize(fontSize1);
				paint.setTextAlign(Align.CENTER);
				// The record date is drawn in white, centred on x, near the bottom of the panel.
				canvas.drawText(DateUtils.formatDate(rDate, "yyyy-MM-dd"), x, bottom - 3 * r + fontSize1 / 2,
						paint);
			}
		}

		/**
		 * Returns a scaled copy and recycles the source when a new bitmap was produced, so callers
		 * must stop using the source. When the width already matches, the target width is not
		 * positive, or scaling fails (including running out of memory), the source itself is
		 * returned. A null source gives null.
		 */
		public Bitmap scaleBitmap(Bitmap mBitmap, int newWidth, int newHeight) {
			Bitmap resizeBmp = null;
			if (mBitmap != null) {
				Matrix matrix = new Matrix();
				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				if (scaleWidth != 1 && scaleWidth > 0) {
					try {
						matrix.postScale(scaleWidth, scaleHeight);

						resizeBmp = Bitmap
								.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
					} catch (Exception e) {
						resizeBmp = null;
					} catch (OutOfMemoryError r) {
						resizeBmp = null;
					}

				} else {
					resizeBmp = null;
				}
				if (resizeBmp != null) {
					if (mBitmap != null && !mBitmap.isRecycled()) {
						if (!mBitmap.equals(resizeBmp)) {
							mBitmap.recycle();
						}
					}
				} else {
					resizeBmp = mBitmap;
				}
			}
			return resizeBmp;
		}

	}

	/**
	 * Carries no data. Its type alone tells GLineCHart.draw to fill the series as part of the band
	 * instead of stroking it.
	 */
	public static class GAreaXYSeriesRenderer extends XYSeriesRenderer {
		private static final long serialVersionUID = 1318010155364289389L;

	}

	/**
	 * Maps an age in months to an X position. It finds the first CHART_X row whose month is at
	 * least the age and interpolates from the previous row index. If rows i - 1 and i held 6 and
	 * 12, an age of 9 would give (i - 1) + 0.5. An age past the last row gives the last index, and
	 * an age of 0 or less gives 0.
	 */
	protected double calcXAisForMoth(double args) {
		double x = 0;
		if (args > 0)
			for (int i = 0; i < CHART_X.length; i++) {
				int m = (Integer) CHART_X[i][0];
				if (m < args) {
					if (i == CHART_X.length - 1) {
						x = i;
					}
					continue;
				}
				int per = i != 0 ? (Integer) CHART_X[i - 1][0] : 0;
				x = m - per > 0 ? (i - 1) + ((args - per) / (m - per))
						: args / m * i;
				break;
			}
		return x;
	}

	/**
	 * Returns {years, months, days} between two dates using the shared mCalendar. When the end day
	 * is earlier than the start day, the days are the rest of the start month plus the end day,
	 * and years and months are read from the end date stepped back by that many days. For example,
	 * Jan 20 to Mar 5 in a non-leap year gives 11 + 5 = 16 days, stepping back to Feb 17, so 0
	 * years, 1 month and 16 days. Months can be negative across a year boundary; years * 12 +
	 * months still gives the total.
	 */
	public int[] getDiffersYearMonthDay(Date startDate, Date endDate) {
		int[] values = new int[3];

		mCalendar.setTime(endDate);
		int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		int currentMonth = mCalendar.get(Calendar.MONTH);
		int currentYear = mCalendar.get(Calendar.YEAR);

		mCalendar.setTime(startDate);
		int startMonth = mCalendar.get(Calendar.MONTH);
		int startYear = mCalendar.get(Calendar.YEAR);
		int maxday = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		int startDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		int countYear;
		int countMonth;
		int countDay;
		if (currentDay - startDay < 0) {
			countDay = (maxday - startDay) + currentDay;
			mCalendar.setTime(endDate);
			mCalendar.add(Calendar.DATE, -countDay);
			int yearE = mCalendar.get(Calendar.YEAR);
			int monthE = mCalendar.get(Calendar.MONTH);
			int dayE = mCalendar.get(Calendar.DAY_OF_MONTH);
			countYear = yearE - startYear;
			countMonth = (monthE - startMonth);
		} else {
			countDay = (currentDay - startDay);
			countYear = currentYear - startYear;
			countMonth = currentMonth - startMonth;
		}
		values[0] = countYear;
		values[1] = countMonth;
		values[2] = countDay;
		return values;
	}

	/**
	 * Stores the chart type read by buildDataset, addBabySeries and drawTipPanel, so it must run
	 * before them. The final argument is a colour, used for the X and Y labels and the Y axis.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, ChartType type, String title,
			String xTitle, String yTitle, double xMin, double xMax,
			double yMin, double yMax, int color, int yLabels) {
		mChartType = type;
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(color);
		renderer.setXLabelsColor(yLabels);
		renderer.setYLabelsColor(0, yLabels);
		renderer.setYAxisColor(yLabels);
	}

	protected GChartFragment.ChartType mChartType = GChartFragment.ChartType.stature;

	private Calendar mCalendar = Calendar.getInstance();

	/**
	 * Sorts the caller's list in place by date text, which for "yyyy-MM-dd" strings is
	 * chronological; null dates sort first. It then rebuilds mBaseSeries and mGRecords together.
	 * buildDataset must have run so that mBaseSeries exists.
	 */
	protected void addBabySeries(List<DBGrowthData> grecords, double lower,
			double upper) {
		if (grecords == null) {
			return;
		}
		int length = grecords.size();
		Collections.sort(grecords, new Comparator<DBGrowthData>() {

			@Override
			public int compare(DBGrowthData lhs, DBGrowthData rhs) {
				String dl = lhs.getDate() == null ? "" : lhs.getDate();
				String dr = rhs.getDate() == null ? "" : rhs.getDate();
				return dl.compareTo(dr);
			}
		});
		mBaseSeries.clear();
		mGRecords.clear();
		mGRecords.addAll(grecords);

		if (mBirth != null) {

			Date bDate = DateUtils.parseDate(mBirth, "yyyy-MM-dd");
			double val = 0;
			List<DBGrowthData> withoutList = new ArrayList<DBGrowthData>();
			for (int i = 0; i < length; i++) {
				DBGrowthData r = mGRecords.get(i);
				Date rDate = DateUtils.parseDate(r.getDate(), "yyyy-MM-dd");
				int[] differs = DateUtils.getDiffers(bDate, rDate);
				// Age in months with days as a fraction of 31. For example, 1 year, 2 months and
				// 15 days gives 12 + 2 + 0.48, about 14.48.
				double moth = differs[0] * 12 + differs[1] + differs[2] / 31.0;
				// Records dated before birth are collected for removal so they get no point.
				if (moth >= 0) {
					val = calcXAisForMoth(moth);
				} else {
					withoutList.add(r);
					continue;
				}
				double cur = 0;
				if (mChartType == ChartType.stature) {
					cur = NumberUtils.toDouble(String.valueOf(r.getHeightCm()));
				} else {
					cur = NumberUtils.toDouble(String.valueOf(r.getWeightKg()));
				}
				// Records with no positive value are dropped as well, which keeps mGRecords
				// aligned with the points of mBaseSeries.
				if (cur <= 0) {
					withoutList.add(r);
					continue;
				}
				// Values outside the band are pinned one unit beyond it so they stay just
				// off-range. With an upper bound of 110, a value of 130 is plotted at 111.
				if (cur > upper) {
					cur = upper + 1;
				} else if (cur < lower) {
					cur = lower - 1;
				}
				// Both coordinates are rounded to two decimals, the same precision apply and
				// smoothToCenter use when comparing positions.
				val = formatNumber(val, "0.00");
				cur = formatNumber(cur, "0.00");
				mBaseSeries.add(val, cur);
			}
			// Removal relies on DBGrowthData equality and runs after the loop so the loop's
			// indices stay valid.
			for (int i = 0; i < withoutList.size(); i++) {
				if (mGRecords.contains(withoutList.get(i))) {
					mGRecords.remove(withoutList.get(i));
				}
			}

			// Selection is reapplied after every rebuild because point indices may have shifted.
			changeSelectRecordIndex(mDefSelectIndex);
			if (mView != null) {
				mView.repaint();
			}

		}
	}

	/**
	 * An XYSeries tagged with a type. GLineCHart.draw reads the type to decide how the series'
	 * annotation is drawn.
	 */
	public static class GXYSeries extends XYSeries {

		public static final int BASE = 0;
		public static final int CURRENT_AGE = 1;
		public static final int NOMARL = 2;
		private int mType = NOMARL;

		private static final long serialVersionUID = -2765759302123470054L;

		public GXYSeries(String title, int scaleNumber, int type) {
			super(title, scaleNumber);
			mType = type;
		}

		public int getType() {
			return mType;
		}

	}

	/**
	 * Plots today's age as a vertical segment from lower to upper at the age's X position, which
	 * GLineCHart draws as a dashed line with a badge.
	 */
	protected void addBabyBirthDaySeries(double lower, double upper) {

		mBabySeries.clear();
		Date bDate = DateUtils.parseDate(mBirth, "yyyy-MM-dd");
		Date cDate = new Date();
		double val = 0;
		int[] differs = DateUtils.getDiffers(bDate, cDate);
		val = differs[0] * 12 + differs[1] + differs[2] / 31.0;
		double b = calcXAisForMoth(val);
		birthX = b;
		mBabySeries.add(b, lower);
		mBabySeries.add(b, upper);
		if (mView != null) {
			mView.repaint();
		}
	}

	/**
	 * Turns touch input into chart navigation. Dragging shifts the X range within the pan limits
	 * and recentres Y on the record line. Releasing, or the end of a Scroller run, snaps to the
	 * nearest record with an animation whose start and end go to mScorllListener. A tap that ends
	 * on the tip panel notifies mTipClickListener.
	 */
	public class GGraphicalView extends GraphicalView {

		GGraphicalScorllListener mScorllListener;
		private GTipClickListener mTipClickListener;
		private GestureDetector mGestureDetector;
		XYMultipleSeriesRenderer mRenderer;
		GLineCHart mChart;

		/**
		 * The axis range captured when the view is built. Later pans change the renderer, but this
		 * keeps the original window size and the Y floor used by apply and smoothToCenter.
		 */
		double[] mDefaultRange;
		Scroller mScroller;

		private float oldX;
		private float oldY;
		float goldX;
		float goldY;
		/**
		 * Pixel distance of the last drag move. Its sign tells smoothToCenter which way the user
		 * was dragging.
		 */
		float mDistanceX;
		/**
		 * During a drag this is the real-X shift of the last move. During a snap animation it
		 * holds the last animated left edge, so each update shifts the range by the difference.
		 */
		double mDeltaX = 0;
		double mDeltaY = 0;
		private ValueAnimator aixsAnimation;
		double mRatio = 1;

		/**
		 * Set once a snap has started, so that computeScroll and a later finger-up do not start
		 * another one.
		 */
		private boolean isScorllLocation = false;

		public GGraphicalView(Context context, GLineCHart chart) {
			super(context, chart);
			mChart = chart;
			mRenderer = mChart.getRenderer();
			mScroller = new Scroller(getContext());
			mGestureDetector = new GestureDetector(context, mGestureListener);
			mGestureDetector.setIsLongpressEnabled(false);
			setLongClickable(false);
			// Reads the pan limits as four values {minX, maxX, minY, maxY}, so the renderer must
			// have them before the view is built.
			mDefaultRange = getRange(0);
			double[] range = mRenderer.getPanLimits();
			mRatio = (range[3] - mDefaultRange[3])
					/ (range[1] - mDefaultRange[1]);
		}

		@Override
		public void computeScroll() {
			// While the scroller runs, its pixel movement since the previous frame is converted to
			// a real-X shift and applied as a pan. Once it stops after a finger-up, the view snaps
			// to a record.
			if (mScroller.computeScrollOffset()) {
				isScorllLocation = false;
				float currX = mScroller.getCurrX() < 0 ? 0 : mScroller
						.getCurrX();
				float currY = mScroller.getCurrY();
				double[] o = mChart.toRealPoint(goldX, goldY,
						0);
				double[] n = mChart.toRealPoint(currX, currY,
						0);
				mDeltaX = n[0] - o[0];
				mDeltaY = n[1] - o[1];
				apply(mDeltaX);
				goldX = currX;
				goldY = currY;
			} else if (!mScroller.computeScrollOffset()
					&& mMotionAction == MotionEvent.ACTION_UP
					&& !isScorllLocation) {

				onScrolleEnd();

			}

		}

		public void setAnimationListener(GGraphicalScorllListener listener) {
			mScorllListener = listener;
		}

		public void setTipListener(GTipClickListener tipClickListener) {
			mTipClickListener = tipClickListener;
		}

		/**
		 * Returns the current series value.
		 * 
		 * @return the series and point under the x,y screen coordinates
		 */
		@Override
		public org.achartengine.model.SeriesSelection getCurrentSeriesAndPoint() {
			return mChart.getSeriesAndPointForScreenCoordinate(new Point(
					oldX, oldY));
		}

		/**
		 * Transforms a screen point to a real world one.
		 * 
		 * @param scale
		 *            the scale to be used
		 * @return the real world coordinates of the point
		 */
		@Override
		public double[] toRealPoint(int scale) {
			if (mChart instanceof XYChart) {
				return mChart.toRealPoint(oldX, oldY, scale);
			}
			return null;
		}

		/**
		 * Every callback returns false, so the detector never consumes an event and onTouchEvent's
		 * own drag code handles moves.
		 */
		private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				return false;
			}
		};
		private int mMotionAction = -1;

		/**
		 * Touches are swallowed while a snap animation runs. A touch that hits a clickable area
		 * (after a draw that showed the tip panel, only the panel) does not pan, and its finger-up
		 * calls the tip listener.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (aixsAnimation != null) {
				if (aixsAnimation.isRunning()) {
					return true;
				}
			}
			mMotionAction = event.getAction();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				oldX = event.getX();
				oldY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& !mScroller.computeScrollOffset() && !isScorllLocation) {
				onScrolleEnd();
				isScorllLocation = true;
			}
			if (getCurrentSeriesAndPoint() != null) {

				if (mTipClickListener != null
						&& event.getAction() == MotionEvent.ACTION_UP) {
					mTipClickListener.onClick();
				}

			} else if ((mRenderer == null || !mRenderer.isPanEnabled() && !mRenderer.isZoomEnabled()
					|| !mGestureDetector.onTouchEvent(event))
					&& event.getAction() == MotionEvent.ACTION_MOVE) {
				mIsEndScorll = false;
				isScorllLocation = false;
				float x = event.getX();
				float y = event.getY();
				// The pan is the real-X difference between the previous and the current pixel
				// position. For example, if the finger moves right by 1 unit, the shift is -1, so
				// the window moves left and the content follows the finger.
				double[] cur = mChart.toRealPoint(x, y, 0);
				double[] old = mChart.toRealPoint(oldX, goldY, 0);
				mDeltaX = old[0] - cur[0];
				mDeltaY = old[1] - cur[1];
				mDistanceX = oldX - x;
				apply(mDeltaX);
				oldX = x;
				oldY = y;

			}
			return true;
		}

		/**
		 * Snaps to whichever record is nearest the centre of the current window.
		 */
		private void onScrolleEnd() {
			double[] range = getRange(0);
			double half = (range[1] - range[0]) / 2.0;
			smoothToCenter(range[0] + half);
			mDistanceX = 0;
		}

		/**
		 * Picks a record: the first one at or past xVal, or the previous one if that is nearer. If
		 * the pick equals the current selection and the last drag moved, it steps one record in
		 * the drag direction, clamped to the record range. With no records there is no selection
		 * and the window centres on xVal. The left edge is then animated so the chosen X sits in
		 * the middle of a window of the default width.
		 */
		public void smoothToCenter(double xVal) {

			double dx = formatNumber(xVal, "0.00");
			isScorllLocation = true;
			double[] range = getRange(0);

			int counts = mBaseSeries.getItemCount();
			double index = mDefaultRange[0];
			double lx = 0;

			double half = (mDefaultRange[1] - index) / 2.0f;
			boolean isCurrentDate = false;
			for (int i = 0; i < counts; i++) {
				double cur = mBaseSeries.getX(i);
				if (cur >= dx && i == 0) {
					mCurrSelectIndex = i;
					mLastSelectIndex = i;
					lx = cur + half;
					index = cur - half;
					isCurrentDate = true;
					break;
				} else if (cur >= dx) {
					int preNumber = i;
					int lastNumber = i - 1;

					if (lastNumber >= 0
							&& dx - mBaseSeries.getX(lastNumber) < cur - dx) {
						preNumber = lastNumber;
					}
					if (preNumber == mLastSelectIndex) {
						if (mDistanceX > 0) {
							preNumber++;
						} else if (mDistanceX < 0) {
							preNumber--;
						}
					}

					if (preNumber < 0) {
						preNumber = 0;
					} else if (preNumber >= counts) {
						preNumber = counts - 1;
					}
					double curX = mBaseSeries.getX(preNumber);
					mCurrSelectIndex = preNumber;
					mLastSelectIndex = preNumber;
					lx = curX + half;
					index = curX - half;
					isCurrentDate = true;
					break;
				} else if (i == counts - 1) {
					mCurrSelectIndex = i;
					mLastSelectIndex = i;
					index = cur - half;
					lx = cur + half;
					isCurrentDate = true;
					break;
				}
			}
			if (!isCurrentDate) {
				mIsEndScorll = true;
				index = dx - half;
				mCurrSelectIndex = -1;
			}
			if (aixsAnimation != null) {
				if (aixsAnimation.isRunning()) {
					aixsAnimation.cancel();
				}
			}

			// 0.5个月
			int cs = (int) Math.ceil((index - range[0]) / 0.5);

			aixsAnimation = ValueAnimator.ofFloat(
					(float) range[0], (float) index);
			// Takes 250 ms per 0.5 X units of travel and uses 900 ms when that would exceed 800.
			// For example, a shift of 1.2 gives 3 steps and 750 ms, while 2 units gives 4 steps,
			// 1000 ms, and so 900 ms.
			long cd = (250 * Math.abs(cs) > 800 ? 900 : (250 * Math.abs(cs)));
			aixsAnimation.setDuration(cd);
			aixsAnimation.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float f = (Float) animation.getAnimatedValue();
					// Shifts both X bounds by the change since the previous frame. Y is recentred
					// on the record line interpolated 4 units left of the new left edge, but not
					// left of the default left edge.
					double space = mDeltaX - f;
					double[] range = getRange(0);
					double sx = -4.0;
					setXRange(range[0] - space, range[1] - space, 0);
					mDeltaX = f;
					double delX = formatNumber(range[0] - space + sx, "0.00");
					delX = delX < mDefaultRange[0] ? mDefaultRange[0] : delX;

					int counts = mBaseSeries.getItemCount();
					for (int i = 0; i < counts; i++) {
						double cur = mBaseSeries.getX(i);
						if (cur >= delX && i == 0) {

							double cy = mBaseSeries.getY(i);
							setYRange(cy - (mDefaultRange[1] - mDefaultRange[0])
									/ 2, cy + (mDefaultRange[1] - mDefaultRange[0])
									/ 2, 0);

							break;
						} else if (cur >= delX) {
							double px = mBaseSeries.getX(i - 1);
							double py = mBaseSeries.getY(i - 1);
							double x = cur;
							double y = mBaseSeries.getY(i);
							double curY = (delX - px) / (x - px) * (y - py) + py;
							setYRange(curY - (mDefaultRange[1] - mDefaultRange[0])
									/ 2, curY + (mDefaultRange[1] - mDefaultRange[0])
									/ 2, 0);
							break;
						}
					}
					repaint();

				}
			});
			aixsAnimation.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Reports the selected index, or -1 when the snap found no record.
					if (mScorllListener != null) {
						mScorllListener
								.onEnd(mIsEndScorll ? -1 : mCurrSelectIndex);
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					if (mScorllListener != null) {
						mScorllListener.onStart();
					}
				}
			});
			// Seeds the previous-frame value with the starting left edge so the first update
			// shifts only by the animated difference.
			mDeltaX = range[0];
			aixsAnimation.start();
		}

		/**
		 * The X shift is applied only if both new bounds stay within the pan limits. Y is then
		 * centred on the record line at the window's middle X, interpolated between neighbouring
		 * records and keeping the default Y height. With a default Y of 40 to 120, a line at 95
		 * gives 55 to 135.
		 */
		final void apply(double deltaX) {
			double[] range = getRange(0);
			double[] max = mRenderer.getPanLimits();
			boolean minZeroStation = max[0] <= range[0] + deltaX;
			boolean maxLast = max[1] >= range[1] + deltaX;
			double lx = range[1];
			double index = range[0];
			if (minZeroStation && maxLast) {
				index = range[0] + deltaX;
				lx = range[1] + deltaX;
				setXRange(index, lx, 0);
			}

			double x = index + (lx - index) / 2;
			x = formatNumber(x, "0.00");

			double by = mDefaultRange[2];
			double ly = mDefaultRange[3];
			double distanceY = (ly - by) / 2.0;
			index = by;
			lx = ly;
			int counts = mBaseSeries.getItemCount();
			for (int i = 0; i < counts; i++) {
				double cur = formatNumber(mBaseSeries.getX(i), "0.00");
				double curY = formatNumber(mBaseSeries.getY(i), "0.00");

				if (cur >= x && i == 0) {
					index = curY - distanceY;
					lx = curY + distanceY;
					break;
				} else if (cur >= x) {
					double px = mBaseSeries.getX(i - 1);
					double py = mBaseSeries.getY(i - 1);
					double mx = cur;
					double my = curY;
					curY = (x - px) / (mx - px) * (my - py) + py;
					index = curY - distanceY;
					lx = curY + distanceY;
					break;
				}
			}
			// No record lies at or past the middle, which the unchanged default minimum signals.
			// The middle standard series is used instead.
			if (index == mDefaultRange[2]) {

				counts = mStandardSeries.getItemCount();
				for (int i = 0; i < counts; i++) {
					double cur = mStandardSeries.getX(i);
					double py = mStandardSeries.getY(i);
					if (cur >= x && i == 0) {
						break;
					} else if (cur >= x || i == counts - 1) {
						double px = mStandardSeries.getX(i - 1);
						double m = mStandardSeries.getY(i - 1);
						double mx = cur;
						double my = py;
						double curY = (x - px) / (mx - px) * (my - m) + m;
						index = curY - distanceY;
						lx = curY + distanceY;
						break;
					}
				}
			}
			// The Y window never drops below the default bottom. If it would, the default Y range
			// is restored, and the result is applied only inside the Y pan limits.
			if (index < mDefaultRange[2]) {
				index = mDefaultRange[2];
				lx = mDefaultRange[3];
			}
			minZeroStation = max[2] <= index;
			maxLast = max[3] >= lx;
			if (minZeroStation && maxLast) {
				setYRange(index, lx, 0);
			}
			repaint();
		}

		public void setRangeForX(double offsetX) {
			if (mDeltaX != 0) {

				double[] range = getRange(0);

				if (range[0] > offsetX && range[1] < offsetX) {

				}

			}
		}

		/**
		 * Returns a new array on each call, so callers may change it freely.
		 */
		public double[] getRange(int scale) {
			return new double[] { mRenderer.getXAxisMin(scale),
					mRenderer.getXAxisMax(scale),
					mRenderer.getYAxisMin(scale),
					mRenderer.getYAxisMax(scale) };

		}

		/**
		 * Fills each unset bound from the chart's data-derived range and writes it into the
		 * renderer, after which that bound counts as set.
		 */
		public void checkRange(double[] range, int scale) {
			if (mChart instanceof XYChart) {
				double[] cRange = mChart.getCalcRange(scale);
				if (cRange != null) {
					if (!mRenderer.isMinXSet(scale)) {
						range[0] = cRange[0];
						mRenderer.setXAxisMin(range[0], scale);
					}
					if (!mRenderer.isMaxXSet(scale)) {
						range[1] = cRange[1];
						mRenderer.setXAxisMax(range[1], scale);
					}
					if (!mRenderer.isMinYSet(scale)) {
						range[2] = cRange[2];
						mRenderer.setYAxisMin(range[2], scale);
					}
					if (!mRenderer.isMaxYSet(scale)) {
						range[3] = cRange[3];
						mRenderer.setYAxisMax(range[3], scale);
					}
				}
			}
		}

		public void setXRange(double start, double stop, int scale) {

			mRenderer.setXAxisMin(start, scale);
			mRenderer.setXAxisMax(stop, scale);
		}

		public void setYRange(double start, double stop, int scale) {
			mRenderer.setYAxisMin(start, scale);
			mRenderer.setYAxisMax(stop, scale);

		}

	}

	public GGraphicalScorllListener getGAnimListener() {
		return mGAnimListener;
	}

	/**
	 * Also pushes the listener into an existing view, since onInflateView only copies it when the
	 * view is created.
	 */
	public void setGAnimListener(GGraphicalScorllListener listener) {
		mGAnimListener = listener;
		if (mView != null) {
			mView.setAnimationListener(mGAnimListener);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mView != null) {
			mView.repaint();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	public void setDefaultSelectedIndex(int index) {
		mDefSelectIndex = index;
	}

	/**
	 * Index into mBaseSeries and mGRecords of the record whose tip panel is drawn; -1 means none.
	 */
	protected int mLastSelectIndex = -1;
	/**
	 * The highlighted record reported by getSelectIndex and onEnd; -1 means none.
	 */
	protected int mCurrSelectIndex = -1;
	protected int mDefSelectIndex = -1;
	/**
	 * While false, no point is highlighted and the tip follows the line at the plot's horizontal
	 * centre. While true, the point at mCurrSelectIndex is highlighted in place.
	 */
	boolean mIsEndScorll = true;

	public int getSelectIndex() {
		return mCurrSelectIndex;
	}

	public int getCountRecord() {
		return mGRecords == null ? 0 : mGRecords.size();
	}

	/**
	 * Needs mView, so call it only after onInflateView. Any pending call is cancelled and the
	 * selection is applied 100 ms later. An index of -1, or one at or past the number of points,
	 * does nothing.
	 */
	public void changeSelectRecordIndex(final int defaultSelectedRecordIndex) {
		if (mInitDataRunnable != null) {
			mView.removeCallbacks(mInitDataRunnable);
		}
		mInitDataRunnable = new Runnable() {
			@Override
			public void run() {
				if (defaultSelectedRecordIndex == -1) {
					return;
				}
				if (mBaseSeries.getItemCount() <= 0 || defaultSelectedRecordIndex >= mBaseSeries.getItemCount()) {
					return;
				}
				double val = mBaseSeries.getX(defaultSelectedRecordIndex);
				mLastSelectIndex = defaultSelectedRecordIndex;
				mCurrSelectIndex = defaultSelectedRecordIndex;
				mIsEndScorll = false;

				mView.smoothToCenter(val);
			}
		};
		mView.postDelayed(mInitDataRunnable, 100L);
	}

	public static interface GGraphicalScorllListener {
		public void onEnd(int selectIndex);

		public void onStart();
	}

	private GTipClickListener onTip = new GTipClickListener() {

		@Override
		public void onClick() {
		}
	};

	public static interface GTipClickListener {
		public void onClick();
	}
}
