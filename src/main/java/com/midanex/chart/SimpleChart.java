/*
 * Builds an interactive line chart of weight entries, with date labels on x and kg labels on y,
 * and shows a toast for the entry nearest a tap. setWeightArray must be called before
 * getChartView, which reads the stored list and bounds. getChartView records the first and last
 * entries' ddate and uses them to map the visible normalized range xMin..xMax back to timestamps
 * for three x labels. The click listener it installs reads the weightArr field each time, so a
 * later setWeightArray call changes which entries a tap is matched against.
 */
package com.midanex.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.midanex.entity.WeightEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SimpleChart extends AbstractDemoChart {
	
	private ArrayList<WeightEntity> weightArr;
	private double oldestGMTDate, newestGMTDate;
	private double maxY,minY;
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

    	
    	// The list must be non-empty; as in the curve chart, first is treated as newest and last
    	// as oldest.
    	WeightEntity firstObject = weightArr.get(0);
    	WeightEntity lastObject = weightArr.get(weightArr.size()-1);
    	newestGMTDate = firstObject.ddate;
		oldestGMTDate = lastObject.ddate;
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
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE};
	  
		// building chart renderer
	    XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
	   
	    // One label per 10 units of the padded y span, plus one: min 60 and max 80 give (88 - 48)
	    // / 10 + 1 = 5.
	    int labelCount = (int)((maxY*1.1 - minY*0.8)/10) + 1;
	    setChartSettings(renderer, "Sales growth", "", "",
				xMin, xMax, minY*0.8, maxY*1.1, Color.GRAY, Color.LTGRAY);
	    
	    renderer.setYLabels(labelCount);
	    
	    renderer.setYLabelsPadding(-20);	    
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	    
	    // Text labels are placed every 10 from 0 up to 140 ("0 kg" to "140 kg") whatever the data
	    // range; only those inside the y range are visible.
	    int stepLabel = 10;
	    for (double i = 0; i < 150; i+=stepLabel) {
	    	String str = String.format("%d kg", (int)i);
	      renderer.addYTextLabel(i, str);
	    }
	    
	    SimpleDateFormat sdf;
	    // map the normalized x range back to timestamps
	    double xMinDate = xMin*(oldestGMTDate - newestGMTDate) + newestGMTDate;
	    double xMaxDate = xMax*(oldestGMTDate - newestGMTDate) + newestGMTDate;
	
    	// Date(long) reads its argument as milliseconds since the epoch, so ddate is used in that
    	// unit.
    	Date minDate = new Date((long)xMinDate);
    	Date maxDate = new Date((long)xMaxDate);
    	double midDate; 
    	
    	sdf = new SimpleDateFormat("dd.MMM", Locale.ENGLISH); 
    	midDate = (xMinDate + xMaxDate) / 2;
    	Date middleDate = new Date((long)midDate);
    	// The end labels use English month names, while this formatter for the middle label
    	// follows the device's default locale.
    	SimpleDateFormat defaultSdf = new SimpleDateFormat("dd.MMM");
    
    
    	renderer.addXTextLabel(xMin, sdf.format(minDate));
    	renderer.addXTextLabel(xMax, sdf.format(maxDate));
    	renderer.addXTextLabel((xMin + xMax) / 2, defaultSdf.format(middleDate));
	      
	    // setting the lines
	    XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
	    r.setFillPoints(true);
	    renderer.setPointSize(7.0f);
	    renderer.setXLabels(0);
		renderer.setXRoundedLabels(false);
	    	    
	    renderer.setMargins(new int[] { 10, 70, 10, 40});

	    // Pan limits use the raw min and max, while the visible y range uses the padded values.
	    renderer.setPanLimits(new double[] { 0, 1, minY, maxY });
	    
	    renderer.setShowLegend(true);
	    renderer.setShowGridX(true);
	    renderer.setGridColor(Color.argb(100, 192, 192, 192));
	    	    
	    // setting color and size
	    renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0,Color.BLACK);
		renderer.setLabelsTextSize(21);
	    
	    // setting dataset
		XYMultipleSeriesDataset seriesDataset = buildDataset(titles, xValues, yValues);
					
	    final GraphicalView mChartView = ChartFactory.getLineChartView(context, seriesDataset, renderer);
	    
	    // Click handling and a 100-unit selectable buffer let taps near a point resolve to it;
	    // only taps that resolve to a point reach the search below.
	    renderer.setClickEnabled(true);
	    renderer.setSelectableBuffer(100);
	    renderer.setZoomEnabled(false);
	    mChartView.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {

	        if (mChartView.getCurrentSeriesAndPoint() != null) {
	            // Converts the last touch position into data coordinates for scale 0, giving x as
	            // a normalized date and y as weight.
	            double[] xyTouch = mChartView.toRealPoint(0);
	        	Log.e("x =", String.valueOf(xyTouch[0]));
	            Log.e("y =", String.valueOf(xyTouch[1]));
	            
	            // pick the entry closest in weight among those near the touched date
	            int targetPos = -1;
	            // Among entries within 0.2 of the touched x, the smallest weight distance wins,
	            // and the strict < keeps the earlier index on ties. For a touch at (0.5, 70) with
	            // entries (0.45, 72), (0.6, 69.5) and (0.9, 70), the third entry is too far in x
	            // and the second wins with distance 0.5.
	            double normalization = 10000;
	            WeightEntity data ;
	            for(int i=0; i<weightArr.size(); i++ ) {
	            	 data = weightArr.get(i);
	            	 if( Math.abs(data.fweight - xyTouch[1]) < normalization && Math.abs(data.normalizeddate - xyTouch[0]) <= 0.2) {
	            		 normalization = Math.abs(data.fweight - xyTouch[1]);
	            		 targetPos = i;
	            	 }
	            }
	            
	            // targetPos stays -1 when no entry lies within 0.2 in x, and then no toast is
	            // shown.
	            if (targetPos >= 0) {
	            	data = weightArr.get(targetPos);
	            	String str = " Date="+data.dateStr + ", Weight="+data.weightStr+"Kg";

	            
	            	Toast.makeText(context, str,
	            			Toast.LENGTH_SHORT).show();
	            }
	        }
	      }
	    });
        return mChartView;
    }

}
