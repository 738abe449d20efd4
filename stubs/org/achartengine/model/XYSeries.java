// Stand-in for AChartEngine's org.achartengine.model.XYSeries (AChartEngine is not served by any
// registry): an XY series whose data is held for real (sorted by x), with its title, scale number,
// text annotations and min/max bookkeeping as in the library.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class XYSeries implements Serializable {
    private String mTitle;
    private final TreeMap<Double, Double> mXY = new TreeMap<>();
    private final List<String> mAnnotations = new ArrayList<>();
    private final List<double[]> mAnnotationPoints = new ArrayList<>();
    private double mMinX = Double.MAX_VALUE;
    private double mMaxX = -Double.MAX_VALUE;
    private double mMinY = Double.MAX_VALUE;
    private double mMaxY = -Double.MAX_VALUE;
    private final int mScaleNumber;

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        mTitle = title;
        mScaleNumber = scaleNumber;
        initRange();
    }

    public int getScaleNumber() {
        return mScaleNumber;
    }

    private void initRange() {
        mMinX = Double.MAX_VALUE;
        mMaxX = -Double.MAX_VALUE;
        mMinY = Double.MAX_VALUE;
        mMaxY = -Double.MAX_VALUE;
        for (java.util.Map.Entry<Double, Double> e : mXY.entrySet()) {
            updateRange(e.getKey(), e.getValue());
        }
    }

    private void updateRange(double x, double y) {
        mMinX = Math.min(mMinX, x);
        mMaxX = Math.max(mMaxX, x);
        mMinY = Math.min(mMinY, y);
        mMaxY = Math.max(mMaxY, y);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * A second point at an x already held replaces the earlier y here, because TreeMap.put
     * overwrites, unlike AChartEngine, which nudges x by a tiny padding until it is free so that
     * both points are kept; the min/max range then still counts the overwritten y.
     */
    public synchronized void add(double x, double y) {
        mXY.put(x, y);
        updateRange(x, y);
    }

    public synchronized void remove(int index) {
        Double key = getKeyAt(index);
        mXY.remove(key);
        initRange();
    }

    public synchronized void clear() {
        mXY.clear();
        clearAnnotations();
        initRange();
    }

    public synchronized double getX(int index) {
        return getKeyAt(index);
    }

    public synchronized double getY(int index) {
        return mXY.get(getKeyAt(index));
    }

    private Double getKeyAt(int index) {
        int i = 0;
        for (Double key : mXY.keySet()) {
            if (i++ == index) {
                return key;
            }
        }
        throw new IndexOutOfBoundsException("index " + index + " of " + mXY.size());
    }

    public void addAnnotation(String annotation, double x, double y) {
        mAnnotations.add(annotation);
        mAnnotationPoints.add(new double[]{x, y});
    }

    public void removeAnnotation(int index) {
        mAnnotations.remove(index);
        mAnnotationPoints.remove(index);
    }

    public void clearAnnotations() {
        mAnnotations.clear();
        mAnnotationPoints.clear();
    }

    public int getAnnotationCount() {
        return mAnnotations.size();
    }

    public String getAnnotationAt(int index) {
        return mAnnotations.get(index);
    }

    public double getAnnotationX(int index) {
        return mAnnotationPoints.get(index)[0];
    }

    public double getAnnotationY(int index) {
        return mAnnotationPoints.get(index)[1];
    }

    public synchronized SortedMap<Double, Double> getRange(double start, double stop, boolean beforeAfterPoints) {
        if (beforeAfterPoints) {
            Double lower = mXY.floorKey(start);
            Double upper = mXY.ceilingKey(stop);
            start = lower != null ? lower : start;
            stop = upper != null ? upper : stop;
        }
        return new TreeMap<>(mXY.subMap(start, true, stop, true));
    }

    public int getIndexForKey(double key) {
        return mXY.headMap(key).size();
    }

    public synchronized int getItemCount() {
        return mXY.size();
    }

    public double getMinX() {
        return mMinX;
    }

    public double getMinY() {
        return mMinY;
    }

    public double getMaxX() {
        return mMaxX;
    }

    public double getMaxY() {
        return mMaxY;
    }
}
