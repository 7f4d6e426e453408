/*
 * Fetches cape textures for other players in the current world and registers them, polling every
 * 40 client ticks. tick gathers the UUIDs of the players present, not counting the local player,
 * calls request for each, and drops textures of anyone who has left. If online features or remote
 * capes are off, it clears everything instead. request runs a two-stage async fetch, first JSON
 * metadata from the API and then the HTTPS texture bytes, guarded by the loading set and a
 * per-player retry time. The bytes are handed to the client executor, where register decodes,
 * checks and uploads the image and records its identifier for texture().
 */
package com.velsatec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

public final class RemoteCapeClientManager {
    private static final RemoteCapeClientManager INSTANCE = new RemoteCapeClientManager();
    private static final URI API = URI.create("https://velsatec-api.example/");
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
    /**
     * These three collections are touched both by tick on the client thread and by HTTP callbacks
     * on other threads, hence the concurrent implementations.
     */
    private final Map<UUID, class_2960> textures = new ConcurrentHashMap<>();
    private final Map<UUID, Long> retryAfter = new ConcurrentHashMap<>();
    private final Set<UUID> loading = ConcurrentHashMap.newKeySet();
    private int ticks;

    public static RemoteCapeClientManager getInstance() { return INSTANCE; }
    public class_2960 texture(UUID player) { return textures.get(player); }

    public void tick(class_310 client) {
        // Only every 40th call does work: ticks 40, 80, 120 pass, and the rest return at once.
        // Nothing runs while field_1687 is null.
        if (++ticks % 40 != 0 || client.field_1687 == null) return;
        if (!CapeTextureManager.getInstance().onlineFeatures() || !CapeTextureManager.getInstance().showRemoteCapes()) {
            clear();
            return;
        }
        Set<UUID> present = new HashSet<>();
        for (class_742 player : client.field_1687.method_18456()) {
            if (player == client.field_1724) continue;
            present.add(player.method_5667());
            request(player.method_5667());
        }
        // Drop capes of players who are no longer in the world
        textures.keySet().stream().filter(id -> !present.contains(id)).toList().forEach(this::remove);
    }

    private void request(UUID player) {
        long now = System.currentTimeMillis();
        // Three gates apply: a texture already exists, the retry time has not passed, or a fetch
        // is already running. loading.add comes last so a slot is only claimed when the other two
        // checks pass.
        if (textures.containsKey(player) || retryAfter.getOrDefault(player, 0L) > now || !loading.add(player)) return;
        HttpRequest request = HttpRequest.newBuilder(API.resolve("api/v1/players/" + player + "/cape"))
                .timeout(Duration.ofSeconds(12)).header("Accept", "application/json").GET().build();
        http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenCompose(response -> {
                    if (response.statusCode() == 404) {
                        // Without a cape, the player is not asked again for 60 seconds. The null
                        // result tells whenComplete this case is already handled.
                        retryAfter.put(player, now + 60_000);
                        return CompletableFuture.completedFuture(null);
                    }
                    // Throwing inside thenCompose makes the chain complete exceptionally, which
                    // whenComplete turns into a 30 second retry.
                    if (response.statusCode() != 200) throw new CompletionException(new IllegalStateException("API " + response.statusCode()));
                    JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                    URI texture = URI.create(json.get("textureUri").getAsString());
                    if (!"https".equalsIgnoreCase(texture.getScheme())) throw new CompletionException(new IllegalArgumentException("Remote texture is not HTTPS"));
                    return http.sendAsync(HttpRequest.newBuilder(texture).timeout(Duration.ofSeconds(15)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
                })
                .whenComplete((response, error) -> { loading.remove(player);
                    // A missing cape (404) has already scheduled its own retry
                    if (error == null && response == null) return;
                    // Errors, non-200 texture replies and bodies over 5_242_880 bytes (5 MiB) all
                    // back off 30 seconds. now is taken when the request started, so the wait is
                    // measured from that moment.
                    if (error != null || response == null || response.statusCode() != 200 || response.body().length > 5_242_880) {
                        retryAfter.put(player, now + 30_000);
                        return;
                    }
                    // Registration is queued on the client executor rather than run on the HTTP
                    // callback thread.
                    class_310.method_1551().execute(() -> register(player, response.body()));
                });
    }

    private void register(UUID player, byte[] bytes) {
        try {
            // A 128×64 image passes; a 64×64 one is closed and dropped. A rejected or undecodable
            // image sets no retry time, so the next 40-tick poll requests it again.
            class_1011 image = class_1011.method_4309(new ByteArrayInputStream(bytes));
            // Cape textures must be at least 64 wide with a 2:1 aspect ratio
            if (image.method_4307() < 64 || image.method_4307() != image.method_4323() * 2) { image.close(); return; }
            // The identifier comes from the dashless UUID, so the same player always maps to the
            // same texture id.
            class_2960 id = class_2960.method_60655("velsatec", "remote/" + player.toString().replace("-", ""));
            class_310.method_1551().method_1531().method_4616(id, new class_1043(image));
            textures.put(player, id);
        } catch (Exception e) { VelsaTec.LOGGER.warn("Invalid remote cape for {}", player); }
    }

    private void remove(UUID player) {
        // Clearing the retry time too means a player who returns is requested on the next poll.
        class_2960 id = textures.remove(player); retryAfter.remove(player);
        if (id != null) class_310.method_1551().method_1531().method_4615(id);
    }

    /**
     * The keys are copied first because remove changes textures while they are being iterated.
     */
    private void clear() { List.copyOf(textures.keySet()).forEach(this::remove); }
}
