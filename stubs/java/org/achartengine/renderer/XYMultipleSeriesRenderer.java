/*
 * Stand-in for the achartengine charting library: the chart's ranges, margins, colours, labels
 * and touch settings. Settings the stand-in's drawing has no use for (titles, label counts, zoom,
 * pan, legend) change nothing.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private final Map<Double, String> yTextLabels = new TreeMap<>();
    /**
     * Ranges that are never set stay at 0 to 1 here. The library instead fits an unset range to
     * the data.
     */
    private double xMin, xMax = 1, yMin, yMax = 1;
    private int[] margins = {20, 30, 10, 20};
    private int axesColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    private int backgroundColor = Color.BLACK, marginsColor, gridColor = Color.GRAY;
    private boolean showAxes = true;
    private boolean applyBackgroundColor, showGridX, clickEnabled;
    private float yLabelsPadding, pointSize = 3, labelsTextSize = 10;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private int selectableBuffer = 15;

    public void addSeriesRenderer(XYSeriesRenderer r) { seriesRenderers.add(r); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }

    public void setChartTitle(String title) { }
    public void setXTitle(String title) { }
    public void setYTitle(String title) { }
    public double getXAxisMin() { return xMin; }
    public void setXAxisMin(double min) { xMin = min; }
    public double getXAxisMax() { return xMax; }
    public void setXAxisMax(double max) { xMax = max; }
    public double getYAxisMin() { return yMin; }
    public void setYAxisMin(double min) { yMin = min; }
    public double getYAxisMax() { return yMax; }
    public void setYAxisMax(double max) { yMax = max; }
    public void setPanLimits(double[] limits) { }

    /** Margins in pixels: top, left, bottom, right. */
    public int[] getMargins() { return margins; }
    public void setMargins(int[] margins) { this.margins = margins; }

    public int getAxesColor() { return axesColor; }
    public void setAxesColor(int color) { axesColor = color; }
    /**
     * This does nothing here, unlike the library, where it sets the colour of the chart's labels.
     * Axis label colours change only through their own setters.
     */
    public void setLabelsColor(int color) { }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public int getYLabelsColor() { return yLabelsColor; }
    /**
     * The scale is ignored: one colour serves every y axis. The library keeps a colour for each
     * scale.
     */
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    public boolean isShowGridX() { return showGridX; }
    public void setShowGridX(boolean show) { showGridX = show; }

    public void setXLabels(int count) { }
    public void setYLabels(int count) { }
    public void setXRoundedLabels(boolean rounded) { }
    public Map<Double, String> getXTextLabels() { return xTextLabels; }
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public Map<Double, String> getYTextLabels() { return yTextLabels; }
    public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
    public float getYLabelsPadding() { return yLabelsPadding; }
    public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getPointSize() { return pointSize; }
    public void setPointSize(float size) { pointSize = size; }

    public void setZoomEnabled(boolean enabled) { }
    public void setPanEnabled(boolean enabled) { }
    public boolean isShowAxes() { return showAxes; }
    public void setShowAxes(boolean show) { showAxes = show; }
    public void setShowLegend(boolean show) { }
    public void setLegendHeight(int height) { }
    public boolean isClickEnabled() { return clickEnabled; }
    public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
    public int getSelectableBuffer() { return selectableBuffer; }
    public void setSelectableBuffer(int buffer) { selectableBuffer = buffer; }
}
