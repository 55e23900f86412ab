package io.melritia.tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.melritia.tv.network.ApiClient;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A small HTTP server on 127.0.0.1 that the app is pointed at in the tests: it answers each path
 * with the status and JSON that a test gives and keeps every request it gets, as
 * "METHOD /path?query token=... body". While hold is not counted down, the answers to the
 * requests that come in wait for it.
 */
public class FakeApi implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile CountDownLatch hold = new CountDownLatch(0);

    public FakeApi() throws IOException {
        // Port 0 takes any free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // A cached pool lets held requests wait without blocking later ones.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Points ApiClient at this server; getClient rebuilds when the URL changes.
        System.setProperty(ApiClient.BASE_URL_SETTING, url("/"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public FakeApi answer(String path, int status, String body) {
        answers.put(path, new Object[]{status, body});
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Read once, so a request waits on the latch in place when it arrived, even if a test
        // swaps hold afterwards.
        CountDownLatch gate = hold;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Matched by path only, ignoring the query. An unknown path gets 404 "Not found".
        Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[]{404, "Not found"});
        // Recorded before waiting, so a test sees a held request at once. A request without an
        // Authorization header records token=null.
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " token=" + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
        try {
            gate.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The exact length is sent, so the response is not chunked.
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the main looper, where the app's response callbacks arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s. It then returns quietly, and callers assert
        // afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs callbacks posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app has no request left in flight and its callbacks have run. */
    public static void awaitCalls() throws InterruptedException {
        // The cast holds because Retrofit builds an OkHttpClient by default.
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        await(() -> client.dispatcher().runningCallsCount() == 0);
    }

    /** A JSON list of titles with the slugs s1 .. sN. */
    public static String items(int count) {
        // For example, items(2) gives [{"slug":"s1","title":"Title 1","excerpt":"About
        // 1"},{"slug":"s2",...}].
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"slug\":\"s").append(i)
                    .append("\",\"title\":\"Title ").append(i).append("\",\"excerpt\":\"About ").append(i).append("\"}");
        }
        return json.append("]").toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
