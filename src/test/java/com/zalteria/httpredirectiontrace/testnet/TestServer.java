/*
 * A single-threaded HTTP server on loopback. on stores a complete raw response per path. The
 * server thread accepts one connection at a time, reads the request line and headers, records
 * them, writes the stored response or a 404, and closes the connection. Tests read requests from
 * their own thread, so it is a synchronized list, and last locks it while scanning.
 */
package com.zalteria.httpredirectiontrace.testnet;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP/1.1 server on 127.0.0.1 for the tests. It answers each path with a fixed raw
 * response, keeping header names exactly as given, and records every request it reads.
 */
public final class TestServer implements Closeable {

    /** One request as the server read it: its path and its header lines. */
    public static final class Request {
        public final String path;
        public final List<String> headers;

        Request(String path, List<String> headers) {
            this.path = path;
            this.headers = headers;
        }

        /** The values of every header with this name, in order, e.g. all Cookie lines. */
        public List<String> header(String name) {
            List<String> values = new ArrayList<>();
            for (String line : headers) {
                int colon = line.indexOf(':');
                // Names are matched without regard to case and values are trimmed, so "cookie: x"
                // and "Cookie:x" both count.
                if (line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                    values.add(line.substring(colon + 1).trim());
                }
            }
            return values;
        }
    }

    private final ServerSocket socket;
    private final Map<String, String> responses = new ConcurrentHashMap<>();
    /**
     * The server thread appends to this list while tests read it.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    public TestServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "test-http-server");
        // A daemon thread does not keep the JVM alive if a test never calls close.
        thread.setDaemon(true);
        thread.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    /** headers: "Name: value" lines, each ending in \r\n. */
    public void on(String path, String status, String headers, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Content-Length counts UTF-8 bytes, not characters, so a non-ASCII body is sized
        // correctly; an empty body gives 0. Connection: close matches the server closing each
        // connection after one response.
        responses.put(path, "HTTP/1.1 " + status + "\r\n" + headers
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n" + body);
    }

    public Request last(String path) {
        // Iterating a synchronized list by hand needs its lock, or the server thread could append
        // mid-scan.
        synchronized (requests) {
            // Scanning from the end returns the latest request for the path, and null if it was
            // never requested.
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) return requests.get(i);
            }
        }
        return null;
    }

    private void serve() {
        while (!socket.isClosed()) {
            // try-with-resources closes the client after one response, so each connection carries
            // exactly one request.
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                // A client that closes before sending anything is skipped without being recorded.
                if (requestLine == null) continue;
                List<String> headers = new ArrayList<>();
                // Header reading stops at the blank line; any request body is never read.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    headers.add(line);
                }
                // The second token of the request line is the target, query string included, and
                // responses are looked up by exact match, so "/a?b=c" does not match "/a".
                String path = requestLine.split(" ")[1];
                requests.add(new Request(path, headers));
                // An unregistered path still gets recorded, then answered with an empty 404.
                String response = responses.getOrDefault(path,
                        "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                OutputStream out = client.getOutputStream();
                out.write(response.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // closed while accepting, or the client went away
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the socket makes the pending accept throw, which is caught, and the loop then
        // ends because isClosed is true.
        socket.close();
    }
}
