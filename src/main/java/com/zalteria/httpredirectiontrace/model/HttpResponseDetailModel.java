/*
 * Holds the response side of one hop as the crawl fills it in. That covers the status code and
 * message, the content type, the headers with all values per name, the cookies set by the server
 * and, for HTML pages, the parsed charset name. Each field is a plain mutable value with no
 * checks, and toString joins them all for logging.
 */
package com.zalteria.httpredirectiontrace.model;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * Class to host http response information.
 */
public class HttpResponseDetailModel {

    /**
     * Zero until setStatusCode is called, since the constructor sets nothing.
     */
    private int statusCode;
    private String statusMessage;
    private String contentType;
    private Map<String, List<String>> multiHeaders;
    private Map<String, String> cookies;
    /**
     * Stays null unless the page was parsed as HTML, because the crawl only sets it in that case.
     */
    private String charset;
    private String body;

    public HttpResponseDetailModel() {
    }


    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * The map is stored as given, so later changes to it by the caller show up here.
     */
    public void setMultiHeaders(Map<String, List<String>> multiHeaders) {
        this.multiHeaders = multiHeaders;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public Map<String, List<String>> getMultiHeaders() {
        return multiHeaders;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    public String getCharset() {
        return charset;
    }

    @NonNull
    @Override
    public String toString() {
        return "HttpResponseDetailModel{" +
                "statusCode=" + statusCode +
                ", statusMessage='" + statusMessage + '\'' +
                ", contentType='" + contentType + '\'' +
                ", multiHeaders=" + multiHeaders +
                ", cookies=" + cookies +
                ", charset='" + charset + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
}
