/*
 * Stand-in for LoadSir, a state-layout library that no registry here serves. The builder keeps
 * the app's callbacks and the default one; register(View) wraps a view in a LoadService.
 */
package com.kingja.loadsir.core;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {

    private static LoadSir defaultInstance = new LoadSir();

    private final List<Callback> callbacks = new ArrayList<>();
    private Class<? extends Callback> defaultCallback;

    public static LoadSir getDefault() {
        return defaultInstance;
    }

    public static LoadSir beginBuilder() {
        return new LoadSir();
    }

    public LoadSir addCallback(Callback callback) {
        callbacks.add(callback);
        return this;
    }

    public LoadSir setDefaultCallback(Class<? extends Callback> callback) {
        defaultCallback = callback;
        return this;
    }

    /** Makes this configuration the one getDefault() returns. */
    public void commit() {
        defaultInstance = this;
    }

    /** Wraps the view, which must have no parent yet, and shows the default callback first. */
    public LoadService register(View view) {
        LoadService service = new LoadService(view, callbacks);
        if (defaultCallback != null) {
            service.showCallback(defaultCallback);
        }
        return service;
    }
}
