// Stand-in for AChartEngine's chart view. A tap keeps its position and fires the click listener,
// and getCurrentSeriesAndPoint answers the point nearest to it; a one-finger drag pans x within the
// pan limits and tells the pan listeners; a two-finger pinch scales the shown x range about the
// pinch's centre (fingers apart: zoom in) within the zoom limits and tells the zoom listeners.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {
    private final CombinedXYChart mChart;
    private final List<PanListener> mPanListeners = new ArrayList<PanListener>();
    private final List<ZoomListener> mZoomListeners = new ArrayList<ZoomListener>();
    private float mDownX, mDownY, mLastX, mSpacing;
    private boolean mDragging;
    private float mTapX = -1, mTapY = -1;

    public GraphicalView(Context context, CombinedXYChart chart) {
        super(context);
        mChart = chart;
    }

    public void addPanListener(PanListener listener) {
        mPanListeners.add(listener);
    }

    /** The listener is told after each pinch; this stand-in has no zoom buttons. */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        // Both flags are ignored and the listener is always told on pinch; AChartEngine adds it
        // only where onButtons or onPinch asks.
        mZoomListeners.add(listener);
    }

    public SeriesSelection getCurrentSeriesAndPoint() {
        return mChart.getSeriesAndPointForScreenCoordinate(mTapX, mTapY, getWidth(), getHeight());
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mChart.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                mSpacing = spacing(event);
                mDragging = true;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays pans on from where it is.
                mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    float spacing = spacing(event);
                    if (mSpacing > 0 && spacing > 0) {
                        // Pinch zooms even when the renderer has zoom turned off, unlike
                        // AChartEngine, which checks it.
                        zoom(mSpacing / spacing, (event.getX(0) + event.getX(1)) / 2);
                    }
                    mSpacing = spacing;
                    return true;
                }
                if (Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                }
                if (mDragging && event.getPointerCount() == 1) {
                    pan(event.getX() - mLastX);
                    mLastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging && mChart.getRenderer().isClickEnabled()) {
                    mTapX = mDownX;
                    mTapY = mDownY;
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Scales the shown x range by the factor, keeping the x under the given screen x in place. */
    private void zoom(double factor, float centre) {
        XYMultipleSeriesRenderer renderer = mChart.getRenderer();
        double[] range = mChart.getRange();
        if (range[0] >= range[1]) {
            return;
        }
        double x = range[0] + (centre - renderer.getMargins()[1]) * (range[1] - range[0]) / mChart.getPlotWidth(getWidth());
        double min = x - (x - range[0]) * factor;
        double max = x + (range[1] - x) * factor;
        double[] limits = renderer.getZoomLimits();
        if (limits != null) {
            min = Math.max(limits[0], min);
            max = Math.min(limits[1], max);
        }
        renderer.setXAxisMin(min);
        renderer.setXAxisMax(max);
        for (ZoomListener listener : mZoomListeners) {
            listener.zoomApplied(new ZoomEvent());
        }
        invalidate();
    }

    private void pan(float deltaPixels) {
        XYMultipleSeriesRenderer renderer = mChart.getRenderer();
        double[] range = mChart.getRange();
        if (!renderer.isPanXEnabled() || range[0] >= range[1]) {
            return;
        }
        double shift = -deltaPixels * (range[1] - range[0]) / mChart.getPlotWidth(getWidth());
        double[] limits = renderer.getPanLimits();
        if (limits != null) {
            shift = Math.max(limits[0] - range[0], Math.min(limits[1] - range[1], shift));
        }
        renderer.setXAxisMin(range[0] + shift);
        renderer.setXAxisMax(range[1] + shift);
        for (PanListener listener : mPanListeners) {
            listener.panApplied();
        }
        invalidate();
    }
}
