/* Stand-in for the achartengine charting library: how a series marks its points. */
package org.achartengine.chart;

public enum PointStyle {
    POINT, CIRCLE
}
