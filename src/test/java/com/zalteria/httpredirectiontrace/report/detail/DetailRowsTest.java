/*
 * Checks the detail screen's size formatting and the rows it builds from one hop passed as JSON in
 * an intent extra. DetailTest.page turns page n of the screen into a label-to-value map.
 */
package com.zalteria.httpredirectiontrace.report.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.zalteria.httpredirectiontrace.report.DetailTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailRowsTest {

    @Test
    public void sizesAreReadable() {
        assertEquals("0", ReportDetailFragment.formatBytes(0));
        // Below 1024 the value stays in bytes with a grouping separator. At 1024 it becomes 1 KB,
        // and 3 * 512 * 1024 = 1,572,864 gives 1.5 MB, so units step by 1024.
        assertEquals("1,023 B", ReportDetailFragment.formatBytes(1023));
        assertEquals("1 KB", ReportDetailFragment.formatBytes(1024));
        assertEquals("1.5 MB", ReportDetailFragment.formatBytes(3 * 512 * 1024));
        assertEquals("2 KB", ReportDetailFragment.formatContentLength(Collections.singletonList("2048")));
        // A header list with two values, a non-numeric value or null all give "0". Only a single
        // numeric value is formatted.
        assertEquals("0", ReportDetailFragment.formatContentLength(Arrays.asList("10", "20")));
        assertEquals("0", ReportDetailFragment.formatContentLength(Collections.singletonList("many")));
        assertEquals("0", ReportDetailFragment.formatContentLength(null));
    }

    @Test
    public void rowsOfAnHtmlErrorPageWithoutPageInfo() {
        // A 404 HTML hop with a raw Cookie header and a separate cookies map on both sides, a
        // two-valued Accept header, and no page title or description.
        String json = "{\"statusCode\":404,\"statusMessage\":\"Not Found\",\"urlStr\":\"http://host.example/a?b=c\","
                + "\"versionProtocol\":\"HTTP/1.1\",\"method\":\"GET\","
                + "\"request\":{\"multiHeaders\":{\"Cookie\":[\"raw=1\"],\"Accept\":[\"a\",\"b\"]},\"cookies\":{\"s\":\"1\"}},"
                + "\"response\":{\"statusCode\":404,\"statusMessage\":\"Not Found\",\"contentType\":\"text/html\","
                + "\"multiHeaders\":{\"Content-Length\":[\"5\"]},\"cookies\":{\"s\":\"2\"}}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetailActivity.class)
                .putExtra("data_item_gson", json);
        ReportDetailActivity activity = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();

        Map<String, String> overview = DetailTest.page(activity, 0);
        assertEquals("404", overview.get("Status code"));
        assertEquals("5 B", overview.get("Content-Length"));
        assertEquals("Empty", overview.get("Body"));
        // With no page info in the JSON, no Title row is built at all, rather than an empty one.
        assertFalse(overview.containsKey("Title"));

        Map<String, String> request = DetailTest.page(activity, 1);
        // The request line is rebuilt from method, path with query, and protocol, and the host is
        // dropped.
        assertEquals("GET /a?b=c HTTP/1.1", request.get("Request"));
        // The Cookie row comes from the cookies map (s=1), not from the raw Cookie header value
        // raw=1.
        assertEquals("s=1", request.get("Cookie"));
        assertEquals("a" + System.lineSeparator() + "b", request.get("Accept"));

        // Page 3 lists cookies, with "> " marking request cookies and "< " marking response
        // cookies.
        Map<String, String> cookies = DetailTest.page(activity, 3);
        assertEquals("1", cookies.get("> s"));
        assertEquals("2", cookies.get("< s"));
    }
}
