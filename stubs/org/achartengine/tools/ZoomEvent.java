// Stand-in for AChartEngine's zoom event, which the app's zoom listener takes but does not read.
package org.achartengine.tools;

/**
 * Carries no zoom rate or direction, unlike the library's event.
 */
public class ZoomEvent {
}
