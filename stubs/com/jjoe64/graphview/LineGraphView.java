// Stand-in for GraphView 3.x's line graph: each series drawn as a polyline.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class LineGraphView extends GraphView {

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewSeries series, Paint paint) {
        Path path = new Path();
        boolean first = true;
        for (GraphViewData point : series.values) {
            if (first) {
                path.moveTo(toScreenX(point.x), toScreenY(point.y));
                first = false;
            } else {
                path.lineTo(toScreenX(point.x), toScreenY(point.y));
            }
        }
        canvas.drawPath(path, paint);
    }
}
