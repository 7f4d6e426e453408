/*
 * Loads and saves config.json under the root with the library's Gson. A missing file gives no
 * cape, FULL physics, online features off and remote capes shown.
 */
package com.velsatec.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ConfigManager {
    private final Path file;

    public ConfigManager(Path root) {file = root.resolve("config.json");}

    public VelsaTecConfig load() throws IOException {
        if (Files.notExists(file)) {return new VelsaTecConfig(null, CapePhysicsMode.FULL, false, true);}
        VelsaTecConfig c = CapeLibraryRepository.GSON.fromJson(Files.readString(file), VelsaTecConfig.class);
        // A file that has no physicsMode parses it as null, so FULL is filled in.
        return c.physicsMode() != null ? c : new VelsaTecConfig(c.selectedCapeId(), CapePhysicsMode.FULL, c.onlineFeatures(), c.showRemoteCapes());
    }

    public void save(VelsaTecConfig config) throws IOException {AtomicFileWriter.writeUtf8(file, CapeLibraryRepository.GSON.toJson(config));}
}
