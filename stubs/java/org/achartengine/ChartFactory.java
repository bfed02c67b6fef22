/*
 * Stand-in for the achartengine charting library (not served by any registry here): a small
 * renderer with only the members this app calls. It draws each series as a line in the renderer's
 * ranges and maps a tap to the nearest point.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer);
    }

    /** The smoothness is not used: the stand-in joins the points with straight lines. */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                     XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, dataset, renderer);
    }
}
