/*
 * Builds a smoothed single-series line chart view from a list of weight entries. setWeightArray
 * stores the list and the y bounds, and getChartView must be called after it, because it reads
 * that stored state to turn each entry's normalizeddate and fweight into one x,y point. The x axis
 * is fixed to 0..1 and the y range is padded around the stored bounds. Labels, axes, zoom and pan
 * are all switched off, and a translucent fill is attached to the line.
 */
package com.midanex.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.midanex.entity.WeightEntity;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CurveChart extends AbstractDemoChart {
	
	
	private double oldestGMTDate, newestGMTDate;
	private double maxY,minY;
	public ArrayList<WeightEntity> weightArr;
	@Override
	public void setWeightArray(ArrayList<WeightEntity> arr,double min,double max){
		weightArr=arr;
		this.minY=min;
		this.maxY=max;
	}
	
    /**
     * Returns the chart name.
     * 
     * @return always null
     */
    @Override
    public String getName() {
      return null;
    }

    /**
     * Returns the chart description.
     * 
     * @return always null
     */
    @Override
    public String getDesc() {
      return null;
    }

    /**
     * Not used by this chart.
     * 
     * @param context the context
     * @return always null
     */
    @Override
    public Intent execute(Context context) {
		return null;
    	
    }

    /**
     * Returns the single chart view.
     * 
     * @param context the context
     * @return the chart view
     */
    @Override
    public View getChartView(Context context, double xMin, double xMax) {
    	
    	final String[] titles = new String[] {"Weight"};
    	
    	final List<double[]> xValues = new ArrayList<double[]>();
    	final List<double[]> yValues = new ArrayList<double[]>();
    	
    	double[] xSeriesValues = new double[weightArr.size()];
    	double[] ySeriesValues = new double[weightArr.size()];

    	
    	// The list must be non-empty, since get(0) throws on an empty list; the first entry's
    	// ddate is taken as newest and the last as oldest, so the list is expected in that order.
    	WeightEntity firstObject = weightArr.get(0);
    	WeightEntity lastObject = weightArr.get(weightArr.size()-1);
    	newestGMTDate = firstObject.ddate;
		oldestGMTDate = lastObject.ddate;
		// Index i of both arrays describes the same entry, so the series keeps the list order.
		for(int i=0; i<weightArr.size(); i++) {
			WeightEntity weightObject = weightArr.get(i);
			xSeriesValues[i] = weightObject.normalizeddate; 
			ySeriesValues[i] = weightObject.fweight; 
		}
		
		xValues.add(xSeriesValues);
		yValues.add(ySeriesValues);
		
		// setting chart color
		int[] colors = new int[] { Color.BLUE };
		
		// setting chart point style 
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };
	  
		// building chart renderer
	    XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
	    
		// X is pinned to 0..1, so points outside that range are not shown; y runs from 20% below
		// min to 10% above max, e.g. min 60 and max 80 give 48 to 88.
		setChartSettings(renderer, "Sales growth", "", "",
				0, 1, minY*0.8, maxY*1.1, Color.GRAY, Color.LTGRAY);
		
		//set the number of label
		renderer.setYLabels(0);
		renderer.setXLabels(0);
		renderer.setXRoundedLabels(false);
		
		XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
		XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
		        XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
		// Alpha 102 of 255 makes the fill about 40% opaque over the white background.
		fill.setColor(Color.argb(102, 69, 114, 167));
		r.addFillOutsideLine(fill);
	    
	   	renderer.setMargins(new int[] { 7, 70, 10, 40});
	   	renderer.setZoomEnabled(false);
	   	renderer.setPanEnabled(false);
	   	renderer.setShowAxes(false);
		
	   	renderer.setLegendHeight(25);
	   	
	   	
	    // setting color and size
	    renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
	    
	    // setting dataset
		XYMultipleSeriesDataset seriesDataset = buildDataset(titles, xValues, yValues);
					
	    // setting view
	    return ChartFactory.getCubeLineChartView(context,seriesDataset,renderer,0.5f);
	    
	}
}
