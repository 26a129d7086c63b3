/*
 * Plain error holder, not a Throwable, so it travels as data inside Resource.error rather than
 * being thrown. The code passed to the constructor is fixed, and the crawl uses 1 when there is no
 * network.
 */
package com.zalteria.httpredirectiontrace.result;

import androidx.annotation.NonNull;

/**
 * Error information with an error code, a message and an exception.
 *
 */
public class AppException {
    private String message;
    private Exception exception;
    private int errorCode;

    public AppException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "AppException{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                ", exception=" + exception +
                '}';
    }
}
