/*
 * Unit tests of the common classes, run without the game, with PNGs written to a JUnit temporary
 * folder.
 */
package com.velsatec.common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonTest {
    @TempDir Path dir;

    private Path png(int w, int h) throws Exception {
        Path file = dir.resolve(w + "x" + h + ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        return file;
    }

    @Test void inspectorAcceptsOnlyCapePngs() throws Exception {
        CapeFileInspector inspector = new CapeFileInspector();
        Path text = Files.writeString(dir.resolve("fake.png"), "not an image");
        // A text file named .png, a 64x40 image and a 32x16 image are all refused; 64x32 is a
        // still cape and 64x96 a strip of three frames.
        for (Path bad : new Path[] {text, png(64, 40), png(32, 16)}) {assertThrows(VelsaTecException.class, () -> inspector.inspect(bad));}
        assertNull(inspector.inspect(png(64, 32)).animation());
        CapeFileInspector.Inspection strip = inspector.inspect(png(64, 96));
        assertEquals(new CapeAnimation(3, 100), strip.animation());
        assertEquals(new CapeImageInfo(64, 96, true), strip.image());
    }

    @Test void resolverRefusesPathsOutsideRoot() throws Exception {
        Path root = dir.resolve("config/velsatec");
        SafePathResolver resolver = new SafePathResolver();
        assertEquals(root.resolve("capes/a.png"), resolver.resolve(root, "capes/a.png"));
        // Parent steps that leave root, and absolute paths, are refused, even an absolute path
        // inside root.
        for (String bad : new String[] {"../x.png", "capes/../../x", root.resolve("x.png").toString()}) {assertThrows(VelsaTecException.class, () -> resolver.resolve(root, bad), bad);}
    }

    @Test void solverAppliesModesByStrength() {
        CapePhysicsSolver solver = new CapePhysicsSolver();
        CapePhysicsState state = new CapePhysicsState(8, -4, 2);
        assertEquals(state, solver.applyMode(state, CapePhysicsMode.FULL, 1));
        assertEquals(new CapePhysicsState(4, -2, 1), solver.applyMode(state, CapePhysicsMode.REDUCED, 1));
        assertEquals(new CapePhysicsState(0, 0, 0), solver.applyMode(state, CapePhysicsMode.NONE, 1));
        // Strength scales the mode: NONE at 0.5 gives the same halved state as REDUCED at 1.
        assertEquals(new CapePhysicsState(4, -2, 1), solver.applyMode(state, CapePhysicsMode.NONE, 0.5f));
    }

    @Test void documentFillsMirrorsAndUndoes() {
        PixelCapeDocument doc = new PixelCapeDocument();
        assertFalse(doc.undo());
        for (int y = 0; y < 16; y++) {doc.set(4, y, 1);}
        doc.fill(0, 0, 2);
        // The column of 1s at x 4 bounds the fill, so 2 covers x 0 to 3 and x 5 stays 0.
        assertEquals(2, doc.get(3, 15)); assertEquals(1, doc.get(4, 7)); assertEquals(0, doc.get(5, 0));
        doc.mirrorHorizontal();
        // Mirroring maps x to 9 - x, so the 2 at x 0 moves to 9 and the wall at 4 moves to 5.
        assertEquals(2, doc.get(9, 0)); assertEquals(1, doc.get(5, 0)); assertEquals(0, doc.get(0, 0));
        doc.set(5, 0, 1); doc.clear(); doc.clear();
        // Setting (5, 0) to the 1 it already holds and clearing a blank document add no undo
        // steps, so one undo returns to the mirrored state and a second to before the mirror.
        assertTrue(doc.undo()); assertEquals(2, doc.get(9, 0));
        assertTrue(doc.undo()); assertEquals(2, doc.get(0, 0));
        assertTrue(doc.redo()); assertEquals(2, doc.get(9, 0));
        doc.set(2, 2, 6);
        // A new edit after undoing discards the redo history.
        assertFalse(doc.redo());
    }
}
