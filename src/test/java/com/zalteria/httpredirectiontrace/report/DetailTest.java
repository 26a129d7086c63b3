/*
 * Traces a two-hop chain against a local TestServer. /start answers 301 to
 * /docs/index.html?q=1#top and sets sid; that page answers 200 with HTML, a seen cookie and a body
 * over 2 KB. The tests then act on the resulting ReportSummaryActivity rows: tapping opens
 * ReportDetailActivity with four tabs, the action menu opens status and URL-property dialogs or
 * copies and opens the URL, and a long press copies. An unreachable hop's row does not open, and
 * on a large screen the detail fills a pane beside the list. page and rows are static so other
 * tests can read a detail tab's list.
 */
package com.zalteria.httpredirectiontrace.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.report.detail.ReportDetailActivity;
import com.zalteria.httpredirectiontrace.testnet.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** A hop's details, its actions menu and copying its URL, on a real trace. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private Application app;
    private TestServer server;
    private ReportSummaryActivity activity;
    private RecyclerView list;

    /**
     * Runs before each test, so every test starts with a fresh server and a finished trace of
     * /start.
     */
    @Before
    public void traceAChain() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TestServer();
        // The Location carries a fragment, but the request to the second hop leaves it out, so the
        // next handler is registered without #top.
        server.on("/start", "301 Moved Permanently",
                "Location: " + server.url("/docs/index.html?q=1#top") + "\r\nSet-Cookie: sid=42\r\n", "");
        // 2000 bytes of body text plus markup come to just over 2,100 bytes, which the overview
        // tab shows as 2.1 KB.
        server.on("/docs/index.html?q=1", "200 OK", "Content-Type: text/html; charset=UTF-8\r\nSet-Cookie: seen=yes\r\n",
                "<html lang=\"en\"><head><title>Docs</title><meta name=\"description\" content=\"All the docs\"></head>"
                        + "<body>" + "x".repeat(2000) + "</body></html>");
        // Row 0 of the list is the /start hop and row 1 is the page it redirects to.
        activity = TraceTest.trace(TraceTest.traceIntent(app, server.url("/start"))).get();
        list = TraceTest.rows(activity);
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound, which would end
     * the test with a NullPointerException.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows of a page's or dialog's two-line list, as text1 → text2. */
    static Map<String, String> rows(ListAdapter adapter, View parent) {
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, (android.view.ViewGroup) parent);
            rows.put(((TextView) item.findViewById(android.R.id.text1)).getText().toString(),
                    ((TextView) item.findViewById(android.R.id.text2)).getText().toString());
        }
        return rows;
    }

    public static Map<String, String> page(androidx.fragment.app.FragmentActivity detail, int tab) {
        TabLayout tabs = detail.findViewById(R.id.tabs);
        // Selecting a tab moves the pager. A second of looper time lets the switch finish and the
        // page's fragment create its list before it is read.
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewPager pager = detail.findViewById(R.id.view_pager_detail);
        // The pager must be on the requested tab, or the list read below would belong to another
        // page.
        assertEquals(tab, pager.getCurrentItem());
        ListView listView = ((androidx.fragment.app.ListFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(tab)).getListView();
        return rows(listView.getAdapter(), listView);
    }

    @Test
    public void tapOpensTheHopDetailsInFourTabs() {
        // Row 1 is the 200 page, so its overview carries the title, description and language read
        // from the HTML.
        row(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), opened.getComponent().getClassName());

        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, opened).setup().get();
        TabLayout tabs = detail.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(app.getString(R.string.report_detail_tab_cookies), tabs.getTabAt(3).getText().toString());

        Map<String, String> overview = page(detail, 0);
        // Keys are the labels as shown. Only the status code's label comes from a string resource.
        assertEquals("GET", overview.get("Method"));
        assertEquals("HTTP/1.1", overview.get("Protocol version"));
        assertEquals("127.0.0.1", overview.get("Host"));
        assertEquals("/docs/index.html?q=1", overview.get("Page"));
        assertEquals("200", overview.get(app.getString(R.string.status_code)));
        assertEquals("text/html; charset=UTF-8", overview.get("Content-type"));
        assertEquals("2.1 KB", overview.get("Content-Length"));
        assertEquals("UTF-8", overview.get("Charset Document"));
        assertEquals("Docs", overview.get("Title"));
        assertEquals("All the docs", overview.get("Description"));
        assertEquals("en", overview.get("Language"));

        Map<String, String> request = page(detail, 1);
        assertEquals("GET /docs/index.html?q=1 HTTP/1.1", request.get("Request"));
        assertEquals("TraceTest/1.0", request.get("User-Agent"));
        // The request to the second hop carries sid, the cookie set by the 301 response.
        assertEquals("sid=42", request.get("Cookie"));

        Map<String, String> response = page(detail, 2);
        assertEquals("HTTP/1.1 200 OK", response.get("Response"));
        assertEquals("seen=yes", response.get("Set-Cookie"));

        // In the cookies tab, '>' marks a cookie sent with the request and '<' one received in the
        // response.
        Map<String, String> cookies = page(detail, 3);
        assertEquals("42", cookies.get("> sid"));
        assertEquals("yes", cookies.get("< seen"));
    }

    /** Opens the row's action menu and returns its list of entries as the popup shows it. */
    private ListView openMenu(int position) {
        // The popup appears only once the click is processed, so the looper is idled before the
        // latest popup is read.
        row(position).findViewById(R.id.action_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /**
     * Finds an entry by id and fails the test if the menu lacks it. Unlike choose, it does not
     * click.
     */
    private MenuItem entry(ListView menu, int itemId) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
            if (item.getItemId() == itemId) return item;
        }
        throw new AssertionError("no menu entry " + itemId);
    }

    private void choose(int position, int itemId) {
        ListView menu = openMenu(position);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks the matching entry, passing its position as both position and id.
                menu.performItemClick(null, i, i);
            }
        }
        // Idling lets the chosen action post its dialog, toast or activity start before the test
        // checks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, String> dialogRows(String title) {
        // The dialogs appear under the tag fragment_my. The title tells which action's dialog
        // opened.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_my");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        return rows(alert.getListView().getAdapter(), alert.getListView());
    }

    @Test
    public void statusActionShowsCodeMessageAndLatency() {
        choose(0, R.id.action_response_view_status);
        Map<String, String> rows = dialogRows(app.getString(R.string.dialog_response_status_title));
        assertEquals("301", rows.get(app.getString(R.string.status_code)));
        assertEquals("Moved Permanently", rows.get(app.getString(R.string.status_message)));
        // Latency depends on timing, so only the suffix of the text is checked.
        assertTrue(rows.get(app.getString(R.string.redirect_latency)).endsWith(" s)"));
    }

    @Test
    public void urlPropertiesActionListsTheUrlParts() {
        choose(1, R.id.action_url_properties);
        Map<String, String> rows = dialogRows(app.getString(R.string.dialog_url_properties_title));
        assertEquals("http", rows.get(app.getString(R.string.url_scheme)));
        assertEquals("127.0.0.1", rows.get(app.getString(R.string.url_host)));
        // The port is taken as the third ':'-separated part of the server's address.
        assertEquals(String.valueOf(server.url("").split(":")[2]), rows.get(app.getString(R.string.url_port)));
        assertEquals("/docs/index.html", rows.get(app.getString(R.string.url_path)));
        assertEquals("index.html", rows.get(app.getString(R.string.url_file)));
        assertEquals("q=1", rows.get(app.getString(R.string.url_query)));
        // The fragment appears under url_target. The URL has no user info, so no credentials row
        // is shown.
        assertEquals("top", rows.get(app.getString(R.string.url_target)));
        assertFalse(rows.containsKey(app.getString(R.string.url_credentials)));
    }

    @Test
    public void copyAndOpenActionsAndLongPressUseTheHopUrl() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        choose(1, R.id.action_url_copy_clipboard);
        // The copied URL keeps #top: it is the hop's URL as the Location header gave it, not as it
        // was requested.
        assertEquals(server.url("/docs/index.html?q=1#top"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast's %s is filled with Url.
        assertEquals(app.getString(R.string.clipboard_copy).replace("%s", "Url"), ShadowToast.getTextOfLatestToast());

        // A long press on row 0 copies the /start hop's URL without opening a menu.
        row(0).performLongClick();
        assertEquals(server.url("/start"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(0, R.id.action_url_open_browser);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url("/start"), view.getDataString());
    }

    @Test
    public void errorRowsDoNotOpenAndDisableStatus() throws Exception {
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so the redirect's second hop fails to connect.
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        server.on("/away", "302 Found", "Location: http://127.0.0.1:" + closedPort + "/gone\r\n", "");
        activity = TraceTest.trace(TraceTest.traceIntent(app, server.url("/away"))).get();
        list = TraceTest.rows(activity);

        // Row 1 is the failed hop: tapping it starts nothing, and its status entry is disabled,
        // while the 302 hop keeps its entry enabled.
        row(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(entry(openMenu(1), R.id.action_response_view_status).isEnabled());
        assertTrue(entry(openMenu(0), R.id.action_response_view_status).isEnabled());
    }

    /**
     * The large qualifier makes Robolectric pick the large resources, so a tapped hop opens in
     * frame_report_detail instead of in a new activity.
     */
    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheDetailSitsBesideTheList() throws Exception {
        activity = TraceTest.trace(TraceTest.traceIntent(app, server.url("/start"))).get();
        list = TraceTest.rows(activity);
        View pane = activity.findViewById(R.id.frame_report_detail);
        // Before any tap, the pane shows only the empty-state text.
        assertEquals(app.getString(R.string.state_empty), emptyText(pane));

        row(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // page works on the summary activity too, because the tabs and pager are found through the
        // activity that holds the pane.
        assertEquals("/docs/index.html?q=1", page(activity, 0).get("Page"));

        row(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/start", page(activity, 0).get("Page"));
        // The /start response set sid itself, so for this hop the cookie is listed as received,
        // with '<'.
        assertEquals("42", page(activity, 3).get("< sid"));
    }

    /**
     * Looks for a view inside the pane showing the empty-state text. It returns "" when none is
     * found, so the assertion reports a plain mismatch.
     */
    private static String emptyText(View pane) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        pane.findViewsWithText(found, RuntimeEnvironment.getApplication().getString(R.string.state_empty), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? "" : ((TextView) found.get(0)).getText().toString();
    }
}
