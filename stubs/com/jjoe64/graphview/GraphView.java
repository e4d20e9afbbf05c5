// Stand-in for GraphView 3.x's graph: the series inside the viewport (the data's x range unless one
// is set) and the y bounds (the data's unless set by hand), with the vertical labels given or
// computed and the horizontal labels that the formatter gives. When scalable, a two-finger pinch
// scales the viewport about the pinch's centre (fingers apart: zoom in) and a one-finger drag
// scrolls it, both kept within the data's x range.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {
    private final List<GraphViewSeries> mSeries = new ArrayList<GraphViewSeries>();
    private final GraphViewStyle mStyle = new GraphViewStyle();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mTitle;
    private boolean mShowHorizontalLabels;
    private boolean mManualYAxis;
    private double mManualMaxY;
    private double mManualMinY;
    private String[] mVerticalLabels;
    private CustomLabelFormatter mLabelFormatter;
    private double mViewportStart;
    private double mViewportSize;
    private float mLeft, mTop, mRight, mBottom;
    private double mMinX, mMaxX, mMinY, mMaxY;
    private double mDataMinX, mDataMaxX;
    private boolean mScalable;
    private float mLastX, mSpacing;

    public static class GraphViewData {
        final double x;
        final double y;

        public GraphViewData(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public GraphView(Context context, String title) {
        super(context);
        mTitle = title;
    }

    protected abstract void drawSeries(Canvas canvas, GraphViewSeries series, Paint paint);

    public GraphViewStyle getGraphViewStyle() {
        return mStyle;
    }

    public void addSeries(GraphViewSeries series) {
        mSeries.add(series);
        invalidate();
    }

    public void removeAllSeries() {
        mSeries.clear();
        invalidate();
    }

    public void setShowHorizontalLabels(boolean showHorizontalLabels) {
        mShowHorizontalLabels = showHorizontalLabels;
    }

    public void setManualYAxis(boolean manualYAxis) {
        mManualYAxis = manualYAxis;
    }

    public void setManualYAxisBounds(double max, double min) {
        // Unlike GraphView, this does not turn the manual y axis on, so setManualYAxis(true) is
        // still needed.
        mManualMaxY = max;
        mManualMinY = min;
    }

    public void setVerticalLabels(String[] verticalLabels) {
        mVerticalLabels = verticalLabels;
    }

    public void setCustomLabelFormatter(CustomLabelFormatter labelFormatter) {
        mLabelFormatter = labelFormatter;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setScalable(boolean scalable) {
        mScalable = scalable;
    }

    public void setViewPort(double start, double size) {
        mViewportStart = start;
        mViewportSize = size;
        invalidate();
    }

    protected float toScreenX(double x) {
        double span = mMaxX - mMinX;
        return (float) (mLeft + (span == 0 ? 0.5 : (x - mMinX) / span) * (mRight - mLeft));
    }

    protected float toScreenY(double y) {
        double span = mMaxY - mMinY;
        return (float) (mBottom - (span == 0 ? 0.5 : (y - mMinY) / span) * (mBottom - mTop));
    }

    private String label(double value, boolean isValueX) {
        String text = mLabelFormatter == null ? null : mLabelFormatter.formatLabel(value, isValueX);
        return text != null ? text : String.format("%.1f", value);
    }

    private void computeBounds() {
        mMinX = mMinY = Double.MAX_VALUE;
        mMaxX = mMaxY = -Double.MAX_VALUE;
        for (GraphViewSeries series : mSeries) {
            for (GraphViewData point : series.values) {
                mMinX = Math.min(mMinX, point.x);
                mMaxX = Math.max(mMaxX, point.x);
                mMinY = Math.min(mMinY, point.y);
                mMaxY = Math.max(mMaxY, point.y);
            }
        }
        mDataMinX = mMinX;
        mDataMaxX = mMaxX;
        if (mViewportSize != 0) {
            mMinX = mViewportStart;
            mMaxX = mViewportStart + mViewportSize;
        }
        if (mManualYAxis) {
            mMinY = mManualMinY;
            mMaxY = mManualMaxY;
        }
    }

    /** Places the plot area in the view and works out the shown bounds. */
    private void layoutPlot() {
        float textSize = mStyle.textSize;
        mPaint.setTextSize(textSize);
        boolean titled = mTitle != null && !mTitle.isEmpty();
        mLeft = mStyle.verticalLabelsWidth > 0 ? mStyle.verticalLabelsWidth : mPaint.measureText("100.0%") + 8;
        mTop = textSize * (titled ? 2 : 1);
        mRight = getWidth() - textSize;
        mBottom = getHeight() - (mShowHorizontalLabels ? textSize * 2 : textSize);
        computeBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScalable) {
            return super.onTouchEvent(event);
        }
        layoutPlot();
        if (mMinX >= mMaxX) {
            return true;
        }
        double perPixel = (mMaxX - mMinX) / (mRight - mLeft);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays scrolls on from where it is.
                mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    float spacing = spacing(event);
                    if (mSpacing > 0 && spacing > 0) {
                        double factor = mSpacing / spacing;
                        double x = mMinX + ((event.getX(0) + event.getX(1)) / 2 - mLeft) * perPixel;
                        double min = Math.max(mDataMinX, x - (x - mMinX) * factor);
                        setViewPort(min, Math.min(mDataMaxX, x + (mMaxX - x) * factor) - min);
                    }
                    mSpacing = spacing;
                } else {
                    double shift = -(event.getX() - mLastX) * perPixel;
                    shift = Math.max(mDataMinX - mMinX, Math.min(mDataMaxX - mMaxX, shift));
                    setViewPort(mMinX + shift, mMaxX - mMinX);
                    mLastX = event.getX();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutPlot();
        float textSize = mStyle.textSize;
        boolean titled = mTitle != null && !mTitle.isEmpty();

        mPaint.setColor(Color.DKGRAY);
        mPaint.setStyle(Paint.Style.FILL);
        if (titled) {
            canvas.drawText(mTitle, mLeft, textSize, mPaint);
        }
        canvas.drawLine(mLeft, mTop, mLeft, mBottom, mPaint);
        canvas.drawLine(mLeft, mBottom, mRight, mBottom, mPaint);
        boolean noData = mMinY > mMaxY;
        String[] verticalLabels = mVerticalLabels;
        if (verticalLabels == null) {
            verticalLabels = noData ? new String[0] : new String[]{
                    label(mMaxY, false), label((mMaxY + mMinY) / 2, false), label(mMinY, false)};
        }
        for (int i = 0; i < verticalLabels.length; i++) {
            float y = verticalLabels.length == 1 ? mTop
                    : mTop + i * (mBottom - mTop) / (verticalLabels.length - 1);
            canvas.drawText(verticalLabels[i], 2, y + textSize / 3, mPaint);
        }
        if (noData) {
            return;
        }
        if (mShowHorizontalLabels) {
            int count = Math.max(mStyle.numHorizontalLabels, 2);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                double x = mMinX + i * (mMaxX - mMinX) / (count - 1);
                String text = label(x, true);
                float screenX = Math.max(mLeft + mPaint.measureText(text) / 2,
                        Math.min(mRight - mPaint.measureText(text) / 2, toScreenX(x)));
                canvas.drawText(text, screenX, mBottom + textSize * 1.5f, mPaint);
            }
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
        canvas.save();
        canvas.clipRect(mLeft, mTop, mRight, mBottom);
        for (GraphViewSeries series : mSeries) {
            mPaint.setColor(series.getStyle().color);
            mPaint.setStrokeWidth(series.getStyle().thickness);
            mPaint.setStyle(Paint.Style.STROKE);
            drawSeries(canvas, series, mPaint);
        }
        canvas.restore();
    }
}
