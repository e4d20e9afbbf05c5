// Stand-in for AChartEngine's pan listener: told after each pan.
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
