/*
 * Checks the 8-byte PNG signature, decodes the image and enforces the cape shape: width even and
 * at least 64, and height a whole multiple of half the width. The result holds the size and alpha,
 * plus an animation with a fixed 100 ms frame when there is more than one frame.
 */
package com.velsatec.common;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.imageio.ImageIO;

public final class CapeFileInspector {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    public record Inspection(CapeImageInfo image, CapeAnimation animation) {}

    public Inspection inspect(Path file) throws VelsaTecException {
        BufferedImage image;
        try (InputStream in = Files.newInputStream(file)) {
            if (!Arrays.equals(in.readNBytes(8), PNG)) {throw new VelsaTecException("Not a PNG file");}
            image = ImageIO.read(file.toFile());
        } catch (IOException | RuntimeException e) {throw new VelsaTecException("Unreadable PNG: " + e.getMessage());}
        if (image == null) {throw new VelsaTecException("Unreadable PNG");}
        int w = image.getWidth(), h = image.getHeight();
        // A still cape is one 2:1 frame; an animated one is a vertical strip of them
        if (w < 64 || w % 2 != 0 || h % (w / 2) != 0) {throw new VelsaTecException("A cape must be at least 64 wide with a 2:1 ratio, not " + w + "x" + h);}
        int frames = h / (w / 2);
        // Example: 128x192 gives 192 / 64 = 3 frames; 64x32 gives 1 frame and a null animation.
        return new Inspection(new CapeImageInfo(w, h, image.getColorModel().hasAlpha()), frames == 1 ? null : new CapeAnimation(frames, 100));
    }
}
