/*
 * Builds the four-tab detail view of one traced HTTP hop. onCreate decodes the hop from a Gson
 * string in the arguments into dataItem, and onCreateView wraps the layout in a LoadSir load
 * layout. onViewCreated shows the empty state when nothing was decoded; otherwise it adds tabs and
 * fills a pager with four KeyValueListFragments. Each page's data comes from one build method,
 * which reads dataItem into an insertion-ordered map of label to values, so map order is row
 * order.
 */
package com.zalteria.httpredirectiontrace.report.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.model.HttpRequestDetailModel;
import com.zalteria.httpredirectiontrace.model.HttpResponseDetailModel;
import com.zalteria.httpredirectiontrace.model.HttpTraceModel;
import com.zalteria.httpredirectiontrace.state.EmptyState;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jsoup.helper.StringUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReportDetailFragment extends Fragment {

    private static final String TAG = ReportDetailFragment.class.getSimpleName();

    private static String ARGS_KEY = "app.zalteria.basewebtool.argsInstance";

    private String url;
    /**
     * Wraps the inflated layout; onViewCreated switches it between the empty state and the
     * content.
     */
    private LoadService stateManager;

    /**
     * Decoded in onCreate and read by every build method, which therefore must only run when it is
     * non-null.
     */
    private HttpTraceModel dataItem;

    /**
     * @param bytes number to convert in bytes
     * @return human readable represent of bytes
     */
    public static String formatBytes(long bytes) {
        // Zero and negative sizes give 0 with no unit. The group is the base-1024 logarithm
        // rounded down: 1536 gives log10(1536)/log10(1024), about 1.06, so group 1, then 1536/1024
        // = 1.5 and the result 1.5 KB. A size of 500 gives group 0 and 500 B.
        if (bytes <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int)(Math.log10(bytes)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes/Math.pow(1024, digitGroups)).concat(" ").concat(units[digitGroups]);
    }

    /**
     * Format a list @{List} of String with Content-Length value in a human friendly representation
     * @param headerValues the List value of http header field Content-Length
     * @return total size in bytes convert to a readable format.
     */
    public static String formatContentLength(List<String> headerValues) {
        try {
            if (headerValues != null && headerValues.size() > 0) {
                // With more than one value the joined text is not a number and "0" is returned
                String total = StringUtil.join(headerValues, ", ");
                // A single value such as 2048 parses and is shown as 2 KB.
                return formatBytes(Long.parseLong(total));
            }
        } catch (final NumberFormatException ex) {
            ex.printStackTrace();
        }
        // Also reached for a null or empty list, so a missing header shows 0.
        return "0";
    }

    /**
     * Build a complete HashMap version stats info
     * @return the Map of informations.
     */
    private Map<String, List<String>> buildOverview() {
        // LinkedHashMap keeps insertion order, which is the order rows appear on the page.
        Map<String, List<String>> headers = new LinkedHashMap<>();
        HttpResponseDetailModel response = dataItem.getResponse();

        headers.put("Method", Collections.singletonList(dataItem.getMethod()));
        headers.put("Protocol version", Collections.singletonList(dataItem.getVersionProtocol()));

        // If the URL does not parse, Host and Page are left out and the rest of the overview still
        // builds.
        try {
            URL reqUrl = new URL(dataItem.getUrlStr());
            headers.put("Host", Collections.singletonList(reqUrl.getHost()));
            // getFile keeps the path and any query, such as /a?b=1.
            headers.put("Page", Collections.singletonList(reqUrl.getFile()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (response != null) {
            // String.valueOf writes a null message as the text null rather than failing.
            headers.put(getString(R.string.status_code), Collections.singletonList(String.valueOf(response.getStatusCode())));
            headers.put(getString(R.string.status_message), Collections.singletonList(String.valueOf(response.getStatusMessage())));
        }

        headers.put("Redirection", Collections.singletonList(dataItem.getRedirectUrl()));
        // Both format arguments come from the same latency value: 1500 passes 1500.0 and 1.5 to
        // the format string.
        headers.put(getString(R.string.redirect_latency),
                Collections.singletonList(String.format(getString(R.string.redirect_latency_value),
                        (float) dataItem.getLatency(),
                        (float) (dataItem.getLatency() / 1000.0))));

        if (response != null) {
            headers.put("Content-type", Collections.singletonList(response.getContentType()));
            headers.put("Content-Length", Collections.singletonList(formatContentLength(response.getMultiHeaders().get("Content-Length"))));

            if (response.getContentType() != null && response.getContentType().contains("text/html")) {
                // Without page info the extra row reads Body: Empty; with it, the row is Language
                // and carries the page language.
                String label="Body", info = "Empty";

                if (dataItem.getPageInfo() != null) {

                    headers.put("Charset Document", Collections.singletonList(response.getCharset()));
                    headers.put("Title", Collections.singletonList(dataItem.getPageInfo().getTitle()));
                    headers.put("Description", Collections.singletonList(dataItem.getPageInfo().getDescription()));
                    label = "Language";
                    info = dataItem.getPageInfo().getLanguage();
                }

                headers.put(label, Collections.singletonList(info));
            }
        }

        return headers;
    }


    private Map<String, List<String>> buildRequest() {
        Map<String, List<String>> headers = new LinkedHashMap<>();
        HttpRequestDetailModel reqDetail = dataItem.getRequest();

        try {
            URL reqUrl = new URL(dataItem.getUrlStr());
            // Builds a request line from method, path with query, and protocol, for example GET
            // /a?b=1 followed by the protocol text.
            headers.put("Request", Collections.singletonList(dataItem.getMethod() + " " + reqUrl.getFile() + " " + dataItem.getVersionProtocol()));
            headers.put("Host", Collections.singletonList(reqUrl.getHost()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (reqDetail != null) {
            // Request headers are added after Request and Host, so a header with one of those
            // names replaces that row's value in place.
            if (reqDetail.getMultiHeaders() != null)
                headers.putAll(reqDetail.getMultiHeaders());

            // Each cookie becomes its own value, so the list shows one name=value per line; this
            // replaces any Cookie header copied above.
            if (reqDetail.getCookies() != null && !reqDetail.getCookies().isEmpty()) {
                List<String> cookies = new ArrayList<>();
                for (Map.Entry<String, String> entry: reqDetail.getCookies().entrySet()) {
                    cookies.add(entry.getKey() + "=" + entry.getValue());
                }

                headers.put("Cookie", cookies);
            }
        }

        return headers;
    }

    private Map<String, List<String>> buildResponse() {
        Map<String, List<String>> headers = new LinkedHashMap<>();
        HttpResponseDetailModel response = dataItem.getResponse();

        if (response != null) {

            // Status line made of protocol, status code and message, for example the protocol
            // followed by 200 OK.
            headers.put("Response",
                    Collections.singletonList(dataItem.getVersionProtocol() +
                            " " + response.getStatusCode() + " " +
                            response.getStatusMessage())
            );

            if (response.getMultiHeaders() != null)
                headers.putAll(response.getMultiHeaders());
        }
        return headers;
    }

    private Map<String, List<String>> buildCookies() {
        Map<String, List<String>> headers = new LinkedHashMap<>();

        // Request cookies get a > prefix and response cookies a < prefix, so a name present in
        // both still yields two rows. A null request or response, or a null cookie map, just adds
        // nothing.
        if (dataItem.getRequest() != null) {
            Map<String, String> reqCookies = dataItem.getRequest().getCookies();

            if (reqCookies != null) {
                for (Map.Entry<String, String> entry: reqCookies.entrySet()) {
                    headers.put("> " + entry.getKey(), Collections.singletonList(entry.getValue()));
                }
            }
        }

        if (dataItem.getResponse() != null) {
            Map<String, String> resCookies = dataItem.getResponse().getCookies();

            if (resCookies != null) {
                for (Map.Entry<String, String> entry: resCookies.entrySet()) {
                    headers.put("< " + entry.getKey(), Collections.singletonList(entry.getValue()));
                }
            }
        }

        return headers;
    }


    public ReportDetailFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report_detail, container, false);
        // The load layout returned here, not the inflated view, becomes the fragment's root, so
        // the state manager can swap in the empty state.
        stateManager = LoadSir.getDefault().register(view);

        return stateManager.getLoadLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read here, before onViewCreated, which depends on dataItem.
        Bundle args = getArguments();

        if (args != null) {
            url = args.getString(ARGS_KEY);
            Gson gson = new Gson();
            // A missing data_item_gson string leaves dataItem null, since Gson returns null for
            // null input, and this leads to the empty state.
            dataItem = gson.fromJson(args.getString("data_item_gson"), HttpTraceModel.class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewPager vPager = view.findViewById(R.id.view_pager_detail);
        final TabLayout tabLayout = view.findViewById(R.id.tabs);

        // No decoded hop, so no tabs or pages are added.
        if (dataItem == null) {
            stateManager.showCallback(EmptyState.class);
        } else {

            /* Keep define tab ordering */
            tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.report_detail_tab_overview)));
            tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.report_detail_tab_request)));
            tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.report_detail_tab_response)));
            tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.report_detail_tab_cookies)));

            // Tab positions must match the addPage order below, since tab index and pager position
            // are used interchangeably.
            ReportPagerAdapter adapter = new ReportPagerAdapter(getChildFragmentManager());
            // Connect the view pager to this new adapter
            vPager.setAdapter(adapter);

            // Syncs both ways: swiping the pager selects the matching tab, and selecting a tab
            // moves the pager to its position.
            vPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    vPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Pages are added after the adapter is attached, and each addPage notifies the pager,
            // so the four pages appear in overview, request, response, cookies order.
            adapter.addPage(KeyValueListFragment.withData(buildOverview()));
            adapter.addPage(KeyValueListFragment.withData(buildRequest()));
            adapter.addPage(KeyValueListFragment.withData(buildResponse()));
            adapter.addPage(KeyValueListFragment.withData(buildCookies()));

            // Shows the wrapped content in place of the loading layout.
            stateManager.showSuccess();
        }

    }

}
