package com.gotech.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the store server, on this machine. It serves the catalogue.json of a folder at
 * /catalogue, with each app's "link" and "iconUrl" (file names in that folder) made into this
 * server's /files/ addresses, serves those files, and records the device registrations POSTed
 * to /register (deviceId, token). Run: StoreServer FOLDER PORT.
 */
public final class StoreServer {
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StoreServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/catalogue", ex -> {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
            JsonArray categories = JsonParser.parseString(
                    new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement category : categories) {
                for (JsonElement app : category.getAsJsonObject().getAsJsonArray("apps")) {
                    JsonObject o = app.getAsJsonObject();
                    for (String key : new String[]{"link", "iconUrl"}) {
                        if (o.has(key)) {
                            o.addProperty(key, base + o.get(key).getAsString());
                        }
                    }
                }
            }
            send(ex, 200, categories.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", ex -> {
            File file = new File(folder, ex.getRequestURI().getPath().substring("/files/".length()));
            if (file.isFile() && file.getParentFile().equals(folder)) {
                send(ex, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, new byte[0]);
            }
        });
        server.createContext("/register", ex -> {
            Map<String, String> form = new java.util.HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            registrations.add(form);
            System.out.println("store: registered " + form);
            send(ex, 200, new byte[0]);
        });
        server.start();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StoreServer(new File(args[0]).getAbsoluteFile(), Integer.parseInt(args[1]));
    }
}
