/*
 * Stand-in for the maker's ad server. It answers every request, GET and POST alike with the query
 * ignored, with the file of that path under its root (www/ beside this file: the recommendation,
 * the game art, the download and rating links, the trailer id and the stats path), 404 where there
 * is none. It prints and keeps each request's method, path and body, and listens on 127.0.0.1 at
 * the port of the ad server's address that the string encoder's settings give the app.
 */
package adserver;

import com.privaza.ld.pink.m.Launcher;
import com.privaza.ld.pink.m.util.GnuStringEncoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    /** Each request as "METHOD path body", in the order received. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static HttpServer start(final File root) throws IOException {
        int port = new URL(GnuStringEncoder.getInstance().pop(Launcher.ENCODED_BASE_AD_URL)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String request = exchange.getRequestMethod() + " " + path + " " + body;
                System.out.println("AdServer: " + request);
                requests.add(request);
                File file = new File(root, path);
                byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/adserver/www"));
    }
}
