/* Stand-in for the achartengine charting library: how one series is drawn. */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    private int color;
    private PointStyle pointStyle = PointStyle.POINT;
    private boolean fillPoints;
    private final List<FillOutsideLine> fillOutsideLines = new ArrayList<>();

    /** The area between the line and the chart's bottom (BOUNDS_ALL, the one type), filled with a colour. */
    public static class FillOutsideLine {
        public enum Type { BOUNDS_ALL }

        private int color;

        public FillOutsideLine(Type type) { }
        public int getColor() { return color; }
        public void setColor(int color) { this.color = color; }
    }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public PointStyle getPointStyle() { return pointStyle; }
    public void setPointStyle(PointStyle style) { pointStyle = style; }
    public boolean isFillPoints() { return fillPoints; }
    public void setFillPoints(boolean fill) { fillPoints = fill; }
    public void addFillOutsideLine(FillOutsideLine fill) { fillOutsideLines.add(fill); }
    public List<FillOutsideLine> getFillOutsideLine() { return fillOutsideLines; }
}
