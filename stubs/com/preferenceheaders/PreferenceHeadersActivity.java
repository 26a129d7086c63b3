/*
 * Stand-in for a preference-headers library that no registry here serves: an AppCompatActivity
 * that lists the headers built in onBuildHeaders and, on a tap, opens the header's
 * PreferenceFragmentCompat when isValidFragment allows it. On one pane the fragment replaces the
 * list and Back returns to it; with onIsMultiPane() the list and the fragment sit side by side.
 */
package com.preferenceheaders;

import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceHeadersActivity extends AppCompatActivity {

    /** One entry of a preference-headers resource. */
    public static class Header {
        public String fragment;
        public CharSequence title;

        @Override
        public String toString() {
            return String.valueOf(title);
        }
    }

    private final List<Header> headers = new ArrayList<>();
    private ListView headerList;
    private FrameLayout fragmentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBuildHeaders(headers);

        LinearLayout root = new LinearLayout(this);
        headerList = new ListView(this);
        headerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, headers));
        headerList.setOnItemClickListener((parent, view, position, id) -> openHeader(headers.get(position)));
        fragmentFrame = new FrameLayout(this);
        fragmentFrame.setId(android.R.id.tabcontent);
        root.addView(headerList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(fragmentFrame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                onIsMultiPane() ? 2 : 1));
        setContentView(root);

        getSupportFragmentManager().addOnBackStackChangedListener(this::updateHeaderList);
        updateHeaderList();
    }

    /** Fills target with the headers to list. */
    public void onBuildHeaders(List<Header> target) {
    }

    /** Reads {@code <preference-headers><header android:fragment android:title/>} into target. */
    public void loadHeadersFromResource(int resId, List<Header> target) {
        try (XmlResourceParser parser = getResources().getXml(resId)) {
            int[] attrs = {android.R.attr.title, android.R.attr.fragment};
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "header".equals(parser.getName())) {
                    TypedArray a = obtainStyledAttributes(parser, attrs);
                    Header header = new Header();
                    header.title = a.getText(0);
                    header.fragment = a.getString(1);
                    a.recycle();
                    target.add(header);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read preference headers " + resId, e);
        }
    }

    /** Only fragments this returns true for are opened. */
    protected boolean isValidFragment(String fragmentName) {
        return false;
    }

    public boolean onIsMultiPane() {
        return false;
    }

    /** True while the header list shows. */
    public boolean hasHeaders() {
        return headerList.getVisibility() == View.VISIBLE;
    }

    private void openHeader(Header header) {
        if (header.fragment == null || !isValidFragment(header.fragment)) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), header.fragment);
        getSupportFragmentManager().popBackStackImmediate();
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.tabcontent, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void updateHeaderList() {
        boolean fragmentShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
        headerList.setVisibility(onIsMultiPane() || !fragmentShown ? View.VISIBLE : View.GONE);
        fragmentFrame.setVisibility(onIsMultiPane() || fragmentShown ? View.VISIBLE : View.GONE);
    }
}
