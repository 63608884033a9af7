package com.mivorio.dev22397.app142262;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves stubs/content on http://localhost:8000/, as the README's content server does, for the
 * tests of this JVM. Another process holding the port is waited for.
 */
public final class ContentServer {
    private static HttpServer server;

    private ContentServer() {
    }

    public static synchronized void start() throws Exception {
        // Each Robolectric sandbox loads this class anew; the system property is the JVM's.
        if (server != null || Boolean.getBoolean("contentServer.started")) {
            return;
        }
        final File root = new File("stubs/content").getAbsoluteFile();
        // While another process holds the port, the bind is retried every 500 ms for up to five
        // minutes, and the BindException is then thrown.
        long deadline = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        server.createContext("/", exchange -> {
            // The canonical path, checked against the root prefix, keeps a request path containing
            // .. from reaching files outside stubs/content; directories and missing files get a
            // 404.
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The content type probe can return null, which falls back to a generic binary type.
            String type = Files.probeContentType(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // A length of -1 means no body, which is what a HEAD request needs.
            exchange.sendResponseHeaders(200, head ? -1 : file.length());
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                } catch (IOException e) {
                    // the client went away
                }
            }
            exchange.close();
        });
        server.start();
        // Set only once the server is running, so a failed start lets a later call retry.
        System.setProperty("contentServer.started", "true");
    }
}
