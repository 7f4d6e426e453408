/*
 * Library actions checked against library.json. equip and unequip rewrite only selectedCapeId in
 * config.json and keep the other settings, and rename rewrites the matching entry's name. Each
 * call reads from disk again, so no state is kept between calls.
 */
package com.velsatec.common;

import java.io.IOException;
import java.nio.file.Path;

public final class CapeLibraryService {
    private final ConfigManager config;
    private final CapeLibraryRepository repository;

    public CapeLibraryService(Path root) {config = new ConfigManager(root); repository = new CapeLibraryRepository(root);}

    public CapeLibrary load() throws IOException {return repository.load();}

    public void equip(String id) throws IOException, VelsaTecException {if (load().findById(id) == null) {throw unknown(id);} select(id);}

    /**
     * A null selection is what CapeTextureManager reads as no cape equipped.
     */
    public void unequip() throws IOException {select(null);}

    public void rename(String id, String name) throws IOException, VelsaTecException {
        if (name.isBlank()) {throw new VelsaTecException("Name is required");}
        CapeLibrary library = load();
        if (library.findById(id) == null) {throw unknown(id);}
        // Other entries pass through unchanged, and the new name is trimmed, so " Red " is stored
        // as "Red".
        repository.save(new CapeLibrary(library.capes().stream().map(c -> c.id().value().equals(id) ? new CapeDefinition(c.id(), name.trim(), c.relativePath()) : c).toList()));
    }

    private void select(String id) throws IOException {
        VelsaTecConfig c = config.load();
        config.save(new VelsaTecConfig(id, c.physicsMode(), c.onlineFeatures(), c.showRemoteCapes()));
    }

    private static VelsaTecException unknown(String id) {return new VelsaTecException("Unknown cape: " + id);}
}
