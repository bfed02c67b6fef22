/*
 * Draws the same weight list twice: a detailed chart limited to the chosen x range, and an
 * overview over the fixed range 0..1. Each setDrawing call builds new chart objects and replaces
 * the views in both containers.
 */
package com.midanex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.midanex.activity.R;
import com.midanex.chart.CurveChart;
import com.midanex.chart.SimpleChart;
import com.midanex.entity.WeightEntity;

import java.util.ArrayList;

/**
 * The weights as charts: SimpleChart for the range minX..maxX chosen with the pan handles, and
 * CurveChart for the whole list as the overview under the handles.
 */
public class ChartFragment extends Fragment {
    private FrameLayout chartLayout;
    private FrameLayout overviewLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chart_fragment, container, false);
        chartLayout = view.findViewById(R.id.chart_layout);
        overviewLayout = view.findViewById(R.id.overview_layout);
        return view;
    }

    /**
     * Call only after onCreateView, which finds the two containers; minWeight and maxWeight pass
     * through as each chart's weight range.
     */
    public void setDrawing(ArrayList<WeightEntity> weightArr, float minWeight, float maxWeight, double minX, double maxX) {
        SimpleChart chart = new SimpleChart();
        chart.setWeightArray(weightArr, minWeight, maxWeight);
        // Clearing first keeps repeated calls from stacking one chart on top of another.
        chartLayout.removeAllViews();
        chartLayout.addView(chart.getChartView(getActivity(), minX, maxX));

        CurveChart overview = new CurveChart();
        overview.setWeightArray(weightArr, minWeight, maxWeight);
        overviewLayout.removeAllViews();
        overviewLayout.addView(overview.getChartView(getActivity(), 0, 1));
    }
}
