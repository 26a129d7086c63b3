/*
 * Shows the list of redirect-trace results held by a shared ReportViewModel and turns taps, long
 * presses and per-row action buttons into detail screens, clipboard copies, property dialogs or a
 * browser launch. The inflated layout is wrapped by a LoadSir load service, so the fragment can
 * switch between the list, an error layout and an empty layout. Lifecycle order matters: onCreate
 * stores the arguments, onViewCreated finds the views and builds the adapter, and
 * onActivityCreated gets the activity-scoped view model, subscribes to it and starts the task. On
 * tablets, detail fragments go into a side frame; on other devices a detail activity is started.
 */
package com.zalteria.httpredirectiontrace.report;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.state.EmptyState;
import com.zalteria.httpredirectiontrace.state.ErrorState;
import com.zalteria.httpredirectiontrace.util.IntLiveEvent;
import com.zalteria.httpredirectiontrace.utils.ClipboardUtils;
import com.zalteria.httpredirectiontrace.utils.DeviceUtils;
import com.zalteria.httpredirectiontrace.utils.PathUtils;
import com.zalteria.httpredirectiontrace.utils.UrlUtils;
import com.zalteria.httpredirectiontrace.model.HttpTraceModel;
import com.zalteria.httpredirectiontrace.model.Item;
import com.zalteria.httpredirectiontrace.report.detail.ReportDetailActivity;
import com.zalteria.httpredirectiontrace.report.detail.ReportDetailFragment;
import com.zalteria.httpredirectiontrace.result.AppException;
import com.zalteria.httpredirectiontrace.result.Resource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ReportSummaryFragment extends Fragment {
    private static final String TAG = ReportSummaryFragment.class.getSimpleName();

    /**
     * Kept from onCreate so that the first run and every rerun from the options menu start the
     * task with the same input Bundle.
     */
    private Bundle arguments;
    /**
     * Obtained from the host activity rather than this fragment, so the same instance and its
     * results are shared across the activity and outlive fragment recreation.
     */
    private ReportViewModel viewModel;
    private ReportAdapter adapter;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Wraps the inflated layout; showSuccess, showCallback and setCallBack on it decide whether
     * the list, the error layout or the empty layout is visible.
     */
    private LoadService stateManager;

    /**
     * Set in handleResult just before the error layout is shown and read by bindErrorView; an
     * error code other than 1 or 2 leaves the previous values, which are null at first.
     */
    private String errorTitle;
    private String errorSummary;

    private FragmentActivity getHostActivity() {
        // Fails fast with a NullPointerException when the fragment is not attached, instead of
        // passing a null Context on.
        return Objects.requireNonNull(getActivity());
    }

    private void initRecyclerView() {
        // The adapter starts with no items; rows arrive later through setItems in handleResult,
        // and each listener passes the row position to the matching handler below.
        adapter = new ReportAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener((position, view) -> openDetailAtPosition(position, view));
        adapter.setLongClickListener((position, view) -> copyUrlAtPosition(position, view));
        adapter.setActionClickListener((position, view) -> showMenuAtPosition(position, view));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment returns LoadSir's load layout instead of the inflated view, so the view
        // passed to onViewCreated is that wrapper, and findViewById still reaches the list and
        // progress bar inside it.
        stateManager = LoadSir.getDefault().register(inflater.inflate(R.layout.fragment_report_summary, container, false));
        return stateManager.getLoadLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked and the rerun action does not
        // appear.
        setHasOptionsMenu(true);
        arguments = getArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_report_summary, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_horizontal);
        recyclerView = view.findViewById(R.id.list_result);

        initRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_rerun:
                viewModel.startWebToolTask(arguments);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invoked by LoadSir with the error layout's view; it copies the strings chosen in
     * handleResult into that layout's title and summary views.
     */
    private void bindErrorView(Context context, View view) {

        TextView titleView = view.findViewById(R.id.error_title);
        TextView summaryView = view.findViewById(R.id.error_summary);

        titleView.setText(errorTitle);
        summaryView.setText(errorSummary);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(getHostActivity()).get(ReportViewModel.class);
        viewModel.getResults().observe(this, createResultObserver());
        viewModel.getMessageEvent().observe(this, new IntLiveEvent.IntObserver() {
            @Override
            public void accept(int message) {
                // The event carries a string resource id, so this makeText overload resolves the
                // text from resources.
                Toast.makeText(getHostActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });

        // Only on first creation; after recreation the retained view model still holds the
        // results, and the new observer receives the latest value without starting another task.
        if (savedInstanceState == null)
            viewModel.startWebToolTask(arguments);

        // On tablets, fill the detail frame with an empty detail fragment
        if (DeviceUtils.isTablet(getHostActivity())) {
            // An empty detail fragment fills the tablet side frame until a row is tapped.
            ReportDetailFragment reportFragment = new ReportDetailFragment();
            FragmentTransaction fragmentTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_report_detail, reportFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Only paths that break out of the switch reach showSuccess at the end. LOADING with data
     * shows the progress bar and the partial list; LOADING without data changes nothing. ERROR
     * hides the progress bar and, when an error is attached, shows the error layout. SUCCESS with
     * a list, even an empty one, shows it; SUCCESS with null data shows the empty layout.
     */
    private void handleResult(Resource<List<HttpTraceModel>> result) {
        Log.i(TAG, "onChanged: " + result.getStatus());

        switch (result.getStatus()) {
            case LOADING: {
                if (result.getData() != null) {
                    // The copy is what lets a list of HttpTraceModel be passed where the adapter
                    // expects a List of Item.
                    List<Item> data = new ArrayList<>(result.getData());
                    progressBar.setVisibility(View.VISIBLE);
                    adapter.setItems(data);
                    break;
                }
                return;
            }
            case ERROR: {
                progressBar.setVisibility(View.GONE);
                AppException error = result.getError();

                if (error != null) {

                    switch (error.getErrorCode()) {
                        case 1:
                            errorTitle = getString(R.string.error_connection_internet_title);
                            errorSummary = getString(R.string.error_connection_internet_summary);
                            break;
                        case 2:
                            errorTitle = getString(R.string.error_task_cancelled_title);
                            errorSummary = error.getMessage();
                            break;
                    }

                    // The binder is registered before showCallback so that the error layout
                    // receives the title and summary chosen just above.
                    stateManager.setCallBack(ErrorState.class, (ctx, view) -> bindErrorView(ctx, view));
                    stateManager.showCallback(ErrorState.class);
                }
                return;
            }
            case SUCCESS: {

                progressBar.setVisibility(View.GONE);

                if (result.getData() != null) {
                    List<Item> data = new ArrayList<>(result.getData());
                    adapter.setItems(data);

                    for (HttpTraceModel item : result.getData()) {
                        Log.d(TAG, "onChanged: " + item.toString());
                    }
                } else {
                    stateManager.showCallback(EmptyState.class);
                    return;
                }
                break;
            }
            default:
                return;
        }

        // Makes the list layout visible again, replacing any error or empty layout shown for an
        // earlier result.
        stateManager.showSuccess();
    }

    private Observer<Resource<List<HttpTraceModel>>> createResultObserver() {
        return resource -> handleResult(resource);
    }

    private void copyUrlAtPosition(int position, View view) {
        HttpTraceModel model = adapter.getItem(position);
        copyUrl(model);
    }


    private void copyUrl(HttpTraceModel model) {
        ClipboardUtils.copyTextWithToast(getHostActivity(), "Url", model.getUrlStr(), true);
    }

    private void openDetailAtPosition(int position, View view) {

        HttpTraceModel model = adapter.getItem(position);

        // A row whose status code is above 600 does nothing when tapped; a code of exactly 600
        // still opens the detail view.
        if (model.getStatusCode() <= 600) {

            // serializes the item for the detail screen
            Gson gson = new Gson();

            if (DeviceUtils.isTablet(getHostActivity())) {
                ReportDetailFragment fragment = new ReportDetailFragment();

                Bundle args = new Bundle();
                args.putString("data_item_gson", gson.toJson(adapter.getItem(position)));
                fragment.setArguments(args);

                FragmentTransaction fragmentTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_report_detail, fragment);
                fragmentTransaction.commit();
            } else {
                Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                intent.putExtra("data_item_gson", gson.toJson(adapter.getItem(position)));
                startActivity(intent);
            }
        }
    }

    private void showMenuAtPosition(int position, View view) {
        HttpTraceModel model = adapter.getItem(position);
        showItemMenu(view, model);
    }

    private void showItemMenu(View view, HttpTraceModel model) {

        // The popup is anchored to the row's action view that was clicked.
        PopupMenu menu = new PopupMenu(getHostActivity(), view);
        menu.inflate(R.menu.menu_report_summary_extra);

        // A status code of 600 or more disables the status action, so 600 itself opens detail on
        // tap but cannot show status properties.
        if (model.getStatusCode() >= 600) {
            MenuItem actionWebView = menu.getMenu().findItem(R.id.action_response_view_status);
            actionWebView.setEnabled(false);
        }

        menu.setOnMenuItemClickListener(createMenuListener(model));
        menu.show();
    }


    private PopupMenu.OnMenuItemClickListener createMenuListener(HttpTraceModel model) {

        // The model is captured when the menu opens, so the chosen action applies to that row even
        // if the adapter changes before the click.
        return item -> handleMenuItem(model, item);
    }

    /**
     * Returning false for unknown ids leaves the click unhandled by this listener.
     */
    private boolean handleMenuItem(HttpTraceModel model, MenuItem item) {

        switch(item.getItemId()) {

            case R.id.action_response_view_status:
                showStatusProperties(model);
                return true;

            case R.id.action_url_properties:
                showUrlProperties(model);
                return true;

            case R.id.action_url_copy_clipboard:
                copyUrl(model);
                return true;

            case R.id.action_url_open_browser:
                openInBrowser(model);
                return true;

            default:
                return false;
        }
    }

    private void showUrlProperties(HttpTraceModel model) {

        if(model.getUrlStr() != null) {
            try {
                URL url = new URL(model.getUrlStr());

                Map<String, String> props = new LinkedHashMap<>();

                if(url.getProtocol() != null)
                    props.put(getString(R.string.url_scheme), url.getProtocol());
                if(url.getUserInfo() != null)
                    props.put(getString(R.string.url_credentials), String.valueOf(url.getUserInfo()));
                if(url.getHost() != null) {
                    props.put(getString(R.string.url_host), url.getHost());
                    // At most one extra host row is added: the ASCII form for a host with
                    // non-ASCII characters, otherwise the Unicode form for a host UrlUtils reports
                    // as punycode.
                    if (UrlUtils.containsNonAscii(url.getHost()))
                        props.put(getString(R.string.url_punycode), UrlUtils.toAsciiHost(url.getHost()));
                    else if (UrlUtils.isPunycode(url.getHost()))
                        props.put(getString(R.string.url_idn), UrlUtils.toUnicodeHost(url.getHost()));
                }
                // java.net.URL returns -1 when the URL has no explicit port, so default ports get
                // no row.
                if(url.getPort() > 0)
                    props.put(getString(R.string.url_port), String.valueOf(url.getPort()));
                // getPath returns an empty string rather than null when the URL has no path, so an
                // empty check is enough here.
                if(!url.getPath().isEmpty()) {
                    props.put(getString(R.string.url_path), url.getPath());
                    String filename = PathUtils.getFileName(url.getPath());
                    if(!filename.isEmpty())
                        props.put(getString(R.string.url_file), filename);
                }
                if(url.getQuery() != null)
                    props.put(getString(R.string.url_query), url.getQuery());
                if(url.getRef() != null)
                    props.put(getString(R.string.url_target), url.getRef());

                ReportDetailsDialog reportDialog = ReportDetailsDialog.newInstance(getString(R.string.dialog_url_properties_title), props);
                reportDialog.setCancelable(true);
                // Both property dialogs use the same fragment tag.
                reportDialog.show(getHostActivity().getSupportFragmentManager(), "fragment_my");

            } catch (MalformedURLException e) {
                System.out.println("Malformed URL: " + e.getMessage());
            }
        }
    }

    private void showStatusProperties(HttpTraceModel model) {

        // The dialog is shown only when the model has a status message; otherwise the menu action
        // does nothing.
        if(model.getStatusMessage() != null) {

            Map<String, String> props = new LinkedHashMap<>();

            props.put(getString(R.string.status_code), String.valueOf(model.getStatusCode()));
            props.put(getString(R.string.status_message), String.valueOf(model.getStatusMessage()));

            // The same latency is passed twice to the format string: once as is and once divided
            // by 1000, so a latency of 250 gives 250.0 and 0.25.
            float latency = model.getLatency();
            double millis = model.getLatency();
            props.put(getString(R.string.redirect_latency), String.format(getString(R.string.redirect_latency_value), latency, (float) (millis/ 1000.0)));

            ReportDetailsDialog reportDialog = ReportDetailsDialog.newInstance(getString(R.string.dialog_response_status_title), props);
            reportDialog.setCancelable(true);
            reportDialog.show(getHostActivity().getSupportFragmentManager(), "fragment_my");
        }
    }

    private void openInBrowser(HttpTraceModel model) {

        // The system picks a handler for the URL's scheme; the raw URL string is parsed as given,
        // without the checks done in showUrlProperties.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(model.getUrlStr()));
        startActivity(intent);

    }
}
