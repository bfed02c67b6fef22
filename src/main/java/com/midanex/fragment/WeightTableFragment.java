/*
 * Lists the weighings in a two-line system list item, with the date above and the weight plus "
 * kg" below. The rows are rebuilt from the whole list on each setAdapter call.
 */
package com.midanex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.midanex.activity.R;
import com.midanex.entity.WeightEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The weights as a table: one row a weighing, its date and kg.
 */
public class WeightTableFragment extends Fragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weighttable_fragment, container, false);
        listView = view.findViewById(R.id.weight_list);
        return view;
    }

    /**
     * Reads dateStr and weightStr, which WeightEntity.ConfigEntity fills, so entries must be
     * configured first. Call only after onCreateView has found the list.
     */
    public void setAdapter(ArrayList<WeightEntity> weightArr) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (WeightEntity entity : weightArr) {
            Map<String, String> row = new HashMap<>();
            row.put("date", entity.dateStr);
            // A weightStr of "72.5" shows as "72.5 kg".
            row.put("weight", entity.weightStr + " kg");
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"date", "weight"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
