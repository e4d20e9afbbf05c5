// Stand-in for GraphView 3.x: formats an axis label; null keeps the graph's own label.
package com.jjoe64.graphview;

public interface CustomLabelFormatter {
    String formatLabel(double value, boolean isValueX);
}
