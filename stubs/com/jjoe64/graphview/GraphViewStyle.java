// Stand-in for GraphView 3.x's style: label text size, horizontal label count, vertical label width.
package com.jjoe64.graphview;

public class GraphViewStyle {
    float textSize = 24f;
    int numHorizontalLabels = 4;
    int verticalLabelsWidth = 0;

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setNumHorizontalLabels(int numHorizontalLabels) {
        this.numHorizontalLabels = numHorizontalLabels;
    }

    public void setVerticalLabelsWidth(int verticalLabelsWidth) {
        this.verticalLabelsWidth = verticalLabelsWidth;
    }
}
