/*
 * Traces an HTTP redirect chain in the background with jsoup, sending one request per hop with
 * automatic redirects turned off, and reports progress through LiveData. onPreExecute reads the
 * preferences on the main thread. doInBackground checks connectivity and starts crawl with the
 * trimmed website_url, and crawl calls itself for each Location it follows, appending one
 * HttpTraceModel per hop to the shared results list. While it runs it posts LOADING copies of that
 * list, and onPostExecute then sets SUCCESS with the list itself and fires the completion event.
 * Request failures become traces with codes 601 or 602 instead of an ERROR result.
 */
package com.zalteria.httpredirectiontrace.result;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.lifecycle.MutableLiveData;

import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.util.IntLiveEvent;
import com.zalteria.httpredirectiontrace.utils.NetworkUtils;
import com.zalteria.httpredirectiontrace.utils.UrlUtils;
import com.zalteria.httpredirectiontrace.model.HttpRequestDetailModel;
import com.zalteria.httpredirectiontrace.model.HttpResponseDetailModel;
import com.zalteria.httpredirectiontrace.model.HttpTraceModel;
import com.zalteria.httpredirectiontrace.model.WebPageInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * AsyncTask to do the crawl.
 *
 */
public class PageCrawlTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = PageCrawlTask.class.getSimpleName();
    /**
     * Held weakly, so get() can return null; onPreExecute and doInBackground check for that before
     * using it.
     */
    private WeakReference<Application> appRef;
    private MutableLiveData<Resource<List<HttpTraceModel>>> liveData;
    /**
     * Created in doInBackground, and crawl appends exactly one trace per hop, in hop order. A copy
     * is published while loading, and the list itself on success.
     */
    private List<HttpTraceModel> results;
    private Bundle args;

    /**
     * Optional; when present it receives R.string.task_complete after a successful run.
     */
    private IntLiveEvent callback;

    // prefs
    private int connectTimeout;
    private boolean validateTls;
    private boolean sanitizeUrl;
    private boolean convertIdn;
    private boolean followRedirects;
    /**
     * A value of N allows at most N requests; see crawl.
     */
    private int maxHops;
    private boolean clearCookies;


    public PageCrawlTask(Application application, MutableLiveData<Resource<List<HttpTraceModel>>> liveData, Bundle args, IntLiveEvent callback) {
        this.appRef = new WeakReference<>(application);
        this.liveData = liveData;
        this.args = args;
        this.callback = callback;
    }

    /**
     * Builds page metadata from a parsed document: the title text, the content of the first
     * description meta tag, and the lang attribute of the html element.
     */
    private WebPageInfo extractPageInfo(Document document) {
        WebPageInfo wpi = new WebPageInfo();
        wpi.setTitle(document.title());
        wpi.setDescription(getElementAttr(document, "meta[name=description]"));
        wpi.setLanguage(document.select("html").first().attr("lang"));
        return wpi;
    }

    /**
     * Returns the content attribute of the first element matching the selector, or null when
     * nothing matches.
     */
    private String getElementAttr(Document document, String cssQuery) {
        Elements metaTags = document.select(cssQuery);
        if (metaTags.size() > 0) {
            return metaTags.get(0).attr("content");
        }
        return null;
    }

    // Cookie names only, so that cookie values stay out of the log
    private static Object cookieNames(Map<String, String> cookies) {
        // Accepts null so the log lines can pass whatever cookie map they hold.
        return cookies != null ? cookies.keySet() : null;
    }

    private void crawl(String url, Map<String, String> cookies, int hop) {
        // The increment comes before the limit check. The first call passes 0 and becomes hop 1.
        // With maxHops 20, hops 1–20 send requests and hop 21 records the 666 trace instead, so
        // there are at most 20 requests. With maxHops 0, no request is sent at all.
        hop = hop + 1;
        Log.d(TAG, "crawl: hop " + hop);
        // Checked once per hop, so cancelling stops the chain before the next request but does not
        // interrupt one already sent.
        if (isCancelled()) {
            return;
        }
        if (hop > maxHops) {
            // Ends the recursion without sending a request; this trace has no redirect target.
            HttpTraceModel hte = new HttpTraceModel(666, appRef.get().getString(R.string.error_too_many_hops), url, null);
            results.add(hte);
            return;
        }
        // Publishes LOADING before every request, with a copy of the list so far, because this
        // thread keeps adding to the list while the main thread reads the copy.
        liveData.postValue(Resource.loading(new ArrayList<>(results)));

        // user-agent
        String userAgent = args.getString("http_header_user_agent", null);
        // referer
        String referer = args.getString("http_header_referer", null);
        // Accept-Language
        String acceptLanguage = args.getString("http_header_accept_language", null);
        // Cookie
        String cookie = args.getString("http_header_cookie", null);


        // The header values from args are read again on every hop and are the same each time, so
        // every request in the chain carries them.
        try {
            Connection conn = Jsoup.connect(url);
            // The preference is in seconds and jsoup takes milliseconds, so the default 60 becomes
            // 60000. Redirects are off so each hop is seen and recorded here. HTTP error statuses
            // and non-HTML content come back as responses instead of being thrown.
            conn.timeout(connectTimeout * 1000)
                    .followRedirects(false).ignoreHttpErrors(true)
                    .ignoreContentType(true)
                    .validateTLSCertificates(validateTls);
            // Optional header
            if (userAgent != null && !userAgent.isEmpty()) {
                conn.userAgent(userAgent);
            }
            if (referer != null && !referer.isEmpty()) {
                conn.referrer(referer);
            }
            if (acceptLanguage != null && !acceptLanguage.isEmpty()) {
                conn.header("Accept-Language", acceptLanguage);
            }
            if (cookie != null && !cookie.isEmpty()) {
                conn.header("Cookie", cookie);
            }

            // Cookies from the previous hop
            if (cookies != null) {
                // Null on the first hop, and also when clearCookies was set on the previous hop.
                conn.cookies(cookies);
            }

            Connection.Response res = conn.execute();
            Log.d(TAG, "crawl: " + res.statusCode() + " : " + url);
            // Redirect location
            String redirectLocation = res.header("location");
            // Location is read before any redirect check, so any response carrying it records it,
            // and it may be relative.
            HttpTraceModel hte = new HttpTraceModel(res.statusCode(), res.statusMessage(), url, redirectLocation);
            HttpRequestDetailModel requestDetailModel = new HttpRequestDetailModel();
            // Request headers and cookies are read back from the connection after execute.
            requestDetailModel.setMultiHeaders(conn.request().multiHeaders());
            requestDetailModel.setCookies(conn.request().cookies());
            hte.setRequest(requestDetailModel);
            // Response headers
            Map<String, List<String>> responseHeaders = res.multiHeaders();
            if (responseHeaders != null) {
                // Http Version
                List<String> prtoLst = responseHeaders.get("X-Android-Selected-Protocol");
                if (prtoLst != null) {
                    // Upper-cased for display; for example http/1.1 becomes HTTP/1.1.
                    hte.setVersionProtocol(prtoLst.get(0).toUpperCase());
                }
                // Latency
                String sendTime = String.valueOf(responseHeaders.get("X-Android-Sent-Millis"));
                // result is "[1566645298061]" Therefore remove [].
                sendTime = sendTime.replaceAll("[^0-9]", "");
                // If either timing header is absent, String.valueOf yields "null", stripping
                // leaves an empty string and parseLong throws. The generic catch then records a
                // 602 trace for this hop instead.
                long sent = Long.parseLong(sendTime);

                String receivedTime = String.valueOf(responseHeaders.get("X-Android-Received-Millis"));
                // result is "[1566645298237]" Therefore remove [].
                receivedTime = receivedTime.replaceAll("[^0-9]", "");

                // Worked example: sent 1566645298061 and received 1566645298237 give a latency of
                // 176 ms.
                hte.setLatency(Long.parseLong(receivedTime) - sent);
                // Remove headers not used
                responseHeaders.remove("X-Android-Response-Source");
                responseHeaders.remove("X-Android-Selected-Protocol");
                responseHeaders.remove("X-Android-Sent-Millis");
                responseHeaders.remove("X-Android-Received-Millis");
            }

            // Response details.
            HttpResponseDetailModel responseDetailModel = new HttpResponseDetailModel();
            responseDetailModel.setStatusCode(res.statusCode()); // reuse http response code.
            responseDetailModel.setStatusMessage(res.statusMessage());
            responseDetailModel.setMultiHeaders(responseHeaders);
            responseDetailModel.setContentType(res.contentType());
            responseDetailModel.setCookies(res.cookies());

            // Only HTML responses are parsed, so pageInfo and charset stay null for other content
            // types.
            if (conn.response().contentType()!=null && conn.response().contentType().contains("text/html")) {
                // Parse document
                Document document = conn.get();
                // Charset name as jsoup resolved it for the parsed document, for example UTF-8.
                responseDetailModel.setCharset(document.charset().displayName());

                // PageInfo
                hte.setPageInfo(extractPageInfo(document));
            }

            // The trace is appended only after all its parts are set and before the next hop
            // starts, which keeps the list in hop order.
            hte.setResponse(responseDetailModel);

            // Compute matched problems
            hte.setIssues(buildIssues(res));

            // Publish trace
            results.add(hte);

            // Not the end ?
            if (followRedirects && isRedirect(res)) {
                // Relative URL location ?
                if (!UrlUtils.isValidWebUrl(redirectLocation)) {
                    // Build absolute url
                    Log.w(TAG, "crawl: Need absolute url" + redirectLocation);
                    // A relative Location is resolved against the current url before the next
                    // request.
                    redirectLocation = UrlUtils.resolve(url, redirectLocation);
                }
                // Logs cookie names only, never values.
                Log.d(TAG, "crawl request().cookies(): " + cookieNames(conn.request().cookies()));
                Log.d(TAG, "crawl response().cookies(): " + cookieNames(conn.response().cookies()));
                // Hop request cookies ?
                Map<String, String> hopCookies = res.cookies().isEmpty() ? cookies : res.cookies();
                // When this response sets no cookies, the previous hop's cookies carry over; when
                // it sets any, they replace the old map instead of merging with it. clearCookies
                // overrides both, so the next hop sends no carried cookies, though the Cookie
                // header from args is still sent.
                if (clearCookies) {
                    hopCookies = null;
                }
                Log.d(TAG, "hop(" + hop + ") loginCookies: " + cookieNames(res.cookies()));

                // Follow the redirect
                crawl(redirectLocation, hopCookies, hop);
            }

        }
        // Show task failure & stop
        catch (IOException ioException) {
            // An I/O failure such as a timeout or an unknown host ends the chain with a 601 trace
            // carrying the exception message, and no further hop is tried.
            ioException.printStackTrace();
            results.add(new HttpTraceModel(601, ioException.getLocalizedMessage(), url, null));

        }
        // Show unknown failure & stop
        catch (Exception e) {
            // Any other exception ends the chain with a 602 trace whose message is the full stack
            // trace text.
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            results.add(new HttpTraceModel(602, sw.toString(), url, null));
        }

    }

    private boolean isRedirect(Connection.Response res) {
        // True only for a 3xx with a Location header: a 301 with Location is followed, while a 304
        // without one ends the chain.
        return (res.statusCode() > 299 && res.statusCode() < 400)
                && res.hasHeader(
                "location");
    }

    /**
     * Returns comma-terminated tags, or an empty string when none match. For a 200 from an http
     * URL with no Location the result is "none-https,", which containsIssue later splits.
     */
    private String buildIssues(Connection.Response res) {
        String issues = "";
        if (res.hasHeader("location") && !UrlUtils.isValidWebUrl(res.header("location"))) {
            issues += "location-relative-url,";
        }
        // With redirects off, res.url() is the URL requested for this hop.
        if (res.statusCode() == 200 && !URLUtil.isHttpsUrl(res.url().toString())) {
            issues += "none-https,";
        }
        return issues;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Returns true without crawling when the Application is gone.
        if (appRef.get() == null) {
            return true;
        }
        if (!NetworkUtils.isNetworkConnected(appRef.get())) {
            // error code 1: no network connection
            liveData.postValue(Resource.error(new AppException(1), null));
            return false;
        }
        // Initial
        liveData.postValue(Resource.loading(null));
        // Populate with results as they arrive
        results = new ArrayList<>();
        // Retrieve URL to query
        String query = Objects.requireNonNull(args.getString("website_url")).trim();
        Log.d(TAG, "doInBackground: " + query);
        // Hop 0 here becomes hop 1 inside crawl, and the first request has no carried cookies. A
        // missing website_url makes requireNonNull above throw before any request.
        crawl(query, null, 0);
        // True means the crawl ran, even if it ended with failure traces, so SUCCESS is published
        // either way.
        return true;
    }

    /**
     * Deliver result on the main thread
     *
     * @param success whether the crawl ran
     */
    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Runs on the main thread, so setValue is used rather than postValue. A cancelled
        // AsyncTask calls onCancelled instead of this method.
        if (success) {
            // Publishes the list itself, not a copy, since the background thread has stopped
            // adding to it.
            liveData.setValue(Resource.success(results));
            if (callback != null) {
                callback.setValue(R.string.task_complete);
            }
        }
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        // Only logs; nothing is posted, so observers keep the last LOADING value.
        super.onCancelled(aBoolean);
        Log.d(TAG, "onCancelled: " + aBoolean);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so these fields are set before crawl
        // reads them. The defaults are a 60 s timeout, TLS checks on, redirects followed, 20 hops
        // and cookies kept.
        if (appRef.get() != null) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appRef.get());

            connectTimeout = prefs.getInt("pref_http_connection_timeout", 60);
            validateTls = prefs.getBoolean("pref_http_validate_TLS", true);
            sanitizeUrl = prefs.getBoolean("pref_http_sanitize_url", true);
            convertIdn = prefs.getBoolean("pref_http_convert_idn", true);
            followRedirects = prefs.getBoolean("pref_http_redirect_follow", true);
            maxHops = prefs.getInt("pref_http_redirects_max", 20);
            clearCookies = prefs.getBoolean("pref_http_clear_cookies", false);
        }
    }

}
