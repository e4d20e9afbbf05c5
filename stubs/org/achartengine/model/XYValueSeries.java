// Stand-in for AChartEngine's value series, drawn here like any XY series.
package org.achartengine.model;

/**
 * Holds no third value per point, unlike the library's series.
 */
public class XYValueSeries extends XYSeries {
    public XYValueSeries(String title) {
        super(title);
    }
}
