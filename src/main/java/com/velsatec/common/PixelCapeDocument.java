/*
 * Editable 10x16 grid of ARGB pixels with undo and redo. Every edit builds a new array and passes
 * it to apply. apply pushes the old array on undo and clears redo only when the content changed,
 * so no-op edits leave the history alone. save places the grid at (1,1) in an otherwise
 * transparent 64x32 image.
 */
package com.velsatec.common;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import javax.imageio.ImageIO;

public final class PixelCapeDocument {
    private int[] pixels = new int[160];
    private final Deque<int[]> undo = new ArrayDeque<>();
    private final Deque<int[]> redo = new ArrayDeque<>();

    public int get(int x, int y) {return pixels[y * 10 + x];}

    public void set(int x, int y, int argb) {int[] next = pixels.clone(); next[y * 10 + x] = argb; apply(next);}

    public void fill(int x, int y, int argb) {int[] next = pixels.clone(); flood(next, x, y, get(x, y), argb); apply(next);}

    public void clear() {apply(new int[160]);}

    /**
     * Example: i = 23 (x 3, y 2) reads 20 + 9 - 3 = 26, which is x 6 of the same row.
     */
    public void mirrorHorizontal() {int[] next = new int[160]; for (int i = 0; i < 160; i++) {next[i] = pixels[i - i % 10 + 9 - i % 10];} apply(next);}

    public boolean undo() {return step(undo, redo);}

    public boolean redo() {return step(redo, undo);}

    public int[] pixels() {return pixels.clone();}

    public void save(Path file) throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(1, 1, 10, 16, pixels, 0, 10);
        ImageIO.write(image, "png", file.toFile());
    }

    private void apply(int[] next) {if (!Arrays.equals(next, pixels)) {undo.push(pixels); redo.clear(); pixels = next;}}

    private boolean step(Deque<int[]> from, Deque<int[]> to) {
        if (from.isEmpty()) {return false;}
        to.push(pixels); pixels = from.pop(); return true;
    }

    private static void flood(int[] p, int x, int y, int from, int to) {
        // Filling with the start colour returns at once, which also keeps the recursion from
        // revisiting cells; its depth stays within the 160 cells.
        if (from == to || x < 0 || y < 0 || x > 9 || y > 15 || p[y * 10 + x] != from) {return;}
        p[y * 10 + x] = to;
        flood(p, x + 1, y, from, to); flood(p, x - 1, y, from, to); flood(p, x, y + 1, from, to); flood(p, x, y - 1, from, to);
    }
}
