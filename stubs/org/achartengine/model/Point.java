// Stand-in for AChartEngine's org.achartengine.model.Point (not served by any registry).
package org.achartengine.model;

import java.io.Serializable;

public final class Point implements Serializable {
    private float mX;
    private float mY;

    public Point() {
    }

    public Point(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }
}
