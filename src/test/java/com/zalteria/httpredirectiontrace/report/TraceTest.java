/*
 * Runs the redirect trace end to end under Robolectric against a local TestServer that, before
 * each test, serves a three-hop chain: two redirects that set cookies, then an HTML page. Each
 * trace starts the report screen with an intent carrying the URL and request header extras. It
 * then pumps the main looper until the report view model publishes a result that is not LOADING.
 * Tests read the rows, the icon colours and the requests the server recorded. Default shared
 * preferences are written first to change following, the hop limit or cookie clearing. The static
 * helpers are package-visible, and the view model factory is reset before every launch.
 */
package com.zalteria.httpredirectiontrace.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteria.httpredirectiontrace.MainActivity;
import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.model.HeaderModel;
import com.zalteria.httpredirectiontrace.result.Resource;
import com.zalteria.httpredirectiontrace.testnet.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The trace, started as the home page starts it, against the tests' own server. */
@RunWith(RobolectricTestRunner.class)
public class TraceTest {

    private Application app;
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        // Each Robolectric test has its own Application, so preferences written through it start
        // empty in every test.
        app = RuntimeEnvironment.getApplication();
        server = new TestServer();
        // The Location here is relative, so the trace must resolve it against the current URL. The
        // a=1 cookie is expected back in the request to /second.
        server.on("/start", "302 Found", "Location: /second\r\nSet-Cookie: a=1\r\n", "");
        // This hop uses an absolute Location built from the server's own port, and sets b=2, which
        // is expected at /final.
        server.on("/second", "301 Moved Permanently",
                "Location: " + server.url("/final") + "\r\nSet-Cookie: b=2\r\n", "");
        server.on("/final", "200 OK", "Content-Type: text/html; charset=UTF-8\r\n",
                "<html lang=\"en\"><head><title>Final page</title>"
                        + "<meta name=\"description\" content=\"The end\"></head><body>done</body></html>");
    }

    @After
    public void stopServer() throws Exception {
        // Closing the listening socket makes the server thread's accept fail, so its loop ends.
        server.close();
    }

    /**
     * The first test checks that each of these header extras reaches the first request as the
     * matching HTTP header.
     */
    static Intent traceIntent(Context context, String url) {
        return new Intent(context, ReportSummaryActivity.class)
                .putExtra("website_url", url)
                .putExtra("http_header_user_agent", "TraceTest/1.0")
                .putExtra("http_header_referer", "http://referer.example/")
                .putExtra("http_header_accept_language", "fr-FR")
                .putExtra("http_header_cookie", "user=me");
    }

    /** Runs the main looper until the trace has published a final result. */
    static void awaitTrace(ReportSummaryActivity activity) throws InterruptedException {
        awaitTrace(activity, null);
    }

    /** The same, for a trace that replaces the result published before. */
    static void awaitTrace(ReportSummaryActivity activity, Resource<?> previous) throws InterruptedException {
        // ViewModelProviders.of(activity) returns the activity's own model, so this reads the same
        // results the activity publishes.
        ReportViewModel model = ViewModelProviders.of(activity).get(ReportViewModel.class);
        // The deadline uses the wall clock, not the paused Robolectric clock. Each pass idles the
        // main looper to deliver posted values, then sleeps 20 ms so other threads, such as the
        // server's, can progress.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource<?> result = model.getResults().getValue();
            // The reference comparison matters: after a rerun the old final result is still set,
            // so only a different object counts as done. LOADING values are skipped so a progress
            // update never ends the wait.
            if (result != null && result != previous && result.getStatus() != Resource.Status.LOADING) {
                // A second idle lets work posted in reaction to the final value run before the
                // caller inspects views or toasts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        // Failing here makes a stuck trace fail the test instead of hanging it.
        throw new AssertionError("the trace did not finish");
    }

    /**
     * ViewModelProviders keeps one factory, holding the first Application, in a static field. A
     * process has one Application, but each Robolectric test makes its own: start afresh.
     */
    static void forgetViewModelFactory() throws ReflectiveOperationException {
        // The field is looked up by its private name. If it is absent, getDeclaredField throws
        // NoSuchFieldException, which propagates out of trace.
        java.lang.reflect.Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static ActivityController<ReportSummaryActivity> trace(Intent intent) throws Exception {
        // The reset must come before setup, so any model the new activity obtains is made by a
        // factory holding this test's Application.
        forgetViewModelFactory();
        ActivityController<ReportSummaryActivity> controller =
                Robolectric.buildActivity(ReportSummaryActivity.class, intent).setup();
        awaitTrace(controller.get());
        return controller;
    }

    private ActivityController<ReportSummaryActivity> trace(String path) throws Exception {
        return trace(traceIntent(app, server.url(path)));
    }

    static RecyclerView rows(ReportSummaryActivity activity) {
        return activity.findViewById(R.id.list_result);
    }

    static String text(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so asking
        // for an off-screen row fails with a NullPointerException.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private int iconColor(RecyclerView list, int row) {
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // The cast assumes the avatar's background is a ShapeDrawable. Its paint colour is what
        // the tests compare against colour resources.
        return ((ShapeDrawable) item.findViewById(R.id.avatar).getBackground()).getPaint().getColor();
    }

    private void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Only Boolean and Integer values are handled; any other type fails the Integer cast.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putInt(key, (Integer) value);
        // commit writes synchronously, so the value is stored before the trace reads it.
        editor.commit();
    }

    @Test
    public void chainOfTwoRedirectsIsListedHopByHop() throws Exception {
        // /start redirects to /second, which redirects to /final with 200, giving three rows: two
        // redirects and the final page.
        ReportSummaryActivity activity = trace("/start").get();
        RecyclerView list = rows(activity);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(server.url("/start"), text(list, 0, R.id.text1));
        // Row 0 shows the Location exactly as sent, relative, while row 1 shows the absolute one,
        // so Location values are not rewritten for display.
        assertEquals("⚠Found ➔ /second", text(list, 0, R.id.text2));
        assertEquals("Moved Permanently ➔ " + server.url("/final"), text(list, 1, R.id.text2));
        assertEquals(server.url("/final"), text(list, 2, R.id.text1));
        assertEquals("⚠OK", text(list, 2, R.id.text2));
        // Redirect rows get the orange icon, and the 200 row gets the green one.
        assertEquals(ContextCompat.getColor(app, R.color.md_orange_500), iconColor(list, 0));
        assertEquals(ContextCompat.getColor(app, R.color.md_green_500), iconColor(list, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_horizontal).getVisibility());
        assertEquals(app.getString(R.string.task_complete), ShadowToast.getTextOfLatestToast());

        TestServer.Request first = server.last("/start");
        assertEquals(Arrays.asList("TraceTest/1.0"), first.header("User-Agent"));
        assertEquals(Arrays.asList("http://referer.example/"), first.header("Referer"));
        assertEquals(Arrays.asList("fr-FR"), first.header("Accept-Language"));
        assertEquals(Arrays.asList("user=me"), first.header("Cookie"));
        // containsAll is used because the order of Cookie values and how they are split into lines
        // are not fixed. Only their presence is checked: a=1 from the first hop together with the
        // user cookie.
        assertTrue(server.last("/second").header("Cookie").containsAll(Arrays.asList("a=1", "user=me")));
        assertTrue(server.last("/final").header("Cookie").contains("b=2"));
        // The Accept-Language extra is still sent on the last hop, not just the first.
        assertEquals(Arrays.asList("fr-FR"), server.last("/final").header("Accept-Language"));
    }

    @Test
    public void hopLimitEndsTheChainWithA666Row() throws Exception {
        // With a limit of 3 and /loop redirecting to itself: three requests are made, then a
        // fourth row reports too many hops, so rows = 3 + 1 = 4.
        prefs("pref_http_redirects_max", 3);
        server.on("/loop", "302 Found", "Location: " + server.url("/loop") + "\r\n", "");
        RecyclerView list = rows(trace("/loop").get());

        assertEquals(4, list.getAdapter().getItemCount());
        // server.requests holds every request of this test. Only /loop is fetched here, so its
        // size equals the number of hops made.
        assertEquals(3, server.requests.size());
        assertEquals(app.getString(R.string.error_too_many_hops), text(list, 3, R.id.text2));
        assertEquals(ContextCompat.getColor(app, R.color.md_grey_500), iconColor(list, 3));
    }

    @Test
    public void sectionRowShowsTheHeaderTitleAndSummary() {
        HeaderModel header = new HeaderModel();
        header.setTitle("Hops");
        header.setSummary("Three redirects");
        ReportAdapter adapter = new ReportAdapter(new ArrayList<>(Collections.singletonList(header)));
        // The parent supplies an activity context for inflation, and the view type of position 0
        // selects the header row's layout.
        RecyclerView.ViewHolder row = adapter.createViewHolder(
                new FrameLayout(Robolectric.setupActivity(MainActivity.class)), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);

        assertEquals("Hops", ((TextView) row.itemView.findViewById(R.id.text1)).getText().toString());
        assertEquals("Three redirects", ((TextView) row.itemView.findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void followOffStopsAfterTheFirstHop() throws Exception {
        // With following off, only /start is requested and the chain ends after its row, even
        // though it answered 302.
        prefs("pref_http_redirect_follow", false);
        RecyclerView list = rows(trace("/start").get());

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void clearCookiesKeepsHopCookiesFromTheNextHop() throws Exception {
        // With cookie clearing on, the request to /second carries only the user cookie from the
        // extras, not a=1 set by /start.
        prefs("pref_http_clear_cookies", true);
        trace("/start");

        List<String> cookies = server.last("/second").header("Cookie");
        assertEquals(Arrays.asList("user=me"), cookies);
    }

    @Test
    public void connectionFailureEndsTheChainWithA601Row() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket yields a local port with nothing listening,
        // so the redirect target refuses the connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        server.on("/away", "302 Found", "Location: http://127.0.0.1:" + closedPort + "/gone\r\n", "");
        RecyclerView list = rows(trace("/away").get());

        // The chain is the /away redirect plus one row for the unreachable target, which gets the
        // grey icon.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("http://127.0.0.1:" + closedPort + "/gone", text(list, 1, R.id.text1));
        assertEquals(ContextCompat.getColor(app, R.color.md_grey_500), iconColor(list, 1));
    }

    @Test
    public void noNetworkShowsTheErrorState() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the screen shows the internet error title, and the server
        // sees zero requests, so no connection was attempted.
        shadowOf(cm).setActiveNetworkInfo(null);
        ReportSummaryActivity activity = trace("/start").get();

        TextView title = activity.findViewById(R.id.error_title);
        assertEquals(app.getString(R.string.error_connection_internet_title), title.getText().toString());
        assertTrue(title.isShown());
        assertEquals(0, server.requests.size());
    }

    @Test
    public void rerunTracesTheSameUrlAgain() throws Exception {
        ActivityController<ReportSummaryActivity> controller = trace("/start");
        // The first result is captured before the rerun so awaitTrace waits for a new result
        // object.
        Resource<?> first = ViewModelProviders.of(controller.get()).get(ReportViewModel.class).getResults().getValue();
        shadowOf(controller.get()).clickMenuItem(R.id.action_rerun);
        awaitTrace(controller.get(), first);

        // /start is fetched twice in total, but the list still has three rows, so the rerun
        // replaces the rows rather than appending to them.
        assertEquals(2, server.requests.stream().filter(r -> r.path.equals("/start")).count());
        assertEquals(3, rows(controller.get()).getAdapter().getItemCount());
    }
}
