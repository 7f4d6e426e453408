/*
 * Adds a PNG to the library. It checks the name and the image, copies the file to capes/<id>.png
 * under the root, then appends the entry to library.json and saves it.
 */
package com.velsatec.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class CapeImporter {
    private final Path root;

    public CapeImporter(Path root) {this.root = root;}

    public CapeImportResult importPng(Path file, String name) throws IOException, VelsaTecException {
        if (name.isBlank()) {throw new VelsaTecException("Name is required");}
        new CapeFileInspector().inspect(file);
        // The id is the first 12 hex digits of a random UUID. If that id were already taken,
        // Files.copy would throw, because the target exists and no replace option is given.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        CapeDefinition cape = new CapeDefinition(new CapeId(id), name.trim(), "capes/" + id + ".png");
        Path target = root.resolve(cape.relativePath());
        Files.createDirectories(target.getParent());
        Files.copy(file, target);
        CapeLibraryRepository repository = new CapeLibraryRepository(root);
        List<CapeDefinition> capes = new ArrayList<>(repository.load().capes());
        capes.add(cape);
        repository.save(new CapeLibrary(capes));
        return new CapeImportResult(cape);
    }
}
