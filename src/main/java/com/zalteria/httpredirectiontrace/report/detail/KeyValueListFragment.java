/*
 * Shows a map of names to string lists as a two-line list, one row per entry, with the name on the
 * first line and its values joined on the second. withData packs the map into the fragment
 * arguments. onCreate unpacks it and turns it into rows. onActivityCreated then binds those rows
 * to a SimpleAdapter, so the rows must exist before the adapter is built.
 */
package com.zalteria.httpredirectiontrace.report.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import androidx.fragment.app.ListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class KeyValueListFragment extends ListFragment {

    private String tag = KeyValueListFragment.class.getSimpleName();

    /**
     * Built once in onCreate and handed to the adapter; each map holds the keys key and value.
     */
    private List<HashMap<String, String>> rows;


    /**
     * The map is stored as a Serializable, so it must be one (LinkedHashMap and HashMap are) or
     * the cast throws ClassCastException.
     */
    public static KeyValueListFragment withData(Map<String, List<String>> data) {
        Bundle args = new Bundle();
        args.putSerializable("extra_data", (Serializable) data);
        KeyValueListFragment fragment = new KeyValueListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * A null map gives an empty list, so the list shows its empty text, and a null value list
     * gives a null second line. With the usual newline separator, the values [a, b] become a on
     * one line and b on the next.
     */
    private List<HashMap<String, String>> buildRows(Map<String, List<String>> headers) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                HashMap<String, String> row = new HashMap<>();
                row.put("key", entry.getKey());
                String str = entry.getValue() != null ? TextUtils.join(Objects.requireNonNull(System
                        .getProperty("line.separator")), entry.getValue()) : null;
                row.put("value", str);
                rows.add(row);
            }
        }
        return rows;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, List<String>> data = getArguments() != null ? (Map<String, List<String>>)getArguments().getSerializable("extra_data") : null;
        rows = buildRows(data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setEmptyText("this a empty data");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(new SimpleAdapter(getActivity(), rows,
                android.R.layout.simple_list_item_2,
                new String[] {"key", "value"},
                new int[] {android.R.id.text1,
                        android.R.id.text2}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

        });
    }
}
