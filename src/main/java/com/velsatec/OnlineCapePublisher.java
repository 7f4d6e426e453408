/*
 * Uploads the locally selected cape texture to a remote API after proving ownership of the
 * player's Minecraft account. authenticateAndPublish runs on the common async pool. It checks the
 * launcher session and calls ensureApiSession to get or reuse a bearer token. It then loads the
 * config and cape library from the velsatec config folder, resolves the texture path and POSTs the
 * file bytes. ensureApiSession runs a three-step handshake (fetch a challenge, join its server id
 * at the session server, ask the API to complete) and stores the token and its expiry in volatile
 * fields that later calls reuse.
 */
package com.velsatec;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsatec.common.CapeDefinition;
import com.velsatec.common.CapeLibraryRepository;
import com.velsatec.common.ConfigManager;
import com.velsatec.common.VelsaTecConfig;
import com.velsatec.common.SafePathResolver;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_320;

public final class OnlineCapePublisher {
    private static final URI API = URI.create("https://velsatec-api.example/");
    private static final Gson GSON = new Gson();
    /**
     * One client serves every request; the 10 second limit covers connecting only, and each
     * request sets its own overall timeout.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Written only by ensureApiSession and read by the upload; volatile so a token stored on one
     * pool thread is seen by a later call running on another.
     */
    private volatile String apiToken;
    /**
     * Compared against System.currentTimeMillis, so it is read as epoch milliseconds.
     */
    private volatile long apiTokenExpiresAt;

    /**
     * Completes with the uploaded cape's display name. Any failure, including checked exceptions,
     * completes the future exceptionally with a CompletionException whose cause is the original
     * error.
     */
    public CompletableFuture<String> authenticateAndPublish() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                class_320 session = class_310.method_1551().method_1548();
                // Both the profile id and the token value are needed later for the join request,
                // so a missing id or blank token stops the call before any network traffic.
                if (session.method_44717() == null || session.method_1674().isBlank()) {
                    throw new IllegalStateException("Minecraft launcher session unavailable");
                }

                // Must run before the upload, because the Authorization header reads apiToken.
                ensureApiSession(session);
                Path root = FabricLoader.getInstance().getConfigDir().resolve("velsatec");
                VelsaTecConfig config = new ConfigManager(root).load();
                if (config.selectedCapeId() == null) {
                    throw new IllegalStateException("No cape selected");
                }

                CapeDefinition cape = new CapeLibraryRepository(root).load().findById(config.selectedCapeId());
                if (cape == null) {
                    throw new IllegalStateException("Selected cape is missing");
                }
                // The cape's relative path is resolved through SafePathResolver against the same
                // root the library was loaded from.
                Path texture = new SafePathResolver().resolve(root, cape.relativePath());

                // The body is streamed from the texture file, and Content-Type is always image/png
                // whatever the file holds.
                HttpResponse<String> upload = http.send(HttpRequest.newBuilder(API.resolve("api/v1/capes"))
                                .timeout(Duration.ofSeconds(20))
                                .header("Authorization", "Bearer " + apiToken)
                                .header("Content-Type", "image/png")
                                .POST(HttpRequest.BodyPublishers.ofFile(texture))
                                .build(),
                        HttpResponse.BodyHandlers.ofString());
                // Only 201 counts as success; even a 200 reply is treated as a failed upload.
                if (upload.statusCode() != 201) {
                    throw new IllegalStateException("Upload failed: HTTP " + upload.statusCode());
                }
                return cape.name();
            } catch (Exception e) {
                // Wrapping lets checked exceptions leave the supplier lambda.
                throw new CompletionException(e);
            }
        });
    }

    private void ensureApiSession(class_320 session) throws Exception {
        // Reuses the cached token while more than 10 seconds remain; for example, an expiry 9000
        // ms from now forces a fresh handshake.
        if (apiToken != null && apiTokenExpiresAt > System.currentTimeMillis() + 10_000) return;

        HttpResponse<String> challengeResponse = http.send(HttpRequest.newBuilder(API.resolve("api/v1/auth/challenge"))
                        .timeout(Duration.ofSeconds(15))
                        .POST(HttpRequest.BodyPublishers.noBody())
                        .build(),
                HttpResponse.BodyHandlers.ofString());
        if (challengeResponse.statusCode() != 200) {
            throw new IllegalStateException("Authentication service unavailable");
        }
        // If serverId or challengeId is missing, get returns null and getAsString throws, which
        // fails the whole publish.
        JsonObject challenge = JsonParser.parseString(challengeResponse.body()).getAsJsonObject();
        String serverId = challenge.get("serverId").getAsString();

        // Prove account ownership by joining the challenge's server id at the Mojang session server
        JsonObject join = new JsonObject();
        join.addProperty("accessToken", session.method_1674());
        // The session server expects the profile UUID without dashes, e.g. 8-4-4-4-12 hex groups
        // joined into 32 characters.
        join.addProperty("selectedProfile", session.method_44717().toString().replace("-", ""));
        join.addProperty("serverId", serverId);
        HttpResponse<String> joined = http.send(HttpRequest.newBuilder(URI.create("https://sessionserver.mojang.com/session/minecraft/join"))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(join), StandardCharsets.UTF_8))
                        .build(),
                HttpResponse.BodyHandlers.ofString());
        // The session server reports a successful join with 204 No Content, so any other status is
        // a failed proof.
        if (joined.statusCode() != 204) {
            throw new IllegalStateException("Minecraft identity proof failed: HTTP " + joined.statusCode());
        }

        JsonObject completeRequest = new JsonObject();
        completeRequest.addProperty("challengeId", challenge.get("challengeId").getAsString());
        // The access token itself is never sent to the API; only the challenge id and the username
        // go there.
        completeRequest.addProperty("username", session.method_1676());
        HttpResponse<String> complete = http.send(HttpRequest.newBuilder(API.resolve("api/v1/auth/complete"))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(completeRequest), StandardCharsets.UTF_8))
                        .build(),
                HttpResponse.BodyHandlers.ofString());
        if (complete.statusCode() != 200) throw new IllegalStateException("Server rejected Minecraft identity proof");
        JsonObject result = JsonParser.parseString(complete.body()).getAsJsonObject();
        // The token is stored before its expiry, and the two fields are not updated together under
        // a lock.
        apiToken = result.get("token").getAsString();
        apiTokenExpiresAt = result.get("expiresAt").getAsLong();
    }
}
