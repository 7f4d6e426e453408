/*
 * Resolves a library path under the root. It rejects absolute paths and any path that normalizes
 * outside the root, so "capes/../../x" fails.
 */
package com.velsatec.common;

import java.nio.file.Path;

public final class SafePathResolver {
    public Path resolve(Path root, String relativePath) throws VelsaTecException {
        Path base = root.toAbsolutePath().normalize();
        Path file = base.resolve(relativePath).normalize();
        if (Path.of(relativePath).isAbsolute() || !file.startsWith(base)) {throw new VelsaTecException("Path outside the cape folder: " + relativePath);}
        return file;
    }
}
