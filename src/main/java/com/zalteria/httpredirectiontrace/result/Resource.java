/*
 * Immutable wrapper that pairs a task status with its data and an optional error, built through
 * the three static factories. LOADING and SUCCESS always carry a null error.
 */
package com.zalteria.httpredirectiontrace.result;

/**
 * A generic class that holds a value along with the status of a task
 * and an optional error.
 */
public class Resource<T> {
    private final Status status;
    private final T data;
    private final AppException error;

    public Resource(Status status, T data, AppException error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    /**
     * The factory takes the error first and the data second, the reverse of the constructor's
     * order.
     */
    public static <T> Resource<T> error(AppException error, T data) {
        return new Resource<>(Status.ERROR, data, error);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * Data may be null, as in the first LOADING post before any hop completes.
     */
    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }


    public Status getStatus() {
        return status;
    }


    public T getData() {
        return data;
    }


    public AppException getError() {
        return error;
    }


    public enum Status {
        SUCCESS, ERROR, LOADING
    }
}
