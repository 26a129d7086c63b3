/*
 * Shows a map of strings as a two-line list inside an AlertDialog with a title and a cancel
 * button. newInstance stores the title and the map in the fragment arguments, so they survive the
 * fragment being recreated. onCreateDialog reads them back and turns each entry into a row with
 * the key above the value.
 */
package com.zalteria.httpredirectiontrace.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ReportDetailsDialog extends DialogFragment {

    static ReportDetailsDialog newInstance(@SuppressWarnings("SameParameterValue") String title, Map<String, String> data) {
        ReportDetailsDialog frag = new ReportDetailsDialog();
        Bundle args = new Bundle();
        args.putString("dialog_title", title);
        // The cast needs the map's concrete class to be Serializable, for example HashMap;
        // otherwise it throws ClassCastException here.
        args.putSerializable("extra_data", (Serializable) data);
        frag.setArguments(args);
        return frag;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = null;
        if (getArguments() != null) {
            title = getArguments().getString("dialog_title");
        }
        // Throws NullPointerException if the fragment is not attached to an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setTitle(title);


        Map<String, String> extra_data = null;
        if (getArguments() != null) {
            //noinspection unchecked
            extra_data = (Map<String, String>) getArguments().getSerializable("extra_data");
        }

        String[] from = {"key", "value"};

        List<HashMap<String, String>> fillMaps = new ArrayList<>();
        if (extra_data != null) {
            // Rows follow the map's iteration order; a null or missing map gives an empty list.
            for (Map.Entry<String, String> entry : extra_data.entrySet()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(from[0], entry.getKey());
                map.put(from[1], entry.getValue());
                fillMaps.add(map);
            }
        }

        // from and to are paired by index: the key goes to text1 and the value to text2 of
        // simple_list_item_2.
        int[] to = {android.R.id.text1, android.R.id.text2};
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), fillMaps, android.R.layout.simple_list_item_2, from, to);

        builder.setAdapter(adapter, null);
        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> dismissDialog(dialog, id));

        return builder.create();
    }

    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
