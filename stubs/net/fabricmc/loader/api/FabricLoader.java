// Stand-in for Fabric Loader: the game dir that the host sets, Minecraft, the loader and each mod whose fabric.mod.json is on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("");
    private List<Mod> mods;

    public static FabricLoader getInstance() {return INSTANCE;}
    public void setGameDir(Path dir) {gameDir = dir;}
    public Path getConfigDir() {return gameDir.resolve("config");}
    public Optional<Mod> getModContainer(String id) {return getMods().stream().filter(m -> m.id().equals(id)).findFirst();}

    public synchronized List<Mod> getMods() {
        if (mods != null) {return mods;}
        // The game and loader entries are fixed values in this stub, whereas Fabric Loader reports
        // the versions actually running.
        mods = new ArrayList<>(List.of(new Mod("minecraft", "1.21.4", new JsonObject()), new Mod("fabricloader", "0.16.0", new JsonObject())));
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    mods.add(new Mod(json.get("id").getAsString(), json.get("version").getAsString(), json));
                }
            }
        } catch (Exception e) {throw new IllegalStateException("Unreadable fabric.mod.json", e);}
        return mods;
    }

    // A mod container, its metadata and its version in one
    public record Mod(String id, String version, JsonObject json) {
        public Mod getMetadata() {return this;}
        public Mod getVersion() {return this;}
        public String getFriendlyString() {return version;}
    }
}
