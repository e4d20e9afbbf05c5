// Stand-in for GraphView 3.x's series: its points and its line style.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewSeries {
    final GraphView.GraphViewData[] values;
    private final GraphViewSeriesStyle mStyle = new GraphViewSeriesStyle();

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        this.values = values;
    }

    public GraphViewSeriesStyle getStyle() {
        return mStyle;
    }

    public static class GraphViewSeriesStyle {
        public int color = Color.rgb(0, 119, 204);
        public int thickness = 3;
    }
}
