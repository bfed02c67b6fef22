/*
 * Defines what each weight chart supplies: a name, a description, an intent, a view for an x
 * range, and its data with a weight range. It also gives subclasses helpers that build
 * achartengine renderers, axis settings and datasets. ChartFragment calls setWeightArray before
 * getChartView.
 */
package com.midanex.chart;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.midanex.entity.WeightEntity;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The base of the weight charts: what each chart gives, and the renderer and dataset helpers.
 */
public abstract class AbstractDemoChart {

    public abstract String getName();

    public abstract String getDesc();

    public abstract Intent execute(Context context);

    /**
     * xMin and xMax bound the visible x axis; ChartFragment passes the chosen range for the main
     * chart and 0..1 for the overview.
     */
    public abstract View getChartView(Context context, double xMin, double xMax);

    public abstract void setWeightArray(ArrayList<WeightEntity> arr, double min, double max);

    /** One series renderer a colour, with its point style. */
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // Walks colors and indexes styles in step, so styles needs at least as many entries as
        // colors. Renderer i is drawn with dataset series i.
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
                                    double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /** One series a title, from the matching x and y value arrays. */
    protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] xV = xValues.get(i);
            double[] yV = yValues.get(i);
            // Each y array must be at least as long as its x array; x[k] and y[k] make one point.
            for (int k = 0; k < xV.length; k++) {
                series.add(xV[k], yV[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
