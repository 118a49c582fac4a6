/*
 * Runs an HTTP server from the JDK's com.sun.net.httpserver package so the config can be read and
 * replaced from a browser. start binds the port read from ConfigManager.INSTANCE at call time and
 * routes every request path to handle, and stop releases the port so a later start can bind it
 * again. handle replaces the shared ConfigManager.INSTANCE and saves it through
 * ConfigManager.saveConfig, so a good post changes the live config and the file together. Every
 * request, of any method, is answered with the same page rebuilt from the current config.
 */
package fr.evromex.decaymod.network;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fr.evromex.decaymod.DecayMod;
import fr.evromex.decaymod.config.ConfigManager;
import fr.evromex.decaymod.config.DecayConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.MinecraftServer;

/**
 * Serves the config page on webServerPort: GET shows the config as JSON in a form, and posting
 * the form replaces the config and saves it.
 */
public class WebConfigServer {
    /**
     * Null before start, after stop, or after a failed bind, which lets stop do nothing in those
     * cases.
     */
    private static HttpServer httpServer;

    public static void start(MinecraftServer server) {
        // Read only here, so a new webServerPort posted through the page takes effect at the next
        // start.
        int port = ConfigManager.INSTANCE.webServerPort;
        try {
            // The address has no host, so the server binds the wildcard address; a backlog of 0
            // leaves the queue length to the JDK default.
            httpServer = HttpServer.create(new InetSocketAddress(port), 0);
            httpServer.createContext("/", WebConfigServer::handle);
            httpServer.start();
            DecayMod.LOGGER.info("Web config page on port {}", port);
        } catch (IOException e) {
            // Cleared so that stop finds nothing to stop after a failed bind.
            httpServer = null;
            DecayMod.LOGGER.error("Could not start the web config page on port {}", port, e);
        }
    }

    public static void stop() {
        if (httpServer != null) {
            // A delay of 0 does not wait for exchanges in progress, and the port is free again
            // once this returns.
            httpServer.stop(0);
            httpServer = null;
        }
    }

    /** Malformed JSON answers 400 with the error and leaves the config as it was. */
    private static void handle(HttpExchange exchange) throws IOException {
        // These defaults answer a GET: status 200 and no error paragraph.
        int status = 200;
        String error = "";
        if (exchange.getRequestMethod().equals("POST")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // With no '=' in the body, indexOf gives -1, so the whole body is decoded as the JSON.
            try {
                // The form's only field is config=<the JSON>.
                DecayConfig posted = ConfigManager.GSON.fromJson(URLDecoder.decode(form.substring(form.indexOf('=') + 1), StandardCharsets.UTF_8), DecayConfig.class);
                // Gson returns null for an empty body such as "config=", which is sent down the
                // same 400 path as malformed JSON.
                if (posted == null) throw new JsonParseException("The config is empty");
                // Assigned only after a successful parse, so a refused post leaves INSTANCE the
                // very same object.
                ConfigManager.INSTANCE = posted;
                // saveConfig logs a write failure and returns, so the answer stays 200 even if the
                // file was not written.
                ConfigManager.saveConfig();
            } catch (JsonParseException e) {
                status = 400;
                error = "<p style=\"color:red\">" + escape(e.getMessage()) + "</p>";
            }
        }
        // Built after any POST handling, so the textarea shows the config just saved, or the
        // unchanged one after a 400.
        byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Neon Decay</title></head><body>"
                + "<h1>Neon Decay Configuration</h1>" + error
                + "<form method=\"post\"><textarea name=\"config\" rows=\"40\" cols=\"80\">" + escape(ConfigManager.GSON.toJson(ConfigManager.INSTANCE))
                + "</textarea><br><button type=\"submit\">Save</button></form></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // The length comes from the UTF-8 bytes, not the string, so multi-byte characters are
        // counted correctly.
        exchange.sendResponseHeaders(status, page.length);
        // Closing the response stream ends the exchange.
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(page);
        }
    }

    /**
     * The & is replaced before the < so the & of each added &lt; is not turned into &amp; a second
     * time.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
