// Stand-in for AChartEngine's zoom event: whether it zoomed in, and by how much.
package org.achartengine.tools;

public class ZoomEvent {
    private final boolean mZoomIn;
    private final float mZoomRate;

    public ZoomEvent(boolean zoomIn, float zoomRate) {
        mZoomIn = zoomIn;
        mZoomRate = zoomRate;
    }
}
