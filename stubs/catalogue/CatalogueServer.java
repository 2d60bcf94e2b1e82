/*
 * Stand-in for the app's catalogue server, which can't be had here. It serves mp3files.json,
 * pdf.json and the media they name from this folder over HTTP on 127.0.0.1; "${server}" in the
 * JSON files becomes this server's own address, so every URL in the catalogue points back here.
 * Run alone: java stubs/catalogue/CatalogueServer.java [port]
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogueServer {

    private final HttpServer server;

    /** Starts serving on the given port of 127.0.0.1; 0 takes a free one. */
    public CatalogueServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = path.contains("..") ? null : read(path.substring(1));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            if (path.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${server}", url()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json"
                    : path.endsWith(".pdf") ? "application/pdf" : "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The file from the class path (catalogue/...) or, run alone, from this folder. */
    private static byte[] read(String name) throws IOException {
        try (InputStream in = CatalogueServer.class.getResourceAsStream("/catalogue/" + name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        Path file = Paths.get("stubs", "catalogue", name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer server = new CatalogueServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Catalogue at " + server.url() + "/mp3files.json and /pdf.json");
    }
}
