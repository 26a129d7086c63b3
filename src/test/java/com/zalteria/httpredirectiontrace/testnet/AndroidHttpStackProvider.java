/*
 * Sends http and https connections made through java.net.URL to Android's own HTTP handlers. The
 * provider gives URL one Delegating handler per protocol. On each open, the handler loads the
 * matching Android handler class from the current thread's context class loader and rebuilds the
 * URL with it, then opens that URL. Loaded handlers are cached per class loader under the instance
 * lock.
 */
package com.zalteria.httpredirectiontrace.testnet;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Found by java.net.URL through ServiceLoader (META-INF/services/java.net.spi.URLStreamHandlerProvider,
 * loaded by the system class loader, so once per JVM and outside every Robolectric sandbox).
 * Each http/https connection is opened by Android's own stack, com.android.okhttp, taken from the
 * android-all of the sandbox that is running (the thread's context class loader); in a plain JUnit
 * test that is the application class loader, which has android-all too (provided scope).
 */
public final class AndroidHttpStackProvider extends URLStreamHandlerProvider {
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if ("http".equals(protocol)) return new Delegating("com.android.okhttp.HttpHandler", 80);
        if ("https".equals(protocol)) return new Delegating("com.android.okhttp.HttpsHandler", 443);
        // Returning null for other protocols leaves them to the JDK's built-in handlers.
        return null;
    }

    static final class Delegating extends URLStreamHandler {
        private final String androidHandler;
        private final int defaultPort;
        /**
         * The cache is keyed by class loader with weak keys, so each sandbox loader gets its own
         * handler instance.
         */
        private final Map<ClassLoader, URLStreamHandler> perLoader = new WeakHashMap<>();

        Delegating(String androidHandler, int defaultPort) {
            this.androidHandler = androidHandler;
            this.defaultPort = defaultPort;
        }

        @Override protected int getDefaultPort() { return defaultPort; }

        @Override protected URLConnection openConnection(URL u) throws IOException { return open(u, null); }

        @Override protected URLConnection openConnection(URL u, Proxy p) throws IOException { return open(u, p); }

        private URLConnection open(URL u, Proxy p) throws IOException {
            // The URL is re-parsed from its external form with the Android handler passed in
            // explicitly. The returned connection is therefore the Android stack's, and any Proxy
            // given is passed on unchanged.
            URL routed = new URL(null, u.toExternalForm(), handlerFor(Thread.currentThread().getContextClassLoader()));
            return p == null ? routed.openConnection() : routed.openConnection(p);
        }

        /**
         * synchronized because connections may open on several threads, and WeakHashMap is not
         * thread-safe.
         */
        private synchronized URLStreamHandler handlerFor(ClassLoader cl) throws IOException {
            URLStreamHandler h = perLoader.get(cl);
            if (h == null) {
                try {
                    h = (URLStreamHandler) Class.forName(androidHandler, true, cl).getConstructor().newInstance();
                } catch (ReflectiveOperationException | LinkageError e) {
                    throw new IOException("no " + androidHandler + " (android-all) on " + cl, e);
                }
                perLoader.put(cl, h);
            }
            return h;
        }
    }
}
