// Stand-in for AChartEngine's chart renderer: the series renderers, the shown range (unset values
// are NaN and follow the data), labels, colours, margins, pan and zoom limits and click settings.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private final TreeMap<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private float mPointSize = 3;
    private int mXLabels = 5;
    private int mXLabelsColor = Color.LTGRAY;
    private int mYLabelsColor = Color.LTGRAY;
    private int mMarginsColor = Color.WHITE;
    private boolean mPanXEnabled = true;
    private double mXAxisMin = Double.NaN;
    private double mXAxisMax = Double.NaN;
    private double mYAxisMin = Double.NaN;
    private double mYAxisMax = Double.NaN;
    private Paint.Align mYLabelsAlign = Paint.Align.RIGHT;
    private int mAxesColor = Color.LTGRAY;
    private int[] mMargins = {20, 30, 10, 20};
    private int mGridColor = Color.argb(75, 200, 200, 200);
    private int mLabelsColor = Color.LTGRAY;
    private float mLabelsTextSize = 10;
    private float mYLabelsPadding;
    private boolean mShowGrid;
    private double[] mPanLimits;
    private double[] mZoomLimits;
    private boolean mClickEnabled;
    private int mSelectableBuffer = 15;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public float getPointSize() {
        return mPointSize;
    }

    /** The number of numeric x labels; 0 shows only the x text labels. */
    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public int getXLabels() {
        return mXLabels;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    public void setYLabelsColor(int scale, int color) {
        // The scale argument is ignored, so one colour serves every y scale; the library keeps a
        // colour for each scale.
        mYLabelsColor = color;
    }

    public int getYLabelsColor() {
        return mYLabelsColor;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    /** Only the x direction is panned by the view. */
    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        // enabledY is not stored at all.
        mPanXEnabled = enabledX;
    }

    public boolean isPanXEnabled() {
        return mPanXEnabled;
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    /** No axis titles are drawn by this stand-in. */
    public void setAxisTitleTextSize(float textSize) {
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return mYLabelsAlign;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    /** Top, left, bottom and right, in pixels. */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setYLabelsPadding(float padding) {
        mYLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return mYLabelsPadding;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
    }

    public boolean isShowGrid() {
        return mShowGrid;
    }

    /** No legend is drawn by this stand-in. */
    public void setLegendTextSize(float textSize) {
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void removeXTextLabel(double x) {
        mXTextLabels.remove(x);
    }

    public Double[] getXTextLabelLocations() {
        return mXTextLabels.keySet().toArray(new Double[0]);
    }

    public String getXTextLabel(Double x) {
        return mXTextLabels.get(x);
    }

    /** Minimum and maximum x, then y, that zooming stays within. */
    public void setZoomLimits(double[] zoomLimits) {
        mZoomLimits = zoomLimits;
    }

    public double[] getZoomLimits() {
        return mZoomLimits;
    }

    /** Minimum and maximum x, then y, that panning stays within. */
    public void setPanLimits(double[] panLimits) {
        mPanLimits = panLimits;
    }

    public double[] getPanLimits() {
        return mPanLimits;
    }

    public void setClickEnabled(boolean enabled) {
        mClickEnabled = enabled;
    }

    public boolean isClickEnabled() {
        return mClickEnabled;
    }

    /** How far from a point, in pixels, a tap still selects it. */
    public void setSelectableBuffer(int buffer) {
        mSelectableBuffer = buffer;
    }

    public int getSelectableBuffer() {
        return mSelectableBuffer;
    }
}
