/*
 * Holds the request side of one hop: the request headers, with each name mapped to all its values,
 * and the cookies sent. Both are stored as the setters give them, the method field starts as
 * "GET", and toString prints every field for logging.
 */
package com.zalteria.httpredirectiontrace.model;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * Class to host http request information.
 */
public class HttpRequestDetailModel {

    private String method="GET";
    private String srcUrl;
    private String contentType;
    /**
     * A header name can carry several values, hence a list per name.
     */
    private Map<String, List<String>> multiHeaders;
    private Map<String, String> cookies;

    public HttpRequestDetailModel() {
    }

    public Map<String, List<String>> getMultiHeaders() {
        return multiHeaders;
    }

    public void setMultiHeaders(Map<String, List<String>> multiHeaders) {
        this.multiHeaders = multiHeaders;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }

    @NonNull
    @Override
    public String toString() {
        return "HttpRequestDetailModel{" +
                "method='" + method + '\'' +
                ", srcURl='" + srcUrl + '\'' +
                ", contentType='" + contentType + '\'' +
                ", multiHeaders=" + multiHeaders +
                ", cookies=" + cookies +
                '}';
    }


}
