/*
 * Stand-in for the LoadService of a state-layout library (LoadSir) that no registry here serves.
 * It holds the wrapped ("success") view and at most one callback view in one FrameLayout.
 */
package com.kingja.loadsir.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadService {

    private final FrameLayout loadLayout;
    private final View successView;
    private final List<Callback> callbacks;
    private final Map<Class<? extends Callback>, Transport> transports = new HashMap<>();
    private View callbackView;

    LoadService(View successView, List<Callback> callbacks) {
        this.successView = successView;
        this.callbacks = callbacks;
        loadLayout = new FrameLayout(successView.getContext());
        loadLayout.addView(successView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getLoadLayout() {
        return loadLayout;
    }

    /** The transport runs on the callback's view each time that callback is shown. */
    public LoadService setCallBack(Class<? extends Callback> callback, Transport transport) {
        // Here the transport is stored and run on every show, on a newly inflated view; LoadSir
        // runs it once, at once, on the callback's cached view.
        transports.put(callback, transport);
        return this;
    }

    public void showCallback(Class<? extends Callback> callbackClass) {
        for (Callback callback : callbacks) {
            if (callback.getClass() == callbackClass) {
                removeCallbackView();
                callbackView = LayoutInflater.from(loadLayout.getContext())
                        .inflate(callback.onCreateView(), loadLayout, false);
                // The return value of onReloadEvent is ignored here; in LoadSir, a false return
                // passes the tap on to the reload listener given to register.
                callbackView.setOnClickListener(v -> callback.onReloadEvent(v.getContext(), v));
                Transport transport = transports.get(callbackClass);
                if (transport != null) {
                    transport.order(loadLayout.getContext(), callbackView);
                }
                successView.setVisibility(callback.getSuccessVisible() ? View.VISIBLE : View.INVISIBLE);
                loadLayout.addView(callbackView);
                return;
            }
        }
        throw new IllegalArgumentException("No callback registered for " + callbackClass.getName());
    }

    public void showSuccess() {
        removeCallbackView();
        successView.setVisibility(View.VISIBLE);
    }

    private void removeCallbackView() {
        if (callbackView != null) {
            loadLayout.removeView(callbackView);
            callbackView = null;
        }
    }
}
