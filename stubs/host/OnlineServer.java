// Stand-in for the mod's cape service and Mojang's session server, for running and testing here (in memory, HTTPS).
package host;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class OnlineServer {
    private static final Pattern CAPE = Pattern.compile("GET /api/v1/players/([^/]+)/cape"), TEXTURE = Pattern.compile("GET /textures/([^/]+)\\.png");
    private record Token(String profile, long expiresAt) {}
    private final Map<String, String> challenges = new ConcurrentHashMap<>(), joins = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> capes = new ConcurrentHashMap<>();

    public static HttpsServer start() throws Exception {
        char[] pw = "velsatec".toCharArray();
        var kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(KeyStore.getInstance(new File("stubs/tls/velsatec.p12"), pw), pw);
        var ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        var server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        var state = new OnlineServer();
        server.createContext("/", x -> { try { state.handle(x); } catch (RuntimeException e) { send(x, 400, null, null); } });
        server.setExecutor(new ForkJoinPool(4));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("OnlineServer listening on https://127.0.0.1:443");
    }

    private void handle(HttpExchange x) throws IOException {
        String request = x.getRequestMethod() + " " + x.getRequestURI().getPath();
        byte[] body = x.getRequestBody().readAllBytes();
        Matcher cape = CAPE.matcher(request), texture = TEXTURE.matcher(request);
        if (request.equals("POST /api/v1/auth/challenge")) {
            String id = random(), serverId = random(); challenges.put(id, serverId);
            json(x, Map.of("challengeId", id, "serverId", serverId));
        } else if (request.equals("POST /session/minecraft/join")) {
            JsonObject j = read(body);
            String profile = uuid(text(j, "selectedProfile")), serverId = text(j, "serverId");
            // Mojang's session server rejects an access token that is not valid for the profile;
            // this stub checks only that the token is non-blank and answers 400 otherwise.
            if (text(j, "accessToken").isBlank() || profile.isEmpty() || serverId.isBlank()) send(x, 400, null, null);
            else { joins.put(serverId, profile); send(x, 204, null, null); }
        } else if (request.equals("POST /api/v1/auth/complete")) {
            String serverId = challenges.remove(text(read(body), "challengeId")), profile = serverId == null ? null : joins.remove(serverId);
            if (profile == null) send(x, 403, null, null);
            else {
                String token = random(); long expiresAt = System.currentTimeMillis() + 3_600_000;
                tokens.put(token, new Token(profile, expiresAt));
                json(x, Map.of("token", token, "expiresAt", expiresAt));
            }
        } else if (request.equals("POST /api/v1/capes")) {
            String auth = x.getRequestHeaders().getFirst("Authorization");
            Token t = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (t == null || t.expiresAt() < System.currentTimeMillis()) send(x, 401, null, null);
            else { capes.put(t.profile(), body); send(x, 201, null, null); }
        } else if (cape.matches() && capes.containsKey(uuid(cape.group(1))))
            json(x, Map.of("textureUri", "https://velsatec-api.example/textures/" + uuid(cape.group(1)) + ".png"));
        else if (texture.matches() && capes.containsKey(uuid(texture.group(1)))) send(x, 200, "image/png", capes.get(uuid(texture.group(1))));
        else send(x, 404, null, null);
    }

    private static JsonObject read(byte[] b) { return JsonParser.parseString(new String(b, UTF_8)).getAsJsonObject(); }
    private static String text(JsonObject j, String k) { return j.has(k) ? j.get(k).getAsString() : ""; }
    private static String uuid(String s) { s = s.replace("-", "").toLowerCase(); return s.matches("[0-9a-f]{32}") ? s : ""; }
    private static String random() { byte[] b = new byte[16]; new SecureRandom().nextBytes(b); return HexFormat.of().formatHex(b); }
    private static void json(HttpExchange x, Map<String, ?> m) throws IOException { send(x, 200, "application/json", new Gson().toJson(m).getBytes(UTF_8)); }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b == null ? -1 : b.length);
        if (b != null) x.getResponseBody().write(b);
        x.close();
    }
}
