/*
 * In-process HTTP server on the loopback address that tests point ApiHttp and BasePage at. The
 * server's handler threads write its public fields while test threads read them, which is why they
 * are volatile. Recorder collects OnResult calls. until repeatedly idles Robolectric's main looper
 * while polling, so callbacks posted to the main thread can actually run.
 */
package cloud.melvono;

import android.os.Looper;

import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AResult;

import com.sun.net.httpserver.HttpExchange;
import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AResult;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An HTTP server on 127.0.0.1 for the tests: every request is answered with the set status and
 * body; the last request's body and content type are kept.
 */
public class LocalServer implements AutoCloseable {
    private final HttpServer server;
    public volatile int status = 200;
    public volatile byte[] reply = new byte[0];
    public volatile String requestType;
    public volatile byte[] requestBody;
    /**
     * Tests compare this count before and after a call to show that no request was sent.
     */
    public volatile int requests;

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, and url reads the chosen port back; backlog 0
        // means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so /api, /up, /file and the others all reach
        // answer.
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        requestType = exchange.getRequestHeaders().getFirst("Content-Type");
        requestBody = readAll(exchange.getRequestBody());
        requests++;
        // A length of -1 means no body, while 0 would mean a chunked body, so an empty reply must
        // use -1.
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    /** An OnResult that keeps the result and the highest progress. */
    public static class Recorder implements OnResult {
        public volatile AResult result;
        public volatile int progress = -1;

        @Override
        public void onResult(AResult result) {
            this.result = result;
        }

        @Override
        public void onProgress(int percent) {
            // Keeping the maximum means repeated or out-of-order reports cannot lower the value;
            // -1 means no progress was ever reported.
            progress = Math.max(progress, percent);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the ten seconds. Each round idles the main looper so that
        // callbacks posted from worker threads get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so success in the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
