package com.zalteria.httpredirectiontrace.model;

/**
 * Model interface with a type and a unique id.
 *
 */
public interface Item {

    /**
     * Tells list item kinds apart: HeaderModel returns 101 and HttpTraceModel returns 102.
     */
    int getType();

    /**
     * Implementations use this as their only basis for equality.
     */
    String getUid();
}
