/*
 * Stands in for the remote config server that action.ConfigActionHandler fetches from (the real
 * server can't be had). A stand-alone program, not part of the app:
 *
 *     java stubs/server/ConfigServer.java <config.json> [port]
 *
 * serves the given JSON file (an object of config keys and values) at
 * http://127.0.0.1:<port>/config.json, port 8765 by default. The file is read again on every
 * request, so edits show at the next fetch.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java ConfigServer.java <config.json> [port]");
            System.exit(2);
        }
        final Path file = Paths.get(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;

        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config.json", exchange -> serve(exchange, file));
        server.start();
        System.out.println("serving " + file.toAbsolutePath() + " at http://127.0.0.1:"
                + server.getAddress().getPort() + "/config.json");
    }

    private static void serve(HttpExchange exchange, Path file) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body;
            try {
                body = Files.readAllBytes(file);
            } catch (IOException e) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if ("HEAD".equals(method)) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.println("GET /config.json -> " + body.length + " bytes");
        } finally {
            exchange.close();
        }
    }
}
