// Stand-in for AChartEngine's series renderer: how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private float mLineWidth = 1;
    private int mColor = Color.BLUE;
    private PointStyle mPointStyle = PointStyle.CIRCLE;
    private boolean mFillPoints;
    private Paint.Align mAnnotationsTextAlign = Paint.Align.CENTER;
    private float mAnnotationsTextSize = 10;
    private int mAnnotationsColor = Color.DKGRAY;

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** Every point is drawn here, so this changes nothing. */
    public void setDisplayBoundingPoints(boolean display) {
    }

    /** Chart values are not drawn by this stand-in. */
    public void setChartValuesTextSize(float textSize) {
    }

    public void setPointStyle(PointStyle pointStyle) {
        mPointStyle = pointStyle;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    /** No legend is drawn by this stand-in. */
    public void setShowLegendItem(boolean showLegend) {
    }

    public void setAnnotationsTextAlign(Paint.Align align) {
        mAnnotationsTextAlign = align;
    }

    public void setAnnotationsTextSize(float textSize) {
        mAnnotationsTextSize = textSize;
    }

    public void setAnnotationsColor(int color) {
        mAnnotationsColor = color;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public int getColor() {
        return mColor;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public Paint.Align getAnnotationsTextAlign() {
        return mAnnotationsTextAlign;
    }

    public float getAnnotationsTextSize() {
        return mAnnotationsTextSize;
    }

    public int getAnnotationsColor() {
        return mAnnotationsColor;
    }
}
