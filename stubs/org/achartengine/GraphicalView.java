// Stand-in for AChartEngine's chart view. A tap keeps its position and fires the click listener,
// and getCurrentSeriesAndPoint answers the point nearest to it; a one-finger drag pans x within the
// pan limits and tells the pan listeners. Pinch zoom is not rebuilt.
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
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {
    private final CombinedXYChart mChart;
    private final List<PanListener> mPanListeners = new ArrayList<PanListener>();
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;
    private float mTapX = -1, mTapY = -1;

    public GraphicalView(Context context, CombinedXYChart chart) {
        super(context);
        mChart = chart;
    }

    public void addPanListener(PanListener listener) {
        mPanListeners.add(listener);
    }

    /** Zooming is not rebuilt by this stand-in, so zoom listeners are never told. */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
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
            case MotionEvent.ACTION_MOVE:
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
