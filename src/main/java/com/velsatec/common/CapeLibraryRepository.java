/*
 * Keeps the library as pretty-printed JSON in library.json under the root. A missing file loads as
 * an empty library, and saves go through AtomicFileWriter.
 */
package com.velsatec.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class CapeLibraryRepository {
    /**
     * Shared with ConfigManager, so both files use the same Gson settings.
     */
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;

    public CapeLibraryRepository(Path root) {file = root.resolve("library.json");}

    public CapeLibrary load() throws IOException {return Files.notExists(file) ? new CapeLibrary(List.of()) : GSON.fromJson(Files.readString(file), CapeLibrary.class);}

    public void save(CapeLibrary library) throws IOException {AtomicFileWriter.writeUtf8(file, GSON.toJson(library));}
}
