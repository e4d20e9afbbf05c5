// Stand-in for AChartEngine's combined chart: "Line" series drawn as polylines and "Scatter" series
// as points, in their renderers' colours, over a grid with y labels, x text labels and annotations.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CombinedXYChart {
    /**
     * Always five y labels; AChartEngine takes the count from the renderer's y labels setting.
     */
    private static final int Y_LABELS = 5;
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final XYCombinedChartDef[] mChartDefinitions;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPlot = new RectF();
    private double mMinX, mMaxX, mMinY, mMaxY;

    public static class XYCombinedChartDef {
        private final String mType;
        private final int[] mSeriesIndex;

        public XYCombinedChartDef(String type, int... seriesIndex) {
            mType = type;
            mSeriesIndex = seriesIndex;
        }
    }

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                           XYCombinedChartDef[] chartDefinitions) {
        mDataset = dataset;
        mRenderer = renderer;
        mChartDefinitions = chartDefinitions;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /** The shown x range and y range: the renderer's where set, the data's otherwise. */
    public double[] getRange() {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        return new double[]{
                pick(mRenderer.getXAxisMin(), minX), pick(mRenderer.getXAxisMax(), maxX),
                pick(mRenderer.getYAxisMin(), minY), pick(mRenderer.getYAxisMax(), maxY)};
    }

    private static double pick(double set, double fromData) {
        return Double.isNaN(set) ? fromData : set;
    }

    /** Width in pixels of the plot area of a view of the given width. */
    public float getPlotWidth(int width) {
        int[] margins = mRenderer.getMargins();
        return width - margins[1] - margins[3];
    }

    private float toScreenX(double x) {
        double span = mMaxX - mMinX;
        return (float) (mPlot.left + (span == 0 ? 0.5 : (x - mMinX) / span) * mPlot.width());
    }

    private float toScreenY(double y) {
        double span = mMaxY - mMinY;
        return (float) (mPlot.bottom - (span == 0 ? 0.5 : (y - mMinY) / span) * mPlot.height());
    }

    private void layout(int width, int height) {
        int[] margins = mRenderer.getMargins();
        mPlot.set(margins[1], margins[0], width - margins[3], height - margins[2]);
        double[] range = getRange();
        mMinX = range[0];
        mMaxX = range[1];
        mMinY = range[2];
        mMaxY = range[3];
    }

    public void draw(Canvas canvas, int width, int height) {
        layout(width, height);
        canvas.drawColor(mRenderer.getMarginsColor());
        boolean noData = mMinX > mMaxX;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mRenderer.getLabelsTextSize());
        mPaint.setStrokeWidth(1);
        if (!noData) {
            drawLabelsAndGrid(canvas);
        }
        mPaint.setColor(mRenderer.getAxesColor());
        canvas.drawLine(mPlot.left, mPlot.top, mPlot.left, mPlot.bottom, mPaint);
        canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, mPaint);
        if (noData) {
            return;
        }
        canvas.save();
        canvas.clipRect(mPlot.left - mRenderer.getPointSize(), mPlot.top - mRenderer.getPointSize(),
                mPlot.right + mRenderer.getPointSize(), mPlot.bottom + mRenderer.getPointSize());
        for (XYCombinedChartDef definition : mChartDefinitions) {
            for (int index : definition.mSeriesIndex) {
                drawSeries(canvas, definition.mType, mDataset.getSeriesAt(index),
                        mRenderer.getSeriesRendererAt(index));
            }
        }
        canvas.restore();
    }

    private void drawLabelsAndGrid(Canvas canvas) {
        for (int i = 0; i < Y_LABELS; i++) {
            double value = mMinY + i * (mMaxY - mMinY) / (Y_LABELS - 1);
            float y = toScreenY(value);
            if (mRenderer.isShowGrid()) {
                mPaint.setColor(mRenderer.getGridColor());
                canvas.drawLine(mPlot.left, y, mPlot.right, y, mPaint);
            }
            mPaint.setColor(mRenderer.getYLabelsColor());
            mPaint.setTextAlign(mRenderer.getYLabelsAlign());
            canvas.drawText(String.valueOf(Math.round(value)), mPlot.left - mRenderer.getYLabelsPadding(),
                    y + mPaint.getTextSize() / 3, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mRenderer.getXLabels(); i++) {
            double value = mMinX + i * (mMaxX - mMinX) / Math.max(1, mRenderer.getXLabels() - 1);
            drawXLabel(canvas, value, String.valueOf(Math.round(value)));
        }
        for (Double x : mRenderer.getXTextLabelLocations()) {
            if (x >= mMinX && x <= mMaxX) {
                drawXLabel(canvas, x, mRenderer.getXTextLabel(x));
            }
        }
    }

    private void drawXLabel(Canvas canvas, double value, String text) {
        float x = toScreenX(value);
        if (mRenderer.isShowGrid()) {
            mPaint.setColor(mRenderer.getGridColor());
            canvas.drawLine(x, mPlot.top, x, mPlot.bottom, mPaint);
        }
        mPaint.setColor(mRenderer.getXLabelsColor());
        canvas.drawText(text, x, mPlot.bottom + mPaint.getTextSize() * 1.2f, mPaint);
    }

    private void drawSeries(Canvas canvas, String type, XYSeries series, XYSeriesRenderer renderer) {
        mPaint.setColor(renderer.getColor());
        if ("Line".equals(type)) {
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toScreenX(series.getX(i));
                float y = toScreenY(series.getY(i));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(renderer.getLineWidth());
            canvas.drawPath(path, mPaint);
        } else {
            float size = mRenderer.getPointSize();
            mPaint.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setStrokeWidth(1);
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toScreenX(series.getX(i));
                float y = toScreenY(series.getY(i));
                if (renderer.getPointStyle() == PointStyle.SQUARE) {
                    canvas.drawRect(x - size, y - size, x + size, y + size, mPaint);
                } else {
                    canvas.drawCircle(x, y, size, mPaint);
                }
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(renderer.getAnnotationsColor());
        mPaint.setTextSize(renderer.getAnnotationsTextSize());
        mPaint.setTextAlign(renderer.getAnnotationsTextAlign());
        for (int i = 0; i < series.getAnnotationCount(); i++) {
            canvas.drawText(series.getAnnotationAt(i), toScreenX(series.getAnnotationX(i)),
                    toScreenY(series.getAnnotationY(i)) - mRenderer.getPointSize() * 2, mPaint);
        }
        mPaint.setTextSize(mRenderer.getLabelsTextSize());
    }

    /**
     * The point nearest to the screen position in a view of the given size, if it lies within the
     * renderer's selectable buffer; null otherwise.
     */
    public SeriesSelection getSeriesAndPointForScreenCoordinate(float screenX, float screenY,
                                                                int width, int height) {
        layout(width, height);
        SeriesSelection nearest = null;
        double nearestDistance = mRenderer.getSelectableBuffer();
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double distance = Math.hypot(toScreenX(series.getX(i)) - screenX,
                        toScreenY(series.getY(i)) - screenY);
                if (distance <= nearestDistance) {
                    nearestDistance = distance;
                    nearest = new SeriesSelection(s, i, series.getX(i), series.getY(i));
                }
            }
        }
        return nearest;
    }
}
