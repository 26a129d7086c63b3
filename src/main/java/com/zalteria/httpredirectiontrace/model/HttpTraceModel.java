/*
 * One row of a redirect trace: the URL requested, the status line returned, the Location it
 * pointed to, the measured latency and the comma-separated issue tags. It also holds optional
 * request, response and page detail objects. Identity is a random UUID made in the no-arg
 * constructor, which the four-argument constructor also runs. equals and hashCode compare only
 * that uid, and containsIssue splits the issue string on each call rather than keeping a parsed
 * set.
 */
package com.zalteria.httpredirectiontrace.model;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * HttpTraceModel contains whole http transaction details including request and response details.
 *
 */
public class HttpTraceModel implements Item {
    private String uid;
    private String group;

    // Request
    private String method = "GET";
    /**
     * Default used when the response gives no protocol; setVersionProtocol replaces it.
     */
    private String versionProtocol = "HTTP/1.1";
    private String urlStr;
    private String redirectUrl;

    // Response
    private int statusCode;
    private String statusMessage;

    // Facts
    private long latency;

    // Messages / Problems
    private String issues;

    // Detail
    private HttpRequestDetailModel request;
    private HttpResponseDetailModel response;
    private WebPageInfo pageInfo;

    public HttpTraceModel() {
        uid = UUID.randomUUID().toString();
    }


    public HttpTraceModel(int statusCode, String statusMessage, String urlStr, String redirectUrl) {
        // Chains to the no-arg constructor first so this trace also gets its uid.
        this();

        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.urlStr = urlStr;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public int getType() {
        // Constant type code that sets traces apart from HeaderModel, which returns 101.
        return 102;
    }

    public void setLatency(long latency) {
        this.latency = latency;
    }

    public void setRequest(HttpRequestDetailModel request) {
        this.request = request;
    }

    public void setResponse(HttpResponseDetailModel response) {
        this.response = response;
    }

    public void setPageInfo(WebPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setVersionProtocol(String protocol) {
        this.versionProtocol = protocol;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public void setIssues(String issues) {
        this.issues = issues;
    }

    public String getMethod() {
        return method;
    }

    public boolean containsIssue(String issue) {
        // Null issues give an empty list, so the answer is false. For
        // "location-relative-url,none-https," split drops the trailing empty piece and yields two
        // tags. containsIssue("none-https") is then true, while "https" is false because whole
        // tags are compared, not substrings.
        List<String> issueLst = Arrays.asList(issues != null ? issues.split(",") : new String[]{});
        return issueLst.contains(issue);
    }

    public String getVersionProtocol() {
        return versionProtocol;
    }

    public String getUrlStr() {
        return urlStr;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HttpTraceModel) {
            // Compares uid only, so two traces of the same URL and status are still unequal.
            return Objects.equals(uid, ((HttpTraceModel) obj).uid);
        } else {
            return false;
        }
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public int hashCode() {
        // Hashes the same uid that equals compares, keeping the two consistent.
        return Objects.hash(uid);
    }

    public long getLatency() {
        return latency;
    }


    public HttpRequestDetailModel getRequest() {
        return request;
    }


    public HttpResponseDetailModel getResponse() {
        return response;
    }

    public WebPageInfo getPageInfo() {
        return pageInfo;
    }

    @NonNull
    @Override
    public String toString() {
        return "HttpTraceModel{" +
                "uid='" + uid + '\'' +
                ", group='" + group + '\'' +
                ", method='" + method + '\'' +
                ", versionProtocol='" + versionProtocol + '\'' +
                ", urlStr='" + urlStr + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", statusCode=" + statusCode +
                ", statusMessage='" + statusMessage + '\'' +
                ", latency=" + latency +
                ", issues='" + issues + '\'' +
                ", request=" + request +
                ", response=" + response +
                ", pageInfo=" + pageInfo +
                '}';
    }

}
