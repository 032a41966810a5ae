/*
 * Local HTTP server for the tests, shared by every test in the JVM. reset must run before each
 * launch: it restores the per-test answers, and on its first call only it starts the server and
 * sends every https URL to it over plain http. Requests are answered by path: /store/ paths get
 * storeStatus with no body, paths ending in .jpg get one 8x8 JPEG, and any other path gets the
 * promo line, or 404 when the line is null.
 */
package us.quarovo.freephotos.sexychicks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stands in for the promo host and the store pages in tests: an HTTP server on 127.0.0.1 that the
 * app's https URLs are sent to, serving the promo line, one small JPEG and a store status.
 */
class LocalHosts
{
    /** The promo line, or null for a 404. */
    static String promoLine;
    /**
     * Status code for /store/ paths; reset sets it to 200.
     */
    static int storeStatus;

    private static HttpServer server;

    static void reset() throws IOException {
        promoLine = null;
        storeStatus = 200;
        // The server and the URL handler factory live for the whole JVM, because
        // URL.setURLStreamHandlerFactory throws an Error if called a second time; later resets
        // only restore the two fields.
        if (server != null)
            return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        final byte[] jpeg = out.toByteArray();
        // Port 0 lets the system choose a free port, which is read back after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/store/"))
                answer(exchange, storeStatus, new byte[0]);
            else if (path.endsWith(".jpg"))
                answer(exchange, 200, jpeg);
            else if (promoLine != null)
                answer(exchange, 200, promoLine.getBytes(StandardCharsets.UTF_8));
            else
                answer(exchange, 404, new byte[0]);
        });
        server.start();
        final int port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of any
        // length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
