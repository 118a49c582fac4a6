/*
 * Drives WebConfigServer over real HTTP with the JDK HttpClient, against a game whose config file
 * sets only a free port. The tests share the live ConfigManager.INSTANCE and the file, so each
 * checks what a request changed against what it read just before. The port test stops the game,
 * binds the port itself to show it is free, then starts the page again so it is up for any test
 * that runs after it.
 */
package fr.evromex.decaymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evromex.decaymod.config.ConfigManager;
import fr.evromex.decaymod.config.DecayConfig;
import fr.evromex.decaymod.network.WebConfigServer;

import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebConfigServerTest {
    static TestGame game;
    static int port;

    /** The config file names only a free port; every other field keeps its default. */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed so the page can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.createDirectories(TestGame.CONFIG_FILE.getParent());
        // Written before the game starts, so loadConfig reads this port rather than writing the
        // defaults.
        Files.writeString(TestGame.CONFIG_FILE, "{\"webServerPort\": " + port + "}");
        // The constructor, not TestGame.start, which would delete this file.
        game = new TestGame();
    }

    static HttpResponse<String> send(String method, String form) throws Exception {
        // Each request sends a form body, an empty one for GET.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/"))
                .method(method, HttpRequest.BodyPublishers.ofString(form))
                .header("Content-Type", "application/x-www-form-urlencoded").build(), HttpResponse.BodyHandlers.ofString());
    }

    static String form(String json) {
        // Encoded as a browser posts a form; handle decodes everything after the '='.
        return "config=" + URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    @Test
    void pageShowsTheConfigAndPostingItSavesIt() throws Exception {
        HttpResponse<String> page = send("GET", "");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("<textarea name=\"config\""));
        assertTrue(page.body().contains("\"webServerPort\": " + port));
        // pulse's default radius of 512 shows the unset fields kept their defaults.
        assertTrue(page.body().contains("\"scanRadiusBlocks\": 512"));

        DecayConfig edited = new DecayConfig();
        // Keeps the port, so posting this config leaves webServerPort as it was.
        edited.webServerPort = port;
        edited.aura.timerDelaySeconds = 30;
        HttpResponse<String> saved = send("POST", form(ConfigManager.GSON.toJson(edited)));
        assertEquals(200, saved.statusCode());
        assertTrue(saved.body().contains("\"timerDelaySeconds\": 30"));
        assertEquals(30, ConfigManager.INSTANCE.aura.timerDelaySeconds);
        assertTrue(Files.readString(TestGame.CONFIG_FILE).contains("\"timerDelaySeconds\": 30"));
    }

    @Test
    void malformedJsonAnswers400AndChangesNothing() throws Exception {
        DecayConfig before = ConfigManager.INSTANCE;
        String file = Files.readString(TestGame.CONFIG_FILE);
        // JSON cut off after a comma; the page still shows the default isPaused true.
        HttpResponse<String> refused = send("POST", form("{\"isPaused\": false,"));
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("\"isPaused\": true"));
        assertSame(before, ConfigManager.INSTANCE);
        assertEquals(file, Files.readString(TestGame.CONFIG_FILE));
    }

    @Test
    void serverStoppingFreesThePort() throws Exception {
        // Stopping the game is expected to stop the page too, so binding the port again succeeds.
        game.stop();
        new ServerSocket(port).close();
        // Started again so the page is up for any test that runs after this one.
        WebConfigServer.start(game.server);
    }
}
