/*
 * Stand-in for the achartengine charting library: the chart view. It draws the series in the
 * renderer's ranges and turns the last touch into the nearest point.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1;
    private float touchY = -1;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        // The library's view is built from a chart object; this one takes the dataset and renderer
        // directly and draws every series as straight lines.
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    private float left() { return renderer.getMargins()[1]; }
    private float top() { return renderer.getMargins()[0]; }
    private float right() { return getWidth() - renderer.getMargins()[3]; }
    private float bottom() { return getHeight() - renderer.getMargins()[2]; }

    float toScreenX(double x) {
        return (float) (left() + (x - renderer.getXAxisMin()) / (renderer.getXAxisMax() - renderer.getXAxisMin()) * (right() - left()));
    }

    float toScreenY(double y) {
        return (float) (bottom() - (y - renderer.getYAxisMin()) / (renderer.getYAxisMax() - renderer.getYAxisMin()) * (bottom() - top()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getMarginsColor());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        paint.setTextSize(renderer.getLabelsTextSize());
        for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet()) {
            float y = toScreenY(label.getKey());
            if (y < top() || y > bottom()) continue;
            if (renderer.isShowGridX()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(left(), y, right(), y, paint);
            }
            paint.setColor(renderer.getYLabelsColor());
            paint.setTextAlign(renderer.getYLabelsAlign());
            canvas.drawText(label.getValue(), left() - renderer.getYLabelsPadding(), y, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(renderer.getXLabelsColor());
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            canvas.drawText(label.getValue(), toScreenX(label.getKey()), bottom() + renderer.getLabelsTextSize(), paint);
        }
        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getAxesColor());
            canvas.drawLine(left(), bottom(), right(), bottom(), paint);
            canvas.drawLine(left(), top(), left(), bottom(), paint);
        }
        canvas.save();
        canvas.clipRect(left(), top(), right(), bottom());
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s));
        }
        canvas.restore();
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer) {
        Path line = new Path();
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toScreenX(series.getX(i));
            float y = toScreenY(series.getY(i));
            if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
        }
        for (XYSeriesRenderer.FillOutsideLine fill : seriesRenderer.getFillOutsideLine()) {
            if (series.getItemCount() == 0) break;
            Path area = new Path(line);
            area.lineTo(toScreenX(series.getX(series.getItemCount() - 1)), bottom());
            area.lineTo(toScreenX(series.getX(0)), bottom());
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fill.getColor());
            canvas.drawPath(area, paint);
        }
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawPath(line, paint);
        if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
            paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < series.getItemCount(); i++) {
                canvas.drawCircle(toScreenX(series.getX(i)), toScreenY(series.getY(i)), renderer.getPointSize(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This only records the touch position for the selection methods. The library's view also
        // pans and zooms on touch here.
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** The point nearest the last touch, when it lies within the renderer's selectable buffer. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!renderer.isClickEnabled() || touchX < 0) return null;
        SeriesSelection nearest = null;
        double best = renderer.getSelectableBuffer();
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double distance = Math.hypot(toScreenX(series.getX(i)) - touchX, toScreenY(series.getY(i)) - touchY);
                if (distance <= best) {
                    best = distance;
                    nearest = new SeriesSelection(s, i, series.getX(i), series.getY(i));
                }
            }
        }
        return nearest;
    }

    /** The last touch in the chart's x and y values. */
    public double[] toRealPoint(int scale) {
        // The scale argument is ignored, so the one y range is always used. The library converts
        // with the y axis of the given scale.
        double x = renderer.getXAxisMin() + (touchX - left()) / (right() - left()) * (renderer.getXAxisMax() - renderer.getXAxisMin());
        double y = renderer.getYAxisMin() + (bottom() - touchY) / (bottom() - top()) * (renderer.getYAxisMax() - renderer.getYAxisMin());
        return new double[]{x, y};
    }
}
